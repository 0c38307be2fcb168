package unnamed;

/**
 * A menu item made of text wrapped into lines that fit its width.
 * Subclasses draw each line (drawLabel) and give the line height.
 */
public abstract class Sprite extends Actor3
{
    public String[] lines;
    public int lineCount;
    public int lineSpacing;

    public Sprite(Action action, int width, int x, int y)
    {
        super(action);
        this.width = width;
        this.x = x;
        this.y = y;
    }

    public void setText(String text)
    {
        this.lines = TextRenderer.wrapTextWidth(text, this.width);
        this.lineCount = this.lines.length;
        this.updateHeight();
    }

    public void setTextStyled(String text, byte style)
    {
        this.lines = TextRenderer.wrapText(text, this.width, style);
        this.lineCount = this.lines.length;
        this.updateHeight();
    }

    /** Draws the item. */
    public void update()
    {
        this.step();
    }

    /** Draws the text lines one under the other. */
    public void step()
    {
        for (int i = 0; i < this.lineCount; i++)
        {
            this.drawLabel(this.lines[i], this.x, this.y + i * (this.getLineHeight() + this.lineSpacing), TextRenderer.stringWidth(this.lines[i]));
        }
    }

    public abstract void drawLabel(String line, int x, int y, int textWidth);

    public abstract int getLineHeight();

    public abstract void updateHeight();
}
