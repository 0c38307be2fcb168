/*
 * Abstract sprite base that leaves update, draw, reset and selectPrevious to subclasses, passes
 * construction and stepping to Sprite, and exposes Sprite's position and size through final
 * accessors.
 */
package unnamed;

public abstract class Actor2 extends Sprite
{
    public abstract void update();
    public abstract void draw();
    public abstract void reset();
    public abstract void selectPrevious();

    public Actor2(Action owner, int animation, int x, int y)
    {
        super (owner, animation, x, y);
    }

    public void step()
    {
        super.step();
    }

    /**
     * Returns true with no check; subclasses can override it.
     */
    public boolean isVisible()
    {
        return true;
    }

    public boolean isCollidable()
    {
        return true;
    }

    /**
     * Final, so subclasses cannot intercept position writes, and no bounds check applies.
     */
    public final void setX(int xxx)
    {

        x = xxx;
    }

    public final void setY(int yyy)
    {

        y = yyy;
    }

    public final int getX()
    {

        return x;
    }

    public final int getY()
    {

        return y;
    }

    public final int getWidth()
    {

        return width;
    }

    public final int getHeight()
    {

        return height;
    }
}
