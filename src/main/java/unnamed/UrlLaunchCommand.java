/*
 * Action that, when executed, asks the platform to open a stored URL and then, depending on a mode
 * value, exits the game or calls the navigator's select with 0.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class UrlLaunchCommand extends Action {
    private int openUrlAction;
    private boolean launchUrl;
    private String url;
    private Navigator callback;

    public UrlLaunchCommand(int openUrlAction, boolean launchUrl, String url, Navigator callback) {
        this.openUrlAction = openUrlAction;
        this.launchUrl = launchUrl;
        this.url = url;
        this.callback = callback;
    }

    public final boolean dismiss() {
        return false;
    }

    public final void execute() {
        // Any exception from the platform request or what follows is swallowed, so execute returns
        // quietly.
        try {
            // Nothing happens unless launching is enabled and a URL was supplied.
            if (this.launchUrl && this.url != null) {
                if (this.url != null) {
                    ((MIDlet) GameState.midlet).platformRequest(this.url);
                    // Mode 1 ends the game after the request; any other value passes control back
                    // through the callback.
                    if (this.openUrlAction == 1) {
                        GameState.exitGame();
                    } else {
                        this.callback.select(0);
                    }

                }
            }
        } catch (Exception e) {
        }
    }
}
