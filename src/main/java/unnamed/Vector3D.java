/*
 * Fixed-point 3D vector arithmetic in which every product is shifted right by 12 to stay at the
 * same scale. set, add, scale and normalizeInPlace change the vector itself, while cross writes
 * into a vector the caller supplies and returns it.
 */
package unnamed;

// Fixed-point vector with 12 fractional bits per component.
public final class Vector3D {
    public int x;
    public int y;
    public int z;

    public Vector3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3D() {
        z = 0;
        y = 0;
        x = 0;
    }

    public final void set(Vector3D other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public final void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Each term is shifted on its own, so (4096,0,0)·(4096,0,0) gives 4096, which is 1.0. The
     * products are int, so each pair of components must multiply within int range.
     */
    public final int dot(Vector3D other) {
        return (x * other.x >> 12)
             + (y * other.y >> 12) + (z * other.z >> 12);
    }

    /**
     * result must be a different object from this and other, because result.x is written before
     * the later lines read x and other.x.
     */
    public final Vector3D cross(Vector3D other, Vector3D result) {
        result.x = (y * other.z >> 12) - (z * other.y >> 12);
        result.y = (z * other.x >> 12) - (x * other.z >> 12);
        result.z = (x * other.y >> 12) - (y * other.x >> 12);
        return result;
    }

    public final void add(Vector3D other) {
        x += other.x;
        y += other.y;
        z += other.z;
    }

    /**
     * Uses long products before the shift, so large components survive: a factor of 8192 (2.0)
     * turns x=4096 into 8192.
     */
    public final void scale(int factor) {
        x = (int)((long)factor * (long)x >> 12);
        y = (int)((long)factor * (long)y >> 12);
        z = (int)((long)factor * (long)z >> 12);
    }

    /**
     * The squared length is computed at the same fixed-point scale, and each component is then
     * multiplied by invLen and shifted. out can be this because each line reads only its own
     * component.
     */
    private Vector3D normalize(Vector3D out) {
        int lenSq = (int)(((long)x * (long)x >> 12)
                         + ((long)y * (long)y >> 12)
                         + ((long)z * (long)z >> 12));
        int invLen = MathUtil.invSqrt(lenSq);
        out.x = x * invLen >> 12;
        out.y = y * invLen >> 12;
        out.z = z * invLen >> 12;
        return out;
    }

    public final void normalizeInPlace() {
        normalize(this);
    }

    public final String toString() {
        return new StringBuffer().append("AEVector3D | ").append(x).append(",\t")
                                 .append(y).append(",\t").append(z).toString();
    }
}
