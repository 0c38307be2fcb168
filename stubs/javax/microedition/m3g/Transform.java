// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class Transform
{
    private final float[] matrix = new float[16];

    public Transform()
    {
        setIdentity();
    }

    public void setIdentity()
    {
        for (int i = 0; i < 16; i++)
            matrix[i] = (i % 5 == 0) ? 1f : 0f;
    }

    public void set(float[] matrix)
    {
        if (matrix.length < 16)
            throw new IllegalArgumentException("matrix");
        System.arraycopy(matrix, 0, this.matrix, 0, 16);
    }

    public void set(Transform transform)
    {
        System.arraycopy(transform.matrix, 0, matrix, 0, 16);
    }
}
