/*
 * A label pinned to a bottom corner of the screen, showing a string fetched by id in font 0. It
 * sits 2 pixels from the left edge when align is 0 and 2 pixels from the right edge otherwise.
 */
package unnamed;

public final class TextLabel extends Actor3 {
    private String text;
    private boolean leftAligned;

    public TextLabel(Action action, int stringId, int align) {
        super(action);
        super.hidden = false;
        this.text = Strings.get(stringId);
        this.measureHeight();
        this.leftAligned = (align == 0);
    }

    public final void update() {
        TextRenderer.setFont((byte) 0);
        if (this.leftAligned) {
            TextRenderer.drawString(this.text, 2, GameState.screenHeight - TextRenderer.getCurrentFontBaseline() - 2);
            return;
        }
        // Subtracting the measured width makes the text end 2 pixels before the right edge.
        TextRenderer.drawString(this.text, GameState.screenWidth - TextRenderer.stringWidth(this.text) - 2, GameState.screenHeight - TextRenderer.getCurrentFontBaseline() - 2);
    }

    public final void paint() {
        super.hidden = false;
    }

    private void measureHeight() {
        this.height = TextRenderer.getCurrentFontBaseline();
    }
}
