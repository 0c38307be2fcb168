package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The race result (GameState.entities[5]): the finished track's goals with the values the race
 * wrote into Task and the award each earned, the overall award (OptionsMenu2; "New record!"
 * blinks when the race set the track's best time or score), then "next track" (after an
 * award) or "retry", and "main menu" (MenuSoundCommand).
 */
public final class ResultScreen extends MenuScreen
{
    private OptionsMenu2 panel;
    private ScreenManager page;
    private TextLabel select;

    /**
     * Builds everything only after reset has set loadProgress to 100, all in one call, and then
     * reports 0, meaning loaded.
     */
    public final int load()
    {
        if (this.loadProgress == 100)
        {
            int level = Task.getLevel();
            // the race has already stored its values: a record when they are the track's best
            // (the 19th task, after the last track, keeps no records)
            boolean record = level < GameState.bestTimes.length && (Task.elapsedTime == GameState.bestTimes[level]
                    || Task.score > 0 && Task.score == GameState.bestScores[level]);
            this.panel = new OptionsMenu2(record);
            Image arrow = ImageUtil.loadImage(GameState.lastText + "mainmenu_select_arrow.png");
            this.page = new ScreenManager();
            // The first button shows text 29 when the race earned an award (rank above 0) and text
            // 30 otherwise; it fires MenuSoundCommand(true) either way.
            this.page.addScreen(new IconButton(new MenuSoundCommand(true), Task.getCurrentRank() > 0 ? 29 : 30, arrow));
            this.page.addScreen(new IconButton(new MenuSoundCommand(false), 34, arrow));
            this.page.enter();
            // This label has no action and is only drawn, because FIRE acts through the focused
            // button of page.
            this.select = new TextLabel(null, 31, 0);
            this.back = new TextLabel(new MenuSoundCommand(false), 32, 1);
            this.loadProgress = 0;
        }
        return this.loadProgress;
    }

    public final void reset()
    {
        // Back to 100 so that the next load builds the screen again from the current Task.
        this.loadProgress = 100;
        if (this.panel != null)
        {
            this.panel.release();
        }
        this.panel = null;
        this.page = null;
        this.select = null;
        this.back = null;
    }

    public final void handleKey(int key)
    {
        if ((key & (GameScene.KEY_UP | 1 << 2)) != 0)
        {
            this.page.focusPrevious();
        }
        else if ((key & (GameScene.KEY_DOWN | 1 << 8)) != 0)
        {
            this.page.focusNext();
        }
        else if ((key & GameScene.KEY_FIRE) != 0 || (key & GameScene.KEY_SOFT_LEFT) != 0)
        {
            this.page.focusedItem().node.dismiss();
            this.page.fire();
        }
        else if ((key & GameScene.KEY_SOFT_RIGHT) != 0)
        {
            fire(this.back);
        }
    }

    public final void onTimeSlice(long deltaMs, long absoluteTime)
    {
        this.panel.updateBlink((int) deltaMs);
    }

    public final void updateTimer()
    {
        GameState.gameView.update();
    }

    public final void paint()
    {
        GameState.drawDefaultBackdrop();
        int lineHeight = TextRenderer.getFontHeightAt(0);
        this.panel.drawScrollBar(false, 4, 0);
        TextRenderer.drawAligned(Strings.get(28) + " " + (Task.getLevel() + 1), GameState.screenWidth >> 1, 4, (byte) 0, 8);
        // A 4 px margin, the title line and a 4 px gap lie above the panel.
        int top = 4 + lineHeight + 4;
        this.panel.drawFrame(0, top);

        top += this.panel.height;
        // Shifts the origin so page draws just below the panel. It is shifted back so the labels
        // after it draw in screen coordinates.
        GameState.graphics.translate(0, top);
        this.page.draw();
        GameState.graphics.translate(0, -top);
        this.select.update();
        this.back.update();
    }
}
