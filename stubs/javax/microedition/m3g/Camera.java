// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class Camera extends Node
{
    private float fovy;
    private float aspectRatio;
    private float near;
    private float far;

    public void setPerspective(float fovy, float aspectRatio, float near, float far)
    {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }
}
