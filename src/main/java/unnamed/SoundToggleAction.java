/*
 * Stores a fixed sound-effects setting in GameState and saves options. If a handler was given, it
 * sets handler label 18 to 14 for on or 15 for off, then selects and redraws navigator entry 1.
 */
package unnamed;

public final class SoundToggleAction extends Action {
    private Navigator navigator;
    private boolean enabled;
    private Handler handler;

    public SoundToggleAction(Navigator navigator, boolean enabled, Handler handler) {
        this.navigator = navigator;
        this.enabled = enabled;
        this.handler = handler;
    }

    @Override
    public final boolean dismiss() {
        return false;
    }

    @Override
    public final void execute() {
        GameState.sfxEnabled = enabled;
        OptionsStore.save();

        if (handler != null) {
            handler.setLabel(18, GameState.sfxEnabled ? 14 : 15);
        }

        navigator.select(1);
        navigator.draw();
    }
}
