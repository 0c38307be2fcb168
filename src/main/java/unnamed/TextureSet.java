/*
 * Loads each named PNG image through ImageUtil into an M3G Texture2D with fixed blending and
 * wrapping settings, holding them in a public array that releaseTextures later clears.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

public final class TextureSet extends Resource {
    public Texture2D[] textures;

    public TextureSet(String[] imageNames)
    {
        if (imageNames != null)
        {
              // The array has one slot per name, while a null names array leaves textures null.
              this.textures = new Texture2D[imageNames.length];
              for (int i = 0; i < imageNames.length; i++)
              {
                 try
                 {
                       // The ".png" extension is appended here, so callers pass names without it.
                       Image image = ImageUtil.loadImage(imageNames[i] + ".png");
                       Image2D image2D = new Image2D(100, image);

                        this.textures[i] = new Texture2D(image2D);

                     this.textures[i].setBlending(228);
                     this.textures[i].setWrapping(241, 241);
                  } catch (Exception e){
                     // Any exception leaves textures null once the loop ends, because each later
                     // iteration hits the null array and lands here again.
                     this.textures = null;
                  }
               }
          }
     }

     public final void releaseTextures()
     {
         // Calling this again after a release does nothing, since textures is already null.
         if (this.textures != null) {
             for (int i = 0; i < this.textures.length; i++) {
                 this.textures[i] = null;
              }
             this.textures = null;
         }
      }
}
