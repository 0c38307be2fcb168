/*
 * Keeps a lazily created static table of UI images indexed by ID, each loaded once on request from
 * a fixed file-name list. Drawing and measuring go through isLoaded, which prints a notice and
 * refuses any ID that is out of range or not loaded yet.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class UiImages
{
    private static Image[] images;
    private static String[] fileNames = new String[] { "trackselect_locked.png", "award_bronze.png", "award_silverstar.png", "award_goldstar.png", "trackselect_failed.png", "tracktype_time.png", "tracktype_countdown.png", "tracktype_points.png", "tracktype_ranking.png", "tracktype_gates.png", "tracktype_grindmode.png", "popup_backpattern.png", "talking.png", "arrow_up_active.png", "arrow_up_inactive.png", "arrow_down_active.png", "arrow_down_inactive.png", "ingame_awardlarge_gold.png", "ingame_awardlarge_silver.png", "ingame_awardlarge_bronze.png", "highscores_nohighscore.png", "sbh_award.png" };

    private UiImages() {
    }

    /**
     * Prefixes the file name with GameState.lastText; an image already held is not loaded again.
     */
    public static void load(final int id) {
    	if (images == null) images = new Image[35];
        if (id >= 0 && id < 35) {
            if (UiImages.images[id] == null) {
                UiImages.images[id] = ImageUtil.loadImage(String.valueOf(GameState.lastText) + UiImages.fileNames[id]);
            }
        } else {
	        System.out.println("Image with the ID: " + id + " could not be loaded! ID out of range!");
        }
    }

    public static void draw(final int id, final int x, final int y) {
        if (isLoaded(id)) {
            GameState.graphics.drawImage(UiImages.images[id], x, y, 20);
        }
    }

    /**
     * Bit 0x20 measures x from the right edge and bit 0x2 centers using x as an offset, with 0x20
     * winning; bits 0x40 and 0x4 do the same for y. On a 240-pixel screen with a 40-pixel image
     * and x = 10, right alignment gives 190 and centering gives 10 + (200 >> 1) = 110, since
     * subtraction binds before the shift.
     */
    public static void drawAligned(final int id, final int x, final int y, final int anchor) {
        if (isLoaded(id)) {
            int drawX = x;
            int drawY = y;
            if ((anchor & 0x20) != 0x0) {
                drawX = GameState.screenWidth - x - UiImages.images[id].getWidth();
            }
            else if ((anchor & 0x2) != 0x0) {
                drawX = x + (GameState.screenWidth - UiImages.images[id].getWidth() >> 1);
            }
            if ((anchor & 0x40) != 0x0) {
                drawY = GameState.screenHeight - y - UiImages.images[id].getHeight();
            }
            else if ((anchor & 0x4) != 0x0) {
                drawY = y + (GameState.screenHeight - UiImages.images[id].getHeight() >> 1);
            }
            GameState.graphics.drawImage(UiImages.images[id], drawX, drawY, 20);
        }
    }

    /**
     * Returns 0 for an unloaded image, after isLoaded prints its notice.
     */
    public static int getWidth2(final int id) {
        if (isLoaded(id)) {
            return UiImages.images[id].getWidth();
        }
        return 0;
    }

    public static int getHeight2(final int id) {
        if (isLoaded(id)) {
            return UiImages.images[id].getHeight();
        }
        return 0;
    }

    private static boolean isLoaded(final int id) {
        if (UiImages.images == null || id < 0 || id >= 35 || UiImages.images[id] == null) {
	        System.out.println("Image with the ID: " + id + " has not been loaded!");
            return false;
        }
        return true;
    }
}
