package unnamed;

// One state of a computer rider's steering (CameraDriver runs the current one every frame).
public abstract class Behavior
{
    // Chooses the rider's control code for this frame (Rider.setState) and may switch the driver's behaviour.
    public abstract void updateState(ChaseCamera ai);

    // Called when the driver leaves this behaviour.
    public abstract void clearPendingFlag(ChaseCamera ai);
}
