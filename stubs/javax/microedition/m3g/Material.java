// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class Material extends Object3D
{
    public static final int SPECULAR = 8192;

    private int specularColor = 0x000000;

    public int getColor(int target)
    {
        return target == SPECULAR ? specularColor : 0;
    }
}
