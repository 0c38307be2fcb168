/*
 * Runs one of two score-board switches, chosen by the constructor flag. dismiss clears the global
 * pause flag and returns true.
 */
package unnamed;

public final class MenuSoundCommand extends Action {

    private boolean alternate;

    public MenuSoundCommand(boolean sound) {
        alternate = sound;
    }

    public final boolean dismiss() {
        GameState.paused = false;
        return true;
    }

    public final void execute() {
        if (alternate) {
            // The level advances only when the current rank is above zero, so rank 0 leaves it
            // unchanged.
            if (Task.getCurrentRank() > 0)
                Task.setLevel(Task.getLevel() + 1);
            GameState.scoreBoard.switchTo(GameState.entities[3]);
        } else
            GameState.scoreBoard.switchTo(GameState.entities[0]);
    }
}
