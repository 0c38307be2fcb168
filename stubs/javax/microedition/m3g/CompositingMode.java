// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class CompositingMode extends Object3D
{
    public static final int ALPHA = 64;

    private int blending;
    private boolean depthTest = true;
    private boolean depthWrite = true;

    public void setBlending(int mode)
    {
        blending = mode;
    }

    public void setDepthTestEnable(boolean enable)
    {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable)
    {
        depthWrite = enable;
    }
}
