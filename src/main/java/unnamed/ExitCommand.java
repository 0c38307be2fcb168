/*
 * Action that unpauses the game and returns true when dismissed, and exits the game when executed.
 */
package unnamed;

public final class ExitCommand extends Action {
    public final boolean dismiss() {
        GameState.paused = false;
        return true;
    }

    public final void execute() {
        GameState.exitGame();
    }
}
