package unnamed;

import javax.microedition.lcdui.Graphics;

// The 3D context: bind() before a frame's 3D drawing, release() after it.
public abstract class WorldController
{
    public static WorldController create()
    {
        return new Renderer();
    }

    public abstract void bind(Graphics g);

    public abstract void release();

    public abstract void clearDepth();

    public abstract void stop();
}
