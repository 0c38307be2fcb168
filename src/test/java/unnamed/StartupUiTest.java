/*
 * Runs the game headlessly from a first start through the language and sound prompts to the main
 * menu, then checks a hand-built menu navigator, pause and resume on interruption, the shipped
 * sound files, the key-code table, the language strings, the settings record and the byte order of
 * stored images. The tests share static game state and the "options" record store, so one test's
 * saved settings are what the next one loads. The first test relies on there being no settings
 * record yet, which is why the class fixes name order and that test sorts first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Start-up path, menu framework, text, settings store and sound names (jobs 1, 2, 12, 13), through the
 * game as MainMIDlet starts it. The methods run in name order: the first one needs the first run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupUiTest
{
    /**
     * Raw codes as passed to keyPressed; the negative ones are the handset's direction, fire and
     * soft keys.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT_RIGHT = -7;

    /** Job 1: language list on the first run, German chosen, sound prompt, logos skipped, main menu. */
    @Test
    public void a_firstRunGoesFromLanguageListToMainMenu()
    {
        HeadlessGame.start();
        // With no stored settings the game flags a reset and opens on the language list (entity 1)
        // instead of the main menu.
        assertTrue(GameState.needsReset);
        assertSame(GameState.entities[1], GameState.scoreBoard.activeScreen);
        assertEquals("Language", Strings.get(5));

        // DOWN moves from the first language to the second, and FIRE picks it: language index 1 is
        // German, as the next string shows.
        HeadlessGame.press(DOWN);
        HeadlessGame.press(FIRE);
        assertEquals(1, GameState.language);
        assertEquals("Sound einschalten?", Strings.get(16));

        // ScreensTest fires the sound prompt's default answer, which turns sound off; here LEFT
        // first moves to the other answer, so the volume becomes entry 2 of volumeLevels.
        HeadlessGame.press(LEFT);
        HeadlessGame.press(FIRE);
        assertEquals(GameState.volumeLevels[2], GameState.volume);

        // SOFT_RIGHT skips the logos; the two frames let the switch to the main menu take effect
        // before it is checked.
        HeadlessGame.press(SOFT_RIGHT);
        HeadlessGame.frames(2);
        assertSame(GameState.entities[0], GameState.scoreBoard.activeScreen);

        // the choice was saved: a later start restores German and skips the language list
        GameState.resetLevelState();
        // Wiping the language in memory means only the saved record can bring German back;
        // needsReset false then shows that a record was found.
        GameState.language = 0;
        OptionsStore.applySavedSettings();
        assertEquals(1, GameState.language);
        assertFalse(GameState.needsReset);
    }

    /** Job 2: a menu page of items on a Navigator: focus moves over the items, FIRE runs the focused action. */
    @Test
    public void b_menuPageMovesFocusAndFiresActions()
    {
        HeadlessGame.start();
        // A two-page menu built by hand: page 0 holds two items, page 1 a single back item.
        final Navigator nav = new Navigator();
        ScreenManager root = new ScreenManager();
        IconButton first = new IconButton(new FlagSetAction(nav, 1), 17, null);
        IconButton second = new IconButton(new FlagClearAction(nav, 0), 18, null);
        root.addScreen(first);
        root.addScreen(second);
        ScreenManager sub = new ScreenManager();
        IconButton back = new IconButton(new FlagClearAction(nav, 0), 32, null);
        sub.addScreen(back);
        nav.add(root);
        nav.add(sub);

        nav.select(0);
        // The focused item is the one whose hidden flag is set, so moving the focus sets the flag
        // on one item and clears it on the other.
        assertTrue(first.hidden);
        nav.focusNext();
        assertTrue(second.hidden);
        assertFalse(first.hidden);
        nav.focusPrevious();
        assertSame(first, root.focusedItem());

        // Clearing paused first lets the next asserts show that firing the first item both
        // switched to page 1 and set the flag.
        GameState.paused = false;
        nav.fire();
        assertEquals(1, nav.getIndex());
        assertTrue(GameState.paused);
        assertTrue(back.hidden);

        // The back item's dismiss answers true and clears paused; firing it then returns the
        // navigator to page 0.
        assertTrue(sub.focusedItem().node.dismiss());
        assertFalse(GameState.paused);
        nav.fire();
        assertEquals(0, nav.getIndex());
    }

    /** Job 12: hidden, the game shows the pause text and ignores keys; 5 resumes it. */
    @Test
    public void d_interruptionPausesUntilFive()
    {
        GameScreen canvas = HeadlessGame.start();
        Player theme = GameState.gameView.player;
        assertEquals("the theme plays on the menu", Player.STARTED, theme.getState());
        // Hiding the game suspends the canvas and stops the theme at PREFETCHED, keeping the
        // player rather than closing it.
        GameState.midlet.pauseApp();
        assertTrue(canvas.suspended);
        assertEquals(Player.PREFETCHED, theme.getState());
        assertTrue(GameState.interrupted);
        assertTrue(GameState.scoreBoard.available);

        // Keys are dropped while suspended, so no held bit appears.
        canvas.keyPressed(DOWN);
        assertEquals(0, GameState.scoreBoard.heldKeys);
        // Code 53 is the character '5'; its release resumes the canvas, and waitFor polls with
        // 5000 as its limit.
        canvas.keyReleased(53);
        HeadlessGame.waitFor(() -> !canvas.suspended, 5000);
        HeadlessGame.frames(2);
        assertFalse(GameState.interrupted);
        assertFalse(GameState.scoreBoard.available);
        assertEquals(Player.STARTED, theme.getState());

        // a new tune while the music is paused closes the paused player
        byte volume = GameState.volume;
        GameState.volume = GameState.volumeLevels[2];
        GameState.gameView.pause();
        // A new tune while the theme is paused closes the old player instead of restarting it.
        GameState.gameView.playMidi(1);
        assertEquals(Player.CLOSED, theme.getState());
        HeadlessGame.waitFor(() -> GameState.gameView.isMidiPlaying(), 5000);
        GameState.volume = volume;
    }

    /** Job 13: every tune and effect GameState names ships, as MIDI and WAV. */
    @Test
    public void e_soundFilesNamedByGameStateShip() throws Exception
    {
        for (int i = 0; i < GameState.menuMusicPaths.length; i++)
        {
            // Every MIDI file begins with the "MThd" chunk; ISO-8859-1 turns each byte into
            // exactly one char.
            assertEquals("MThd", new String(HeadlessGame.read(GameState.menuMusicPaths[i]), 0, 4, "ISO-8859-1"));
        }
        for (int i = 0; i < GameState.sfxPaths.length; i++)
        {
            // Effects are stored under their name plus ".sfw88" as RIFF files, with "WAVE" at
            // offset 8 after the 4-byte chunk size.
            byte[] wav = HeadlessGame.read(GameState.sfxPaths[i] + ".sfw88");
            assertEquals("RIFF", new String(wav, 0, 4, "ISO-8859-1"));
            assertEquals("WAVE", new String(wav, 8, 4, "ISO-8859-1"));
        }
    }

    /** Rule: raw key codes to key bits, one event per press, held keys kept until released. */
    @Test
    public void f_keyCodesMapToKeyBits()
    {
        // 48 to 57 are the characters '0' to '9', 42 is '*' and 35 is '#'. Each direction and fire
        // code carries its own bit plus the bit of the matching digit: -5 (fire) gives 0x1020 like
        // '5', and -3 (left) gives 0x2010, which contains the 0x10 of '4'. -8 and 65 map to
        // nothing.
        int[] codes = { 48, 50, 52, 53, 54, 56, 57, 42, 35, -5, -3, -4, -1, -2, -6, -7, -8, 65 };
        int[] bits = { 0x1, 0x4, 0x10, 0x1020, 0x40, 0x100, 0x200, 0x400, 0x800, 0x1020, 0x2010, 0x4040, 0x8004, 0x10100,
                0x20000, 0x40000, 0, 0 };
        for (int i = 0; i < codes.length; i++)
        {
            assertEquals("key " + codes[i], bits[i], GameScene.keyBit(codes[i]));
        }
        GameScene scene = new GameScene(null);
        scene.keyPressed(-3);
        scene.keyPressed(-5);
        scene.keyPressed(65);
        // Left 0x2010 or fire 0x1020 gives 0x3030, and 65 adds nothing; releasing left clears only
        // its own bits and leaves 0x1020.
        assertEquals(0x3030, scene.heldKeys);
        scene.keyReleased(-3);
        assertEquals(0x1020, scene.heldKeys);
    }

    /** Rule: each language file holds every string id the code uses; \n is a line break; a missing id gives "". */
    @Test
    public void g_languageFilesHoldEveryUsedId()
    {
        int[] used = { 5, 14, 15, 16, 17, 18, 19, 20, 21, 22, 31, 32, 33, 50, 51, 52, 110, 111, 112, 113, 212, 214, 215, 221,
                222, 223, 224, 225, 226, 227, 0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13, 23, 24, 25, 28, 29, 30, 34, 35, 36, 240,
                241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252, 253, 254 };
        Strings strings = new Strings();
        // Language indexes 0 to 4 are each loaded in turn, and every used id must give a non-empty
        // string in each of them.
        for (int language = 0; language < 5; language++)
        {
            strings.loadLanguage(language);
            for (int i = 0; i < used.length; i++)
            {
                assertTrue("language " + language + " id " + used[i], Strings.get(used[i]).length() > 0);
            }
            // Id 224 reads "Deutsch" in every language.
            assertEquals(Strings.get(224), "Deutsch");
        }
        strings.loadLanguage(2);
        assertEquals("Langue", Strings.get(5));
        // An id far past the table gives the empty string rather than failing.
        assertEquals("", Strings.get(4000));
    }

    /** Rule: the settings record round trip keeps every value; without a record the defaults stay. */
    @Test
    public void h_settingsRecordRoundTrip() throws Exception
    {
        HeadlessGame.start();
        // Every field the record keeps is set away from its default before saving, so a value the
        // round trip drops would show up below.
        GameState.language = 3;
        GameState.musicEnabled = false;
        GameState.sfxEnabled = true;
        GameState.volume = 60;
        Task.setLevel(7);
        GameState.slotFlags[2] = true;
        GameState.progress[17] = 3;
        GameState.bestTimes[17] = 61234L;
        GameState.raceWon[17] = true;
        GameState.bestScores[17] = 9870;
        GameState.bestGates[17] = 12;
        OptionsStore.save();

        GameState.resetLevelState();
        GameState.language = 0;
        GameState.volume = 0;
        GameState.slotFlags[2] = false;
        GameState.bestTimes[17] = Long.MAX_VALUE;
        GameState.raceWon[17] = false;
        GameState.bestScores[17] = -1;
        GameState.bestGates[17] = -1;
        OptionsStore.applySavedSettings();
        assertEquals(3, GameState.language);
        assertFalse(GameState.musicEnabled);
        assertEquals(60, GameState.volume);
        assertEquals(7, Task.getLevel());
        assertTrue(GameState.slotFlags[2]);
        assertEquals(3, GameState.progress[17]);
        assertEquals(61234L, GameState.bestTimes[17]);
        assertTrue(GameState.raceWon[17]);
        assertEquals(9870, GameState.bestScores[17]);
        assertEquals(12, GameState.bestGates[17]);
        assertFalse(GameState.needsReset);

        // Once the "options" store is deleted, applySavedSettings finds no record: it flags a
        // reset and leaves the values in memory alone, so the language stays 3.
        RecordStore.deleteRecordStore("options");
        GameState.resetLevelState();
        OptionsStore.applySavedSettings();
        assertTrue(GameState.needsReset);
        assertEquals(3, GameState.language);
    }

    /** Rule: images are stored end-swapped: loadBytes undoes the swap, an unswapped file does not decode. */
    @Test
    public void i_imagesAreStoredEndSwapped() throws Exception
    {
        HeadlessGame.start();
        String[] paths = { "mainmenu_mountain_center.png", "mainmenu_mountain_pattern.png", "mainmenu_sun.png",
                "boldfont_white.png", "verdana_white.png", "bigfont.png", "splash/fishlabs.png", "splash/abyss.png",
                "logo.png", "splash/skip.png", "mainmenu_select_arrow.png", "girl_1_active.png", "girl_3_inactive.png" };
        for (int i = 0; i < paths.length; i++)
        {
            // Each path is loaded under the GameState.lastText prefix, and each must decode to an
            // image.
            assertNotNull(paths[i], ImageUtil.loadImage(GameState.lastText + paths[i]));
        }
        for (int id = 0; id < 22; id++)
        {
            UiImages.load(id);
            assertTrue("UiImages " + id, UiImages.getWidth2(id) > 0);
        }
        // The file on disk and the bytes loadBytes returns are compared: the PNG signature 0x89
        // 'P' 'N' 'G' must lead the returned bytes, and the first and last bytes of the stored
        // file trade places.
        byte[] stored = HeadlessGame.read(GameState.lastText + "logo.png");
        byte[] png = ImageUtil.loadBytes(GameState.lastText + "logo.png");
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, new byte[] { png[0], png[1], png[2], png[3] });
        assertEquals(stored[stored.length - 1], png[0]);
        assertEquals(stored[0], png[png.length - 1]);
        assertEquals(stored[stored.length / 2], png[png.length / 2]);
    }
}
