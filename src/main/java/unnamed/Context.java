package unnamed;

/**
 * One screen of the game (splash, menus, race, results). GameScene loads it with
 * load() until isLoaded(), calls onShow() once, then each frame advances
 * elapsedTime and calls onTimeSlice, updateTimer, clearScreen and paint.
 */
public abstract class Context
{
    /** Milliseconds since the screen was shown. */
    public long elapsedTime;

    /** One loading step; returns the remaining percent (100 = nothing loaded, 0 = done). */
    public abstract int load();

    public abstract boolean isLoaded();

    /** Frees what load() built when the screen is left. */
    public abstract void reset();

    /** One key press as a key bit. */
    public abstract void handleKey(int key);

    public abstract void onTimeSlice(long deltaMs, long absoluteTime);

    public abstract void updateTimer();

    public abstract void clearScreen();

    public abstract void paint();

    public abstract void onShow();

    /** The game is interrupted (hidden). */
    public void suspend()
    {
    }
}
