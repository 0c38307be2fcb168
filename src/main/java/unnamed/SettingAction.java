/*
 * Menu action that applies one volume level: it stores and saves the level, sets it on the game
 * view, stops all sound at level 0, updates a menu label to match and selects entry 6 of the
 * owner.
 */
package unnamed;

public final class SettingAction extends Action
{
    private Navigator owner;
    private byte level;
    private Handler navigator;

    public SettingAction(Navigator owner, byte selected, Handler navigator)
    {
        this.owner = owner;
        // The level is read once here, so later changes to volumeLevels do not affect this action.
        this.level = GameState.volumeLevels[selected];
        this.navigator = navigator;
    }

    public final boolean dismiss()
    {
        return false;
    }

    public final void execute()
    {
        GameState.volume = level;
        OptionsStore.save();
        GameState.gameView.setVolume(level);
        if (level == 0)
        {
            GameState.gameView.stopAll();
        }
        int selectedLanguage;
        // The loop stops at the first of four table entries equal to the new volume, or reaches 4
        // when none matches, which leaves the label unchanged.
        for (selectedLanguage = 0; selectedLanguage < 4; selectedLanguage++)
        {
            if (GameState.volume == GameState.volumeLevels[selectedLanguage])
            {
                break;
            }
        }
        switch (selectedLanguage)
        {
            case 0:
                navigator.setLabel(19, 15);
                break;
            case 1:
                navigator.setLabel(19, 22);
                break;
            case 2:
                navigator.setLabel(19, 21);
                break;
            case 3:
                navigator.setLabel(19, 20);
                break;
            default:
                break;
        }
        owner.select(6);
    }
}
