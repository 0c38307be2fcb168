/*
 * Draws a six-row results table for one block of slots. Four header images are centered on fixed
 * column positions. Each row then shows a rank number plus the best time, won flag, best score and
 * gates, read from GameState at slot levelIndex*6+row, with placeholder image 20 for empty cells
 * and a progress icon at the right edge. The constructor loads every image drawFrame uses and
 * fixes the widget height from the same row metrics drawFrame steps by.
 */
package unnamed;

public final class ScoreTable extends UiWidget {

    /**
     * Picks a block of six slots in the GameState result arrays; levelIndex 2 covers slots 12 to
     * 17.
     */
    private int levelIndex;

    private static final int[] columnX = {
        ImageUtil.scaleWidth(44),
        ImageUtil.scaleWidth(81),
        ImageUtil.scaleWidth(118),
        ImageUtil.scaleWidth(147)
    };

    /**
     * These values are used as image ids, not widths: each is loaded in the constructor and drawn
     * as one column header.
     */
    private static final int[] columnWidths = { 5, 8, 7, 9 };

    private static final int padding = ImageUtil.scaleHeight(4);

    public ScoreTable(int levelIndex) {
        for (int i = 0; i < columnWidths.length; i++) {
            UiImages.load(columnWidths[i]);
        }

        // Image 20 is the placeholder drawn in any cell with no stored value.
        UiImages.load(20);

        this.levelIndex = levelIndex;
        // The height is six text rows of font height plus one pixel, padding above and below the
        // header, and header image 8's height, minus one.
        this.height = (TextRenderer.getFontHeightAt(0) + 1) * 6 + padding * 2
                + UiImages.getHeight2(8) - 1;
    }

@Override
    public final void release() {
    }

@Override
    public final void update() {
    }

@Override
    public final void render() {
    }

@Override
    public final void drawFrame(int offsetX, int offsetY) {
        super.drawFrame(offsetX, offsetY);
        TextRenderer.setFont((byte) 0);

        int headerY = super.y + offsetY;
        int rowY = headerY + padding;

        for (int col = 0; col < columnWidths.length; col++) {
            int headerId = columnWidths[col];
            // Centers the header on the column x by subtracting half its width; halving by shift
            // rounds down.
            int headerX = columnX[col]
                    - (UiImages.getWidth2(headerId) >> 1) + offsetX;
            UiImages.draw(headerId, headerX, rowY);
        }

        // Rows start below the header band, whose height is taken from image 8 plus padding,
        // matching the constructor's height sum.
        rowY += UiImages.getHeight2(8) + padding;

        for (int row = 0; row < 6; row++) {
            drawTrack(rowY, offsetX);

            int slot = levelIndex * 6 + row;
            TextRenderer.drawAligned(
                    new StringBuffer().append("").append(row + 1).append(".")
                            .toString(),
                    super.x + 4 + offsetX, rowY - 2, (byte) 1, 17);

            // Long.MAX_VALUE marks an empty time slot; any smaller value is shown through
            // Task.formatTime.
            if (GameState.bestTimes[slot] < Long.MAX_VALUE) {
                TextRenderer.drawAligned(
                        Task.formatTime(GameState.bestTimes[slot]),
                        columnX[0] + offsetX, rowY - 2, (byte) 0, 24);
            } else {
                int iconX = columnX[0] + offsetX
                        - (UiImages.getWidth2(20) >> 1);
                int iconY = rowY + (TextRenderer.getFontLineHeight() >> 1);
                UiImages.draw(20, iconX, iconY);
            }

            // The second column shows 1 for a won race, otherwise the placeholder.
            if (GameState.raceWon[slot]) {
                TextRenderer.drawAligned("1", columnX[1] + offsetX, rowY - 2,
                        (byte) 0, 24);
            } else {
                int iconX = columnX[1] + offsetX
                        - (UiImages.getWidth2(20) >> 1);
                int iconY = rowY + (TextRenderer.getFontLineHeight() >> 1);
                UiImages.draw(20, iconX, iconY);
            }

            // The score and gate columns treat negative values as empty.
            if (GameState.bestScores[slot] >= 0) {
                TextRenderer.drawAligned(
                        new StringBuffer().append("")
                            .append(GameState.bestScores[slot]).toString(),
                        columnX[2] + offsetX, rowY - 2, (byte) 0, 24);
            } else {
                int iconX = columnX[2] + offsetX
                        - (UiImages.getWidth2(20) >> 1);
                int iconY = rowY + (TextRenderer.getFontLineHeight() >> 1);
                UiImages.draw(20, iconX, iconY);
            }

            if (GameState.bestGates[slot] >= 0) {
                TextRenderer.drawAligned(
                        new StringBuffer().append("")
                            .append(GameState.bestGates[slot]).toString(),
                        columnX[3] + offsetX, rowY - 2, (byte) 0, 24);
            } else {
                int iconX = columnX[3] + offsetX
                        - (UiImages.getWidth2(20) >> 1);
                int iconY = rowY + (TextRenderer.getFontLineHeight() >> 1);
                UiImages.draw(20, iconX, iconY);
            }

            // A positive progress value is used directly as the image id, right-aligned to the
            // widget's right edge.
            if (GameState.getProgress(slot) > 0) {
                byte iconIndex = (byte) (GameState.getProgress(slot) + 0);
                int iconX = super.x + width - 1 - UiImages.getWidth2(iconIndex)
                        + offsetX;
                UiImages.draw(iconIndex, iconX, rowY);
            }

            // The row step matches the per-row height used in the constructor.
            rowY += TextRenderer.getFontLineHeight() + 1;
        }
    }
}
