// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class PolygonMode extends Object3D
{
    public static final int CULL_BACK = 160;
    public static final int CULL_NONE = 162;
    public static final int SHADE_FLAT = 164;

    private int culling = CULL_BACK;
    private int shading;
    private int winding;
    private boolean perspectiveCorrection;
    private boolean localCameraLighting;
    private boolean twoSidedLighting;

    public void setCulling(int mode)
    {
        culling = mode;
    }

    public void setShading(int mode)
    {
        shading = mode;
    }

    public void setWinding(int mode)
    {
        winding = mode;
    }

    public void setPerspectiveCorrectionEnable(boolean enable)
    {
        perspectiveCorrection = enable;
    }

    public void setLocalCameraLightingEnable(boolean enable)
    {
        localCameraLighting = enable;
    }

    public void setTwoSidedLightingEnable(boolean enable)
    {
        twoSidedLighting = enable;
    }
}
