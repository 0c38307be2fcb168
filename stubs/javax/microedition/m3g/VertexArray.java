// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class VertexArray extends Object3D
{
    private final short[] values;
    private final int numComponents;

    public VertexArray(int numVertices, int numComponents, int componentSize)
    {
        this.numComponents = numComponents;
        values = new short[numVertices * numComponents];
    }

    public void set(int firstVertex, int numVertices, short[] values)
    {
        System.arraycopy(values, 0, this.values, firstVertex * numComponents, numVertices * numComponents);
    }
}
