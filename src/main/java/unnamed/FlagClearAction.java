/*
 * Selects the stored index on the given Navigator when executed, and dismiss clears
 * GameState.paused and returns true.
 */
package unnamed;

public final class FlagClearAction extends Action {
    private Navigator target;
    private int index;

    public FlagClearAction(Navigator target, int index) {
        this.target = target;
        this.index = index;
    }

    public final boolean dismiss() {
        GameState.paused = false;
        return true;
    }

    @Override
    public final void execute() {
        this.target.select(this.index);
    }
}
