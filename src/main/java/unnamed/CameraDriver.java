package unnamed;

// Runs the current behaviour of one computer rider.
public final class CameraDriver
{
    private ChaseCamera owner;
    private Behavior current;

    public CameraDriver(ChaseCamera owner)
    {
        this.owner = owner;
    }

    public final void setBehavior(Behavior next)
    {
        if (this.current != null)
        {
            this.current.clearPendingFlag(this.owner);
        }
        this.current = next;
    }

    public final void update()
    {
        if (this.current != null)
        {
            this.current.updateState(this.owner);
        }
    }

    public final void release()
    {
        this.current = null;
        this.owner = null;
    }
}
