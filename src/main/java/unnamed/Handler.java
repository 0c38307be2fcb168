package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An option item showing its label and current value ("Music: On"); the
 * option actions rewrite it when a value is chosen.
 */
public class Handler extends IconButton
{
    public Handler(Action action, int labelId, int valueId, Image left)
    {
        super(action, "", left, null);
        this.setLabel(labelId, valueId);
    }

    public final void setLabel(int labelId, int valueId)
    {
        this.setText(Strings.get(labelId) + ": " + Strings.get(valueId));
    }
}
