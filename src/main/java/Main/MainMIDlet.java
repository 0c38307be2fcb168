/*
 * Runs the game on its own thread as a small state loop. State 1 first initializes the canvas and
 * then updates it on each pass, state 3 repaints the pause screen, and states 2 and 4 hand over to
 * 1 and 3 on the next pass. pause and resume switch between these by writing state, and the canvas
 * itself calls resume once the player asks to continue.
 */
package Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.GameState;

public class MainMIDlet extends MIDlet implements Runnable
{
    private GameScreen gameCanvas;
    private Display display;
    private Thread gameThread;
    
    public Display getDisplay() {
        return this.display;
    }
    
    public boolean initialized = false;
    private boolean quitting = false;
    private boolean started = false;
    /**
     * Starts at 1, so the first passes of run go to initializing the canvas.
     */
    public int state = 1;
    private boolean paused = false;

    public MainMIDlet() {
        this.display = Display.getDisplay(this);
        this.gameCanvas = new GameScreen(this);
        this.gameThread = new Thread(this);
    }

    public void startApp() {
        this.display.setCurrent(this.gameCanvas);
        ((Canvas)this.gameCanvas).setFullScreenMode(true);
        this.paused = false;
        // startApp runs again after every pause; started keeps the one thread from being started
        // twice, which Thread.start would reject with an exception.
        if (!this.started) {
            this.gameThread.start();
            this.started = true;
        }
    }

    public void pauseApp() {
        this.pause();
    }

    public void destroyApp(final boolean b) {
        this.notifyDestroyed();
    }

    public void run() {
        try {
            while (!this.quitting) {
                switch (this.state) {
                    case 1: {
                    	// init returns false on its first call, so setup takes two passes before
                    	// update runs.
                    	if (initialized) {
                    		// While the flag is set and a level is loaded, that level's MIDI is
                    		// started again on every pass, before the frame update.
                    		if (GameState.musicNeedsRestart) {
	                    		if (!paused && GameState.currentLevel != -1) {
	                        		GameState.gameView.playMidi(GameState.currentLevel);
	                    		}
                    		}
                    		this.gameCanvas.update();
		                } else {
		                   	initialized = this.gameCanvas.init();
		                }
                        break;
                    }
                    case 2: {
                        this.state = 1;
                        break;
                    }
                    case 3: {
                        this.gameCanvas.paint();
                        break;
                    }
                    case 4: {
                        this.state = 3;
                        break;
                    }
                }
                try {
                    Thread.sleep((long)2);
                }
                catch (InterruptedException ex) {}
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public void resume() {
        this.state = 2;
        this.gameCanvas.onResume();
    }

    public void pause() {
        // State 3 keeps the loop repainting the pause prompt until the canvas calls resume.
        this.state = 3;
        this.gameCanvas.onPause();
        this.gameCanvas.paint();
    }

    public void quit() {
        // quitting is checked only at the top of the loop, so the current pass finishes first.
        this.quitting = true;
        this.destroyApp(false);
    }
}
