package unnamed;

import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test harness: starts Main.MainMIDlet in MicroEmulator's headless host (record stores in memory,
 * so every test JVM starts as a first run) and drives it through the game's own canvas.
 * Surefire gives each test class a JVM of its own.
 */
final class HeadlessGame
{
    /**
     * Kept for every test in the class; this works because each class runs in a JVM of its own.
     */
    static GameScreen canvas;

    /** Starts the MIDlet once and waits until the first screen runs. */
    static GameScreen start()
    {
        if (canvas == null)
        {
            // Headless.main runs on a thread of its own so that start can poll for the first
            // screen.
            new Thread(new Runnable()
            {
                public void run()
                {
                    Headless.main(new String[] { "--usesystemclassloader", "Main.MainMIDlet" });
                }
            }).start();
            // Waits up to 20 s. Both scoreBoard and its active screen must exist before the canvas
            // is taken.
            waitFor(() -> GameState.midlet != null && GameState.scoreBoard != null && GameState.scoreBoard.activeScreen != null, 20000);
            canvas = (GameScreen) GameState.midlet.getDisplay().getCurrent();
        }
        return canvas;
    }

    /** Presses and releases a raw MIDP key code, letting the game loop run a few frames in between. */
    static void press(int keyCode)
    {
        canvas.keyPressed(keyCode);
        // Frames pass between press and release so the game loop sees the key held.
        frames(3);
        canvas.keyReleased(keyCode);
        frames(3);
    }

    /** Waits until the game loop has run n more frames (GameState.lastTick moves once a frame). */
    static void frames(int n)
    {
        for (int i = 0; i < n; i++)
        {
            // Taken before waiting, so each pass waits for one new frame, up to 5 s each.
            final long tick = GameState.lastTick;
            waitFor(() -> GameState.lastTick != tick, 5000);
        }
    }

    /** Waits for a condition; fails the test after the timeout. */
    static void waitFor(BooleanSupplier condition, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for the game");
            }
            try
            {
                Thread.sleep(5);
            } catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** The bytes of a file the game ships. */
    static byte[] read(String path) throws Exception
    {
        InputStream in = HeadlessGame.class.getResourceAsStream(path);
        assertNotNull(path, in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Stops at the end of the stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0;)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private HeadlessGame()
    {
    }
}
