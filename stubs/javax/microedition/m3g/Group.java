// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
    private final Vector children = new Vector();

    /**
     * Nothing in this stub adds children, so the count is always 0, unlike JSR-184's Group, which
     * has addChild.
     */
    public int getChildCount()
    {
        return children.size();
    }

    public Node getChild(int index)
    {
        return (Node) children.elementAt(index);
    }

    public void removeChild(Node child)
    {
        children.removeElement(child);
    }
}
