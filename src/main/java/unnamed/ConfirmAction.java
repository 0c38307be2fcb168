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

    public final boolean isClosable() {
        return false;
    }

    public final void activate() {
        GameState.soundEnabled = enabled;
        OptionsStore.save();
        if (GameState.soundEnabled) {
            if (this.feedback != null) {
                this.feedback.set(17, 14);
            }
            this.screen.setMode(4);
            this.screen.refresh();
        }
        else {
            if (this.feedback != null) {
                this.feedback.set(17, 15);
            }
            GameState.gameView.stop();
            this.screen.setMode(4);
            this.screen.refresh();
        }
    }
}
