/*
 * A boxed panel above the ground strip near the screen bottom, showing three icons in equal
 * columns with an "x N" count under each. The constructor loads the icons and sizes the box.
 * drawAt paints it shifted by an offset. Counts come from a GameState table while level is below
 * 3, and from GameState.countEqual otherwise.
 */
package unnamed;

public final class MultiplierPanel {

    public int x;
    public int y;
    public int width;
    public int height;
    public byte level = 0;

    public MultiplierPanel() {
        UiImages.load(3);
        UiImages.load(2);
        UiImages.load(1);
        this.width = GameState.screenWidth - 10;
        // The height stacks one text line, the icon height and 5 pixels of padding.
        this.height = TextRenderer.getFontHeightAt(0) * 1 + UiImages.getHeight2(3) + 2 + 2 + 1;
        // Centres the box, and because the width is the screen width minus 10, this leaves 5
        // pixels on each side.
        this.x = GameState.screenWidth - this.width >> 1;
        this.y = GameState.screenHeight - 4 - this.height - GameState.groundHeight;
    }

    public final void drawAt(int dx, int dy) {
        GameState.graphics.setColor(3359570);
        GameState.graphics.fillRect(this.x + dx, this.y + dy, this.width, this.height);
        GameState.graphics.setColor(1976627);
        GameState.graphics.drawRect(this.x + dx, this.y + dy, this.width, this.height);
        final int cellW = this.width / 3;
        final int iconW = UiImages.getWidth2(1);
        final int originX = this.x + dx;
        final int iconY = this.y + dy + 2;
        // Each icon is centred in its third: with cellW 70 and iconW 16, the second icon's left
        // edge is 35+70-8 = 97 from originX.
        UiImages.draw(1, originX + (cellW >> 1) - (iconW >> 1), iconY);
        UiImages.draw(2, originX + (cellW >> 1) + cellW - (iconW >> 1), iconY);
        UiImages.draw(3, originX + (cellW >> 1) + (cellW << 1) - (iconW >> 1), iconY);
        final int textY = iconY + (UiImages.getHeight2(1) + 1);
        final int val1 = this.level < 3 ? GameState.getTableValue((byte) 1, this.level) : GameState.countEqual((byte) 1);
        final int val2 = this.level < 3 ? GameState.getTableValue((byte) 2, this.level) : GameState.countEqual((byte) 2);
        final int val3 = this.level < 3 ? GameState.getTableValue((byte) 3, this.level) : GameState.countEqual((byte) 3);
        TextRenderer.drawStringFlagged(new StringBuffer().append("x ").append(val1).toString(), originX + (cellW >> 1), textY, 24);
        TextRenderer.drawStringFlagged(new StringBuffer().append("x ").append(val2).toString(), originX + (cellW >> 1) + cellW, textY, 24);
        TextRenderer.drawStringFlagged(new StringBuffer().append("x ").append(val3).toString(), originX + (cellW >> 1) + (cellW << 1), textY, 24);
    }

}
