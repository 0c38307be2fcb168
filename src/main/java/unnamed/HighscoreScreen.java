package unnamed;

/**
 * Highscores (GameState.entities[4]): for one world at a time the ScoreTable of its six
 * tracks (best time, won race, best score, best count, award). LEFT/RIGHT change the world,
 * the right soft key goes back to the main menu.
 */
public final class HighscoreScreen extends MenuScreen
{
    private ScoreTable[] tables;
    private int world;

    public final int load()
    {
        if (this.loadProgress == 100)
        {
            this.tables = new ScoreTable[3];
            this.back = new TextLabel(new MenuSoundCommand(false), 32, 1);
            // Opens on the world of the current track.
            this.world = Task.getWorldIndex();
        }
        // one world's table per step: 100 -> 67 -> 34 -> 0
        int next = (100 - this.loadProgress) / 33;
        this.tables[next] = new ScoreTable(next);
        // The last table sets 0 directly, because 34 - 33 would leave 1 and loading would never
        // end.
        this.loadProgress = next == 2 ? 0 : this.loadProgress - 33;
        return this.loadProgress;
    }

    public final void reset()
    {
        this.loadProgress = 100;
        this.tables = null;
        this.back = null;
    }

    public final void handleKey(int key)
    {
        if ((key & (GameScene.KEY_LEFT | 1 << 4)) != 0)
        {
            // LEFT wraps from world 0 to world 2, and RIGHT from 2 back to 0.
            if (--this.world < 0)
            {
                this.world = 2;
            }
        }
        else if ((key & (GameScene.KEY_RIGHT | 1 << 6)) != 0)
        {
            if (++this.world > 2)
            {
                this.world = 0;
            }
        }
        else if ((key & GameScene.KEY_SOFT_RIGHT) != 0)
        {
            fire(this.back);
        }
    }

    public final void paint()
    {
        GameState.drawDefaultBackdrop();
        drawWorldBar(this.tables[this.world], this.world, 4);
        // The table starts below the title line: 4 px margin, then the font height, then a 4 px
        // gap.
        this.tables[this.world].drawFrame(0, 4 + TextRenderer.getFontHeightAt(0) + 4);
        this.back.update();
    }

    /** The world title between the two arrows of a widget's bar ("< World 2 >"). */
    static void drawWorldBar(UiWidget widget, int world, int top)
    {
        // The widget only draws its arrows here; the title text is drawn over them.
        widget.drawScrollBar(true, top, 0);
        TextRenderer.setFont((byte) 0);
        TextRenderer.drawStringFlagged(Strings.get(25) + " " + (world + 1), GameState.screenWidth >> 1, top, 8);
    }
}
