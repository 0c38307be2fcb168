package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.SceneLoader.HitBox;

/**
 * The race (GameState.entities[3]): loads the track's map behind the loading bar, runs the player's
 * rider and the computer riders every frame, draws the HUD, pauses, and stores the result when the
 * player crosses the finish line. It is also Rider's in-race message screen (GameState.screen).
 */
public final class RaceScreen extends Context
{
    /** One map serves every track; the tracks differ in their goals (Task). */
    public static final String MAP_PATH = "/data/3d/JSR/lvl/race_0001_.map";

    /** One step of the riders every STEP_MS: the game loop itself runs as fast as it can. */
    public static final int STEP_MS = 50;

    /** The player's rider: 0 the dude, 1-3 the girls. */
    public static int character;

    /** Text id of a trigger's message (-1: none); Rider writes it. */
    public short messageId = -1;

    public SceneLoader loader;
    public Rider player;
    public long raceTime;
    public boolean failed;

    private int loadStep;
    private boolean loaded;
    private World2 behaviors;
    private Camera2 camera;
    /**
     * One flag per rider, so each rider's finish is counted only once.
     */
    private boolean[] finishedRiders = new boolean[4];
    private int finishCount;
    private int place;
    /**
     * -1: the player has not crossed the finish line yet.
     */
    private long finishedAt = -1;
    private int pressedKeys;
    private long stepTime;
    private boolean stepDue;
    private int notice;
    private byte lastState;
    private String noticeSuffix = "";
    /**
     * Far enough in the past that no notice shows before the first show().
     */
    private long noticeTime = -10000;
    /**
     * Equal to the initial messageId, so no message timer starts at the beginning.
     */
    private short shownMessage = -1;
    private long messageTime;
    private Navigator pauseMenu;
    private ScreenManager[] pages;
    private Action pause;
    private Action resume;

    /** Volume values (GameState.volumeLevels) and their text ids: Off, Low, Medium, High. */
    private static final int[] VOLUME_TEXTS = { 15, 22, 21, 20 };

    public int load()
    {
        // Loading runs in steps. Step 0 loads the four character models, step 1 builds the map
        // over several calls, and the last call starts the race.
        if (loadStep == 0)
        {
            for (int c = 0; c < 4; c++)
            {
                GameState.loadCharacterModel(c);
            }
            loader = new SceneLoader();
            GameState.levelLoader = loader;
            loadStep = 1;
            return 95;
        }
        if (loadStep == 1)
        {
            int left = SceneLoader.advance(MAP_PATH, loader, GameRules.boostEnabled());
            if (left > 0)
            {
                // The map's remaining work scaled into 10-95: left = 50 shows 52.
                return 10 + left * 85 / 100;
            }
            loadStep = 2;
            if (loader.state != 0)
            {
                // advance() gives 0 after a failed step too: the loader is back at state 100
                failed = true;
                loaded = true;
                return 0;
            }
            // The map is done; the next call starts the race.
            return 10;
        }
        startRace();
        loaded = true;
        return 0;
    }

    private void startRace()
    {
        MapView map = loader.data;
        GameState.screen = this;
        behaviors = new World2();
        for (int c = 0; c < 4; c++)
        {
            // The third argument is true for every rider but the player's.
            map.units[c] = Rider.create(c, map, c != character);
            map.units[c].reset();
        }
        // character picks the player's rider (0-3) out of the four units.
        player = map.units[character];
        loader.setCallback(player);
        loader.tick();
        for (int c = 0; c < 4; c++)
        {
            if (c != character)
            {
                // This runs only after all four riders exist, so every computer rider is given the
                // player's rider.
                map.units[c].attachAi(map.units[c], behaviors, player, map.waypoints);
            }
        }
        // progress runs from the start height down to the finish line
        map.progressBounds.high = map.dragState.offsetY;
        map.progressBounds.low = finishHeight(map);
        GameState.playerY = player.body.posY;
        camera = Camera2.create(GameState.screenWidth, GameState.screenHeight, 1024, 50, 24000);
        GameState.hud.setCamera(camera);
        buildPauseMenu();
    }

    /**
     * The pause menu: resume, sound effects, volume, quit to the main menu. ScreenToggle and SettingAction go back
     * to page 6, so page 6 is the pause page and pages 0-5 are the race without a menu.
     */
    private void buildPauseMenu()
    {
        Image arrow = ImageUtil.loadImage(GameState.lastText + "mainmenu_select_arrow.png");
        pauseMenu = new Navigator();
        pages = new ScreenManager[9];
        for (int i = 0; i < 6; i++)
        {
            pages[i] = new ScreenManager();
            // Pages 0-5 are empty: page 0 is the race with no menu shown.
            pages[i].forceReset = true;
        }
        // Pause shows page 6; resume goes back to page 0.
        pause = new FlagSetAction(pauseMenu, 6);
        resume = new FlagClearAction(pauseMenu, 0);
        int step = 0;
        // Same step lookup as the main menu: a volume not in the table shows as step 3.
        while (step < 3 && GameState.volumeLevels[step] != GameState.volume)
        {
            step++;
        }
        Handler sound = new Handler(new FlagSetAction(pauseMenu, 7), 18, GameState.sfxEnabled ? 14 : 15, arrow);
        Handler level = new Handler(new FlagSetAction(pauseMenu, 8), 19, VOLUME_TEXTS[step], arrow);
        pages[6] = new ScreenManager();
        pages[6].addScreen(new IconButton(resume, 251, arrow));
        pages[6].addScreen(sound);
        pages[6].addScreen(level);
        pages[6].addScreen(new IconButton(new MenuSoundCommand(false), 252, arrow));
        pages[7] = new ScreenManager();
        pages[7].addScreen(new IconButton(new ScreenToggle(pauseMenu, true, sound), 14, arrow));
        pages[7].addScreen(new IconButton(new ScreenToggle(pauseMenu, false, sound), 15, arrow));
        pages[8] = new ScreenManager();
        for (int i = 0; i < 4; i++)
        {
            pages[8].addScreen(new IconButton(new SettingAction(pauseMenu, (byte) i, level), VOLUME_TEXTS[i], arrow));
        }
        // Pages are added in index order, so pauseMenu.getIndex() indexes pages in pauseKey.
        for (int i = 0; i < pages.length; i++)
        {
            pauseMenu.add(pages[i]);
        }
        pauseMenu.select(0);
    }

    private static int finishHeight(MapView map)
    {
        // Starts at the start height, so the result is never above the start.
        int low = map.dragState.offsetY;
        for (int i = 0; i < map.cells.length; i++)
        {
            HitBox cell = map.cells[i];
            // Empty cells (null) are skipped.
            for (int k = 0; cell != null && k < cell.keyCount; k++)
            {
                // The lowest ty among the keyframes with time 3 becomes the finish height.
                if (cell.keyframes[k].time == 3 && cell.keyframes[k].transform.ty < low)
                {
                    low = cell.keyframes[k].transform.ty;
                }
            }
        }
        return low;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void reset()
    {
        if (loader != null && !failed)
        {
            // a failed load is already closed (and its map half built)
            loader.kill();
        }
        loader = null;
        GameState.levelLoader = null;
        GameState.screen = null;
        player = null;
        behaviors = null;
        camera = null;
        GameState.paused = false;
        loadStep = 0;
        loaded = false;
        failed = false;
        raceTime = 0;
        // A fresh array, so no rider counts as finished in the next race.
        finishedRiders = new boolean[4];
        finishCount = 0;
        place = 0;
        finishedAt = -1;
        pressedKeys = 0;
        stepTime = 0;
        messageId = -1;
        shownMessage = -1;
        noticeTime = -10000;
    }

    public void onShow()
    {
        // A failed load goes straight back to the main menu.
        if (failed)
        {
            GameState.scoreBoard.switchTo(GameState.entities[0]);
            return;
        }
        // One tune per world.
        GameState.gameView.playMidi(1 + Task.getWorldIndex());
        GameState.gameView.playSfx(3);
        show(241, "");
    }

    public void suspend()
    {
        // Only a loaded, running race that is not already paused opens the pause menu.
        if (loaded && !failed && !GameState.paused)
        {
            openPauseMenu();
        }
    }

    public void handleKey(int key)
    {
        if (GameState.paused)
        {
            pauseKey(key);
            return;
        }
        // An exact match: the right soft key pauses and never reaches the rider.
        if (key == GameScene.KEY_SOFT_RIGHT)
        {
            openPauseMenu();
            return;
        }
        // Presses are collected between steps, so a tap shorter than a step still counts.
        pressedKeys |= key;
    }

    /**
     * The rider's input code from the keys: 5/FIRE jumps, 4/LEFT and 6/RIGHT steer (and start tricks in the air),
     * 2/UP spends a star on a boost (a trick in the air), 8/DOWN a trick in the air.
     */
    public static int inputCode(int keys)
    {
        // One code per step, in this order: jump wins over steering, steering over UP and DOWN.
        if ((keys & (GameScene.KEY_FIRE | 1 << 5)) != 0)
        {
            return 5;
        }
        if ((keys & (GameScene.KEY_LEFT | 1 << 4)) != 0)
        {
            return 1;
        }
        if ((keys & (GameScene.KEY_RIGHT | 1 << 6)) != 0)
        {
            return 2;
        }
        if ((keys & (GameScene.KEY_UP | 1 << 2)) != 0)
        {
            return 3;
        }
        if ((keys & (GameScene.KEY_DOWN | 1 << 8)) != 0)
        {
            return 4;
        }
        return 0;
    }

    public void onTimeSlice(long deltaMs, long absoluteTime)
    {
        stepTime += deltaMs;
        // While paused every frame is due, so the pause menu is drawn every frame.
        stepDue = stepTime >= STEP_MS || GameState.paused;
        if (failed || GameState.paused)
        {
            return;
        }
        if (finishedAt >= 0)
        {
            // 2.5 s after the player finishes, the game switches to entities[5].
            if (elapsedTime - finishedAt > 2500)
            {
                GameState.scoreBoard.switchTo(GameState.entities[5]);
            }
        }
        else
        {
            // The race clock stops at the player's finish.
            raceTime += deltaMs;
        }
        if (!stepDue)
        {
            return;
        }
        // The remainder carries over, capped at one step: 130 ms becomes 50, and 70 ms becomes 20.
        // After a pause, time piled up during the pause therefore gives at most one extra step.
        stepTime = Math.min(stepTime - STEP_MS, STEP_MS);
        for (int c = 0; c < 4; c++)
        {
            // Riders always advance exactly STEP_MS per step, whatever real time passed.
            loader.data.units[c].frameDelta = STEP_MS;
        }
        // Held keys plus taps since the last step. The taps are then dropped.
        player.nextInput = inputCode(GameState.scoreBoard.heldKeys | pressedKeys);
        pressedKeys = 0;
    }

    public void updateTimer()
    {
        GameState.gameView.update();
    }

    public void clearScreen()
    {
        // The sky is cleared only on a step, so the last frame stays on screen between steps.
        if (!stepDue)
        {
            return;
        }
        GameState.graphics.setColor(0x9CC8E8);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public void paint()
    {
        if (failed || !stepDue)
        {
            return;
        }
        // Riders do not move while paused; the race HUD is still drawn under the menu.
        if (!GameState.paused)
        {
            GameState.worldController.bind(GameState.graphics);
            ride();
            GameState.worldController.release();
        }
        drawRaceHud();
        if (GameState.paused)
        {
            drawPauseMenu();
        }
    }

    /** One frame of the race inside the map pass: the riders ride, the AI steers, the map and riders are drawn. */
    public void ride()
    {
        loader.setFrameTime(GameState.lastTick);
        placeCamera();
        loader.releaseResources();
        for (int c = 0; c < 4; c++)
        {
            // Riders finishing on the same frame are counted in unit order.
            if (!finishedRiders[c] && loader.data.units[c].hasFinished())
            {
                finishedRiders[c] = true;
                finishCount++;
                if (c == character)
                {
                    // The player's place is the number of riders finished so far, the player
                    // included.
                    place = finishCount;
                    finishedAt = elapsedTime;
                    storeResult();
                    GameState.gameView.playSfx(5);
                    show(253, "");
                }
            }
        }
    }

    // Behind and above the player, looking where the rider faces (an M3G camera looks along -Z).
    private void placeCamera()
    {
        Actor body = player.body;
        int heading = body.smoothHeading;
        int back = 900;
        // 900 units behind the rider along the heading. The >> 12 drops the fixed-point scale of
        // MathUtil's sin and cos.
        camera.setPosition(body.posX - (MathUtil.sin(heading) * back >> 12), body.posY + 450,
                body.posZ - (MathUtil.cos(heading) * back >> 12));
        camera.setRotation(-240, heading + 2048, 0);
    }

    /** Fills Task with the race's result, stores the award and the best records of the track, and saves. */
    public void storeResult()
    {
        Task.elapsedTime = raceTime;
        Task.score = player.getScore();
        // Only first place counts as winning the race.
        Task.finished = place == 1;
        Task.combo = player.getPickupCount();
        // the time on rails in ms: rail frames times the average frame time
        Task.totalPoints = (int) (player.totalFrames * raceTime / Math.max(1L, player.ticks));
        int level = Task.getLevel();
        if (level < 0 || level >= GameState.progress.length)
        {
            // the 19th task (level 18) has no record slot
            return;
        }
        GameState.setLevelProgress((byte) Task.getCurrentRank());
        GameState.bestTimes[level] = Math.min(GameState.bestTimes[level], Task.elapsedTime);
        // Once won, a track stays won.
        GameState.raceWon[level] |= Task.finished;
        GameState.bestScores[level] = Math.max(GameState.bestScores[level], Task.score);
        // The byte cast wraps counts above 127.
        GameState.bestGates[level] = (byte) Math.max(GameState.bestGates[level], Task.combo);
        OptionsStore.save();
    }

    // Rider's in-race screen: clear() drops the trigger message, open(0, null) tells of a respawn at the checkpoint.
    public final void clear()
    {
        messageId = -1;
    }

    public final void open(int page, Object arg)
    {
        // Page 0 shows text 249, the respawn notice.
        show(249 + page, "");
    }

    private void show(int textId, String suffix)
    {
        notice = textId;
        noticeSuffix = suffix;
        noticeTime = elapsedTime;
    }

    private void drawRaceHud()
    {
        Graphics g = GameState.graphics;
        int w = GameState.screenWidth;
        Rider rider = player;
        // progress down the course: the computer riders as ticks, the player as a bar
        g.setColor(0x1E2933);
        g.fillRect(0, 0, w, 4);
        g.setColor(0xFFFFFF);
        for (int c = 0; c < 4; c++)
        {
            if (c != character)
            {
                // Progress is on a 0-4096 scale. At 4096 a tick lands at w - 2, still fully on
                // screen.
                g.fillRect(loader.data.units[c].getProgress() * (w - 2) >> 12, 0, 2, 4);
            }
        }
        g.setColor(0xFFB52B);
        g.fillRect(0, 1, rider.getProgress() * w >> 12, 2);

        TextRenderer.setFont((byte) 0);
        TextRenderer.drawString(Task.formatTime(raceTime), 2, 6);
        TextRenderer.drawAligned("#" + (place > 0 ? place : rider.rankPosition()) + "/4", w - 2
                - TextRenderer.stringWidth("#0/4"), 6, (byte) 0, 0);
        TextRenderer.drawString(String.valueOf(rider.getScore()), 2, 20);
        if (rider.timer > 0)
        {
            // Seconds left, rounded up by whole seconds: 2500 ms shows 3, and 1000 ms shows 2.
            TextRenderer.drawString("x2 " + (rider.timer / 1000 + 1), 2, 34);
        }
        // the stars (250 points each) that a boost can spend
        for (int s = 0; s < 4; s++)
        {
            g.setColor(s < rider.stars ? 0xFFB52B : 0x334352);
            g.fillRect(w - 44 + s * 11, 22, 9, 9);
        }
        if (GameRules.boostEnabled())
        {
            g.setColor(0x334352);
            g.fillRect(w - 44, 34, 42, 5);
            // The bar is full and turns red at 60: a boost of 30 fills 21 of 42 px.
            g.setColor(rider.boost >= 60 ? 0xFF4020 : 0x9CB0C0);
            g.fillRect(w - 44, 34, rider.boost * 42 / 60, 5);
        }
        if (rider.getTrickScore() > 0)
        {
            TextRenderer.drawAligned("+" + rider.getTrickScore() + " x" + rider.comboMultiplier(), w >> 1, 52,
                    (byte) 1, 8);
        }

        // what the rider just did
        if (rider.state == 3 && lastState != 3)
        {
            show(254, "");
        }
        lastState = rider.state;
        if (rider.rankType != 0)
        {
            show(rider.rankType == 4 ? 245 : 241 + rider.rankType, "");
            // Each flag is reset once shown, so each event shows its notice only once.
            rider.rankType = 0;
        }
        if (rider.bestRank != 0)
        {
            show(245 + rider.bestRank, "");
            rider.bestRank = 0;
        }
        if (rider.pickupNotice != 0)
        {
            show(rider.bonusPickup ? 245 : 248, rider.bonusPickup ? "" : ": " + rider.getPickupCount());
            rider.pickupNotice = 0;
        }
        // A notice shows for 1.5 s. After the finish, the finish place stays on screen until the
        // switch.
        if (elapsedTime - noticeTime < 1500 || finishedAt >= 0)
        {
            String text = Strings.get(notice) + noticeSuffix;
            if (finishedAt >= 0)
            {
                text = Strings.get(253) + " #" + place;
            }
            TextRenderer.drawAligned(text, w >> 1, 80, (byte) 1, 8);
        }
        // A new message id restarts its 4 s display time.
        if (messageId != shownMessage)
        {
            shownMessage = messageId;
            messageTime = elapsedTime;
        }
        if (messageId >= 0 && elapsedTime - messageTime < 4000)
        {
            String[] lines = TextRenderer.wrapText(Strings.get(messageId), w - 8, (byte) 2);
            // The message lines end 4 px above the ground strip.
            TextRenderer.drawLines(lines, 4, GameState.screenHeight - GameState.groundHeight - 4
                    - lines.length * TextRenderer.getFontHeightAt(2), (byte) 2);
        }
        GameState.drawHud(false, true, false, false);
    }

    private void openPauseMenu()
    {
        pause.execute();
    }

    // UP/DOWN choose, FIRE or the left soft key fires, the right soft key goes back (from the pause page: resume).
    private void pauseKey(int key)
    {
        if ((key & (GameScene.KEY_UP | 1 << 2)) != 0)
        {
            pauseMenu.focusPrevious();
        }
        else if ((key & (GameScene.KEY_DOWN | 1 << 8)) != 0)
        {
            pauseMenu.focusNext();
        }
        else if ((key & (GameScene.KEY_FIRE | GameScene.KEY_SOFT_LEFT)) != 0)
        {
            pages[pauseMenu.getIndex()].focusedItem().node.dismiss();
            pauseMenu.fire();
        }
        else if (key == GameScene.KEY_SOFT_RIGHT)
        {
            // Back on the pause page resumes the race; on the sound or volume page it returns to
            // the pause page.
            if (pauseMenu.getIndex() == 6)
            {
                resume.dismiss();
                resume.execute();
            }
            else
            {
                pauseMenu.select(6);
            }
        }
    }

    private void drawPauseMenu()
    {
        Graphics g = GameState.graphics;
        int top = Interpolator.getMenuY();
        g.setColor(0x1E2933);
        // The panel begins 30 px above the menu's top and is 120 px high.
        g.fillRect(0, top - 30, GameState.screenWidth, 120);
        TextRenderer.drawAligned(Strings.get(250), GameState.screenWidth >> 1, top - 24, (byte) 0, 8);
        g.translate(0, top);
        pauseMenu.draw();
        g.translate(0, -top);
        GameState.drawHud(true, true, false, false);
    }
}
