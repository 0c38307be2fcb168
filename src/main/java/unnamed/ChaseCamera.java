package unnamed;

import unnamed.SceneLoader.Cell;

public final class ChaseCamera {
    public CameraDriver owner = new CameraDriver(this);
    public Rider world = null;
    public World2 track = null;
    public short turnStep;
    public boolean locked;
    public Rider target;
    public short targetTileX;
    public short targetTileZ;
    public Cell currentNode;
    public Camera3 nodes = null;
    public int cooldown;
    public boolean pending;
    public int targetX;
    public int targetY;
    public int targetZ;
    public int distanceSq;

    public ChaseCamera() {
        this.nodes = null;
        this.currentNode = null;
        this.targetX = 0;
        this.targetY = 0;
        this.targetZ = 0;
        this.distanceSq = 0;
        this.cooldown = -100;
    }

    public final void reset() {
        this.world = null;
        this.track = null;
        this.target = null;

        this.nodes = null;
        this.currentNode = null;
        this.targetX = 0;
        this.targetY = 0;
        this.targetZ = 0;
        this.distanceSq = 0;
        this.cooldown = -100;
        this.owner.release();
        this.owner = new CameraDriver(this);
    }

    public final void attach(Rider world, World2 track, Rider target,
            Camera3 nodes) {
        this.world = world;
        this.track = track;
        this.target = target;

        this.nodes = nodes;

        this.owner.setBehavior(this.track.getBehavior((byte) 0));

        this.currentNode = this.nodes.getNode((short) (this.nodes.nodeCount - 1));
        this.cooldown = -100;
    }

    public final void update() {
        this.updateTarget();
        if (this.currentNode.indexCount > 0
                || this.distanceSq > (this.currentNode.width
                        * this.currentNode.width)
                        >> 12) {
            this.owner.update();
        }

        int offsetX = (this.world.body.tileX - this.targetTileX)
                << 12;
        int offsetZ = (this.world.body.tileZ - this.targetTileZ)
                << 12;

        this.world.mainNode.setRotation(0, this.world.body.heading, 0);
        this.world.mainNode.setPosition(this.world.body.posX + offsetX,
                this.world.body.posY,
                this.world.body.posZ + offsetZ);
    }

    public final void turn(int deltaHeading) {
        this.world.turn(deltaHeading);
    }

    private static int distanceSquared(int x1, int y1, int z1, int x2, int y2,
            int z2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        int dz = z1 - z2;
        return ((dx * dx) >> 12) + ((dy * dy) >> 12) + ((dz * dz) >> 12);
    }

    private void updateTarget() {
        this.targetX = this.currentNode.centerX - (this.world.body.tileX << 12);
        this.targetX -= 1 << 11;

        this.targetY = this.currentNode.centerY;

        this.targetZ = this.currentNode.centerZ - (this.world.body.tileZ << 12);
        this.targetZ -= 1 << 11;

        this.distanceSq = distanceSquared(this.world.body.posX,
                this.world.body.posY, this.world.body.posZ, this.targetX,
                this.targetY, this.targetZ);
        if (this.distanceSq < (this.currentNode.width
                * this.currentNode.width) >> 12) {
            this.currentNode = this.nodes.nextNode(this.currentNode);
        }

        this.targetTileX = this.target.body.tileX;
        this.targetTileZ = this.target.body.tileZ;
    }
}
