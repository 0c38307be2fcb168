// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D
{
    private final Transform transform = new Transform();

    public void getCompositeTransform(Transform transform)
    {
        transform.set(this.transform);
    }

    public void setTransform(Transform transform)
    {
        if (transform == null)
            this.transform.setIdentity();
        else
            this.transform.set(transform);
    }
}
