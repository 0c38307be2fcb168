/*
 * Holds a sphere as centre and radius; enclose grows it in place so that it also covers another
 * sphere.
 */
package unnamed;

// Bounding sphere in world units (4096 = one tile).
public final class BoundingSphere
{
    public Vector3D center = new Vector3D();
    public int radius;

    public final void set(int x, int y, int z, int radius)
    {
        center.set(x, y, z);
        this.radius = radius;
    }

    // grows this sphere to the smallest sphere holding both
    public final void enclose(BoundingSphere other)
    {
        long dx = other.center.x - center.x;
        long dy = other.center.y - center.y;
        long dz = other.center.z - center.z;
        int distance = (int) Math.sqrt((double) (dx * dx + dy * dy + dz * dz));
        if (distance + other.radius <= radius)
            return;
        if (distance + radius <= other.radius)
        {
            set(other.center.x, other.center.y, other.center.z, other.radius);
            return;
        }
        // Here neither sphere holds the other, so distance is above 0 for the divisions below;
        // e.g. radius 10 at the origin and radius 5 at x=30 give (30+10+5+1)>>1 = 23, shift 13 and
        // new centre x 13.
        int newRadius = (distance + radius + other.radius + 1) >> 1;
        int shift = newRadius - radius;
        center.set(center.x + (int) (dx * shift / distance), center.y + (int) (dy * shift / distance),
                center.z + (int) (dz * shift / distance));
        radius = newRadius;
    }
}
