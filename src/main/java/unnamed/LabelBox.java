/*
 * Draws a filled, outlined box at its stored position shifted by a caller offset, with its text
 * lines inset 3 pixels from the corner.
 */
package unnamed;

public final class LabelBox
{
    private String[] items;
    private int posX;
    private int posY;
    private int boxWidth;
    private int boxHeight;

    public final void draw(final int offsetX, final int offsetY) {
        GameState.graphics.setColor(3359570);
        GameState.graphics.fillRect(this.posX + offsetX, this.posY + offsetY, this.boxWidth, this.boxHeight);
        GameState.graphics.setColor(1976627);
        GameState.graphics.drawRect(this.posX + offsetX, this.posY + offsetY, this.boxWidth, this.boxHeight);
        TextRenderer.drawLines(this.items, this.posX + 3 + offsetX, this.posY + 3 + offsetY, (byte)0);
    }

    /**
     * Nulls each line and then the array itself, so a later draw hands null to
     * TextRenderer.drawLines.
     */
    public final void clear() {
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = null;
        }
        this.items = null;
    }
}
