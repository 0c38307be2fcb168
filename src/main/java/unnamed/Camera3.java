package unnamed;

import unnamed.SceneLoader.Cell;

// Waypoint graph of a map: the computer riders steer from node to node along the links.
public final class Camera3
{
    /**
     * Only the first nodeCount entries of nodes are cleared by dispose().
     */
    public short nodeCount;
    private Cell[] nodes;

    public Camera3(short count, Cell[] waypoints)
    {
        this.nodeCount = count;
        this.nodes = waypoints;
    }

    public final Cell getNode(short index)
    {
        return this.nodes[index];
    }

    // The node to head for once the current one is reached: one of its links, or itself at the end of the course.
    public final Cell nextNode(Cell current)
    {
        if (current.indexCount == 0)
        {
            return current;
        }
        int link = 0;
        if (current.indexCount > 1)
        {
            // A random link is drawn only at a fork; a node with one link always leads to that
            // link.
            link = GameState.random.nextInt(current.indexCount);
        }
        return this.nodes[current.indices[link]];
    }

    public final void dispose()
    {
        for (int i = 0; i < this.nodeCount; i++)
        {
            this.nodes[i].clear();
        }
        // nodeCount becomes 0 as well, so a second dispose() loops over nothing.
        this.nodes = null;
        this.nodeCount = 0;
    }
}
