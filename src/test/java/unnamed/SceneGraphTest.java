package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The rules of the game's own 3D layer: transforms, bounds and culling, the render queue, and the
// registry that gives every placement its own node.
public class SceneGraphTest
{
    // A node that writes its name into a log when drawn: upper case for the opaque pass, lower case
    // for the transparent one.
    private static final class Probe extends SceneNode
    {
        private final String name;
        private final StringBuffer log;

        /**
         * The stack argument becomes the node's index, which picks the queue stack it is drawn
         * from.
         */
        Probe(String name, int stack, int radius, StringBuffer log)
        {
            this.name = name;
            this.index = stack;
            this.radius = radius;
            this.log = log;
        }

        public void update()
        {
            log.append(name);
        }

        public void renderTransparent()
        {
            log.append(name.toLowerCase());
        }

        public void setRenderContext(Resource resource)
        {
        }

        public void dispose()
        {
        }

        public NodeBase copy()
        {
            return this;
        }
    }

    // three stacks as GameInitializer pushes them; the camera is 90 degrees wide, near plane 128, far
    // plane 10 tiles, at the origin looking along -Z
    private static NodeTraverser queueWithThreeStacks(Camera2 camera)
    {
        // Three stacks because the probes use indexes 0 to 2.
        NodeTraverser queue = new NodeTraverser(null);
        queue.pushStack(false);
        queue.pushStack(false);
        queue.pushStack(false);
        queue.setCamera(camera);
        return queue;
    }

    private static void assertNear(String what, int expected, int actual, int tolerance)
    {
        // The tolerance is inclusive, and it absorbs fixed-point rounding in the transform and
        // bounds arithmetic.
        assertTrue(what + ": expected " + expected + " got " + actual, Math.abs(expected - actual) <= tolerance);
    }

    @Test
    public void childWorldTransformIsParentTimesLocalAndInvertsBack()
    {
        StringBuffer log = new StringBuffer();
        NodeGroup group = new NodeGroup();
        group.localTransform.setTranslation(8192, 0, 0);
        group.localTransform.setRotation(0, 1024, 0); // a quarter turn about Y
        Probe child = new Probe("A", 0, 0, log);
        child.setPosition(0, 100, 4096);
        group.addChild(child);

        // Passing true carries the group's world transform down to the child, which the child's
        // world values below depend on.
        group.update(true);

        // the child's +Z offset turns into +X, then the group's translation is added
        Transform2 world = child.worldTransform;
        assertNear("x", 8192 + 4096, world.tx, 2);
        assertNear("y", 100, world.ty, 2);
        assertNear("z", 0, world.tz, 2);

        // the facing direction follows the heading
        child.setRotation(0, 1024, 0);
        // After a quarter turn the facing vector points along +X with length 4096.
        Vector3D facing = child.getDirection(new Vector3D());
        assertNear("facing x", 4096, facing.x, 1);
        assertNear("facing z", 0, facing.z, 1);

        // a point taken into the child's space and back (as Actor does with collision boxes)
        child.setRotation(300, 700, 50);
        child.setScale(8192, 4096, 2048);
        group.update(true);
        Vector3D point = new Vector3D(5000, -1200, 30000);
        // With rotation on all three axes and the unequal scale 8192, 4096, 2048, the round trip
        // drifts by a few units, so 16 is allowed.
        child.worldTransform.toLocal(point);
        child.worldTransform.toWorld(point);
        assertNear("round trip x", 5000, point.x, 16);
        assertNear("round trip y", -1200, point.y, 16);
        assertNear("round trip z", 30000, point.z, 16);

        // composing by hand gives the same point as the group did
        Vector3D local = new Vector3D(1000, 2000, -3000);
        Vector3D viaParent = new Vector3D(1000, 2000, -3000);
        child.localTransform.toWorld(viaParent);
        group.worldTransform.toWorld(viaParent);
        child.worldTransform.toWorld(local);
        assertNear("composed x", viaParent.x, local.x, 3);
        assertNear("composed y", viaParent.y, local.y, 3);
        assertNear("composed z", viaParent.z, local.z, 3);
    }

    @Test
    public void groupBoundsEncloseChildrenAndTheCameraCullsBySphere()
    {
        StringBuffer log = new StringBuffer();
        Camera2 camera = Camera2.create(176, 220, 1024, 128, 40960);
        NodeTraverser queue = queueWithThreeStacks(camera);

        NodeGroup group = new NodeGroup();
        Probe ahead = new Probe("A", 0, 256, log);
        ahead.setPosition(0, 0, -8192);
        Probe behind = new Probe("B", 0, 256, log);
        behind.setPosition(0, 0, 8192);
        group.addChild(ahead);
        group.addChild(behind);

        // the group straddles the camera: only the child in front is queued
        queue.collect(group);
        // The children sit at z -8192 and +8192 with radius 256, so the centre is 0 and the radius
        // is 8192 + 256 = 8448.
        assertNear("group centre", 0, group.animation.center.z, 2);
        assertNear("group radius", 8192 + 256, group.animation.radius, 2);
        camera.update(false);
        // Here 2 means wholly inside, 1 cut by the view volume, and 0 outside.
        assertEquals(2, camera.cullTest(ahead.animation));
        assertEquals(0, camera.cullTest(behind.animation));
        assertEquals(1, camera.cullTest(group.animation));
        queue.flush();
        // A is logged once per pass, and B was never queued.
        assertEquals("Aa", log.toString());

        // a node cut by the near plane is still drawn
        Probe close = new Probe("C", 0, 256, log);
        close.setPosition(0, 0, -64);
        queue.collect(close);
        // At z -64 the node lies closer than the near plane at 128, and its 256 radius crosses
        // that plane, so it is cut, not culled.
        assertEquals(1, camera.cullTest(close.animation));

        // moved wholly in front, the group hands every child on without testing them
        group.localTransform.setTranslation(0, 0, -20000);
        // The translation is written straight into localTransform, so both flags are raised for
        // collect to recompute the world transform and bounds.
        group.transformDirty = true;
        group.dirty = true;
        log.setLength(0);
        queue.collect(group);
        queue.flush();
        assertEquals(2, camera.cullTest(group.animation));
        // C from the earlier collect was never flushed, so it is drawn here too, nearest first in
        // both passes: C at -64, B at -20000 + 8192 = -11808, A at -28192.
        assertEquals("CBAcba", log.toString());

        // a disabled node is never queued, and a node beside the view is culled
        close.enabled = false;
        Probe aside = new Probe("D", 0, 256, log);
        // The view is 90 degrees wide, so at depth 4096 it spans x from -4096 to 4096, and x 20000
        // is far outside.
        aside.setPosition(20000, 0, -4096);
        log.setLength(0);
        queue.collect(close);
        queue.collect(aside);
        queue.flush();
        assertEquals("", log.toString());

        // a copy of the camera, turned round and narrowed, leaves the camera as it was
        Camera2 copy = (Camera2) camera.copy();
        // A 2048 turn is half a circle, so the copy looks along +Z, where E sits at z 8192.
        copy.localTransform.setRotation(0, 2048, 0);
        copy.setFieldOfView(256);
        copy.update(true);
        Probe back = new Probe("E", 0, 256, log);
        back.setPosition(0, 0, 8192);
        back.update(false);
        assertEquals(0, camera.cullTest(back.animation));
        assertEquals(2, copy.cullTest(back.animation));
        camera.update(true);
        Probe left = new Probe("F", 0, 256, log);
        left.setPosition(-4096, 0, -8192);
        left.update(false);
        // F is 4096 to the side at depth 8192, inside the original's 45 degree half-angle, so the
        // original camera is unchanged.
        assertEquals(2, camera.cullTest(left.animation));
    }

    @Test
    public void queueDrawsStacksInPushOrderOpaqueBeforeTransparentAndEmptiesThem()
    {
        StringBuffer log = new StringBuffer();
        NodeTraverser queue = queueWithThreeStacks(Camera2.create(176, 220, 1024, 128, 40960));
        Probe[] nodes = { new Probe("C", 2, 100, log), new Probe("A", 0, 100, log), new Probe("B", 1, 100, log),
                new Probe("D", 0, 100, log) };
        for (int i = 0; i < nodes.length; i++)
        {
            // A (i = 1) ends up at z -4196 and D (i = 3) at -4396, so A is the nearer of the two
            // stack 0 nodes.
            nodes[i].setPosition(0, 0, -4096 - i * 100);
            queue.collect(nodes[i]);
        }

        // Stacks are drawn in index order, not collection order, and each stack draws its opaque
        // pass before its transparent one.
        queue.tick(1000L);
        assertEquals("ADadBbCc", log.toString());

        // Flush adds nothing, because tick already emptied the stacks.
        queue.flush();
        assertEquals("ADadBbCc", log.toString());
    }

    @Test
    public void registryGivesEveryPlacementItsOwnNode()
    {
        ModelRegistry.register(12345, "/data/3d/JSR/misc/sbh_dude1_.m3g", 300, 0);
        // Each call gives a new node for the same id.
        SceneNode first = ModelRegistry.getVisual(12345);
        SceneNode second = ModelRegistry.getVisual(12345);

        assertNotSame(first, second);
        assertTrue(first instanceof AnimatedMesh);
        first.setPosition(4096, 0, 0);
        second.setPosition(0, 0, 4096);
        first.update(false);
        second.update(false);
        // Each centre follows its own node's position, and the radius is the 300 passed to
        // register.
        assertEquals(4096, first.animation.center.x);
        assertEquals(0, second.animation.center.x);
        assertEquals(300, second.animation.radius);

        // nothing registered under an id: no texture, no model (Rider registers its texture on this answer)
        assertNull(ModelRegistry.get(-999));
        assertNull(ModelRegistry.getVisual(-999));
    }

    @Test
    public void everyRiderGetsItsOwnShadowNode()
    {
        GameState.loadModel(702, "/data/3d/JSR/misc/sbh_chick_shadow1_", -357, 1);
        SceneNode first = GameState.getModel(702);
        SceneNode second = GameState.getModel(702);

        assertNotSame(first, second);
        first.setPosition(4096, 0, 0);
        first.update(false);
        second.update(false);
        assertEquals(0, second.animation.center.x);
        // The index matches the last argument given to loadModel.
        assertEquals(1, second.index);
    }
}
