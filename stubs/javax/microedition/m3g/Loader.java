// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader
{
    // No M3G parser here: any data loads as one empty World.
    public static Object3D[] load(byte[] data, int offset) throws IOException
    {
        if (data == null)
            throw new IOException("no data");
        return new Object3D[] { new World() };
    }
}
