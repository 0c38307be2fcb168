package unnamed;

// A drawable leaf: update() draws its opaque parts, renderTransparent() its blended parts, both with
// cachedTransform, its matrix in camera space worked out when it was collected.
public abstract class SceneNode extends Renderable
{
    public Transform2 cachedTransform = new Transform2();
    public int renderFlags = 1; // animation frame time (AnimatedMesh.setSpeed)
    public boolean stretched;
    private static final Transform2 cameraInverse = new Transform2();

    public SceneNode()
    {
    }

    public SceneNode(SceneNode src)
    {
        super(src);
        renderFlags = src.renderFlags;
        stretched = src.stretched;
    }

    // an .m3g file gives an AnimatedMesh, anything else an AemMesh; radius bounds the node
    public static SceneNode loadNodeSized(String path, int radius)
    {
        if (path.endsWith(".m3g"))
            return new AnimatedMesh(path, radius);
        return new AemMesh(path, radius);
    }

    public abstract void update();

    public void renderTransparent()
    {
    }

    public abstract void setRenderContext(Resource resource);

    public abstract void dispose();

    public void collect(Camera2 cam, NodeTraverser ndt)
    {
        if (enabled && cam.cullTest(animation) != 0)
            collectAlways(cam, ndt);
    }

    public void collectAlways(Camera2 cam, NodeTraverser ndt)
    {
        if (enabled)
        {
            cam.worldTransform.invert(cameraInverse).multiply(worldTransform, cachedTransform);
            ndt.addNodeToStack(index, this);
        }
    }

    // facing direction: the node's +Z axis
    public final Vector3D getDirection(Vector3D out)
    {
        return localTransform.getDirection(out);
    }

    // animation calls, implemented by AnimatedMesh
    public void tick(long time)
    {
    }

    public void setSpeed(byte frameTime)
    {
    }

    public int getFrame()
    {
        return 0;
    }
}
