package unnamed;

/**
 * Runs the active screen (Context): switches screens at the next update(),
 * loads the new one behind the loading screen, turns raw key codes into key
 * bits for handleKey and keeps the held keys for steering.
 */
public final class GameScene
{
    /** Key bits of the direction keys; each also carries its digit's bit. */
    public static final int KEY_FIRE = 0x1000;
    public static final int KEY_LEFT = 0x2000;
    public static final int KEY_RIGHT = 0x4000;
    public static final int KEY_UP = 0x8000;
    public static final int KEY_DOWN = 0x10000;
    public static final int KEY_SOFT_LEFT = 0x20000;
    public static final int KEY_SOFT_RIGHT = 0x40000;

    public Context activeScreen;
    /** True while the game is hidden (interrupted). */
    public boolean available;
    /** Key bits of the keys held down now. */
    public int heldKeys;

    private GameScreen canvas;
    private LoadingScreen loadingScreen;
    private Context nextScreen;
    private int[] pressedKeys = new int[16];
    private int pressedCount;
    private long lastTime;

    public GameScene(GameScreen canvas)
    {
        this.canvas = canvas;
    }

    public void setLoadingScreen(LoadingScreen loadingScreen)
    {
        this.loadingScreen = loadingScreen;
        loadingScreen.canvas = this.canvas;
    }

    /** Shows the context from the next update() on. */
    public void switchTo(Context context)
    {
        this.nextScreen = context;
    }

    /** One frame: a pending switch, the queued key presses, then the active screen's frame. */
    public void update()
    {
        long now = System.currentTimeMillis();
        if (this.nextScreen != null)
        {
            Context context = this.nextScreen;
            this.nextScreen = null;
            if (this.activeScreen != null)
            {
                this.activeScreen.reset();
            }
            this.activeScreen = null;
            if (!context.isLoaded())
            {
                this.loadingScreen.progress = 100;
                this.loadingScreen.start();
                while (!context.isLoaded())
                {
                    this.loadingScreen.progress = context.load();
                }
                this.loadingScreen.stop();
            }
            context.elapsedTime = 0;
            context.onShow();
            this.activeScreen = context;
            now = System.currentTimeMillis();
            this.lastTime = now;
        }
        if (this.activeScreen == null)
        {
            return;
        }
        int count;
        int[] keys;
        synchronized (this.pressedKeys)
        {
            count = this.pressedCount;
            keys = new int[count];
            System.arraycopy(this.pressedKeys, 0, keys, 0, count);
            this.pressedCount = 0;
        }
        for (int i = 0; i < count && this.nextScreen == null; i++)
        {
            this.activeScreen.handleKey(keys[i]);
        }
        long delta = now - this.lastTime;
        if (delta > 250)
        {
            // a long gap (the game was hidden) counts as one slow frame
            delta = 250;
        }
        this.lastTime = now;
        GameState.lastTick = now;
        this.activeScreen.elapsedTime += delta;
        this.activeScreen.onTimeSlice(delta, now);
        this.activeScreen.updateTimer();
        this.activeScreen.clearScreen();
        this.activeScreen.paint();
    }

    public void keyPressed(int keyCode)
    {
        int key = keyBit(keyCode);
        if (key == 0)
        {
            return;
        }
        synchronized (this.pressedKeys)
        {
            this.heldKeys |= key;
            if (this.pressedCount < this.pressedKeys.length)
            {
                this.pressedKeys[this.pressedCount++] = key;
            }
        }
    }

    public void keyReleased(int keyCode)
    {
        synchronized (this.pressedKeys)
        {
            this.heldKeys &= ~keyBit(keyCode);
        }
    }

    /** Raw MIDP key code to key bit: digit n is 1 << n, '5' is also FIRE, a direction also carries its digit. */
    public static int keyBit(int keyCode)
    {
        switch (keyCode)
        {
            case 53:
            case -5:
                return KEY_FIRE | 1 << 5;
            case 42:
                return 0x400;
            case 35:
                return 0x800;
            case -3:
                return KEY_LEFT | 1 << 4;
            case -4:
                return KEY_RIGHT | 1 << 6;
            case -1:
                return KEY_UP | 1 << 2;
            case -2:
                return KEY_DOWN | 1 << 8;
            case -6:
                return KEY_SOFT_LEFT;
            case -7:
                return KEY_SOFT_RIGHT;
            default:
                if (keyCode >= 48 && keyCode <= 57)
                {
                    return 1 << keyCode - 48;
                }
                return 0;
        }
    }
}
