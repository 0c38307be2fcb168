/*
 * Is the game's full-screen canvas. It fills the shared GameState globals, builds the GameScene,
 * and forwards each frame update and key event to that scene. onPause marks the screen suspended
 * and pauses audio and the active screen. While it is suspended, releasing 5 or key -5 only raises
 * a flag; the next paint on the run thread turns that flag into midlet.resume, which in turn calls
 * onResume.
 */
package unnamed;

import Main.MainMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas
{
    public GameScene scene;
    public MainMIDlet midlet;
    public boolean first;
    public boolean textDrawn;
    public boolean suspended;
    private boolean resumePending;

    public GameScreen(final MainMIDlet midlet) {
        // false lets key events reach keyPressed and keyReleased instead of holding them back for
        // getKeyStates polling.
        super(false);
        this.scene = null;
        this.textDrawn = false;
        this.suspended = false;
        this.resumePending = false;
        this.first = true;
        this.textDrawn = false;
        this.midlet = midlet;
        this.midlet.getDisplay();
        GameState.random = new Random();
    }

    public final void onPause() {
        this.suspended = true;
        GameState.interrupted = true;
        if (GameState.gameView != null && (GameState.sfxEnabled || GameState.musicEnabled)) {
            GameState.gameView.pause();
        }
        if (GameState.scoreBoard != null && GameState.scoreBoard.activeScreen != null) {
            GameState.scoreBoard.available = true;
            GameState.scoreBoard.activeScreen.suspend();
        }
    }

    public final boolean init() {
        // The first call only takes the graphics and size, switches to full screen and flushes,
        // then returns false so the run loop calls init again on its next pass.
        if (this.first) {
            this.first = false;
            GameState.graphics = this.getGraphics();
            GameState.screenWidth = this.getWidth();
            GameState.screenHeight = this.getHeight();
            this.flushGraphics();
            GameState.graphics = this.getGraphics();
            GameState.screenWidth = this.getWidth();
            GameState.screenHeight = this.getHeight();
            ((Canvas)this).setFullScreenMode(true);
            this.flushGraphics();
            return false;
        }
        // The second call reads graphics and size again after full-screen mode is on, because that
        // mode can change the canvas size.
        GameState.graphics = this.getGraphics();
        GameState.screenWidth = this.getWidth();
        GameState.screenHeight = this.getHeight();
        ((Canvas)this).setFullScreenMode(true);
        GameState.midlet = this.midlet;
        (GameState.strings = new Strings()).loadLanguage(GameState.language);
        // Proportional, bold, small system font in MIDP terms; paint uses it to measure the pause
        // prompt.
        GameState.font = Font.getFont(32, 1, 8);
        GameState.gameView = new GameView();
        // Both audio flags start off, so onPause and onResume leave audio alone until something
        // sets them.
        GameState.musicEnabled = false;
        GameState.sfxEnabled = false;
        ImageUtil.configure(this.getWidth(), this.getHeight(), 176, 220, 176, 220);
        GameState.lastText = "/data/interface176/";
        GameState.groundHeight = 15;
        Startup.init(this.getGraphics(), this.getWidth(), this.getHeight());
        // The same scene is kept here and as GameState.scoreBoard, which onPause and onResume use;
        // GameInitializer runs only after both references exist.
        GameState.scoreBoard = this.scene = new GameScene(this);
        GameInitializer.initialize(this.scene);
        return true;
    }

    /**
     * Called by the run loop on each pass in state 1 once init has succeeded; the scene draws into
     * the shared graphics and the flush shows the frame.
     */
    public final synchronized void update() {
        this.scene.update();
        this.flushGraphics();
    }

    public final void paint() {
        // The prompt is white on a black screen. Each line is centered as half the screen width
        // minus half its text width, e.g. width 176 and text width 40 give x = 88 - 20 = 68. The
        // two lines sit one font height above and below the middle.
        if (!this.textDrawn) {
            GameState.graphics.setColor(0);
            GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameState.graphics.setColor(16777215);
            // Languages 1 to 5 each have their own prompt; any other value falls back to English.
            switch (GameState.language) {
                case 1: {
                    GameState.graphics.drawString("Drücke 5", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("Drücke 5") >> 1), (GameState.screenHeight >> 1) - GameState.font.getHeight(), 0);
                    GameState.graphics.drawString("zum weiterspielen!", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("zum weiterspielen!") >> 1), (GameState.screenHeight >> 1) + GameState.font.getHeight(), 0);
                    break;
                }
                case 2: {
                    GameState.graphics.drawString("Appuie sur 5", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("Appuie sur 5") >> 1), (GameState.screenHeight >> 1) - GameState.font.getHeight(), 0);
                    GameState.graphics.drawString("pour continuer !", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("pour continuer !") >> 1), (GameState.screenHeight >> 1) + GameState.font.getHeight(), 0);
                    break;
                }
                case 3: {
                    GameState.graphics.drawString("Premi 5", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("Premi 5") >> 1), (GameState.screenHeight >> 1) - GameState.font.getHeight(), 0);
                    GameState.graphics.drawString("per continuare!", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("per continuare!") >> 1), (GameState.screenHeight >> 1) + GameState.font.getHeight(), 0);
                    break;
                }
                case 4: {
                    GameState.graphics.drawString("¡Pulsar 5", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("¡Pulsar 5") >> 1), (GameState.screenHeight >> 1) - GameState.font.getHeight(), 0);
                    GameState.graphics.drawString("para continuar!", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("para continuar!") >> 1), (GameState.screenHeight >> 1) + GameState.font.getHeight(), 0);
                    break;
                }
                case 5: {
                    GameState.graphics.drawString("нажмите 5", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("нажмите 5") >> 1), (GameState.screenHeight >> 1) - GameState.font.getHeight(), 0);
                    GameState.graphics.drawString("для продолжения", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("для продолжения") >> 1), (GameState.screenHeight >> 1) + GameState.font.getHeight(), 0);
                    break;
                }
                default: {
                    GameState.graphics.drawString("Press 5", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("Press 5") >> 1), (GameState.screenHeight >> 1) - GameState.font.getHeight(), 0);
                    GameState.graphics.drawString("to continue!", (GameState.screenWidth >> 1) - (GameState.font.stringWidth("to continue!") >> 1), (GameState.screenHeight >> 1) + GameState.font.getHeight(), 0);
                    break;
                }
            }
        }
        // Resume starts here, on the run thread in state 3, not in keyReleased on the event
        // thread; midlet.resume sets state 2, so the loop goes back to updating.
        if (this.resumePending) {
            this.resumePending = false;
            this.midlet.resume();
        }
        this.flushGraphics();
    }
    
    public final void onResume() {
        if (GameState.gameView != null && (GameState.musicEnabled || GameState.sfxEnabled)) {
            GameState.gameView.resume();
        }
        GameState.interrupted = false;
        this.suspended = false;
        if (GameState.scoreBoard != null) {
            GameState.scoreBoard.available = false;
        }
        // Clears the pause prompt to black before frames are drawn again.
        GameState.graphics.setColor(0);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        this.flushGraphics();
    }

    public final void keyPressed(final int keyCode) {
        if (!this.suspended && this.scene != null) {
            this.scene.keyPressed(keyCode);
        }
    }

    public final void keyRepeated(final int keyCode) {
    }

    public final void hideNotify() {
        // Hiding the canvas goes through pauseApp to midlet.pause, which suspends the game and
        // shows the prompt.
        this.midlet.pauseApp();
    }

    public final void keyReleased(final int keyCode) {
        if (this.suspended) {
            // 53 is the MIDP key code for 5. The flag is read only by paint, so nothing resumes
            // until the run loop is in state 3.
            if (keyCode == 53 || keyCode == -5) {
                this.resumePending = true;
            }
        }
        else if (this.scene != null) {
            this.scene.keyReleased(keyCode);
        }
    }
}
