/*
 * Builds one card panel for a girl index and paints it. The constructor picks the card's content
 * from game progress: an active or inactive portrait with a caption for indexes up to 2, and for
 * other indexes either UI image 21 or wrapped text under a caption, depending on whether level (3,
 * 0) is unlocked. It then sizes the card to fill the space above the ground, minus a slot strip
 * and margins. paint draws that content at fixed positions, shifted by the given offsets, and
 * clearImage drops the portrait so later paints skip it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GirlCard {

    /**
     * Horizontal inset used on each side of the card when wrapping its text, so the wrap width is
     * width minus twice this value.
     */
    private static final int slotPadding = ImageUtil.scaleWidth(20);

    public int x;
    public int y;
    public int width;
    public int height;

    private Image image;
    private String caption;
    private String[] lines;
    /**
     * Stays -1 unless the constructor takes the unlocked branch for an index above 2, where it is
     * set to 21.
     */
    private int lockedIcon = -1;

    /**
     * Indexed by girlIndex in paint; a portrait is loaded only for indexes up to 2, which matches
     * these three entries.
     */
    private static int[] imageOffsets = {
        ImageUtil.scaleWidth(5),
        ImageUtil.scaleWidth(0),
        ImageUtil.scaleWidth(6)
    };

    public int girlIndex = -1;

    public GirlCard(int girlIndex) {
        this.girlIndex = girlIndex;
        image = null;
        width = GameState.screenWidth - 10;

        // Image file names are one-based, so index 0 loads "girl_1_active.png" or
        // "girl_1_inactive.png", appended to GameState.lastText.
        if (girlIndex <= 2) {
            if (GameState.isComplete(girlIndex)) {
                image = ImageUtil.loadImage(new StringBuffer()
                        .append(GameState.lastText).append("girl_")
                        .append(girlIndex + 1).append("_active.png")
                        .toString());
                caption = Strings.get(50 + girlIndex);
            } else {
                image = ImageUtil.loadImage(new StringBuffer()
                        .append(GameState.lastText).append("girl_")
                        .append(girlIndex + 1).append("_inactive.png")
                        .toString());
                caption = "";
            }
        } else {
            UiImages.load(21);

            if (GameState.isLevelUnlocked(3, 0)) {
                lockedIcon = 21;
                caption = "";
            } else {
                lockedIcon = -1;
                // Wrapped in font 0. paint later centres this block of lines vertically in the
                // card.
                lines = TextRenderer.wrapText(Strings.get(214),
                        width - (slotPadding << 1), (byte) 0);
                caption = Strings.get(215);
            }
        }

        // Height of the strip reserved below the card: one font-0 line, plus UI image 3's height,
        // plus 5 pixels of spacing.
        int slotHeight = TextRenderer.getFontHeightAt((byte) 0) * 1
                + UiImages.getHeight2(3) + 2 + 2 + 1;
        // Whatever is left after the ground, that strip, one font-1 line and 20 pixels of fixed
        // margins.
        height = GameState.screenHeight - GameState.groundHeight - slotHeight
                - TextRenderer.getFontHeightAt((byte) 1) - 2 - 10 - 4 - 4;
        // The shift applies after the subtraction, so x = (screenWidth - width) / 2, which is 5
        // because width is screenWidth - 10.
        x = GameState.screenWidth - width >> 1;
        // Puts the card's bottom edge 4 pixels above the ground.
        y = GameState.screenHeight - 4 - height - GameState.groundHeight;
    }

    public final void paint(int offsetX, int offsetY) {
        GameState.graphics.setColor(3359570);
        GameState.graphics.fillRect(x + offsetX, y + offsetY, width, height);
        GameState.graphics.setColor(1976627);
        GameState.graphics.drawRect(x + offsetX, y + offsetY, width, height);

        // The caption is centred across the card in font 1, one pixel below its top edge.
        int captionWidth = TextRenderer.stringWidthInFont(caption, (byte) 1);
        TextRenderer.drawStringWithFont(caption,
                x + (width - captionWidth >> 1) + offsetX, y + 1 + offsetY,
                (byte) 1);

        if (image != null) {
            // The portrait is centred on the screen's midline plus a per-girl offset, not on the
            // card's x. Anchor 17 is HCENTER|TOP, and imageY puts the image's bottom on the card's
            // bottom edge.
            int imageX = (GameState.screenWidth >> 1) + offsetX
                    + imageOffsets[girlIndex];
            int imageY = y + height - image.getHeight() + offsetY;
            GameState.graphics.drawImage(image, imageX, imageY, 17);
        }

        if (girlIndex == 3) {
            if (lockedIcon != -1) {
                int iconX = x + (width - UiImages.getWidth2(21) >> 1)
                        + offsetX;
                int iconY = y + (height - UiImages.getHeight2(21) >> 1)
                        + offsetY;
                UiImages.draw(21, iconX, iconY);
            } else {
                int textX = x + (width >> 1) + offsetX;
                // Vertically centres the lines: half of (card height minus line count times the
                // font-0 height) below y.
                int textY = y + (height - lines.length * TextRenderer
                        .getFontHeightAt((byte) 0) >> 1) + offsetY;
                TextRenderer.drawLinesAligned(lines, textX, textY, (byte) 0, 24);
            }
        }
    }

    public final void clearImage() {
        image = null;
    }
}
