// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class Texture2D extends Object3D
{
    private final Image2D image;
    private int blending;
    private int wrappingS;
    private int wrappingT;

    public Texture2D(Image2D image)
    {
        if (image == null)
            throw new NullPointerException("image");
        this.image = image;
    }

    public void setBlending(int func)
    {
        blending = func;
    }

    public void setWrapping(int wrapS, int wrapT)
    {
        wrappingS = wrapS;
        wrappingT = wrapT;
    }
}
