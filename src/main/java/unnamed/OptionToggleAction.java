/*
 * Applies a chosen sound-effects setting, sets label 18 to 14 or 15, saves the options, then
 * returns the navigator to entry 4 and redraws.
 */
package unnamed;

public final class OptionToggleAction extends Action
{
    private Navigator screen;
    private boolean value;
    private Handler feedback;

    public OptionToggleAction(final Navigator screen, final boolean value, final Handler feedback) {
        this.screen = screen;
        this.value = value;
        this.feedback = feedback;
    }

    public final boolean dismiss() {
        return false;
    }

    public final void execute() {
        GameState.sfxEnabled = this.value;
        // feedback is used without a null check, so it must be non-null.
        this.feedback.setLabel(18, GameState.sfxEnabled ? 14 : 15);
        OptionsStore.save();
        this.screen.select(4);
        this.screen.draw();
    }
}
