/*
 * Holds one computer rider's current Behavior and runs it each frame against that rider's
 * ChaseCamera. Switching behaviour lets the old one tidy up first.
 */
package unnamed;

// Runs the current behaviour of one computer rider.
public final class CameraDriver
{
    private ChaseCamera ai;
    private Behavior current;

    public CameraDriver(ChaseCamera ai)
    {
        this.ai = ai;
    }

    public final void setBehavior(Behavior next)
    {
        if (this.current != null)
        {
            this.current.clearPendingFlag(this.ai);
        }
        this.current = next;
    }

    public final void update()
    {
        // Null before the first setBehavior and after release, so the frame then steers nothing.
        if (this.current != null)
        {
            this.current.updateState(this.ai);
        }
    }

    public final void release()
    {
        this.current = null;
        this.ai = null;
    }
}
