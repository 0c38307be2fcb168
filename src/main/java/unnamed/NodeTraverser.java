package unnamed;

import java.util.Vector;

// The render queue: nodes collected through the active camera wait in render stacks; flush() draws
// the stacks in the order they were pushed (opaque parts, then blended parts) and empties them.
public final class NodeTraverser
{
    private final WorldController worldController;
    private final Vector stacks = new Vector();
    private final Vector clearDepth = new Vector();
    private Camera2 camera;

    public NodeTraverser(WorldController worldController)
    {
        this.worldController = worldController;
    }

    // adds a stack; with clearDepthFirst the depth buffer is cleared before it is drawn
    public final void pushStack(boolean clearDepthFirst)
    {
        stacks.addElement(new Vector());
        clearDepth.addElement(clearDepthFirst ? Boolean.TRUE : Boolean.FALSE);
    }

    public final void setCamera(Camera2 camera)
    {
        this.camera = camera;
        camera.refresh();
    }

    public final void addNodeToStack(int stack, SceneNode node)
    {
        ((Vector) stacks.elementAt(stack)).addElement(node);
    }

    // brings the camera and the node up to date and queues what the camera sees of it
    public final void collect(NodeBase node)
    {
        camera.update(false);
        node.update(false);
        node.collect(camera, this);
    }

    // advances the queued nodes' animations to time, then draws them
    public final void tick(long time)
    {
        draw(true, time);
    }

    public final void flush()
    {
        draw(false, 0L);
    }

    private void draw(boolean advance, long time)
    {
        for (int i = 0; i < stacks.size(); i++)
        {
            Vector stack = (Vector) stacks.elementAt(i);
            if (stack.isEmpty())
                continue;
            if (clearDepth.elementAt(i) == Boolean.TRUE)
                worldController.clearDepth();
            for (int k = 0; k < stack.size(); k++)
            {
                SceneNode node = (SceneNode) stack.elementAt(k);
                if (advance)
                    node.tick(time);
                node.update();
            }
            for (int k = 0; k < stack.size(); k++)
                ((SceneNode) stack.elementAt(k)).renderTransparent();
            stack.removeAllElements();
        }
    }
}
