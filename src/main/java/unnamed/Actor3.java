/*
 * Defines an abstract actor that holds a position, a size and a hidden flag, and passes each tick
 * to an optional Action; subclasses supply update and paint.
 */
package unnamed;

/**
 * Base class for game objects that are driven by an optional {@link Action}.
 */
public abstract class Actor3 {
    public Action node;
    public boolean hidden;
    public int x;
    public int y;
    public int width;
    public int height;

    public Actor3(Action node) {
        this.node = node;
    }

    /**
     * Runs the Action once per call, and does nothing when node is null.
     */
    public final void tick() {
        if (this.node != null) {
            this.node.execute();
        }
    }

    public final void hide() {
        this.hidden = true;
    }

    public final void show() {
        this.hidden = false;
    }

    /**
     * An actor with no Action counts as inactive; otherwise the Action decides.
     */
    public final boolean isActive() {
        if (this.node != null) {
            return this.node.isActive();
        }
        return false;
    }

    /**
     * Returns true unless a subclass overrides it.
     */
    public boolean isCollidable() {
        return true;
    }

    public boolean isVisible() {
        return true;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return width;
    }

    public int getW() {
        return height;
    }

    public abstract void update();

    public abstract void paint();
}
