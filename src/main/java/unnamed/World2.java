package unnamed;

// The steering behaviours the computer riders share: 0 follows the waypoints (ShadowCaster),
// 1 jumps up towards a waypoint that lies above the rider, 2 carries out the action a trigger asked for.
public final class World2
{
    private Behavior[] behaviors;

    public World2()
    {
        this.behaviors = new Behavior[] { new ShadowCaster(), new Climb(), new ForcedAction() };
    }

    /**
     * Only indexes 0 to 2 exist.
     */
    public final Behavior getBehavior(byte index)
    {
        return this.behaviors[index];
    }

    private static final class Climb extends Behavior
    {
        public final void updateState(ChaseCamera ai)
        {
            // Acts once: it jumps and hands the rider straight back to waypoint following.
            ai.rider.setState(3);
            ai.driver.setBehavior(ai.behaviors.getBehavior((byte) 0));
        }

        public final void clearPendingFlag(ChaseCamera ai)
        {
            ai.pending = false;
        }
    }

    // ChaseCamera.requestedAnim holds the animation a trigger asked for (90 grind, 55/160 tricks): jump on the ground,
    // then start the trick in the air (a grind starts by itself when the rider meets the rail).
    private static final class ForcedAction extends Behavior
    {
        public final void updateState(ChaseCamera ai)
        {
            Rider rider = ai.rider;
            // On the ground the rider only jumps and keeps this behaviour. The trick starts on a
            // later update, once the rider is in the air.
            if (rider.state == 0)
            {
                rider.setState(3);
                return;
            }
            // A grind (90) needs no state change here; it starts on meeting the rail.
            if (rider.state == 1 && ai.requestedAnim != 90)
            {
                rider.setState(4);
            }
            // -100 clears the request before returning to behaviour 0.
            ai.requestedAnim = -100;
            ai.driver.setBehavior(ai.behaviors.getBehavior((byte) 0));
        }

        public final void clearPendingFlag(ChaseCamera ai)
        {
            ai.pending = false;
        }
    }
}
