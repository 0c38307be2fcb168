package unnamed;

// A node of the scene graph: NodeGroup holds children in a linked list (parent, next).
public abstract class NodeBase
{
    public NodeBase parent;
    public NodeBase next;
    public boolean enabled = true;
    public boolean dirty = true;
    public boolean transformDirty = true;
    public Transform2 localTransform = new Transform2();
    public Transform2 worldTransform = new Transform2();
    public BoundingSphere animation = new BoundingSphere(); // bounding sphere in world space
    public int index; // render stack the node is queued in

    public NodeBase()
    {
    }

    public NodeBase(NodeBase src)
    {
        localTransform.set(src.localTransform);
        worldTransform.set(src.worldTransform);
        animation.set(src.animation.center.x, src.animation.center.y, src.animation.center.z, src.animation.radius);
        enabled = src.enabled;
        index = src.index;
    }

    public abstract NodeBase copy();

    // queues the node in the render stacks if the camera sees it
    public abstract void collect(Camera2 cam, NodeTraverser ndt);

    // queues the node without the camera's cull test
    public abstract void collectAlways(Camera2 cam, NodeTraverser ndt);

    // recomputes the world transform and the bounding sphere
    public abstract void update(boolean isDirty);

    public String describe(String str, int indentLvl)
    {
        for (int i = 0; i < indentLvl; i++)
            str = str + "  ";
        return str + " |\t" + animation.center.x + "\t\t" + animation.center.y + "\t\t" + animation.center.z
                + "\t\t" + animation.radius + "\n";
    }

    // animation calls, which AnimatedMesh implements and NodeGroup hands on to its children
    public void setRange(int first, int last)
    {
    }

    public void setLoopMode(byte mode)
    {
    }

    public void stop()
    {
    }

    public void setFrame(int frame)
    {
    }

    public boolean isPlaying()
    {
        return false;
    }
}
