/*
 * Holds an affine transform in 12-bit fixed point, a 3x3 matrix plus a translation, and builds,
 * combines, inverts and applies it. setRotation and scale shape the matrix, multiply chains two
 * transforms, and invert builds the inverse from cofactors. toWorld, toLocal and transformAll
 * apply the result to vectors, and getMatrix exports it as floats. Every product is taken in long
 * and shifted right by 12 to stay at 4096 = 1.0. multiply and toLocal use static scratch storage
 * that all instances share.
 */
package unnamed;

// Affine transform in 12-bit fixed point: a 3x3 matrix (4096 = 1.0, rotation and scale, row-major)
// and a translation tx, ty, tz in world units (4096 = one tile). Angles are 4096 per full turn.
public final class Transform2
{
    private final int[] m = new int[9];
    public int tx;
    public int ty;
    public int tz;

    /**
     * multiply writes its matrix here first and copies it to out last, so out may be this or rhs
     * without overwriting values that are still being read.
     */
    private static final int[] product = new int[9];
    private static final Transform2 inverse = new Transform2();

    public Transform2()
    {
        reset();
    }

    public final void reset()
    {
        // Indices 0, 4 and 8 are the diagonal (i % 4 == 0), so this sets the identity matrix.
        for (int i = 0; i < 9; i++)
            m[i] = (i % 4 == 0) ? 4096 : 0;
        tx = ty = tz = 0;
    }

    public final void set(Transform2 src)
    {
        System.arraycopy(src.m, 0, m, 0, 9);
        tx = src.tx;
        ty = src.ty;
        tz = src.tz;
    }

    public final void setTranslation(int x, int y, int z)
    {
        tx = x;
        ty = y;
        tz = z;
    }

    // Euler angles: the matrix is Ry * Rx * Rz (heading, then tilt, then roll); the translation stays
    public final void setRotation(int rx, int ry, int rz)
    {
        long sx = MathUtil.sin(rx), cx = MathUtil.cos(rx);
        long sy = MathUtil.sin(ry), cy = MathUtil.cos(ry);
        long sz = MathUtil.sin(rz), cz = MathUtil.cos(rz);
        // Terms with three factors sit at 4096^3, so the two-factor term is shifted left 12 to
        // match and the sum is shifted right 24. With all angles 0, cy = cz = 4096 and sx = 0,
        // giving (4096 * 4096 << 12) >> 24 = 4096.
        m[0] = (int) ((cy * cz << 12) + sy * sx * sz >> 24);
        m[1] = (int) ((-cy * sz << 12) + sy * sx * cz >> 24);
        m[2] = (int) (sy * cx >> 12);
        m[3] = (int) (cx * sz >> 12);
        m[4] = (int) (cx * cz >> 12);
        m[5] = (int) -sx;
        m[6] = (int) ((-sy * cz << 12) + cy * sx * sz >> 24);
        m[7] = (int) ((sy * sz << 12) + cy * sx * cz >> 24);
        m[8] = (int) (cy * cx >> 12);
    }

    // scales the local axes (4096 = 1.0): matrix = matrix * diag(sx, sy, sz)
    public final void scale(int sx, int sy, int sz)
    {
        for (int row = 0; row < 9; row += 3)
        {
            // Scales column by column, so each local axis is stretched on its own.
            m[row] = (int) ((long) m[row] * sx >> 12);
            m[row + 1] = (int) ((long) m[row + 1] * sy >> 12);
            m[row + 2] = (int) ((long) m[row + 2] * sz >> 12);
        }
    }

    // out = this * rhs; returns out
    public final Transform2 multiply(Transform2 rhs, Transform2 out)
    {
        int[] b = rhs.m;
        for (int row = 0; row < 9; row += 3)
            for (int col = 0; col < 3; col++)
                product[row + col] = (int) ((long) m[row] * b[col] + (long) m[row + 1] * b[col + 3]
                        + (long) m[row + 2] * b[col + 6] >> 12);
        // The translation of rhs is read into locals before out is written, so out may be rhs.
        int x = rhs.tx, y = rhs.ty, z = rhs.tz;
        out.tx = (int) ((long) m[0] * x + (long) m[1] * y + (long) m[2] * z >> 12) + tx;
        out.ty = (int) ((long) m[3] * x + (long) m[4] * y + (long) m[5] * z >> 12) + ty;
        out.tz = (int) ((long) m[6] * x + (long) m[7] * y + (long) m[8] * z >> 12) + tz;
        System.arraycopy(product, 0, out.m, 0, 9);
        return out;
    }

    // out = the inverse of this; returns out
    public final Transform2 invert(Transform2 out)
    {
        long c0 = (long) m[4] * m[8] - (long) m[5] * m[7];
        long c1 = (long) m[2] * m[7] - (long) m[1] * m[8];
        long c2 = (long) m[1] * m[5] - (long) m[2] * m[4];
        long c3 = (long) m[5] * m[6] - (long) m[3] * m[8];
        long c4 = (long) m[0] * m[8] - (long) m[2] * m[6];
        long c5 = (long) m[2] * m[3] - (long) m[0] * m[5];
        long c6 = (long) m[3] * m[7] - (long) m[4] * m[6];
        long c7 = (long) m[1] * m[6] - (long) m[0] * m[7];
        long c8 = (long) m[0] * m[4] - (long) m[1] * m[3];
        // The determinant is at 4096^3 scale and each cofactor at 4096^2, so (c << 24) /
        // determinant comes back at 4096. For the identity, c0 = 2^24 and the determinant is 2^36,
        // giving 4096. A determinant of 0 throws ArithmeticException.
        long determinant = m[0] * c0 + m[1] * c3 + m[2] * c6;
        // These locals keep the old translation, so out may be this.
        int x = tx, y = ty, z = tz;
        out.m[0] = (int) ((c0 << 24) / determinant);
        out.m[1] = (int) ((c1 << 24) / determinant);
        out.m[2] = (int) ((c2 << 24) / determinant);
        out.m[3] = (int) ((c3 << 24) / determinant);
        out.m[4] = (int) ((c4 << 24) / determinant);
        out.m[5] = (int) ((c5 << 24) / determinant);
        out.m[6] = (int) ((c6 << 24) / determinant);
        out.m[7] = (int) ((c7 << 24) / determinant);
        out.m[8] = (int) ((c8 << 24) / determinant);
        // The inverse translation is minus the inverse matrix applied to the old translation.
        out.tx = (int) -((long) out.m[0] * x + (long) out.m[1] * y + (long) out.m[2] * z >> 12);
        out.ty = (int) -((long) out.m[3] * x + (long) out.m[4] * y + (long) out.m[5] * z >> 12);
        out.tz = (int) -((long) out.m[6] * x + (long) out.m[7] * y + (long) out.m[8] * z >> 12);
        return out;
    }

    // rotates (and scales) direction vectors, without the translation; returns out
    public final Vector3D[] transformAll(Vector3D[] in, Vector3D[] out)
    {
        for (int i = 0; i < in.length; i++)
        {
            Vector3D v = in[i];
            // out[i] must already exist, and out must be at least as long as in. The new values
            // are computed before set, so in and out may be the same array.
            out[i].set((int) ((long) m[0] * v.x + (long) m[1] * v.y + (long) m[2] * v.z >> 12),
                    (int) ((long) m[3] * v.x + (long) m[4] * v.y + (long) m[5] * v.z >> 12),
                    (int) ((long) m[6] * v.x + (long) m[7] * v.y + (long) m[8] * v.z >> 12));
        }
        return out;
    }

    public final Vector3D getTranslation(Vector3D out)
    {
        out.set(tx, ty, tz);
        return out;
    }

    // the local +Z axis in parent space
    public final Vector3D getDirection(Vector3D out)
    {
        // The third column is where local +Z lands.
        out.set(m[2], m[5], m[8]);
        return out;
    }

    // 16 floats, row-major as M3G's Transform.set(float[]) takes them; the translation in world units
    public final void getMatrix(float[] out)
    {
        for (int row = 0; row < 3; row++)
        {
            // Each matrix row fills the first three entries of a four-entry row, and the
            // translation takes the fourth column.
            out[row * 4] = m[row * 3] / 4096f;
            out[row * 4 + 1] = m[row * 3 + 1] / 4096f;
            out[row * 4 + 2] = m[row * 3 + 2] / 4096f;
        }
        out[3] = tx;
        out[7] = ty;
        out[11] = tz;
        out[12] = out[13] = out[14] = 0f;
        out[15] = 1f;
    }

    // world point -> local point, in place
    public final void toLocal(Vector3D v)
    {
        // Recomputes the inverse on every call, into the shared scratch transform.
        invert(inverse).toWorld(v);
    }

    // local point -> world point, in place
    public final void toWorld(Vector3D v)
    {
        // All three arguments are evaluated from the old x, y and z before set runs, so the update
        // in place is consistent.
        v.set((int) ((long) m[0] * v.x + (long) m[1] * v.y + (long) m[2] * v.z >> 12) + tx,
                (int) ((long) m[3] * v.x + (long) m[4] * v.y + (long) m[5] * v.z >> 12) + ty,
                (int) ((long) m[6] * v.x + (long) m[7] * v.y + (long) m[8] * v.z >> 12) + tz);
    }
}
