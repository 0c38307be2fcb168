/*
 * Holds the game's global state in static fields and helpers: screen and drawing handles, audio
 * settings, an 18-stage progress table with per-stage best results, and caches of loaded 3D
 * models. The unlock and completion checks read the progress table as three rows of six stages and
 * compare star counts with a fixed per-row requirement table. loadModel and loadCharacterModel
 * fill the model caches lazily, and getModel and getCharacterModel hand out copies of the cached
 * nodes. The drawing helpers need graphics and the screen size set beforehand, and drawBackdrop
 * also needs its four images.
 */
package unnamed;

import Main.MainMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState
{
    public static final String[] menuMusicPaths = { "/data/sound/sh_theme.sm", "/data/sound/sh_gamea.sm", "/data/sound/sh_gameb.sm", "/data/sound/sh_gamec.sm" };
    public static final byte[] volumeLevels = { 0, 15, 30, 60 };

    /**
     * Slots are filled lazily by loadCharacterModel; getCharacterModel reads a slot without a null
     * check, so the matching load must run first.
     */
    public static SceneNode[] characterModels = new SceneNode[5];

    public static final String[] sfxPaths =
    {
            "/data/sound/fx_sfw/crash5_6602",
            "/data/sound/fx_sfw/land2_6608",
            "/data/sound/fx_sfw/land6_6609",
            "/data/sound/fx_sfw/start1_6610",
            "/data/sound/fx_sfw/start3_6611",
            "/data/sound/fx_sfw/startfinish2_6612",
            "/data/sound/fx_sfw/tspecial_6616"};

    public static final int[] percents =
    {
            100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
            100, 100, 100, 100, 100, 100, 100, 100, 100, 100};

    public static byte [] itemValues = {
            90,
            100,
            10,
            11,
            25,
            20,
            20,
            30,
            30,
            98,
            97,
            99,
            40,
            25,
            25,
            35,
            80,
            80,
            80,
            80};

    public static Image titleImage;

    public static Image groundTile;
    public static Image leftHill;
    public static Image rightHill;
    /**
     * Height in pixels of the dark strip that drawHud paints at the bottom of the screen; the
     * backdrop hills, title and ground tiles are placed to rest on top of it.
     */
    public static int groundHeight = 15;
    public static int screenWidth;
    public static int screenHeight;

    public static Font font;
    public static Graphics graphics;
    
    public static String lastText;
    public static int language = 0;
    public static boolean paused;

    public static int arrowHeld;
    public static MainMIDlet midlet;

    public static Vector3D tmpVecA = new Vector3D();
    public static Vector3D tmpVecB = new Vector3D();

    public static Random random;
    public static SceneLoader levelLoader;
    public static WorldController worldController;
    public static GameView gameView;

    public static boolean needsReset;

    /**
     * Star rating per stage for 18 stages, laid out as three rows of six (row r covers indices r*6
     * to r*6+5); 0 means no progress, and setLevelProgress only ever raises an entry.
     */
    public static byte[] progress = new byte[18];
    
    public static boolean dirty;
    
    public static boolean[] slotFlags = new boolean[4];

    public static boolean musicEnabled = true;
    public static boolean sfxEnabled = true;
    public static boolean firstRun = true;
    public static boolean interrupted = false;
    public static byte volume = 0;
    public static byte selectedTab;
    public static byte lastTab;
    public static boolean musicNeedsRestart = true;

    public static byte currentLevel = -1;
    public static NodeTraverser hud;
    public static Strings strings;

    /**
     * Three parallel arrays: entry i of modelCache is the node loaded for model id modelIds[i]
     * with render context modelVariants[i]; loadModel grows all three together by one, so their
     * lengths stay equal.
     */
    public static SceneNode[] modelCache;
    private static int[] modelIds;
    private static int[] modelVariants;

    public static long lastTick;

    // The race: height of the player's rider (the computer riders compare with it) and the race screen.
    public static int playerY;
    public static RaceScreen screen;

    public static GameScene scoreBoard;
    public static Context[] entities;
    

    /**
     * Appends ".m3g" when missing, then loads and caches the node under the model id unless that
     * id is already cached. For a cached id, name and pass are ignored and only the render context
     * is swapped when the requested variant differs, so a later call cannot load a different file
     * under the same id.
     */
    public static void loadModel(int model, String name, int variant, int pass)
    {
        if (!name.endsWith(".m3g"))
        {
            name += ".m3g";
        }

        // first model?
        if (modelCache == null)
        {
            // set array for one model
            modelCache = new SceneNode[1];

            // load first model
            modelCache[0] = SceneNode.loadNodeSized(name, 560);
            modelCache[0].index = pass;
            modelCache[0].setRenderContext(ModelRegistry.get(variant));

            // set array for one model id
            modelIds = new int[1];
            modelIds[0] = model;

            // set array for one model variant
            modelVariants = new int[1];
            modelVariants[0] = variant;
        }
        else
        {
            // check, if model already exists
            boolean exists = false; int id = 0;
            // Linear scan over the ids; id keeps the index of the match for the variant check
            // below.
            for (int i=0; i<modelIds.length; i++)
            {
                if (modelIds[i] == model)
                {
                    exists = true;
                    id = i;
                }
            }

            // model not found
            if (!exists)
            {
                // create replacement array
                SceneNode [] tmpList = new SceneNode[modelCache.length+1];

                // copy old array
                for (int i=0; i<modelCache.length; i++)
                {
                    tmpList[i] = (SceneNode) modelCache[i].copy();
                }

                // add new model
                tmpList[modelCache.length] = SceneNode.loadNodeSized(name, 560);
                tmpList[modelCache.length].index = pass;
                tmpList[modelCache.length].setRenderContext(ModelRegistry.get(variant));

                // create replacement array
                int [] tmpIds = new int[tmpList.length];
                System.arraycopy(modelIds, 0, tmpIds, 0, modelIds.length);
                tmpIds[tmpIds.length-1] = model;

                // create replacement array
                int [] tmpVariants = new int[tmpList.length];
                System.arraycopy(modelVariants, 0, tmpVariants, 0, modelVariants.length);
                tmpVariants[tmpVariants.length-1] = variant;

                // copy back
                modelCache = tmpList;
                modelIds = tmpIds;
                modelVariants = tmpVariants;
            }
            else
            {
                // other variant required?
                if (modelVariants[id] != variant)
                {
                    modelCache[id].setRenderContext(ModelRegistry.get(variant));
                    modelVariants[id] = variant;
                }
            }

        }
    }

    /**
     * Returns a copy of the cached node so callers can change it without touching the cache;
     * returns null when nothing has been loaded yet or the id was never passed to loadModel.
     */
    public static SceneNode getModel(int model)
    {
        if (modelIds != null)
        {
            for (int i=0; i<modelIds.length; i++)
            {
                if (modelIds[i] == model)
                {
                    return (SceneNode) modelCache[i].copy();
                }
            }
        }

        return null;
    }

    /**
     * Puts every stored result back to its initial value: stars 0, best times Long.MAX_VALUE, best
     * scores and gates -1, wins false, current level 0 and slot flags cleared, then persists
     * through OptionsStore.save.
     */
    public static void resetProgress()
    {
        for (int i = 0; i < progress.length; i++)
        {
            progress[i] = 0;
        }

        for (int i = 0; i < bestTimes.length; i++)
        {
            bestTimes[i] = Long.MAX_VALUE;
        }

        for (int i = 0; i < bestScores.length; i++)
        {
            bestScores[i] = -1;
        }

        for (int i = 0; i < bestGates.length; i++)
        {
            bestGates[i] = -1;
        }

        for (int i=0; i<raceWon.length;i++)
        {
            raceWon[i] = false;
        }

        Task.setLevel(0);
        GameState.dirty = false;
        
        for (int slot = 0; slot < GameState.slotFlags.length; slot++)
        {
            GameState.slotFlags[slot] = false;
        }

        OptionsStore.save();
    }

    /**
     * Stores stars for the stage given by Task.getLevel() only when it is higher than the stored
     * value: stored 2 with stars 3 gives 3, while stored 2 with stars 1 leaves 2.
     */
    public static void setLevelProgress(byte stars)
    {
        //set progress
        if (progress[Task.getLevel()]<stars)
        {
            progress[Task.getLevel()] = stars;
        }
    }

    public static byte getProgress(int level)
    {
        return progress[level];
    }

    /**
     * For levels 0 to 2 the check reads the last stage of that row, index 5 + level*6 (level 1
     * reads index 11): star 0 needs at least 1 there and star 1 needs at least 3. For level 3 or
     * more only star 0 can unlock, and it needs all 18 stages at 3 or more. Any other combination
     * returns false.
     */
    public static boolean isLevelUnlocked(int level, int star)
    {
        if (level < 3)
        {
            if (star == 0 && getProgress(5 + level * 6) >= 1)
            {
                return true;
            }
            else if (star == 1 && getProgress(5 + level * 6) >= 3)
            {
                return true;
            }
        }
        else if (star == 0 && countAtLeast((byte)3) >= 18)
        {
            return true;
        }

        return false;
    }

    /**
     * Stage 0 is open from the start; any other stage opens once the stage before it has a
     * non-zero entry, so level must not be negative for the lookup to stay in range.
     */
    public static boolean isStageAvailable(int level)
    {
        switch (level)
        {
            case 0:
                return true;

            default:
                if (GameState.getProgress(level - 1) > 0) // previous level has some progress
                {
                    return true;
                }
                else
                {
                    return false;
                }
        }
    }

    /**
     * Three values per row for rows 0 to 2, read through getTableValue; column k holds the value
     * for rank k+1.
     */
    private static final int[] TRANSITION_TABLE =
            {
                    0,
                    0,
                    0,
                    6,
                    4,
                    2,
                    12,
                    8,
                    5};

    /**
     * Reads column idx-1 of row level, so idx runs 1 to 3 and level 0 to 2: idx 2 at level 1 reads
     * index 4, which holds 4.
     */
    public static int getTableValue(byte idx, int level)
    {
        return TRANSITION_TABLE[level * 3 + (idx - 1)];
    }

    /**
     * Counts how many of the 18 stages are at or above targetRank; countAtLeast(3) reaching 18
     * means every stage has at least 3.
     */
    public static int countAtLeast(byte targetRank)
    {
        int count = 0;
        for (int i = 0; i < 18; i++)
        {
            if (targetRank <= GameState.progress[i])
            {
                count++;
            }
        }
        return count;
    }

    public static int countEqual(byte level)
    {
        int count = 0;
        for (int i = 0; i < 18; i++)
        {    
            if(level == GameState.progress[i])
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts entries equal to level within one row of six; row 2 scans indices 12 to 17.
     */
    public static int countInRow(byte level, byte row)
    {
        int count = 0;
        final byte start = (byte)(row * 6);
        for (int i = start; i < start + 6; i++)
        {
            if (level == GameState.progress[i])
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Caps the count of stages at rank level or higher, taken over all 18, at the requirement for
     * row, so the result equals the requirement exactly once it is met.
     */
    public static int minCount(byte level, int row)
    {
        return Math.min(countAtLeast(level), getTableValue(level, row));
    }

    /**
     * A row is complete when, for each of ranks 1, 2 and 3, the number of stages among all 18 at
     * that rank or higher reaches the row's value. Row 0 requires 0 of each and so is always
     * complete; row 1 needs 6 stages at 1 or more, 4 at 2 or more and 2 at 3.
     */
    public static boolean isComplete(int row)
    {
        if (minCount((byte)1, row) == getTableValue((byte)1, row) && minCount((byte)2, row) == getTableValue((byte)2, row)
                && minCount((byte)3, row) == getTableValue((byte)3, row))
        {
            return true;
        }
        
        return false;
    }

    /**
     * Clears stars, current level and slot flags as resetProgress does, but keeps best times,
     * scores, gates and wins and does not save; it also sets needsReset, turns music and effects
     * on and clears firstRun.
     */
    public static void resetLevelState()
    {
        GameState.needsReset = true;
        GameState.musicEnabled = true;
        GameState.sfxEnabled = true;
        GameState.firstRun = false;

        for (int i = 0; i < GameState.progress.length; i++)
        {
            GameState.progress[i] = 0;
        }
        Task.setLevel(0);
        GameState.dirty = false;

        for (int slot = 0; slot < GameState.slotFlags.length; slot++)
        {
            GameState.slotFlags[slot] = false;
        }
    }

    /**
     * Takes the larger of tile and path and caps it at range: tile 3, path 7, range 5 gives 5;
     * with path 2 instead it gives 3.
     */
    public static int mixValue(int tile, int path, int range)
    {
        return Math.min(range, Math.max(path, tile));
    }

    public static void drawDefaultBackdrop()
    {
        drawBackdrop(4096);
    }

    /**
     * Draws the title backdrop, or nothing if any of the four images or graphics is null. shift is
     * passed to Interpolator.lerp to offset the sky fill and each layer vertically; the sky uses
     * shift doubled.
     */
    public static void drawBackdrop(int shift)
    {
        if (GameState.titleImage == null || GameState.groundTile == null || GameState.leftHill == null ||
                GameState.rightHill == null || GameState.graphics == null)
        {
            return;
        }

        GameState.graphics.setColor(0x047CB0);
        GameState.graphics.fillRect(0, Interpolator.lerp(GameState.screenHeight, 0, shift<<1), GameState.screenWidth, GameState.screenHeight);

        int x, y, offy;

        // hills
        x = GameState.leftHill.getWidth();
        y = GameState.screenHeight-GameState.leftHill.getHeight()-GameState.groundHeight;
        offy = Interpolator.lerp(y, 0, shift);
        GameState.graphics.drawImage(GameState.rightHill, (GameState.screenWidth>>1), offy+y, Graphics.TOP|Graphics.LEFT);
        GameState.graphics.drawImage(GameState.leftHill, (GameState.screenWidth>>1)-x, offy+y, Graphics.TOP|Graphics.LEFT);

        // title image
        x = (GameState.screenWidth-GameState.titleImage.getWidth())>>1;
        y = GameState.screenHeight-GameState.titleImage.getHeight()-GameState.groundHeight;
        int y2 = GameState.screenHeight-GameState.groundTile.getHeight()-GameState.groundHeight;
        final int width = GameState.groundTile.getWidth();
        offy = Interpolator.lerp(y, 0, shift);
        final int offy2 = Interpolator.lerp(y2, 0, shift);
        GameState.graphics.drawImage(GameState.titleImage, x, y+offy, Graphics.TOP|Graphics.LEFT);

        // ground tiles, mirrored on both sides starting left of the title image
        x -= width;
        while (x+width > 0)
        {
            GameState.graphics.drawImage(GameState.groundTile, x, y2+offy2, Graphics.TOP|Graphics.LEFT);
            GameState.graphics.drawImage(GameState.groundTile, GameState.screenWidth-x-width, y2+offy2, Graphics.TOP|Graphics.LEFT);
            x -= width;
        }

        // With every flag false, drawHud paints only the bottom strip, over the lower part of the
        // backdrop.
        drawHud(false, false, false, false);
    }

    public static void exitGame()
    {
        // The world controller is stopped before the midlet quits.
        GameState.worldController.stop();
        GameState.midlet.quit();
    }

    /**
     * Loads each character's node once and keeps it; indices 1 to 3 read the same file but each
     * gets its own node. Indices outside 0 to 3 load nothing and leave the slot as it was.
     */
    public static void loadCharacterModel(int characterIndex)
    {
        // check, if model is already loaded
        if (characterModels[characterIndex] != null)
        {
            return;
        }

        switch (characterIndex)
        {
            case 0:
                characterModels[0] = SceneNode.loadNodeSized("/data/3d/JSR/misc/sbh_dude1_.m3g", 560);
                break;

            case 1:
                characterModels[1] = SceneNode.loadNodeSized("/data/3d/JSR/misc/sbh_chick1_.m3g", 560);
                break;

            case 2:
                characterModels[2] = SceneNode.loadNodeSized("/data/3d/JSR/misc/sbh_chick1_.m3g", 560);
                break;

            case 3:
                characterModels[3] = SceneNode.loadNodeSized("/data/3d/JSR/misc/sbh_chick1_.m3g", 560);
                break;
        }
    }

    /**
     * Needs the slot loaded by loadCharacterModel. Character 0 gets a fixed render context. For
     * any other character the context id is girlTextureIds entry 3 when the last stage of the
     * previous row (index character*6-1) has 3 stars, or entry 0 otherwise, plus 1 minus
     * character; character 2 with index 11 at 3 gets -133+1-2 = -134. The context and index 2 are
     * set on the cached node itself, then a copy is returned.
     */
    public static SceneNode getCharacterModel(int character)
    {
        if (character == 0)
        {
            characterModels[character].setRenderContext(ModelRegistry.get(-123));
        }
        else
        {
            characterModels[character].setRenderContext(ModelRegistry.get(girlTextureIds[(GameState.getProgress((character*6)-1)==3)?3:0]+1-character));
        }
        
        characterModels[character].index = 2;
        
        return (SceneNode) characterModels[character].copy();
    }

    /**
     * Selects font 0, which stays current after return, and paints the bottom strip with a light
     * line on its top edge and a dark line under it. labels draws images 14 and 16 offset in
     * opposite directions by half the width of image 14 plus one pixel; while arrowHeld is
     * positive, dual chooses whether image 13 overlays the first or image 15 overlays the second.
     */
    public static void drawHud(boolean back, boolean pause, boolean labels, boolean dual)
    {
        TextRenderer.setFont((byte)0);
        
        GameState.graphics.setColor(0x334352);
        GameState.graphics.fillRect(0, GameState.screenHeight-GameState.groundHeight, GameState.screenWidth, GameState.groundHeight);

        GameState.graphics.setColor(0x9CB0C0);
        GameState.graphics.drawRect(0, GameState.screenHeight-GameState.groundHeight, GameState.screenWidth, 0);

        GameState.graphics.setColor(0x1e2933);
        GameState.graphics.drawRect(0, GameState.screenHeight-GameState.groundHeight+1, GameState.screenWidth, 1);

        if (labels)
        {
            final int width = UiImages.getWidth2(14);

            UiImages.drawAligned(14, (width>>1)+1, 2, 66);
            UiImages.drawAligned(16, -(width>>1)-1, 2, 66);

            if (arrowHeld > 0)
            {
                if (dual)
                {
                    UiImages.drawAligned(13, (width>>1)+1, 2, 66);
                }
                else
                {
                    UiImages.drawAligned(15, -(width>>1)-1, 2, 66);
                }
            }
        }

        if (back)
        {
            // Placed 2 pixels in from the left edge, with y raised from the bottom by the current
            // font's baseline plus 2.
            TextRenderer.drawString(Strings.get(31), 2, GameState.screenHeight-TextRenderer.getCurrentFontBaseline()-2);
        }

        if (pause)
        {
            // Right-aligned: the string's width and a 2-pixel margin are subtracted from
            // screenWidth.
            TextRenderer.drawString(Strings.get(32), (GameState.screenWidth-TextRenderer.stringWidth(Strings.get(32)))-2, GameState.screenHeight-TextRenderer.getCurrentFontBaseline()-2);
        }
    }

    public static int blackhole = 0;

    /**
     * Ids combined in getCharacterModel; only entries 0 and 3 are read there.
     */
    public static int[] girlTextureIds =
            { -130, -131, -132, -133, -134, -135 };

    /**
     * Per-stage records, 18 entries each in step with progress; resetProgress restores these
     * initial values.
     */
    public static long[] bestTimes =
            { Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE,
                    Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE,
                    Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE };

    public static boolean[] raceWon =
            { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };

    public static int[] bestScores =
            { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

    public static byte[] bestGates =
            { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
}
