/*
 * Applies one entry of GameState.volumeLevels as the game volume. execute stores it in GameState,
 * saves options and passes it to the game view, stopping all playback when it is 0. It then sets
 * handler label 19 by the level's position and selects navigator entry 4.
 */
package unnamed;

public final class DifficultyAction extends Action {
    private Navigator panel;
    private byte difficulty;
    private Handler handler;

    public DifficultyAction(Navigator panel, byte index, Handler handler) {
        this.panel = panel;
        difficulty = GameState.volumeLevels[index];
        this.handler = handler;
    }

@Override
    public final boolean dismiss() {
        return false;
    }

@Override
    public final void execute() {
        GameState.volume = difficulty;
        OptionsStore.save();
        GameState.gameView.setVolume(difficulty);

        if (difficulty == 0) {
            GameState.gameView.stopAll();
        }

        // If the volume matches none of the first four levels, index ends at 4 and no label is
        // set.
        int index;
        for (index = 0; index < 4; index++) {
            if (GameState.volume == GameState.volumeLevels[index]) {
                break;
            }
        }

        switch (index) {
            case 0:
                handler.setLabel(19, 15);
                break;
            case 1:
                handler.setLabel(19, 22);
                break;
            case 2:
                handler.setLabel(19, 21);
                break;
            case 3:
                handler.setLabel(19, 20);
        }

        panel.select(4);
    }
}
