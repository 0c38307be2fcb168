package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the splash and menu pieces into the canvas. The last argument of the
 * draw methods is a key mask the callers pass; keypad play does not use it.
 */
public final class Startup
{
    private static Graphics graphics;

    public static void init(Graphics g, int width, int height)
    {
        graphics = g;
    }

    /** Draws an image with its top-left corner at (x, y). */
    public static void drawImageColored(Image img, int x, int y, int v)
    {
        graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws a string in the current TextRenderer font with its top-left corner at (x, y). */
    public static void drawStringColored(String s, int x, int y, int v)
    {
        TextRenderer.drawString(s, x, y);
    }
}
