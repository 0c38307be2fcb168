// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class Mesh extends Node
{
    private final Appearance[] appearances = new Appearance[0];

    public int getSubmeshCount()
    {
        return appearances.length;
    }

    public Appearance getAppearance(int index)
    {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance)
    {
        appearances[index] = appearance;
    }
}
