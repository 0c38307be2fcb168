package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The screens and menu pages (jobs 2-6 and 8-11), driven with keys through the game as MainMIDlet runs it:
 * each test starts on a freshly loaded main menu with no progress.
 */
public class ScreensTest
{
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;

    private MainMenuScreen menu;

    @Before
    public void toMainMenu()
    {
        // The canvas is static, so the first-run prompts are only answered once; later tests reuse
        // the running game.
        if (HeadlessGame.canvas == null)
        {
            HeadlessGame.start();
            HeadlessGame.press(FIRE); // English
            HeadlessGame.press(FIRE); // sound: off
            HeadlessGame.press(SOFT_RIGHT); // skip the logos
        }
        GameState.scoreBoard.switchTo(GameState.entities[0]);
        HeadlessGame.waitFor(() -> GameState.scoreBoard.activeScreen == GameState.entities[0], 20000);
        HeadlessGame.frames(2);
        // Progress is cleared each time so that every test starts with nothing unlocked.
        GameState.resetProgress();
        RaceScreen.character = 0;
        this.menu = (MainMenuScreen) GameState.entities[0];
    }

    /** Moves the focus down n items of the page just entered, then fires it. */
    private static void choose(int n)
    {
        for (int i = 0; i < n; i++)
        {
            HeadlessGame.press(DOWN);
        }
        HeadlessGame.press(FIRE);
    }

    private String item(int page, int index)
    {
        return ((Sprite) this.menu.pages[page].screens[index]).lines[0];
    }

    private static void showsScreen(int index)
    {
        HeadlessGame.waitFor(() -> GameState.scoreBoard.activeScreen == GameState.entities[index], 20000);
    }

    /** Jobs 2, 3: Options > Music > Off switches the music off, shows it on the item, survives a restore; back returns. */
    @Test
    public void musicChoiceIsShownSavedAndRestored()
    {
        // Main menu item 3 opens options, page 4; its item 0 opens music, page 5, where item 1 is
        // "Off".
        choose(3);
        assertEquals(4, this.menu.nav.getIndex());
        assertEquals("Music: On", item(4, 0));
        choose(0);
        assertEquals(5, this.menu.nav.getIndex());
        choose(1);
        assertEquals(4, this.menu.nav.getIndex());
        assertFalse(GameState.musicEnabled);
        assertEquals("Music: Off", item(4, 0));

        GameState.musicEnabled = true;
        // Restoring after forcing the flag back to true proves the choice was written to the
        // store.
        OptionsStore.applySavedSettings();
        assertFalse(GameState.musicEnabled);

        HeadlessGame.press(SOFT_RIGHT);
        assertEquals(0, this.menu.nav.getIndex());
        // Back on the main menu stays on page 0.
        HeadlessGame.press(SOFT_RIGHT);
        assertEquals(0, this.menu.nav.getIndex());
    }

    /** Job 3: volume and sound effects pages set their values, label them and keep them; the menu shows them on entry. */
    @Test
    public void volumeAndEffectsAreSetAndKept()
    {
        choose(3);
        choose(2);
        choose(3);
        assertEquals(60, GameState.volume);
        assertEquals("Volume: High", item(4, 2));
        // Returning from the volume page leaves focus on the volume item (index 2), so UP moves to
        // sound effects.
        HeadlessGame.press(UP);
        HeadlessGame.press(FIRE);
        choose(1);
        assertFalse(GameState.sfxEnabled);
        assertEquals("Sound FX: Off", item(4, 1));

        GameState.volume = 0;
        GameState.sfxEnabled = true;
        OptionsStore.applySavedSettings();
        assertEquals(60, GameState.volume);
        assertFalse(GameState.sfxEnabled);

        // a menu loaded later starts with the kept values on its items
        toMainMenu();
        assertEquals("Sound FX: Off", item(4, 1));
        assertEquals("Volume: High", item(4, 2));
        // The store outlives this test, so the defaults are saved back for the tests that follow.
        GameState.sfxEnabled = true;
        GameState.volume = 30;
        OptionsStore.save();
    }

    /** Job 3: reset progress asks first; "No" keeps the awards, "Yes" clears awards, records and the chosen girl. */
    @Test
    public void resetProgressClearsAwardsAfterYes()
    {
        GameState.progress[0] = 3;
        GameState.bestScores[0] = 500;
        RaceScreen.character = 1;
        choose(3);
        // Options item 3 asks the question on page 8, where item 1 is "No".
        choose(3);
        assertEquals(8, this.menu.nav.getIndex());
        choose(1);
        assertEquals(4, this.menu.nav.getIndex());
        assertEquals(3, GameState.progress[0]);

        // Focus is still on the reset item, so FIRE asks again and UP moves to "Yes".
        HeadlessGame.press(FIRE);
        HeadlessGame.press(UP);
        HeadlessGame.press(FIRE);
        assertEquals(4, this.menu.nav.getIndex());
        assertEquals(0, GameState.progress[0]);
        // -1 is the cleared best score.
        assertEquals(-1, GameState.bestScores[0]);
        assertEquals(0, RaceScreen.character);
        GameState.progress[0] = 3;
        // Restoring after setting progress again proves the clearing was saved.
        OptionsStore.applySavedSettings();
        assertEquals(0, GameState.progress[0]);
    }

    /** Job 4: the help text scrolls a line per key and stops at its first and last lines. */
    @Test
    public void helpTextScrollsWithinItsLines()
    {
        choose(4);
        assertEquals(1, this.menu.nav.getIndex());
        Actor2 text = this.menu.pages[1].overlay;
        int top = text.y;
        int line = TextRenderer.getFontHeightAt(0);
        HeadlessGame.press(UP);
        // At the first line UP does not move the text.
        assertEquals(top, text.y);
        HeadlessGame.press(DOWN);
        assertEquals(top - line, text.y);
        int before;
        // Pressing DOWN until y stops changing reaches the last line.
        do
        {
            before = text.y;
            HeadlessGame.press(DOWN);
        }
        while (text.y != before);
        assertTrue(text.y < top - line);
        HeadlessGame.press(SOFT_RIGHT);
        // Leaving and re-entering the help starts the text at its top again.
        HeadlessGame.press(FIRE);
        assertEquals(top, text.y);
    }

    /** Job 5: a locked track cannot be started; an available one starts the race on it; UP/DOWN change the world. */
    @Test
    public void onlyAvailableTracksStartTheRace()
    {
        choose(0);
        showsScreen(2);
        assertEquals(0, Task.getLevel());
        HeadlessGame.press(DOWN);
        // DOWN moves a whole world, 6 levels in this test, and RIGHT moves one track.
        assertEquals(6, Task.getLevel());
        HeadlessGame.press(UP);
        HeadlessGame.press(RIGHT);
        assertEquals(1, Task.getLevel());
        HeadlessGame.press(FIRE);
        HeadlessGame.frames(3);
        assertSame(GameState.entities[2], GameState.scoreBoard.activeScreen);

        // A progress value of 1 on track 0, the lowest award counted in the riders test, unlocks
        // track 1.
        GameState.progress[0] = 1;
        HeadlessGame.press(FIRE);
        showsScreen(3);
        assertEquals(1, Task.getLevel());
    }

    /** Job 6: the first girl can ride from the start, the second only once the award counts are met. */
    @Test
    public void girlsBecomeRidersWhenTheirAwardsAreMet()
    {
        choose(1);
        showsScreen(6);
        HeadlessGame.press(FIRE);
        assertEquals(1, RaceScreen.character);
        // FIRE on the selected girl toggles the choice back to 0.
        HeadlessGame.press(FIRE);
        assertEquals(0, RaceScreen.character);

        HeadlessGame.press(RIGHT);
        HeadlessGame.press(FIRE);
        assertEquals(0, RaceScreen.character);
        // 6 bronze or better, 4 silver or better, 2 gold
        byte[] awards = { 3, 3, 2, 2, 1, 1 };
        System.arraycopy(awards, 0, GameState.progress, 0, awards.length);
        HeadlessGame.press(SOFT_RIGHT);
        HeadlessGame.press(FIRE);
        assertEquals(2, RaceScreen.character);

        // the secret card is no rider; LEFT wraps round to it
        HeadlessGame.press(LEFT);
        HeadlessGame.press(LEFT);
        HeadlessGame.press(FIRE);
        assertEquals(2, RaceScreen.character);
        HeadlessGame.press(SOFT_RIGHT);
        showsScreen(0);
    }

    /** Job 8: after an award "continue" goes to the next track's race, without one it retries; "main menu" goes back. */
    @Test
    public void resultContinuesToNextTrackOrRetries()
    {
        Task.setLevel(4);
        Task.elapsedTime = Task.makeTime(1, 20, 0);
        // A score of 2500 earns an award, so continuing moves on to level 5; a score of 10 earns
        // none and retries level 4.
        Task.score = 2500;
        Task.finished = true;
        Task.combo = 0;
        GameState.scoreBoard.switchTo(GameState.entities[5]);
        showsScreen(5);
        HeadlessGame.press(FIRE);
        showsScreen(3);
        assertEquals(5, Task.getLevel());

        Task.setLevel(4);
        Task.score = 10;
        GameState.scoreBoard.switchTo(GameState.entities[5]);
        showsScreen(5);
        HeadlessGame.press(FIRE);
        showsScreen(3);
        assertEquals(4, Task.getLevel());

        GameState.scoreBoard.switchTo(GameState.entities[5]);
        showsScreen(5);
        // DOWN moves to the "main menu" item.
        HeadlessGame.press(DOWN);
        HeadlessGame.press(FIRE);
        showsScreen(0);
    }

    /** Job 9: highscores show each world and go back to the menu. */
    @Test
    public void highscoresBrowseWorldsAndGoBack()
    {
        // This gives world 7 an entry to show while browsing.
        GameState.bestTimes[7] = Task.makeTime(1, 2, 30);
        GameState.raceWon[7] = true;
        choose(2);
        showsScreen(4);
        HeadlessGame.press(RIGHT);
        HeadlessGame.press(RIGHT);
        HeadlessGame.press(RIGHT);
        HeadlessGame.press(LEFT);
        HeadlessGame.press(SOFT_RIGHT);
        showsScreen(0);
    }

    /** Jobs 10, 11: "more games" without a link and "no" on the exit question leave the game on the main menu. */
    @Test
    public void moreGamesAndExitQuestionStayInTheGame()
    {
        choose(6);
        HeadlessGame.frames(3);
        assertEquals(0, this.menu.nav.getIndex());
        assertSame(GameState.entities[0], GameState.scoreBoard.activeScreen);

        // Focus stays on "more games" (item 6), so DOWN reaches the exit item.
        HeadlessGame.press(DOWN);
        HeadlessGame.press(FIRE);
        assertEquals(3, this.menu.nav.getIndex());
        assertTrue(this.menu.pages[3].screens[0].node instanceof ExitCommand);
        // Item 1 of the exit question is "no".
        choose(1);
        assertEquals(0, this.menu.nav.getIndex());
    }
}
