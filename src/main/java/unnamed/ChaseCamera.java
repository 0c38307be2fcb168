package unnamed;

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
        this.owner = null;
    }

    public final void attach(Rider world, World2 track, Rider target,
            Camera3 nodes) {
        this.world = world;
        this.track = track;
        this.target = target;

        this.nodes = nodes;

        this.owner.setPath(this.track.getPath((byte) 0));

        this.currentNode = this.nodes.getNode((short) (this.nodes.nodeCount - 1));
        this.cooldown = -100;
    }

    public final void update() {
        this.updateTarget();
        if (this.currentNode.forceCount > 0
                || this.distanceSq > (this.currentNode.radius
                        * this.currentNode.radius)
                        >> 12) {
            this.owner.update();
        }

        int offsetX = (this.world.state.tileX - this.targetTileX)
                << 12;
        int offsetZ = (this.world.state.tileZ - this.targetTileZ)
                << 12;

        this.world.view.setRotation(0, this.world.state.heading, 0);
        this.world.view.setPosition(this.world.state.posX + offsetX,
                this.world.state.posY,
                this.world.state.posZ + offsetZ);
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
        this.targetX = this.currentNode.x - (this.world.state.tileX << 12);
        this.targetX -= 1 << 11;

        this.targetY = this.currentNode.y;

        this.targetZ = this.currentNode.z - (this.world.state.tileZ << 12);
        this.targetZ -= 1 << 11;

        this.distanceSq = distanceSquared(this.world.state.posX,
                this.world.state.posY, this.world.state.posZ, this.targetX,
                this.targetY, this.targetZ);
        if (this.distanceSq < (this.currentNode.radius
                * this.currentNode.radius) >> 12) {
            this.currentNode = this.nodes.nextNode(this.currentNode);
        }

        this.targetTileX = this.target.state.tileX;
        this.targetTileZ = this.target.state.tileZ;
    }
}
