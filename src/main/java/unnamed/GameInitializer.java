/*
 * Sets up the game's shared state once at start-up: the world controller and HUD, saved options,
 * menu images, the seven screens and the fonts. It then shows the splash screen with a
 * progress-bar loading screen. Everything is stored in static GameState fields, and any exception
 * skips the remaining steps and returns false, leaving whatever was already assigned in place.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameInitializer
{
    /**
     * Creates the world and HUD, applies saved options, loads the menu images,
     * screens and fonts, and shows the loading screen.
     *
     * @param popup menu popup to show loading screen in
     * @return true if successfully initialized
     */
    public static boolean initialize(GameScene popup)
    {
        try
        {
            GameState.worldController = WorldController.create();

            GameState.hud = new NodeTraverser( GameState.worldController);
            GameState.hud.pushStack(false);
            GameState.hud.pushStack(false);
            GameState.hud.pushStack(false);

            GameState.resetLevelState();

            // The language is noted before saved settings are applied, so strings are reloaded
            // only when the saved language differs.
            int currentLanguage = GameState.language;
            OptionsStore.applySavedSettings();
            if (currentLanguage != GameState.language)
            {
                GameState.strings.loadLanguage(GameState.language);
            }
            // Image paths are prefixed with GameState.lastText.
            GameState.titleImage = ImageUtil.loadImage(GameState.lastText + "mainmenu_mountain_center.png");
            GameState.groundTile  = ImageUtil.loadImage(GameState.lastText + "mainmenu_mountain_pattern.png");
            GameState.leftHill   = ImageUtil.loadImage(GameState.lastText + "mainmenu_sun.png");
            // rightHill is a mirrored copy of leftHill, so one image serves both.
            GameState.rightHill  = Image.createImage(GameState.leftHill, 0, 0, GameState.leftHill.getWidth(), GameState.leftHill.getHeight(), Sprite.TRANS_MIRROR);
            // Screen slots are fixed by index; slot 1, the splash screen, is the one switched to
            // below.
            GameState.entities = new Context[7];
            GameState.entities[0] = new MainMenuScreen();
            GameState.entities[1] = new SplashScreen();
            GameState.entities[2] = new TrackSelectScreen();
            GameState.entities[3] = new RaceScreen();
            GameState.entities[4] = new HighscoreScreen();
            GameState.entities[5] = new ResultScreen();
            GameState.entities[6] = new CharSelectScreen();
            TextRenderer.setGraphics(GameState.graphics);
            TextRenderer.addFont(GameState.lastText + "boldfont_white.png", (byte) 1, 9, 16);
            TextRenderer.addFontCopy((byte) 0, 0xFF9C00, 0);
            TextRenderer.addFont(GameState.lastText + "verdana_white.png", (byte) 2, 15, 16);
            TextRenderer.addFont(GameState.lastText + "bigfont.png", (byte) 1, 9, 16);
            TextRenderer.setFontSpacing(0, 0);
            TextRenderer.setFontSpacing(0, 1);
            TextRenderer.setFontSpacing(-2, 3);
            TextRenderer.setFontSpacing(2, 2);
            TextRenderer.setFontBaseline(12, 2);
            popup.setLoadingScreen(new LoadingScreen()
            {
                public final void drawFrame()
                {
                    int barWidth = GameState.screenWidth - 40;
                    int barY = ImageUtil.scaleHeight(40);

                    GameState.drawDefaultBackdrop();

                    GameState.graphics.setColor(0x1E2933);
                    GameState.graphics.fillRect(20, barY, barWidth, 12);

                    // progress is capped at 95 and written back, so the bar never empties
                    // completely.
                    if (progress > 95)
                    {
                        progress = 95;
                    }

                    GameState.graphics.setColor(0xFFB52B);
                    // The orange fill shrinks as progress grows. Example: a screen width of 240
                    // gives barWidth 200, so progress 50 fills 199 * 50 / 100 = 99 pixels and the
                    // cap of 95 leaves 9.
                    GameState.graphics.fillRect(21, barY + 1, ((barWidth - 1) * (100 - progress)) / 100, 10);

                    TextRenderer.setFont( (byte) 0);
                    // The text sits above the bar, raised by the current font's baseline.
                    TextRenderer.drawString(Strings.get(33), 20, barY - TextRenderer.getCurrentFontBaseline());
                }
            });

            popup.switchTo(GameState.entities[1]);
            GameState.gameView.setVolume(100);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Error: Initialization failed");
            return false;
        }
    }
}
