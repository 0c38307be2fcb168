/*
 * Sets a ChaseCamera rider's state each update from where the target lies relative to the rider's
 * heading in the x/z plane. It hands the driver another behaviour when the target is more than 500
 * above the rider or when an animation is requested.
 */
package unnamed;

public final class ShadowCaster extends Behavior {
    /**
     * Builds c = first × second with |c.y|, then returns whether second · (first × c) < 0, in
     * 4096-scaled fixed point. When both vectors have y = 0 this reduces to first.z·second.x −
     * first.x·second.z > 0, a side test. Parallel vectors give false.
     */
    private static boolean isFacing(Vector3D first, Vector3D second) {
        int crossX = (first.y * second.z >> 12) - (first.z * second.y >> 12);
        int crossY = Math.abs((first.z * second.x >> 12) - (first.x * second.z >> 12));
        int crossZ = (first.x * second.y >> 12) - (first.y * second.x >> 12);
        int perpX = (first.y * crossZ >> 12) - (first.z * crossY >> 12);
        int perpY = (first.z * crossX >> 12) - (first.x * crossZ >> 12);
        int perpZ = (first.x * crossY >> 12) - (first.y * crossX >> 12);
        int result;
        if ((result = (second.x * perpX >> 12) + (second.y * perpY >> 12) + (second.z * perpZ >> 12)) < 0) {
            return true;
        }
        return false;
    }

    public final void updateState(ChaseCamera ai) {
        Rider rider = ai.rider;
        Vector3D toTarget = GameState.tmpVecA;
        Vector3D heading = GameState.tmpVecB;
        // A disabled rider is set to state 0 and never triggers a behaviour switch.
        if (!rider.isDisabled()) {
            toTarget.x = ai.targetX - rider.body.posX;
            toTarget.y = 0;
            toTarget.z = ai.targetZ - rider.body.posZ;
            toTarget.normalizeInPlace();
            rider.moveTo(heading);
            heading.normalizeInPlace();
            int dot = toTarget.dot(heading);
            // A pending flag takes priority over the heading test and is consumed here.
            if (ai.pending) {
                rider.setState(3);
                ai.pending = false;
            } else if (dot > 100) {
                if (isFacing(heading, toTarget)) {
                    rider.setState(1);
                } else {
                    rider.setState(2);
                }
            } else {
                rider.setState(0);
            }

            if (ai.targetY - rider.body.posY > 500) {
                ai.driver.setBehavior(ai.behaviors.getBehavior((byte) 1));
            }

            // Both switches can happen in one update; behaviour 2 is set last.
            if (ai.requestedAnim != -100) {
                ai.driver.setBehavior(ai.behaviors.getBehavior((byte) 2));
            }

        } else {
            rider.setState(0);
        }
    }

    public final void clearPendingFlag(ChaseCamera ai) {
        ai.pending = false;
    }
}
