package unnamed;

public final class SettingAction extends Action
{
    private Navigator owner;
    private byte level;
    private Handler navigator;

    public SettingAction(Navigator owner, byte selected, Handler navigator)
    {
        this.owner = owner;
        this.level = GameState.musicDelays[selected];
        this.navigator = navigator;
    }

    public final boolean isSelectable()
    {
        return false;
    }

    public final void applyChoice()
    {
        GameState.currentSlot = level;
        OptionsStore.save();
        GameState.gameView.setLevel(level);
        if (level == 0)
        {
            GameState.gameView.reset();
        }
        int selectedLanguage;
        for (selectedLanguage = 0; selectedLanguage < 4; selectedLanguage++)
        {
            if (GameState.currentSlot == GameState.musicDelays[selectedLanguage])
            {
                break;
            }
        }
        switch (selectedLanguage)
        {
            case 0:
                navigator.navigate(19, 15);
                break;
            case 1:
                navigator.navigate(19, 22);
                break;
            case 2:
                navigator.navigate(19, 21);
                break;
            case 3:
                navigator.navigate(19, 20);
                break;
            default:
                break;
        }
        owner.goTo(6);
    }
}
