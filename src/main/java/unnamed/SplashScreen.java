/*
 * Runs the start-up flow as a state machine kept in screen: a language list (screen 2, shown first
 * when GameState.needsReset is set), a sound on/off choice (screen 1), then a timed splash (screen
 * 0) that fades two logos in and out and slides in the title logo. handleKey moves from 2 to 1 to
 * 0, and leaving screen 1 zeroes elapsedTime so the splash timing starts fresh. Screen 0 ends on
 * one of two key codes or at 6000 ms, handing over through scoreBoard.switchTo. paint draws the
 * current screen, then blends a one-row overlay across it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends Context {
    private Image studioLogo;
    private Image abyssLogo;
    private Image logo;
    private Image skipIcon;
    private Image arrowIcon;
    private int screen;
    private boolean optionEnabled;
    /**
     * Title fade in 12-bit fixed point; maxFadeLevel keeps the highest value reached, so the title
     * logo never slides back up.
     */
    private int fadeLevel;
    private int maxFadeLevel;
    /**
     * 100 means not loaded and 0 means loaded; load and reset move between the two.
     */
    private int loadProgress;
    /**
     * One screen row of ARGB pixels, all set to a single colour and drawn on every row to form a
     * full-screen overlay without a full-screen array.
     */
    private int[] fadeBuffer;
    private int menuIndex = 0;

    public SplashScreen() {
        this.loadProgress = 100;
    }

    @Override
    public final int load() {
        // Loading runs once per reset, and later calls just report 0; an exception while loading
        // images is printed and the progress still drops to 0.
        if (this.loadProgress == 100) {
            try {
                this.studioLogo = ImageUtil.loadScaledImage(new StringBuffer().append(GameState.lastText).append("splash/fishlabs.png").toString());
                this.abyssLogo = ImageUtil.loadScaledImage(new StringBuffer().append(GameState.lastText).append("splash/abyss.png").toString());
                this.logo = ImageUtil.loadScaledImage(new StringBuffer().append(GameState.lastText).append("logo.png").toString());
                this.skipIcon = ImageUtil.loadImage(new StringBuffer().append(GameState.lastText).append("splash/skip.png").toString());
                this.arrowIcon = ImageUtil.loadImage(new StringBuffer().append(GameState.lastText).append("mainmenu_select_arrow.png").toString());
                this.screen = 1;
                if (GameState.needsReset) {
                    this.screen = 2;
                }
                this.optionEnabled = false;
                this.fadeLevel = 0;
                this.maxFadeLevel = 0;
            } catch (Exception ex) {
                final Exception e = ex;
                ex.printStackTrace();
            }
            // The buffer is allocated zeroed, and screens 1 and 2 never write to it, so their
            // overlay is fully transparent.
            this.fadeBuffer = new int[GameState.screenWidth];
            this.loadProgress = 0;
        }
        return this.loadProgress;
    }

    @Override
    public final void reset() {
        this.loadProgress = 100;
        this.studioLogo = null;
        this.abyssLogo = null;
        this.logo = null;
        this.skipIcon = null;
        this.arrowIcon = null;
        this.fadeBuffer = null;
    }

    @Override
    public final void handleKey(int key) {
        if (this.screen == 0) {
            if (key == 262144 || key == 2097152) {
                GameState.scoreBoard.switchTo(GameState.entities[0]);
            }
        } else if (this.screen == 1) {
            // Either mask flips the highlighted choice between the two options.
            if ((key & 0x2010) != 0 || (key & 0x4040) != 0) {
                this.optionEnabled = !this.optionEnabled;
            }
            if ((key & 0x1000) != 0 || (key & 0x20000) != 0) {
                if (this.optionEnabled) {
                    // Turning sound on keeps any existing non-zero volume and falls back to
                    // volumeLevels[2] only when muted.
                    if (GameState.volume == 0) {
                        GameState.volume = GameState.volumeLevels[2];
                    }
                } else {
                    GameState.volume = 0;
                }
                GameState.gameView.setVolume(GameState.volume);
                this.screen = 0;
                // Zeroing the timer starts the splash sequence at its first phase.
                super.elapsedTime = 0L;
            }
        } else if ((key & 0x8004) != 0) {
            if (--this.menuIndex < 0) {
                this.menuIndex = 4;
            }
        } else if ((key & 0x10100) != 0) {
            if (++this.menuIndex >= 5) {
                this.menuIndex = 0;
            }
        } else if ((key & 0x1000) != 0 || (key & 0x20000) != 0) {
            // Confirming loads and records the chosen language, saves the options, then moves on
            // to the sound screen.
            GameState.strings.loadLanguage(this.menuIndex);
            GameState.language = this.menuIndex;
            OptionsStore.save();
            this.screen = 1;
        }
    }

    @Override
    public final void onTimeSlice(long deltaMs, long absoluteTime) {
    }

    @Override
    public final void updateTimer() {
        // Phases last 2600 ms, so at 6000 ms the splash ends 800 ms into the title phase, just as
        // its fade-in reaches 4096.
        if (this.screen == 0 && super.elapsedTime >= 6000L) {
            GameState.scoreBoard.switchTo(GameState.entities[0]);
        }
        GameState.gameView.update();
    }

    @Override
    public final void clearScreen() {
        // setColor uses only the low 24 bits, so -1 clears to white.
        GameState.graphics.setColor(-1);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    @Override
    public final void paint() {
        if (this.screen == 0) {
            // Each 2600 ms phase shows one image: phases 0 and 1 show the two splash logos, and
            // phase 2 onward shows the title.
            final int phase = (int) (super.elapsedTime / 2600L);
            int alpha = 0;
            short alpha2 = 0;
            if (phase <= 1) {
                int n2;
                // Logo visibility ramps from 0 to 255 over the first 800 ms, holds, then ramps
                // down from 1800 ms; at 2200 ms it is 255 - 400 * 255 / 800 = 128.
                if ((n2 = (int) (super.elapsedTime - phase * 2600)) <= 800) {
                    alpha2 = (short) (n2 * 255 / 800);
                } else if (n2 >= 1800) {
                    alpha2 = (short) (255 - (n2 - 800 - 1000) * 255 / 800);
                } else {
                    alpha2 = 255;
                }
            } else {
                alpha2 = 255;
            }
            // The overlay is white with opacity 255 - alpha2, so each logo fades in from white and
            // out to white; from the title phase on the opacity is 0.
            alpha = (255 - alpha2 << 24 | 0xFFFFFF);
            // The second logo instead fades out to 0x47CB0, which equals the 294064 the title
            // phase fills with.
            if (phase == 1 && super.elapsedTime - phase * 2600 >= 1800L) {
                alpha = (0x47CB0 | 255 - alpha2 << 24);
            }
            for (int i = 0; i < this.fadeBuffer.length; ++i) {
                this.fadeBuffer[i] = alpha;
            }
            switch (phase) {
                case 0: {
                    Startup.drawImageColored(this.studioLogo, 0, 0, 16773120);
                    Startup.drawImageColored(this.skipIcon, 2, 2, 11182080);
                    break;
                }
                case 1: {
                    Startup.drawImageColored(this.abyssLogo, 0, 0, 16773120);
                    Startup.drawImageColored(this.skipIcon, 2, 2, 11182080);
                    break;
                }
                default: {
                    GameState.gameView.playMidi(0);
                    GameState.graphics.setColor(294064);
                    GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    int n3;
                    // The title fade rises from 0 to 4096 over the first 800 ms of the phase,
                    // reaching 2048 at 400 ms.
                    if ((n3 = (int) (super.elapsedTime - phase * 2600)) <= 800) {
                        this.fadeLevel = (short) (n3 * 4096 / 800);
                    } else {
                        this.fadeLevel = (short) (4096 - (n3 - 800 - 1000) * 4096 / 800);
                    }
                    this.fadeLevel = GameState.mixValue(this.fadeLevel, 0, 4096);
                    this.maxFadeLevel = Math.max(this.fadeLevel, this.maxFadeLevel);
                    final int y = this.logo.getHeight();
                    // The logo slides from just above the top edge down to a scaled 20 pixels, and
                    // is halfway there at maxFadeLevel 2048.
                    int logoY = Interpolator.lerp(-y, ImageUtil.scaleHeight(20), this.maxFadeLevel);
                    GameState.drawBackdrop(this.maxFadeLevel);
                    // Anchor 20 is TOP | LEFT, so this x centres the logo horizontally.
                    GameState.graphics.drawImage(this.logo, GameState.screenWidth - this.logo.getWidth() >> 1, logoY, 20);
                    break;
                }
            }
        } else if (this.screen == 1) {
            GameState.graphics.setColor(294064);
            GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameState.drawHud(true, false, false, false);
            int y3 = ImageUtil.scaleHeight(80);
            int selectorH = TextRenderer.getFontLineHeight() + 2;
            // The option band sits one band height below the prompt line at scaled 80 pixels;
            // drawRect with height 0 draws its top and bottom edges as single lines.
            int selectorY = ImageUtil.scaleHeight(80) + selectorH;
            GameState.graphics.setColor(3359570);
            GameState.graphics.fillRect(0, selectorY, GameState.screenWidth, selectorH);
            GameState.graphics.setColor(1976627);
            GameState.graphics.drawRect(0, selectorY, GameState.screenWidth, 0);
            GameState.graphics.drawRect(0, selectorY + selectorH, GameState.screenWidth, 0);
            final int offset = ImageUtil.scaleWidth(10);
            // The selected option gets the arrow on its left and font 1, and the other option is
            // drawn in font 0; string 14 is right-aligned left of centre and string 15
            // left-aligned right of centre.
            if (this.optionEnabled) {
                Startup.drawImageColored(this.arrowIcon, (GameState.screenWidth >> 1) - offset - TextRenderer.stringWidth(Strings.get(14)) - this.arrowIcon.getWidth() - 2, selectorY + (selectorH - this.arrowIcon.getHeight() >> 1) + 1, 5591040);
                TextRenderer.setFont((byte) 1);
            } else {
                TextRenderer.setFont((byte) 0);
            }
            Startup.drawStringColored(Strings.get(14), (GameState.screenWidth >> 1) - offset - TextRenderer.stringWidth(Strings.get(14)), selectorY, 5591040);
            if (!this.optionEnabled) {
                Startup.drawImageColored(this.arrowIcon, (GameState.screenWidth >> 1) + offset - this.arrowIcon.getWidth() - 2, selectorY + (selectorH - this.arrowIcon.getHeight() >> 1) + 1, 5591040);
                TextRenderer.setFont((byte) 1);
            } else {
                TextRenderer.setFont((byte) 0);
            }
            Startup.drawStringColored(Strings.get(15), (GameState.screenWidth >> 1) + offset, selectorY, 5591040);
            TextRenderer.setFont((byte) 0);
            Startup.drawStringColored(Strings.get(16), GameState.screenWidth - TextRenderer.stringWidth(Strings.get(16)) >> 1, y3, 5591040);
        } else {
            GameState.graphics.setColor(294064);
            GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameState.drawHud(true, false, false, false);
            final int listHeight = (TextRenderer.getFontLineHeight() + 2) * 5;
            // Centres the title line plus the list band in the height left after a scaled 3-pixel
            // margin.
            final int listY = (GameState.screenHeight - ImageUtil.scaleHeight(3) - listHeight - TextRenderer.getFontLineHeight() >> 1);
            int y2 = listY + (TextRenderer.getFontLineHeight() + 2);
            GameState.graphics.setColor(3359570);
            GameState.graphics.fillRect(0, y2, GameState.screenWidth, listHeight);
            GameState.graphics.setColor(1976627);
            GameState.graphics.drawRect(0, y2, GameState.screenWidth, 0);
            GameState.graphics.drawRect(0, y2 + listHeight, GameState.screenWidth, 0);
            // Entries start 19 unscaled pixels below the title and step by one line height, while
            // the band allows line height + 2 for each entry.
            int textY = 19;
            for (int k = 0; k < 5; ++k) {
                int selected = 0;
                if (this.menuIndex == k) {
                    selected = 1;
                }
                final int textW = TextRenderer.stringWidth(Strings.get(223 + k));
                TextRenderer.drawStringWithFont(Strings.get(223 + k), GameState.screenWidth - textW >> 1, listY + textY, (byte) selected);
                if (k == this.menuIndex) {
                    // Anchor 0 is treated as TOP | LEFT, so the arrow sits 2 pixels left of the
                    // centred entry text.
                    GameState.graphics.drawImage(this.arrowIcon, (GameState.screenWidth - textW >> 1) - this.arrowIcon.getWidth() - 2, listY + textY + (TextRenderer.getFontLineHeight() - this.arrowIcon.getHeight() >> 1) + 2, 0);
                }
                textY += TextRenderer.getFontLineHeight();
            }
            TextRenderer.setFont((byte) 0);
            TextRenderer.drawStringFlagged(Strings.get(5), GameState.screenWidth - TextRenderer.stringWidth(Strings.get(5)) >> 1, listY, 0);
        }
        // a fully transparent overlay draws nothing (MicroEmulator's drawRGB would copy it in as black)
        for (int j = 0; j < GameState.screenHeight && this.fadeBuffer[0] >>> 24 != 0; ++j) {
            // The same buffer row is drawn at every y, and with the scan length equal to the
            // screen width each call supplies exactly one row.
            GameState.graphics.drawRGB(this.fadeBuffer, 0, GameState.screenWidth, 0, j, GameState.screenWidth, 1, true);
        }
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final boolean isLoaded() {
        return this.loadProgress == 0;
    }
}
