// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class Image2D extends Object3D
{
    private final int format;
    private final Object image;

    public Image2D(int format, Object image)
    {
        // Only a null image is rejected here; JSR-184 also throws IllegalArgumentException for an
        // unknown format or a non-Image object.
        if (image == null)
            throw new NullPointerException("image");
        this.format = format;
        this.image = image;
    }
}
