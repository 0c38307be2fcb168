package unnamed;

/**
 * The girls (GameState.entities[6]): one card at a time for the three girls and the secret
 * award, with the award counts each one needs (MultiplierPanel). LEFT/RIGHT browse the cards.
 * FIRE or the left soft key on an unlocked girl makes her the player's rider
 * (RaceScreen.character, 1-3; again on her card gives the dude, 0, back); on a locked girl it
 * shows how many awards the player has of those needed (OptionsMenu).
 */
public final class CharSelectScreen extends MenuScreen
{
    private GirlCard[] cards;
    private OptionsMenu[] needs;
    private MultiplierPanel panel;
    private TextLabel choose;
    private int card;
    private boolean showNeeds;

    public final int load()
    {
        // A loadProgress of 100 means nothing is built yet. The whole screen is built in this one
        // call, which returns 0.
        if (this.loadProgress == 100)
        {
            // the panel first: it loads the award icons whose height the cards leave room for
            this.panel = new MultiplierPanel();
            this.cards = new GirlCard[4];
            this.needs = new OptionsMenu[3];
            for (int i = 0; i < 4; i++)
            {
                this.cards[i] = new GirlCard(i);
                // Only the three girls get a needs popup; card 3, the award, has none.
                if (i < 3)
                {
                    this.needs[i] = new OptionsMenu(i);
                }
            }
            this.choose = new TextLabel(new Action()
            {
                public void execute()
                {
                    if (GameState.isComplete(card))
                    {
                        // Cards 0-2 are characters 1-3. Choosing the already chosen girl gives
                        // back the dude (0).
                        RaceScreen.character = RaceScreen.character == card + 1 ? 0 : card + 1;
                    }
                    else
                    {
                        showNeeds = !showNeeds;
                    }
                }
            }, 31, 0);
            this.back = new TextLabel(new MenuSoundCommand(false), 32, 1);
            // Opens on the chosen girl's card, or on the first card while the dude rides.
            this.showCard(RaceScreen.character > 0 ? RaceScreen.character - 1 : 0);
            this.loadProgress = 0;
        }
        return this.loadProgress;
    }

    private void showCard(int card)
    {
        this.card = card;
        // The award panel follows the browsed card.
        this.panel.level = (byte) card;
        // Turning to another card always closes the needs popup.
        this.showNeeds = false;
    }

    public final void reset()
    {
        this.loadProgress = 100;
        // The null check lets reset() run before any load, or twice in a row.
        for (int i = 0; this.cards != null && i < 4; i++)
        {
            this.cards[i].clearImage();
            if (i < 3)
            {
                this.needs[i].release();
            }
        }
        this.cards = null;
        this.needs = null;
        this.panel = null;
        this.choose = null;
        this.back = null;
    }

    public final void handleKey(int key)
    {
        if ((key & (GameScene.KEY_LEFT | 1 << 4)) != 0)
        {
            // Adding 3 steps back one card with wrap: card 0 goes to card 3.
            this.showCard((this.card + 3) % 4);
        }
        else if ((key & (GameScene.KEY_RIGHT | 1 << 6)) != 0)
        {
            this.showCard((this.card + 1) % 4);
        }
        else if (((key & GameScene.KEY_FIRE) != 0 || (key & GameScene.KEY_SOFT_LEFT) != 0) && this.card < 3)
        {
            this.choose.tick();
        }
        else if ((key & GameScene.KEY_SOFT_RIGHT) != 0)
        {
            // The first right soft key closes the popup; only the next one leaves the screen.
            if (this.showNeeds)
            {
                this.showNeeds = false;
                return;
            }
            fire(this.back);
        }
    }

    public final void paint()
    {
        GameState.drawDefaultBackdrop();

        // title line: the rider the player has chosen, between the browse arrows
        this.needs[0].drawScrollBar(true, 4, 0);
        String rider = RaceScreen.character == 0 ? Strings.get(36) : Strings.get(49 + RaceScreen.character);
        TextRenderer.drawAligned(Strings.get(35) + ": " + rider, GameState.screenWidth >> 1, 4, (byte) 1, 8);

        // the card sits above the award counts
        this.cards[this.card].paint(0, -(this.panel.height + 4));
        this.panel.drawAt(0, 0);
        if (this.showNeeds)
        {
            OptionsMenu popup = this.needs[this.card];
            // Centres the popup in the screen area above the ground strip.
            popup.drawFrame(0, (GameState.screenHeight - GameState.groundHeight - popup.height) >> 1);
        }
        // Only the girls' cards show the choose label.
        if (this.card < 3)
        {
            this.choose.update();
        }
        this.back.update();
    }
}
