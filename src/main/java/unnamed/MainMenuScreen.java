/*
 * Builds the whole menu in one load() step: nine pages in a Navigator, filled with IconButtons
 * whose actions move to another page by index, leave for another screen, or change a setting and
 * rewrite the Handler that shows it. The Navigator's current page index drives everything else.
 * handleKey uses it to find the focused item and the page's back label. paint uses it to choose
 * between a scrolled text overlay and a centred item list, and to pick the title string. Option
 * labels are built from the current settings, so they start out showing the right values.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The main menu (GameState.entities[0]): a Navigator of menu pages over the title backdrop.
 * Page 0 is the root (start game, girls, highscores, options, help, about, more games, exit),
 * 1 and 2 the scrolled help and about texts, 3 the exit question, 4 the options (the option
 * actions return there), 5-7 the music, sound effects and volume choices, 8 the reset question.
 * UP/DOWN move, FIRE or the left soft key fires, the right soft key goes to the parent page.
 */
public final class MainMenuScreen extends MenuScreen
{
    /** Parent page of each page, for the right soft key (-1: none). */
    private static final int[] PARENTS = { -1, 0, 0, 0, 0, 4, 4, 4, 4 };

    /** Title string of each page (-1: none). */
    private static final int[] TITLES = { -1, 4, 6, 9, 3, 17, 18, 19, 13 };

    /** Volume value strings for GameState.volumeLevels' steps: off, low, medium, high. */
    private static final int[] VOLUME_NAMES = { 15, 22, 21, 20 };

    Navigator nav;
    ScreenManager[] pages;
    private TextLabel select;
    private TextLabel[] backs;

    public final int load()
    {
        if (this.loadProgress == 100)
        {
            for (int i = 13; i <= 16; i++)
            {
                UiImages.load(i);
            }
            // One arrow image is shared by every IconButton on every page.
            Image arrow = ImageUtil.loadImage(GameState.lastText + "mainmenu_select_arrow.png");
            this.nav = new Navigator();
            this.pages = new ScreenManager[PARENTS.length];
            this.backs = new TextLabel[PARENTS.length];
            // A back label exists only for pages with a parent, so backs[0] stays null; handleKey
            // and paint both check for null before using it.
            for (int i = 0; i < PARENTS.length; i++)
            {
                this.pages[i] = new ScreenManager();
                this.nav.add(this.pages[i]);
                if (PARENTS[i] >= 0)
                {
                    this.backs[i] = new TextLabel(new FlagClearAction(this.nav, PARENTS[i]), 32, 1);
                }
            }
            // The select label has no action: paint only draws it, and FIRE goes straight to the
            // Navigator.
            this.select = new TextLabel(null, 31, 0);

            ScreenManager root = this.pages[0];
            // ScreenAction indexes GameState.entities: 2 is track selection, 6 the girls, 4
            // highscores.
            root.addScreen(new IconButton(new ScreenAction(2), 0, arrow));
            root.addScreen(new IconButton(new ScreenAction(6), 1, arrow));
            root.addScreen(new IconButton(new ScreenAction(4), 2, arrow));
            // The other root items open pages by index: 4 options, 1 help, 2 about and, after the
            // link item, 3 the exit question.
            root.addScreen(new IconButton(new FlagClearAction(this.nav, 4), 3, arrow));
            root.addScreen(new IconButton(new FlagClearAction(this.nav, 1), 4, arrow));
            root.addScreen(new IconButton(new FlagClearAction(this.nav, 2), 6, arrow));
            // the link comes from the MIDlet's descriptor (MIDlet-Info-URL)
            root.addScreen(new IconButton(new UrlLaunchCommand(0, true, GameState.midlet.getAppProperty("MIDlet-Info-URL"), this.nav), 7, arrow));
            root.addScreen(new IconButton(new FlagClearAction(this.nav, 3), 8, arrow));

            // Text pages start below the title line (4 px margin, one font line, 6 px gap) and end
            // 4 px above the ground area. For example, with 12 px lines, screenHeight 208 and
            // groundHeight 20, textTop is 22 and textHeight is 208-20-4-22 = 162.
            int textTop = 4 + TextRenderer.getFontHeightAt(0) + 6;
            int textHeight = GameState.screenHeight - GameState.groundHeight - 4 - textTop;
            // These two pages get an overlay instead of items; handleKey and paint branch on
            // hasOverlay for them.
            this.pages[1].overlay = new TextPage(23, textTop, textHeight);
            this.pages[2].overlay = new TextPage(24, textTop, textHeight);

            // The label strings 10 and 11 are reused by the reset question on page 8.
            this.pages[3].addScreen(new IconButton(new ExitCommand(), 10, arrow));
            this.pages[3].addScreen(new IconButton(new FlagClearAction(this.nav, 0), 11, arrow));

            // This finds the step whose level equals the current volume. With no match the loop
            // stops at 3, so the label shows VOLUME_NAMES[3].
            int step = 0;
            while (step < 3 && GameState.volumeLevels[step] != GameState.volume)
            {
                step++;
            }
            // The three Handlers are kept in locals so the choice pages below can hand them to
            // their actions; each starts on 14 when its setting is on and 15 when it is off.
            Handler music = new Handler(new FlagClearAction(this.nav, 5), 17, GameState.musicEnabled ? 14 : 15, arrow);
            Handler effects = new Handler(new FlagClearAction(this.nav, 6), 18, GameState.sfxEnabled ? 14 : 15, arrow);
            Handler loudness = new Handler(new FlagClearAction(this.nav, 7), 19, VOLUME_NAMES[step], arrow);
            this.pages[4].addScreen(music);
            this.pages[4].addScreen(effects);
            this.pages[4].addScreen(loudness);
            this.pages[4].addScreen(new IconButton(new FlagClearAction(this.nav, 8), 12, arrow));

            // Each choice page has one item per value, and each item's action gets the Handler it
            // rewrites.
            this.pages[5].addScreen(new IconButton(new ConfirmAction(this, this.nav, true, null, music), 14, arrow));
            this.pages[5].addScreen(new IconButton(new ConfirmAction(this, this.nav, false, null, music), 15, arrow));
            this.pages[6].addScreen(new IconButton(new OptionToggleAction(this.nav, true, effects), 14, arrow));
            this.pages[6].addScreen(new IconButton(new OptionToggleAction(this.nav, false, effects), 15, arrow));
            // Volume steps 0-3 are passed as bytes and labelled with the same VOLUME_NAMES the
            // loudness Handler starts from.
            for (int i = 0; i < 4; i++)
            {
                this.pages[7].addScreen(new IconButton(new DifficultyAction(this.nav, (byte) i, loudness), VOLUME_NAMES[i], arrow));
            }

            this.pages[8].addScreen(new IconButton(new Action()
            {
                public void execute()
                {
                    GameState.resetProgress();
                    // the girls are locked again: the dude rides
                    RaceScreen.character = 0;
                    // After the reset, the action returns to the options page itself.
                    nav.select(4);
                }
            }, 10, arrow));
            this.pages[8].addScreen(new IconButton(new FlagClearAction(this.nav, 4), 11, arrow));

            // Each fresh load opens on the root page; loadProgress 0 marks the single step as
            // done.
            this.nav.select(0);
            this.loadProgress = 0;
        }
        return this.loadProgress;
    }

    public final void reset()
    {
        // Only references are dropped; because loadProgress is back at 100, the next load()
        // rebuilds every page.
        this.loadProgress = 100;
        this.nav = null;
        this.pages = null;
        this.select = null;
        this.backs = null;
    }

    public final void handleKey(int key)
    {
        // Keys are checked against the page shown when the key arrives. On a text page, FIRE
        // matches no branch and does nothing.
        int page = this.nav.getIndex();
        if ((key & (GameScene.KEY_UP | 1 << 2)) != 0)
        {
            this.nav.focusPrevious();
        }
        else if ((key & (GameScene.KEY_DOWN | 1 << 8)) != 0)
        {
            this.nav.focusNext();
        }
        else if (((key & GameScene.KEY_FIRE) != 0 || (key & GameScene.KEY_SOFT_LEFT) != 0) && !this.pages[page].hasOverlay())
        {
            // dismiss is asked before the Navigator fires the focused item, in the order Action
            // requires; its result is not used here.
            this.pages[page].focusedItem().node.dismiss();
            this.nav.fire();
        }
        else if ((key & GameScene.KEY_SOFT_RIGHT) != 0 && this.backs[page] != null)
        {
            // fire is MenuScreen's; on the root, backs[0] is null and this branch is skipped.
            fire(this.backs[page]);
        }
    }

    public final void paint()
    {
        GameState.drawDefaultBackdrop();
        int page = this.nav.getIndex();
        ScreenManager current = this.pages[page];
        int title = 4;
        if (current.hasOverlay())
        {
            this.nav.draw();
            // the up/down arrows light up while a scroll key is held
            int held = GameState.scoreBoard.heldKeys;
            // arrowHeld is 1 while UP or DOWN is held; drawHud's last argument tells whether UP is
            // the key held.
            GameState.arrowHeld = (held & (GameScene.KEY_UP | GameScene.KEY_DOWN)) != 0 ? 1 : 0;
            GameState.drawHud(false, false, true, (held & GameScene.KEY_UP) != 0);
        }
        else
        {
            // Each item row is 20 px. The list is centred above the ground unless Interpolator's
            // menu position is higher, and the title goes 20 px above the list. For example, 8
            // root items take 160 px; with screenHeight 208 and groundHeight 20 the centred top is
            // (208-20-160)>>1 = 14.
            int height = current.screens.length * 20;
            int top = Math.min(Interpolator.getMenuY(), GameState.screenHeight - GameState.groundHeight - height >> 1);
            title = top - 20;
            // The translation lets nav.draw paint from y 0; it is undone straight after, so the
            // labels draw in screen coordinates.
            GameState.graphics.translate(0, top);
            this.nav.draw();
            GameState.graphics.translate(0, -top);
            this.select.update();
        }
        if (TITLES[page] >= 0)
        {
            // a long question grows upwards from the title line
            String[] lines = TextRenderer.wrapText(Strings.get(TITLES[page]), GameState.screenWidth - 8, (byte) 0);
            // The first line is lifted by (lines-1) font heights, so a two-line question starts
            // one line above the title position and ends on it.
            TextRenderer.drawLinesAligned(lines, GameState.screenWidth >> 1, title - (lines.length - 1) * TextRenderer.getFontHeightAt(0), (byte) 0, 8);
        }
        if (this.backs[page] != null)
        {
            this.backs[page].update();
        }
    }

    /** Leaves the menu for another screen: track selection, girls or highscores. */
    private static final class ScreenAction extends Action
    {
        private final int screen;

        ScreenAction(int screen)
        {
            this.screen = screen;
        }

        public void execute()
        {
            // switchTo takes effect at the scene's next update(), which also stops delivering the
            // keys still queued this frame.
            GameState.scoreBoard.switchTo(GameState.entities[this.screen]);
        }
    }

    /** A text longer than the screen (help, about) in a box, scrolled line by line: a page overlay. */
    private static final class TextPage extends Actor2
    {
        private final int rows;
        private final int top;
        private int first;

        TextPage(int textId, int top, int height)
        {
            super(null, GameState.screenWidth - 16, 8, top);
            this.top = top;
            this.setText(Strings.get(textId));
            // This counts the whole lines that fit in the box, for example 162 px with 12 px lines
            // gives 13 rows.
            this.rows = height / this.getLineHeight();
        }

        /** Scrolls one line down. */
        public void draw()
        {
            // first stops once the last line is in view: with 20 lines and 13 rows it goes no
            // further than 7.
            if (this.first + this.rows < this.lineCount)
            {
                this.first++;
            }
        }

        /** Scrolls one line up. */
        public void selectPrevious()
        {
            if (this.first > 0)
            {
                this.first--;
            }
        }

        public void reset()
        {
            this.first = 0;
        }

        public void update()
        {
            this.step();
        }

        public void paint()
        {
        }

        public void step()
        {
            // The box reaches 3 px beyond the text rows on each side. The clip then hides
            // scrolled-off lines, and the full-screen clip afterwards restores drawing for the
            // rest of the frame.
            int boxHeight = this.rows * this.getLineHeight();
            GameState.graphics.setColor(0x334352);
            GameState.graphics.fillRect(4, this.top - 3, GameState.screenWidth - 8, boxHeight + 6);
            GameState.graphics.setColor(0x1E2933);
            GameState.graphics.drawRect(4, this.top - 3, GameState.screenWidth - 8, boxHeight + 6);
            GameState.graphics.setClip(0, this.top, GameState.screenWidth, boxHeight);
            // Raising y by first lines does the scrolling: with first 2 and 12 px lines the text
            // starts at top-24, and the clip hides what lies above top.
            this.y = this.top - this.first * this.getLineHeight();
            super.step();
            GameState.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        }

        public void drawLabel(String line, int x, int y, int textWidth)
        {
            // Font 0 is also the font getLineHeight measures, so row count and line spacing agree.
            TextRenderer.drawStringWithFont(line, x, y, (byte) 0);
        }

        public int getLineHeight()
        {
            return TextRenderer.getFontHeightAt(0);
        }

        public void updateHeight()
        {
            // The height covers every line of the text, not just the visible box.
            this.height = this.lineCount * this.getLineHeight();
        }
    }
}
