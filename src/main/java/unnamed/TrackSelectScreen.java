package unnamed;

/**
 * Track selection (GameState.entities[2]): the three worlds and their six tracks with each
 * track's award so far (locked until the track before it has an award), and the selected
 * track's goals with their bronze/silver/gold thresholds (SlotSelector).
 * LEFT/RIGHT choose the track, UP/DOWN the world; FIRE or the left soft key starts the race
 * on an available track (GameState.entities[3]), the right soft key goes back to the menu.
 */
public final class TrackSelectScreen extends MenuScreen
{
    private SlotSelector goals;
    private TextLabel start;
    private int level;

    public final int load()
    {
        if (this.loadProgress == 100)
        {
            // Loads icons 0 to 4, the ones paint draws: 0 for a locked track, 4 for a failed one,
            // otherwise the award from getProgress.
            for (int i = 0; i <= 4; i++)
            {
                UiImages.load(i);
            }
            this.start = new TextLabel(new Action()
            {
                public void execute()
                {
                    // Checked again here because FIRE ticks start even on a locked track.
                    if (GameState.isStageAvailable(level))
                    {
                        Task.setLevel(level);
                        GameState.scoreBoard.switchTo(GameState.entities[3]);
                    }
                }
            }, 31, 0);
            this.back = new TextLabel(new MenuSoundCommand(false), 32, 1);
            // Task's level can be 18, past the 18 tracks shown here, so it is clamped to 0..17.
            this.level = Math.max(0, Math.min(17, Task.getLevel()));
            this.selectLevel(this.level);
            this.loadProgress = 0;
        }
        return this.loadProgress;
    }

    /** Makes a track the selected one and builds its goal table. */
    private void selectLevel(int level)
    {
        if (this.goals != null)
        {
            this.goals.release();
        }
        this.level = level;
        // Task follows every move, so the selected track is Task's level even when no race is
        // started.
        Task.setLevel(level);
        this.goals = new SlotSelector(0);
        this.goals.setHint(true);
        // room for the hint's second line under the three rows
        this.goals.height += TextRenderer.getFontHeightAt(0);
        this.goals.buildRowTexts();
    }

    public final void reset()
    {
        this.loadProgress = 100;
        if (this.goals != null)
        {
            this.goals.release();
        }
        this.goals = null;
        this.start = null;
        this.back = null;
    }

    public final void handleKey(int key)
    {
        if ((key & (GameScene.KEY_LEFT | 1 << 4)) != 0)
        {
            // One track back with wrap-around: (0 + 17) % 18 = 17.
            this.selectLevel((this.level + 17) % 18);
        }
        else if ((key & (GameScene.KEY_RIGHT | 1 << 6)) != 0)
        {
            this.selectLevel((this.level + 1) % 18);
        }
        else if ((key & (GameScene.KEY_UP | 1 << 2)) != 0)
        {
            // Same place in the previous world, wrapping: track 2 goes to (2 + 12) % 18 = 14.
            this.selectLevel((this.level + 12) % 18);
        }
        else if ((key & (GameScene.KEY_DOWN | 1 << 8)) != 0)
        {
            // Same place in the next world: track 14 goes to (14 + 6) % 18 = 2.
            this.selectLevel((this.level + 6) % 18);
        }
        else if ((key & GameScene.KEY_FIRE) != 0 || (key & GameScene.KEY_SOFT_LEFT) != 0)
        {
            this.start.tick();
        }
        else if ((key & GameScene.KEY_SOFT_RIGHT) != 0)
        {
            fire(this.back);
        }
    }

    public final void paint()
    {
        GameState.drawDefaultBackdrop();
        int lineHeight = TextRenderer.getFontHeightAt(0);
        HighscoreScreen.drawWorldBar(this.goals, this.level / 6, 4);

        // the world's six tracks: number, then award, failed or lock icon
        int top = 4 + lineHeight + 4;
        // Six equal cells with a 5 px margin on each side.
        int cell = (GameState.screenWidth - 10) / 6;
        // First track of the selected track's world: level 9 gives 6.
        int first = this.level / 6 * 6;
        for (int i = 0; i < 6; i++)
        {
            int x = 5 + i * cell;
            int track = first + i;
            if (track == this.level)
            {
                GameState.graphics.setColor(0x334352);
                GameState.graphics.fillRect(x, top, cell, lineHeight + 16);
                GameState.graphics.setColor(0x1E2933);
                GameState.graphics.drawRect(x, top, cell, lineHeight + 16);
            }
            TextRenderer.drawAligned(String.valueOf(i + 1), x + (cell >> 1), top, (byte) (track == this.level ? 1 : 0), 8);
            // A locked track gets icon 0, the lock.
            int icon = GameState.isStageAvailable(track) ? GameState.getProgress(track) : 0;
            if (icon == 0 && GameState.isStageAvailable(track))
            {
                // raced without an award: failed; not raced yet: no icon
                icon = GameState.bestScores[track] >= 0 ? 4 : -1;
            }
            if (icon >= 0)
            {
                // Centred in the cell: the shift applies to (cell - width), since - binds tighter
                // than >>.
                UiImages.draw(icon, x + (cell - UiImages.getWidth2(icon) >> 1), top + lineHeight);
            }
        }

        this.goals.drawFrame(0, top + lineHeight + 16 + 4);
        // Drawn only where execute would act.
        if (GameState.isStageAvailable(this.level))
        {
            this.start.update();
        }
        this.back.update();
    }
}
