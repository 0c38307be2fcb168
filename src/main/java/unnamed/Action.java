package unnamed;

/**
 * What a menu item does when it is fired. The item (an Actor3) runs
 * execute() through tick() and asks isActive() whether it can take the focus.
 */
public abstract class Action
{
    /** Runs the action: the item was fired. */
    public abstract void execute();

    /** Whether the item can take the focus. */
    public boolean isActive()
    {
        return true;
    }

    /**
     * Asked once when the item is fired, before execute(). Resume, quit and
     * continue items clear GameState.paused here. True when the action leaves
     * the menu page; false when it picks the page to show itself.
     */
    public boolean dismiss()
    {
        return true;
    }
}
