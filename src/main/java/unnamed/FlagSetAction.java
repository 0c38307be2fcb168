/*
 * Sets GameState.paused, then has the Navigator select the index given at construction.
 */
package unnamed;

public final class FlagSetAction extends Action {
  private Navigator target;
  private int index;
  
  public FlagSetAction(Navigator target, int index) {
    this.target = target;
    this.index = index;
  }
  
  @Override
  public final void execute() {
    GameState.paused = true;
    this.target.select(this.index);
  }
}
