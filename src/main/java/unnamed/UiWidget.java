/*
 * Base for boxed menu widgets: it sizes a box to the screen and the font, centres it horizontally,
 * and offers drawing helpers for the frame and for one-line bars with arrow ends.
 */
package unnamed;

public abstract class UiWidget
{
    public int x;
    public int y;
    public int width = GameState.screenWidth - 10;
    public int height = (TextRenderer.getFontHeightAt(0) * 6) + 5 + 1;
    public int bottom;
    public int midY;

    public abstract void update();

    public abstract void render();

    public abstract void release();

    public void reset()
    {
    }

    public UiWidget()
    {
        // Field initialisers run first, so width is already set: (screenWidth - width) >> 1 turns
        // 240 - 230 into x 5. bottom and midY come from the line height; a height of 16 gives 15
        // and 8.
        x = GameState.screenWidth - width >> 1;
        y = 0;
        bottom = TextRenderer.getFontLineHeight() - 1;
        midY = (bottom >> 1) + 1;
    }

    public void drawFrame(int x, int y)
    {
        GameState.graphics.setColor(0x334352);
        GameState.graphics.fillRect(this.x + x, this.y + y, width, height);
        GameState.graphics.setColor(0x1E2933);
        GameState.graphics.drawRect(this.x + x, this.y + y, width, height);
    }

    /**
     * Fills one text line at top, then draws an inward-pointing triangle at each end, orange when
     * flag is true and dim otherwise. The triangle tips sit midY pixels in from the bar edges, at
     * the bar's vertical middle.
     */
    public final void drawScrollBar(boolean flag, int top, int xOffset)
    {
        int height2 = TextRenderer.getFontLineHeight();
        int mid = top + (bottom >> 1);
        GameState.graphics.setColor(0x57646E);
        GameState.graphics.fillRect(x + xOffset, top, width, height2);

        if (flag)
        {
            drawArrow(x + xOffset, top - 1, x + midY + xOffset, + mid, x + xOffset, top + bottom, 0xFFB52B);
            drawArrow(x + width + xOffset, top - 1, x + width - midY + xOffset, mid, x + width + xOffset, top + bottom, 0xFFB52B);
        } else
        {
            drawArrow(x + xOffset, top - 1, x + midY + xOffset, + mid, x + xOffset, top + bottom, 0x3F5264);
            drawArrow(x + width + xOffset, top - 1, x + width - midY + xOffset, mid, x + width + xOffset, top + bottom, 0x3F5264);
        }
    }

    /**
     * The same bar without arrows, starting one pixel further right.
     */
    public final void drawTrack(int top, int xOffset)
    {
        int height2 = TextRenderer.getFontLineHeight();
        GameState.graphics.setColor(0x57646E);
        GameState.graphics.fillRect(x + xOffset + 1, top, width - 1, height2);
    }

    /**
     * Fills the triangle, then outlines it in the frame's dark colour.
     */
    private static void drawArrow(int x1, int y1, int x2, int y2, int x3, int y3, int rgb)
    {
        GameState.graphics.setColor(rgb);
        GameState.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
        GameState.graphics.setColor(0x1E2933);
        GameState.graphics.drawLine(x1, y1, x2, y2);
        GameState.graphics.drawLine(x1, y1, x3, y3);
        GameState.graphics.drawLine(x2, y2, x3, y3);
    }
}
