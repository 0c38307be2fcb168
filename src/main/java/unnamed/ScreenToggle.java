package unnamed;

// Stores a boolean option, saves the options, notifies the listener
// and returns to screen 6.

public final class ScreenToggle extends Action
{


	public ScreenToggle(Navigator screen, boolean mode, Handler listener)
	{
		this.screen = screen;
		this.mode = mode;
		this.listener = listener;
	}

	public final boolean dismiss()
	{
		return false;
	}

	public final void execute()
	{
		// The option is saved before the listener is notified.
		GameState.sfxEnabled = mode;
		OptionsStore.save();
		// emit message
		if (listener != null) listener.setLabel(18, mode ? 14 : 15);
		// navigate
		screen.select(6);
		screen.draw();
	}

	// Screen
	private Navigator screen;

	// boolean
	private boolean mode;

	// Listener
	private Handler listener;

}
