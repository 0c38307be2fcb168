package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Animates a three-cell loading bar on its own thread until stop() is called or
 * GameState.interrupted is set.
 */
public class LoadingScreen implements Runnable
{
    public GameCanvas canvas;

    private int frame = 0;
    private Thread thread;
    public int progress;
    /**
     * Allows other objects to determine execution.
     */
    public volatile boolean running = false;

    /**
     * Redraws every 500 ms, and an exception while sleeping ends the loop. Without a canvas the
     * frame is still drawn but not flushed.
     */
    @Override
    public void run()
    {
        // keep drawing
        while (running && !GameState.interrupted)
        {
            // draw the current frame
            drawFrame();

            // flush screen
            if (canvas != null)
            {
                canvas.flushGraphics();
            }

            // sleep
            try
            {
                Thread.sleep(500);
            }
            catch (Exception e)
            {
                // stop the loading screen
                running = false;
            }
        }
    }

    /**
     * Draws a frame of the loading screen.<br>
     * Will be called from the thread.
     */
    public void drawFrame()
    {
        GameState.graphics.setColor(0);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        // draw "loading..."
        TextRenderer.drawStringFlagged(Strings.get(33), (GameState.screenWidth/2)-TextRenderer.stringWidth(Strings.get(33))/2,(GameState.screenHeight/2)-(TextRenderer.getFontLineHeight()/2)-10, 0);

        // draw bar
        GameState.graphics.setColor(0xFF2B2B2B);
        // MIDP setColor ignores the top byte, so the 0xFF above has no effect. Three 19-pixel
        // cells start one pixel in and span 57 of the 60 pixels.
        final int w = 60;
        GameState.graphics.fillRect((GameState.screenWidth/2)-(w/2), (GameState.screenHeight/2)-4, w, 9);

        final int left = (GameState.screenWidth/2)-(w/2)+1;

        GameState.graphics.setColor(0xFFEC7A);

        // draw the frames
        final int v = 19;
        for (int i=0; i<3; i++)
        {
            GameState.graphics.drawRect(left+(i*v), (GameState.screenHeight/2)-3, v, 6);
        }

        // The highlight sits 2 pixels inside the current cell and is 16 pixels wide. frame cycles
        // through 0, 1 and 2.
        GameState.graphics.fillRect(left+2+(frame*v), (GameState.screenHeight/2)-1, v-3, 3);

        frame++;
        if (frame > 2)
        {
            frame = 0;
        }
    }

    /**
     * Allows other objects to stop execution.
     * Sets the progress to 100 and stops the redraw loop.
     */
    public final void stop()
    {
        // running is volatile, so the drawing thread sees the change. The thread is not joined and
        // ends after its current sleep.
        progress = 100;
        running = false;
    }

    /**
     * Starts the thread that redraws the loading screen.
     */
    public final void start()
    {
        // Each call starts a new thread, so pair every start with a stop.
        running = true;
        thread = new Thread(this);
        thread.start();
    }
}
