package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font drawn from a glyph sheet: 16 cells a row, each cellWidth x
 * cellHeight pixels, for the characters 32-127 then 160-255 (other characters
 * show as '?'). Glyphs are white on transparent and left-aligned in their
 * cell; a glyph's width is measured from its pixels. The font's colour and
 * the colour of its border can be changed (setMetrics).
 */
public final class Font2
{
    private static final int COLUMNS = 16;

    private static Graphics graphics;

    public int lineHeight;
    public int charHeight;
    public int baseline;

    private int[] pixels;
    private int sheetWidth;
    private int sheetHeight;
    private Image sheet;
    private Image borderSheet;
    private int borderColor;
    private byte border;
    private int cellWidth;
    private int cellHeight;
    private byte[] glyphLeft;
    private byte[] glyphWidth;
    private int spacing;
    private byte style;

    /**
     * @param border thickness of the border drawBordered/drawOutline/drawShadow draw
     * @param cellWidth width of a glyph cell in the sheet
     * @param cellHeight height of a glyph cell in the sheet
     */
    public Font2(String path, Graphics g, byte border, int cellWidth, int cellHeight)
    {
        graphics = g;
        this.border = border;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.lineHeight = cellHeight + 1;
        this.charHeight = cellHeight;
        this.baseline = cellHeight * 3 / 4;
        this.sheet = ImageUtil.loadImage(path);
        this.sheetWidth = this.sheet.getWidth();
        this.sheetHeight = this.sheet.getHeight();
        this.pixels = new int[this.sheetWidth * this.sheetHeight];
        this.sheet.getRGB(this.pixels, 0, this.sheetWidth, 0, 0, this.sheetWidth, this.sheetHeight);
        int cells = (this.sheetWidth / cellWidth) * (this.sheetHeight / cellHeight);
        this.glyphLeft = new byte[cells];
        this.glyphWidth = new byte[cells];
        for (int i = 0; i < cells; i++)
        {
            int cellX = (i % COLUMNS) * cellWidth;
            int cellY = (i / COLUMNS) * cellHeight;
            int left = cellWidth;
            int right = -1;
            for (int x = 0; x < cellWidth; x++)
            {
                for (int y = 0; y < cellHeight; y++)
                {
                    if ((this.pixels[(cellY + y) * this.sheetWidth + cellX + x] >>> 24) > 0x40)
                    {
                        left = Math.min(left, x);
                        right = x;
                    }
                }
            }
            if (right < 0)
            {
                // empty cell (the space): a third of the cell wide
                left = 0;
                right = cellWidth / 3 - 1;
            }
            this.glyphLeft[i] = (byte) left;
            this.glyphWidth[i] = (byte) (right - left + 1);
        }
    }

    private Font2()
    {
    }

    public static void setGraphics(Graphics g)
    {
        graphics = g;
    }

    /** Alignment bits added to those drawStyled gets (see drawStyled). */
    public void setStyle(byte style)
    {
        this.style = style;
    }

    public void setSpacing(int spacing)
    {
        this.spacing = spacing;
    }

    public void setBaseline(int baseline)
    {
        this.baseline = baseline;
    }

    /** A font sharing this one's glyphs. */
    public Font2 copy()
    {
        Font2 font = new Font2();
        font.lineHeight = this.lineHeight;
        font.charHeight = this.charHeight;
        font.baseline = this.baseline;
        font.pixels = this.pixels;
        font.sheetWidth = this.sheetWidth;
        font.sheetHeight = this.sheetHeight;
        font.sheet = this.sheet;
        font.borderColor = this.borderColor;
        font.border = this.border;
        font.cellWidth = this.cellWidth;
        font.cellHeight = this.cellHeight;
        font.glyphLeft = this.glyphLeft;
        font.glyphWidth = this.glyphWidth;
        font.spacing = this.spacing;
        font.style = this.style;
        return font;
    }

    /** Sets the colour of the glyphs and the colour of their border (0xRRGGBB). */
    public void setMetrics(int color, int borderColor)
    {
        this.sheet = tinted(color);
        this.borderColor = borderColor;
        this.borderSheet = null;
    }

    private Image tinted(int color)
    {
        int[] argb = new int[this.pixels.length];
        for (int i = 0; i < argb.length; i++)
        {
            argb[i] = (this.pixels[i] & 0xFF000000) | (color & 0xFFFFFF);
        }
        return Image.createRGBImage(argb, this.sheetWidth, this.sheetHeight, true);
    }

    private int cellOf(char ch)
    {
        int cell = '?' - 32;
        if (ch >= 32 && ch < 128)
        {
            cell = ch - 32;
        }
        else if (ch >= 160 && ch < 256)
        {
            cell = ch - 64;
        }
        if (cell >= this.glyphWidth.length)
        {
            cell = '?' - 32;
        }
        return cell;
    }

    private int advance(int cell)
    {
        return Math.max(1, this.glyphWidth[cell] + 1 + this.spacing);
    }

    /** Width of the characters from..to-1 of s. */
    public int measure(String s, int from, int to)
    {
        int width = 0;
        for (int i = from; i < to; i++)
        {
            width += advance(cellOf(s.charAt(i)));
        }
        return width;
    }

    public int getWidth(String s)
    {
        return measure(s, 0, s.length());
    }

    public void draw(String s, int x, int y)
    {
        drawWith(this.sheet, s, x, y);
    }

    private void drawWith(Image image, String s, int x, int y)
    {
        for (int i = 0; i < s.length(); i++)
        {
            int cell = cellOf(s.charAt(i));
            if (s.charAt(i) != ' ')
            {
                graphics.drawRegion(image, (cell % COLUMNS) * this.cellWidth + this.glyphLeft[cell], (cell / COLUMNS) * this.cellHeight,
                        this.glyphWidth[cell], this.cellHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += advance(cell);
        }
    }

    private Image borderImage()
    {
        if (this.borderSheet == null)
        {
            this.borderSheet = tinted(this.borderColor);
        }
        return this.borderSheet;
    }

    /** The text with a border all round. */
    public void drawBordered(String s, int x, int y)
    {
        for (int dx = -this.border; dx <= this.border; dx += this.border)
        {
            for (int dy = -this.border; dy <= this.border; dy += this.border)
            {
                if (dx != 0 || dy != 0)
                {
                    drawWith(borderImage(), s, x + dx, y + dy);
                }
            }
        }
        draw(s, x, y);
    }

    /** The text with a border left, right, above and below. */
    public void drawOutline(String s, int x, int y)
    {
        drawWith(borderImage(), s, x - this.border, y);
        drawWith(borderImage(), s, x + this.border, y);
        drawWith(borderImage(), s, x, y - this.border);
        drawWith(borderImage(), s, x, y + this.border);
        draw(s, x, y);
    }

    /** The text over its shadow. */
    public void drawShadow(String s, int x, int y)
    {
        drawWith(borderImage(), s, x + this.border, y + this.border);
        draw(s, x, y);
    }

    /**
     * The text from textOffset on, placed by anchor | style: 8 centre
     * horizontally, 4 centre vertically, 0x20 bottom, 2 bordered, 1 shadow.
     */
    public void drawStyled(String s, int x, int y, int anchor, int textOffset)
    {
        s = s.substring(textOffset);
        anchor |= this.style;
        if ((anchor & 8) != 0)
        {
            x -= getWidth(s) >> 1;
        }
        if ((anchor & 4) != 0)
        {
            y -= this.lineHeight >> 1;
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            y -= this.lineHeight;
        }
        if ((anchor & 2) != 0)
        {
            drawBordered(s, x, y);
        }
        else if ((anchor & 1) != 0)
        {
            drawShadow(s, x, y);
        }
        else
        {
            draw(s, x, y);
        }
    }
}
