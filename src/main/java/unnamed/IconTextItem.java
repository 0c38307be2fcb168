/*
 * A text label with optional left and right icons, sized from the current font when it is built.
 * While the inherited hidden flag is set, update draws a full-width band with border lines and the
 * icons around the text. Both constructors clear that flag, update does all drawing, and paint
 * draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconTextItem extends Actor3
{
    public String text;
    private Image leftIcon;
    private Image rightIcon;

    public IconTextItem(Action handler, int textId, Image leftIcon, Image rightIcon)
    {
        super(handler);
        super.hidden = false;

        this.text = Strings.get(textId);
        // computeHeight runs before setFont(1), so height is the baseline of whichever font was
        // current, not necessarily font 1.
        computeHeight();

        TextRenderer.setFont((byte) 1);

        this.width = TextRenderer.stringWidth(text);
        // One character height is added to the text width as padding; for example, 40 px of text
        // with 12 px characters gives a width of 52.
        this.width += TextRenderer.getFontCharHeight();

        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
    }

    public IconTextItem(Action handler, String text, Image leftIcon, Image rightIcon)
    {
        super(handler);
        super.hidden = false;

        this.text = text;
        computeHeight();

        TextRenderer.setFont((byte) 1);

        this.width = TextRenderer.stringWidth(text);
        this.width += TextRenderer.getFontCharHeight();

        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
    }

    public final void paint()
    {
    }

    public final void update()
    {
        if (super.hidden) {
            GameState.graphics.setColor(0x334352);
            GameState.graphics.fillRect(0, y, GameState.screenWidth, height);
            GameState.graphics.setColor(0x1E2933);
            GameState.graphics.drawRect(0, y, GameState.screenWidth, 0);
            GameState.graphics.drawRect(0, y + height, GameState.screenWidth, 0);

            TextRenderer.setFont( (byte) 1);

            if (leftIcon != null)
            {
                // The left icon sits 3 px before the text, centred in height plus 1 px; for
                // example, height 12 and an 8 px icon give (12-8)>>1+1 = 3.
                GameState.graphics.drawImage(leftIcon, x - leftIcon.getWidth() - 3, y + ((height - leftIcon.getHeight() >> 1)) + 1, Graphics.TOP | Graphics.LEFT);
            }
            if (rightIcon != null)
            {

                GameState.graphics.drawImage(rightIcon, x + width + 3 - 1, y + ((height - rightIcon.getHeight() >> 1)) + 1, Graphics.TOP | Graphics.LEFT);
            }
        } else
        {
            // When the flag is clear, text uses font 0 with no band or icons.
            TextRenderer.setFont( (byte) 0);
        }
        TextRenderer.drawString(text, x, y);
    }

    private void computeHeight()
    {
        this.height = TextRenderer.getCurrentFontBaseline();
    }

    public final boolean isCollidable()
    {
        return true;
    }

    public final boolean isVisible()
    {
        return true;
    }
}
