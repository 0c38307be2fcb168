/*
 * Moves a rider along a chain of waypoint nodes and places its scene node relative to the player's
 * tile. attach must run before update, because rider, player and waypoint start out null. attach
 * gives the CameraDriver behavior 0 of the given World2 and starts at the last node. Each update
 * first recomputes the target and squared distance, then lets the driver act, then writes the
 * rider's heading and tile-shifted position into its mainNode. reset drops every reference and
 * replaces the driver with a new one bound to this object.
 */
package unnamed;

import unnamed.SceneLoader.Cell;

public final class ChaseCamera {
    public CameraDriver driver = new CameraDriver(this);
    public Rider rider = null;
    public World2 behaviors = null;
    public short turnStep;
    public boolean locked;
    public Rider player;
    public short playerTileX;
    public short playerTileZ;
    public Cell waypoint;
    public Camera3 waypoints = null;
    public int requestedAnim;
    public boolean pending;
    public int targetX;
    public int targetY;
    public int targetZ;
    public int distanceSq;

    public ChaseCamera() {
        this.waypoints = null;
        this.waypoint = null;
        this.targetX = 0;
        this.targetY = 0;
        this.targetZ = 0;
        this.distanceSq = 0;
        this.requestedAnim = -100;
    }

    public final void reset() {
        this.rider = null;
        this.behaviors = null;
        this.player = null;

        this.waypoints = null;
        this.waypoint = null;
        this.targetX = 0;
        this.targetY = 0;
        this.targetZ = 0;
        this.distanceSq = 0;
        this.requestedAnim = -100;
        this.driver.release();
        this.driver = new CameraDriver(this);
    }

    public final void attach(Rider rider, World2 behaviors, Rider player,
            Camera3 waypoints) {
        this.rider = rider;
        this.behaviors = behaviors;
        this.player = player;

        this.waypoints = waypoints;

        this.driver.setBehavior(this.behaviors.getBehavior((byte) 0));

        this.waypoint = this.waypoints.getNode((short) (this.waypoints.nodeCount - 1));
        this.requestedAnim = -100;
    }

    public final void update() {
        this.updateTarget();
        // The driver runs while the node has indices or while the rider is still outside the
        // node's radius. Width squared is shifted by 12 to match the scale that distanceSquared
        // returns.
        if (this.waypoint.indexCount > 0
                || this.distanceSq > (this.waypoint.width
                        * this.waypoint.width)
                        >> 12) {
            this.driver.update();
        }

        // One tile spans 4096 units, so a rider one tile east of the player gets offsetX 4096 and
        // is placed in the player's tile frame.
        int offsetX = (this.rider.body.tileX - this.playerTileX)
                << 12;
        int offsetZ = (this.rider.body.tileZ - this.playerTileZ)
                << 12;

        this.rider.mainNode.setRotation(0, this.rider.body.heading, 0);
        this.rider.mainNode.setPosition(this.rider.body.posX + offsetX,
                this.rider.body.posY,
                this.rider.body.posZ + offsetZ);
    }

    public final void turn(int deltaHeading) {
        this.rider.turn(deltaHeading);
    }

    private static int distanceSquared(int x1, int y1, int z1, int x2, int y2,
            int z2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        int dz = z1 - z2;
        return ((dx * dx) >> 12) + ((dy * dy) >> 12) + ((dz * dz) >> 12);
    }

    private void updateTarget() {
        // The node centre is made relative to the rider's tile, then moved back by half a tile
        // (2048).
        this.targetX = this.waypoint.centerX - (this.rider.body.tileX << 12);
        this.targetX -= 1 << 11;

        this.targetY = this.waypoint.centerY;

        this.targetZ = this.waypoint.centerZ - (this.rider.body.tileZ << 12);
        this.targetZ -= 1 << 11;

        this.distanceSq = distanceSquared(this.rider.body.posX,
                this.rider.body.posY, this.rider.body.posZ, this.targetX,
                this.targetY, this.targetZ);
        // Inside the radius the rider advances to whatever nextNode returns; the new node is only
        // used from the next update on.
        if (this.distanceSq < (this.waypoint.width
                * this.waypoint.width) >> 12) {
            this.waypoint = this.waypoints.nextNode(this.waypoint);
        }

        // Stored here so that update can offset the rider by the player's tile once updateTarget
        // has run.
        this.playerTileX = this.player.body.tileX;
        this.playerTileZ = this.player.body.tileZ;
    }
}
