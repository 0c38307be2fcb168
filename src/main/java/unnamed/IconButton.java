/*
 * A full-width text button that, when its hidden flag is set, paints a filled band with edge lines
 * behind it and draws optional icons beside its centred label. update paints the band before the
 * Sprite's own update runs. drawLabel places the icons relative to the text's left edge, so the
 * caller must pass the label's measured width.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class IconButton extends Sprite {

    private Image leftIcon;
    private Image rightIcon;

    public IconButton(Action action, String label) {
        super(action, GameState.screenWidth, 0, 0);
        super.hidden = false;
        this.setText(label);
        this.leftIcon = null;
        this.rightIcon = null;
    }

    public IconButton(Action action, int stringIndex, byte style, Image left, Image right) {
        super(action, GameState.screenWidth, 0, 0);
        super.hidden = false;
        this.setTextStyled(Strings.get(stringIndex), style);
        this.leftIcon = left;
        this.rightIcon = right;
    }

    public IconButton(Action action, int stringIndex, Image left, Image right) {
        this(action, stringIndex, (byte) 0, left, right);
    }

    public IconButton(Action action, String label, Image left, Image right) {
        super(action, GameState.screenWidth, 0, 0);
        super.hidden = false;
        this.setText(label);
        this.leftIcon = left;
        this.rightIcon = right;
    }

    /**
     * Only the left icon is set here and rightIcon stays null, so drawLabel takes the tinted
     * single-icon branch while hidden is set.
     */
    public IconButton(Action action, int stringIndex, Image left) {
        super(action, GameState.screenWidth, 0, 0);
        super.hidden = false;
        this.setText(Strings.get(stringIndex));
        this.leftIcon = left;
    }

    public void update() {
        if (super.hidden) {
            GameState.graphics.setColor(3359570);
            GameState.graphics.fillRect(0, this.y, GameState.screenWidth, this.height);
            GameState.graphics.setColor(1976627);
            // A zero-height drawRect draws a one-pixel horizontal line, here along the top edge
            // and, next, along the bottom edge.
            GameState.graphics.drawRect(0, this.y, GameState.screenWidth, 0);
            GameState.graphics.drawRect(0, this.y + this.height, GameState.screenWidth, 0);
        }
        super.update();
    }

    public final void drawLabel(String label, int x, int y, int textWidth) {
        // Centres the text in the button: with width 100 and textWidth 40, startX is x + 30.
        int startX = x + (this.width - textWidth >> 1);
        if (super.hidden) {
            if (this.leftIcon != null && this.rightIcon == null) {
                // A lone left icon is drawn tinted, 1 pixel left of the text and centred on one
                // font line rather than on the whole button height.
                Startup.drawImageColored(this.leftIcon, startX - this.leftIcon.getWidth() - 1, y + (this.getLineHeight() - this.leftIcon.getHeight() >> 1) + 1, 5591040);
            } else if (this.leftIcon != null && this.rightIcon != null) {
                // With both icons, each sits 3 pixels from the text and is centred on the button
                // height, using the top-left anchor.
                GameState.graphics.drawImage(this.leftIcon, startX - this.leftIcon.getWidth() - 3, y + (this.height - this.leftIcon.getHeight() >> 1) + 1, 20);
                GameState.graphics.drawImage(this.rightIcon, startX + textWidth + 3, y + (this.height - this.rightIcon.getHeight() >> 1) + 1, 20);
            }
            TextRenderer.setFont((byte) 1);
        } else {
            TextRenderer.setFont((byte) 0);
        }
        TextRenderer.drawString(label, startX, y);
    }

    public final void paint() {
    }

    public final int getLineHeight() {
        return TextRenderer.getFontLineHeight();
    }

    public final void updateHeight() {
        // Spacing goes only between lines, so 3 lines of height 12 with spacing 2 give 3*14-2 =
        // 40.
        this.height = this.lineCount * (this.getLineHeight() + super.lineSpacing) - super.lineSpacing;
    }
}
