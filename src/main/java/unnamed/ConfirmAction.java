/*
 * Applies a chosen music setting: it stores the flag, saves the options and stops MIDI playback
 * when music is off, then reports the result and returns the navigator to entry 4 and redraws.
 */
package unnamed;

public final class ConfirmAction extends Action
{
    private Navigator screen;
    private boolean enabled;
    private Handler feedback;

    public ConfirmAction(final Context context, final Navigator screen, final boolean enabled, final Rider rider, final Handler feedback) {
        this.screen = screen;
        this.enabled = enabled;
        this.feedback = feedback;
    }

    public final boolean dismiss() {
        return false;
    }

    public final void execute() {
        GameState.musicEnabled = enabled;
        OptionsStore.save();
        // feedback may be null; when it is set, label 17 gets 14 for on and 15 for off.
        if (GameState.musicEnabled) {
            if (this.feedback != null) {
                this.feedback.setLabel(17, 14);
            }
            this.screen.select(4);
            this.screen.draw();
        }
        else {
            if (this.feedback != null) {
                this.feedback.setLabel(17, 15);
            }
            GameState.gameView.stopMidi();
            this.screen.select(4);
            this.screen.draw();
        }
    }
}
