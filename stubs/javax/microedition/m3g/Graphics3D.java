// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

// Graphics3D keeps the bound target and the camera; render and clear draw nothing, but like the
// real one they refuse to run without a bound target.
public class Graphics3D
{
    private static Graphics3D instance;

    private Object target;
    private Camera camera;
    private final Transform cameraTransform = new Transform();

    private Graphics3D()
    {
    }

    public static Graphics3D getInstance()
    {
        if (instance == null)
            instance = new Graphics3D();
        return instance;
    }

    public void bindTarget(Object target)
    {
        if (target == null)
            throw new NullPointerException("target");
        if (this.target != null)
            throw new IllegalStateException("a target is already bound");
        this.target = target;
    }

    public void releaseTarget()
    {
        target = null;
    }

    public void clear(Background background)
    {
        checkTarget();
    }

    public void setCamera(Camera camera, Transform transform)
    {
        this.camera = camera;
        if (transform == null)
            cameraTransform.setIdentity();
        else
            cameraTransform.set(transform);
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform)
    {
        if (vertices == null || triangles == null || appearance == null)
            throw new NullPointerException();
        checkTarget();
    }

    public void render(Node node, Transform transform)
    {
        if (node == null)
            throw new NullPointerException("node");
        checkTarget();
    }

    private void checkTarget()
    {
        if (target == null)
            throw new IllegalStateException("no target bound");
    }
}
