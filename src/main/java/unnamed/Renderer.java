/*
 * Wraps the one M3G Graphics3D: bind targets a Graphics and clears depth, release unbinds it, and
 * stop releases and drops the instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

// The M3G context: the one Graphics3D every node draws with.
public final class Renderer extends WorldController
{
    public static Graphics3D graphics3D;
    private static Background depthClear;

    Renderer()
    {
        graphics3D = Graphics3D.getInstance();
        depthClear = new Background();
        // With colour clearing off, clear() empties only the depth buffer and keeps what is
        // already drawn.
        depthClear.setColorClearEnable(false);
    }

    public final void bind(Graphics g)
    {
        graphics3D.bindTarget(g);
        clearDepth();
    }

    public final void release()
    {
        graphics3D.releaseTarget();
    }

    public final void clearDepth()
    {
        graphics3D.clear(depthClear);
    }

    public final void stop()
    {
        release();
        graphics3D = null;
    }
}
