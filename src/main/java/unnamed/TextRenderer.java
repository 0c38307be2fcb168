/*
 * Draws and measures text through a growable list of Font2 fonts chosen by index, with one current
 * font for the methods that take no index. setGraphics must run before addFont or addFontCopy,
 * because both do nothing while no Graphics is held, and setFont and the drawing calls need at
 * least one font added. wrapText splits text into lines that fit a pixel width by measuring one
 * character at a time, and the drawLines methods stack such arrays vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
    /**
     * Fonts in the order they were added; the index every method takes is a position in this
     * array, and fontNum, the current one, is 0 until setFont changes it.
     */
    private static Font2 [] fonts;
    private static byte fontNum;
    private static Graphics graphics;

    /**
     * Stores the Graphics used for fonts added later and, once any font exists, passes it to the
     * static Font2.setGraphics.
     */
    public static void setGraphics(Graphics graphics)
    {
        TextRenderer.graphics = graphics;

        if (fonts != null)
        {
            for (int i = 0; i < fonts.length; i++)
            {
                Font2.setGraphics(TextRenderer.graphics);
            }
        }
    }

    /**
     * Appends a font built from path and ignores the call while no Graphics is held. The array
     * grows by one per call, and the font that brings the count to 4 also gets setStyle(13).
     */
    public static void addFont(String path, byte y, int hSpace, int vSpace)
    {
        if (graphics != null)
        {
            if (fonts == null)
            {
                fonts = new Font2[1];
                fonts[0] = new Font2(path, graphics, y, hSpace, vSpace);
            }
            else
            {
                Font2[] fonts2 = new Font2[fonts.length + 1];
                System.arraycopy(fonts, 0, fonts2, 0, fonts.length);
                fonts2[fonts.length] = new Font2(path, graphics, y, hSpace, vSpace);
                fonts = fonts2;

                if(fonts.length == 4)
                {
                    fonts[fonts.length-1].setStyle((byte) 13);
                }
            }
        }
    }

    /**
     * Out-of-range values are ignored and the previous font stays current; fonts must already
     * exist or the length check throws.
     */
    public static void setFont(byte value)
    {
        if (value < 0 || value >= fonts.length)
        {
            return;
        }

        fontNum = value;
    }

    public static void drawStringFlagged(String message, int x, int y, int anchor)
    {
        drawAligned(message, x, y, fontNum, anchor);
    }

    public static void drawString(String msg, int x, int y)
    {
        drawStringWithFont(msg, x, y, fontNum);
    }

    public static void drawStringWithFont(String msg, int x, int y, byte fntNum)
    {
        if (fntNum < 0 || fntNum >= fonts.length)
        {
            return;
        }

        fonts[fntNum].draw(msg, x, y);
    }

    /**
     * Only the BOTTOM bit matches its meaning in Graphics anchors, so Graphics.RIGHT (8) here
     * centres horizontally and Graphics.LEFT (4) centres vertically; when 4 and BOTTOM are both
     * set, vertical centring wins. A 40-pixel string with bit 8 at x 100 starts at 80. Unlike
     * drawStringWithFont, fontNum is not range-checked.
     */
    public static void drawAligned(String s, int x, int y, byte fontNum, int alignment)
    {
        // 8: centre horizontally, 4: centre vertically, 0x20: bottom, 2: bordered
        if ((alignment & 8) != 0)
        {
            x -= fonts[fontNum].getWidth(s)>>1;
        }

        if ((alignment & 4) != 0)
        {
            y -= fonts[fontNum].lineHeight >> 1;
        }
        else
        if ((alignment & Graphics.BOTTOM) != 0)
        {
            y -= fonts[fontNum].lineHeight;
        }

        if ((alignment & 2) != 0)
        {
            fonts[fontNum].drawBordered(s, x, y);
        }
        else
        {
            fonts[fontNum].draw(s, x, y);
        }
    }

    /**
     * Line i is drawn at y plus i times the font's line height; an out-of-range index draws
     * nothing.
     */
    public static void drawLines(String[] lines, int x, int y, byte fntNum)
    {
        if (fntNum < 0 || fntNum >= fonts.length)
        {
            return;
        }

        for (int i=0; i<lines.length; i++)
        {
            fonts[fntNum].draw(lines[i], x, y + (i * getFontHeightAt(fntNum)));
        }
    }

    /**
     * Stacks lines with a step the caller gives: bit 8 centres each line on x by its own width and
     * bit 2 draws it bordered, but no vertical adjustment is made.
     */
    private static void drawLinesSpaced(String[] lines, int x, int y, byte fntNum, int anchor, int spacing)
    {
        if (fntNum < 0 || fntNum >= fonts.length)
        {
            return;
        }

        for (int i = 0; i < lines.length; i++)
        {
            int xx = 0; // Calculate horizontal offset based on alignment

            if ((anchor & 8) != 0)
            {
                xx = -(fonts[fntNum].getWidth(lines[i])>>1);
            }

            if ((anchor & 2) != 0)
            {
                fonts[fntNum].drawBordered(lines[i],x+xx,y + (i * spacing));
            }
            else
            {
                fonts[fntNum].draw(lines[i], x+xx, y + (i * spacing));
            }
        }
    }

    public static void drawLinesAligned(String[] lines, int startX, int startY, byte fontIndex, int anchor)
    {
        drawLinesSpaced(lines,startX,startY,fontIndex,anchor,getFontHeightAt(fontIndex));
    }

    public static void drawStringOutline(String string, int x, int y)
    {
        fonts[fontNum].drawOutline(string, x, y);
    }

    public static void drawStringShadow(String string, int x, int y)
    {
        fonts[fontNum].drawShadow(string, x, y);
    }

    public static void drawStyledString(String s, int x, int y, int anchor, int textOffset)
    {
        fonts[fontNum].drawStyled(s, x, y, anchor, textOffset);
    }

    public static int stringWidth(String msg)
    {
        return stringWidthInFont(msg, fontNum);
    }

    /**
     * wrapLine calls this with (i, i+1) for each character and sums the results as the running
     * line width.
     */
    private static int measureWithFont(String s, int a, int b, byte fontNum)
    {
        return fonts[fontNum].measure(s, a, b);
    }

    public static int measureStringAt(String msg, int a, int b)
    {
        return measureWithFont(msg, a, b, fontNum);
    }

    public static int stringWidthInFont(String msg, byte fntNum)
    {
        if (fntNum < 0 || fntNum >= fonts.length)
        {
            return 0;
        }

        return fonts[fntNum].getWidth(msg);
    }

    public static int getFontCharHeight()
    {
        return fonts[fontNum].charHeight;
    }

    /**
     * The second argument picks the font and the first is passed to its setSpacing; an
     * out-of-range index changes nothing.
     */
    public static void setFontSpacing(int hSpace, int vSpace)
    {
        if (vSpace < 0 || vSpace >= fonts.length)
        {
            return;
        }

        fonts[vSpace].setSpacing(hSpace);
    }

    /**
     * Returns 0 for an index outside the list instead of throwing.
     */
    public static int getFontHeightAt(int index)
    {
        if (index < 0 || index >= fonts.length)
        {
            return 0;
        }

        return fonts[index].lineHeight;
    }

    public static int getFontLineHeight()
    {
        return fonts[fontNum].lineHeight;
    }

    private static int getFontBaselineAt(int index)
    {
        if (index < 0 || index >= fonts.length)
        {
            return 0;
        }

        return fonts[index].baseline;
    }

    public static int getCurrentFontBaseline()
    {
        return fonts[fontNum].baseline;
    }

    public static void setFontBaseline(int baseline, int index)
    {
        if (index < 0 || index >= fonts.length)
        {
            return;
        }

        fonts[index].setBaseline(baseline);
    }

    /**
     * The appended newline makes every remaining tail end in a line break, so each wrapLine call
     * returns at least one character and both passes advance. The first pass only counts pieces to
     * size the array, and the second repeats the same cuts. Breaks become spaces, so pieces keep
     * their length and offsets stay aligned, and trim then removes those spaces. Example: "ab\ncd"
     * becomes "ab\ncd\n" and yields "ab" and "cd".
     */
    public static String[] wrapText(String text, int pxWidth, byte fontIndex)
    {
        text += '\n';
        // first pass: count the wrapped lines
        int i = 0, size = 0; Object line = null;

        while (i < text.length())
        {
            line = wrapLine(text.substring(i, text.length()), pxWidth, fontIndex);
            size++; i += ((String)line).length();
        }

        // second pass: fill the array
        String[] lines = new String[size]; int i2 = 0;

        for (int at = 0; at < size; at++)
        {
            lines[at] = wrapLine(text.substring(i2, text.length()), pxWidth, fontIndex);
            i2 += lines[at].length();
            lines[at] = lines[at].trim();
        }

        return lines;
    }

    public static String[] wrapTextWidth(String text, int pxWidth)
    {
        return wrapText(text, pxWidth, fontNum);
    }

    /**
     * Returns the next line as a prefix of string. The running width starts at half the font's
     * baseline and adds each character's width until a character brings it to width or more. The
     * cut then falls after the last space, newline or carriage return seen past index 0, or after
     * that character when there is none. A newline or carriage return reached first ends the line
     * and is replaced by a space.
     */
    private static String wrapLine(String string, int width, byte fontIndex)
    {
        int last = 0, current = getFontBaselineAt(fontIndex); current >>= 1;
        for (int i = 0; i < string.length(); i++)
        {
            if (string.charAt(i) == ' ' || string.charAt(i) == '\n' || string.charAt(i) == '\r')
            {
                last = i;
            }

            current += measureWithFont(string, i, (i + 1), fontIndex);
            if (current >= width) // line is full, wrap
            {
                if (0 < last)
                {
                    return string.substring(0, last + 1);
                }
                else // no break position found, cut at the current char
                {
                    return string.substring(0, i + 1);
                }
            }

            if (string.charAt(i) == '\n' || string.charAt(i) == '\r')
            {
                if (string.charAt(i) == '\n')
                {
                	return string.substring(0, i+1).replace('\n', ' ');
                }
                
                return string.substring(0, i+1).replace('\r', ' ');
            }
        } // text just fits in that space, no wrap needed

        // Reached only when nothing ends the line early: a string longer than one character is
        // returned whole, otherwise the empty string.
        if (0 < string.length() - 1)
        {
            return string.substring(0, string.length());
        }

        return "";
    }

    /**
     * Appends a copy of font fontNum with metrics set through setMetrics and returns its index, so
     * with three fonts it returns 3. Returns -1 without Graphics or fonts, or when fontNum is not
     * below the font count. Unlike addFont, it never applies setStyle.
     */
    public static byte addFontCopy(byte fontNum, int hSpace, int vSpace)
    {
        // do we have graphics and does the font exist
        if (graphics == null || fonts == null || fontNum >= fonts.length)
        {
            return -1;
        }

        // create new array containing one more font
        Font2[] tmpFonts = new Font2[fonts.length + 1];

        // copy old array over to new array
        System.arraycopy(fonts, 0, tmpFonts, 0, fonts.length);

        // copy the given font into the new slot
        tmpFonts[fonts.length] = fonts[fontNum].copy();

        // set the new array as current use
        fonts = tmpFonts;

        fonts[fonts.length - 1].setMetrics(hSpace, vSpace);

        // return the index of the added font
        return (byte)(fonts.length - 1);
    }
}
