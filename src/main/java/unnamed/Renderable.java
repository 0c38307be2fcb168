/*
 * Setters rewrite localTransform and set transformDirty; update(boolean) then rebuilds
 * worldTransform from the parent's and resets the bounding sphere around the new position.
 */
package unnamed;

// A leaf node placed by position, Euler rotation (4096 per turn) and scale (4096 = 1.0);
// its bounding sphere has the given radius around its position.
public abstract class Renderable extends NodeBase
{
    public int radius;
    private int rotationX;
    private int rotationY;
    private int rotationZ;
    private int scaleX = 4096;
    private int scaleY = 4096;
    private int scaleZ = 4096;

    public Renderable()
    {
    }

    public Renderable(Renderable src)
    {
        super(src);
        radius = src.radius;
        rotationX = src.rotationX;
        rotationY = src.rotationY;
        rotationZ = src.rotationZ;
        scaleX = src.scaleX;
        scaleY = src.scaleY;
        scaleZ = src.scaleZ;
    }

    public void update(boolean isDirty)
    {
        // Rebuilds only when a flag is set or the caller passes isDirty; both flags are cleared
        // afterwards.
        if (dirty || transformDirty || isDirty)
        {
            if (parent != null)
                worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
            else
                worldTransform.set(localTransform);
            // The radius grows by the largest absolute axis scale, with the product taken in long;
            // e.g. radius 2048 with scales 4096, 8192 and -2048 gives 2048*8192>>12 = 4096.
            int scale = Math.max(Math.abs(scaleX), Math.max(Math.abs(scaleY), Math.abs(scaleZ)));
            animation.set(worldTransform.tx, worldTransform.ty, worldTransform.tz, (int) ((long) radius * scale >> 12));
            dirty = false;
            transformDirty = false;
        }
    }

    public final void setPosition(int x, int y, int z)
    {
        localTransform.setTranslation(x, y, z);
        transformDirty = true;
    }

    public final void translate(int dx, int dy, int dz)
    {
        localTransform.setTranslation(localTransform.tx + dx, localTransform.ty + dy, localTransform.tz + dz);
        transformDirty = true;
    }

    public final void setRotation(int x, int y, int z)
    {
        rotationX = x;
        rotationY = y;
        rotationZ = z;
        // The scale is applied after the rotation, so every new rotation keeps the stored scale.
        localTransform.setRotation(x, y, z);
        localTransform.scale(scaleX, scaleY, scaleZ);
        transformDirty = true;
    }

    public final void setScale(int x, int y, int z)
    {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
        // A new scale only takes effect by rebuilding the rotation, which is why the angles are
        // kept in fields.
        setRotation(rotationX, rotationY, rotationZ);
    }
}
