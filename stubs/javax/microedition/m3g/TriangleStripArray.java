// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer
{
    private final int[] indices;
    private final int[] stripLengths;

    public TriangleStripArray(int[] indices, int[] stripLengths)
    {
        this.indices = indices;
        this.stripLengths = stripLengths;
    }
}
