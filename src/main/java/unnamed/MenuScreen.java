package unnamed;

/**
 * What the menu screens (main menu, track selection, highscores, girls, result) share: the
 * load progress, the theme, the blue clear and firing a soft key's label.
 */
public abstract class MenuScreen extends Context
{
    /** Remaining load percent: 100 = nothing loaded, 0 = done. */
    int loadProgress = 100;

    /** "Back" on the right soft key (the main menu keeps one per page instead). */
    TextLabel back;

    public final boolean isLoaded()
    {
        return this.loadProgress == 0;
    }

    public void onTimeSlice(long deltaMs, long absoluteTime)
    {
    }

    public void updateTimer()
    {
        // the theme; starts again once music or volume is switched back on
        GameState.gameView.playMidi(0);
        GameState.gameView.update();
    }

    public final void clearScreen()
    {
        GameState.graphics.setColor(0x047CB0);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public final void onShow()
    {
    }

    /** A soft key's label pressed: its node dismissed, its action run. */
    static void fire(TextLabel label)
    {
        label.node.dismiss();
        label.tick();
    }
}
