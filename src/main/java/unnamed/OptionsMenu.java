/*
 * Draws a panel with a wrapped text block and then three rows, one for each of icons 1 to 3, each
 * showing that item's minCount and table value for the given level as count / value.
 */
package unnamed;

public final class OptionsMenu extends UiWidget {
    private int level;
    private String[] lines;

    public OptionsMenu(final int level) {
        this.level = level;
        // The text is wrapped once here to the widget width, so drawFrame only lays out the stored
        // lines.
        this.lines = TextRenderer.wrapText(Strings.get(212), this.width, (byte)0);
        UiImages.load(1);
        UiImages.load(2);
        UiImages.load(3);
    }

    @Override
    public final void drawFrame(final int offsetX, final int offsetY) {
        super.drawFrame(offsetX, offsetY);
        int lineY = super.y + offsetY + 1;
        TextRenderer.setFont((byte)0);
        for (int i = 0; i < this.lines.length; ++i) {
            final String s = this.lines[i];
            final int stringWidth = TextRenderer.stringWidth(s);
            TextRenderer.drawString(s, super.x + (this.width - stringWidth >> 1) + offsetX, lineY);
            // Each line, and later each row, moves down by the font height plus one pixel.
            lineY += TextRenderer.getFontLineHeight() + 1;
        }
        final int iconWidth = UiImages.getWidth2(1);
        for (byte b = 0; b < 3; ++b) {
            this.drawScrollBar(false, lineY, offsetX);
            // Rows are five icon widths wide and centered, with the icon at column 0, the count at
            // 2, the slash at 3 and the value at 4; with width 176 and iconWidth 10, iconX is x +
            // 63.
            final int iconX = super.x + (this.width - 5 * iconWidth >> 1) + offsetX;
            UiImages.draw(1 + b, iconX, lineY);
            TextRenderer.drawString(new StringBuffer().append("").append(GameState.minCount((byte)(1 + b), this.level)).toString(), iconX + 2 * iconWidth, lineY - 1);
            TextRenderer.drawString("/", iconX + 3 * iconWidth, lineY - 1);
            TextRenderer.drawString(new StringBuffer().append("").append(GameState.getTableValue((byte)(1 + b), this.level)).toString(), iconX + 4 * iconWidth, lineY - 1);
            lineY += TextRenderer.getFontLineHeight() + 1;
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void render() {
    }

    @Override
    public final void release() {
        // drawFrame must not run after this, since lines becomes null; a second release does
        // nothing.
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                this.lines[i] = null;
            }
            this.lines = null;
        }
    }
}
