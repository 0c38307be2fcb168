/*
 * Tests the race by loading a track through loadRace, which starts the headless game, sets Task's
 * level and calls RaceScreen.load until it reports loaded, then advancing it with step, which runs
 * one frame's worth of race by hand. GameState and Task are static and shared by every test in
 * this class's JVM, so leaveRace clears held keys and resets the race after each test, and tests
 * that change the level or records put back what later tests read. Map-loader tests call
 * SceneLoader.advance directly, and loadBytes swaps the file stream for edited bytes to load
 * altered maps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;

// The race on the shipped map (race_0001_.map: 3 x 28 tiles, the course down the middle column towards +Z,
// the ground 1024 lower per tile), its result, and the rules it rests on.
public class RaceTest
{
    /**
     * The race the current test loaded, kept so leaveRace can reset it; it stays null in tests
     * that only use the loader or Task.
     */
    private RaceScreen race;

    @After
    public void leaveRace()
    {
        // Keys held by one test, such as the left turn of the course-leaving test, would otherwise
        // stay pressed for the next test in the same JVM.
        GameState.scoreBoard.heldKeys = 0;
        if (race != null)
        {
            race.reset();
        }
    }

    private static int groundY(int row, int localZ)
    {
        // Ground height at a row and a z inside it: 1024 lower per row and 1 lower per 4 units
        // towards +Z; for example groundY(5, -1000) = -5120 + 250 = -4870.
        return -1024 * row - localZ / 4;
    }

    private RaceScreen loadRace(int level)
    {
        HeadlessGame.start();
        Task.setLevel(level);
        race = new RaceScreen();
        // load works in steps, so it is called until the race says it is loaded, and then the
        // failed flag must still be clear.
        while (!race.isLoaded())
        {
            race.load();
        }
        assertFalse(race.failed);
        return race;
    }

    // one step of the race as a game frame runs it: the held keys become the player's input, then the map pass
    // moves and draws the riders with the 3D target bound
    private static void step(RaceScreen race)
    {
        // The clock is advanced here rather than by the game loop, so a race of n steps takes
        // exactly n * STEP_MS, which the finish test checks against Task.elapsedTime.
        race.elapsedTime += RaceScreen.STEP_MS;
        race.onTimeSlice(RaceScreen.STEP_MS, GameState.lastTick);
        GameState.worldController.bind(GameState.graphics);
        try
        {
            race.ride();
        } finally
        {
            // Released in finally so an assertion or exception inside ride does not leave the 3D
            // context bound for the following steps.
            GameState.worldController.release();
        }
    }

    private static int rideTo(RaceScreen race, int row)
    {
        int steps = 0;
        // The 1000-step cap ends the loop if the rider never reaches the row; callers then check
        // positions themselves.
        while (race.player.body.tileZ < row && steps < 1000)
        {
            step(race);
            steps++;
        }
        return steps;
    }

    private static int rideToFinish(RaceScreen race)
    {
        int steps = 0;
        while (!race.player.hasFinished() && steps < 2000)
        {
            step(race);
            steps++;
        }
        assertTrue("the player crossed the finish line", race.player.hasFinished());
        return steps;
    }

    @Test
    public void aRiderOnTheShippedMapReachesTheFinishAndTheResultIsFilled()
    {
        loadRace(0);
        int steps = rideToFinish(race);
        // The race copies its own clock into Task at the finish, so the step count alone fixes the
        // stored time.
        assertEquals(steps * RaceScreen.STEP_MS, Task.elapsedTime);
        assertTrue("no computer rider was ahead", Task.finished);
        assertEquals("the two slalom gates on the straight line", 2, Task.combo);
        assertEquals(race.player.getScore(), Task.score);
        assertTrue("time on the rail", Task.totalPoints > 0);
        assertEquals(4096, race.player.getProgress());

        // a little later the race hands over to the result screen
        for (int i = 0; i < 60; i++)
        {
            step(race);
        }
        // waitFor rather than a plain check, waiting up to 10 s for the race to switch itself to
        // the result screen; switching back to screen 0 afterwards leaves the first screen active.
        HeadlessGame.waitFor(() -> GameState.scoreBoard.activeScreen == GameState.entities[5], 10000);
        GameState.scoreBoard.switchTo(GameState.entities[0]);
        HeadlessGame.waitFor(() -> GameState.scoreBoard.activeScreen == GameState.entities[0], 10000);
    }

    @Test
    public void theResultIsStoredAsTheTracksAwardAndBestRecords()
    {
        loadRace(0);
        // Seeded records: no award, a best time of 1000 that no run beats, no score yet (-1) and 5
        // gates; after the race only the award, the win and the score are expected to change,
        // since this run passes 2 gates in a longer time.
        GameState.progress[0] = 0;
        GameState.bestTimes[0] = 1000;
        GameState.raceWon[0] = false;
        GameState.bestScores[0] = -1;
        GameState.bestGates[0] = 5;
        rideToFinish(race);

        assertEquals(3, Task.getCurrentRank());
        assertEquals("gold award", 3, GameState.getProgress(0));
        assertEquals("a better time is kept", 1000, GameState.bestTimes[0]);
        assertTrue(GameState.raceWon[0]);
        assertEquals(Task.score, GameState.bestScores[0]);
        assertEquals("a better gate count is kept", 5, GameState.bestGates[0]);

        // and saved
        GameState.progress[0] = 0;
        GameState.raceWon[0] = false;
        OptionsStore.applySavedSettings();
        assertEquals(3, GameState.getProgress(0));
        assertTrue(GameState.raceWon[0]);

        // the 19th task (level 18) has no record slot
        Task.setLevel(18);
        // Level 18 lies past the record arrays; the call passes as long as storeResult does not
        // throw for it.
        race.storeResult();
        // Task is static, so the level is put back for the tests that follow.
        Task.setLevel(0);
    }

    @Test
    public void theMapLoadsOverSeveralStepsAndAMissingMapFails()
    {
        HeadlessGame.start();
        SceneLoader loader = new SceneLoader();
        int calls = 0;
        int last = 100;
        int left;
        do
        {
            // advance returns the percentage still to load; it must fall steadily to 0, state 0
            // marks a finished load, and more than 20 calls show the work is spread over many
            // frames.
            left = SceneLoader.advance(RaceScreen.MAP_PATH, loader, true);
            assertTrue("the loading bar only moves on", left <= last);
            last = left;
            calls++;
        } while (left > 0);
        assertEquals(0, loader.state);
        assertTrue(calls > 20);
        MapView map = loader.data;
        assertEquals(3, map.mapWidth);
        assertEquals(28, map.mapHeight);
        assertEquals(1, map.dragState.startX);
        assertEquals(-1024, map.dragState.rows);
        for (int i = 0; i < map.cells.length; i++)
        {
            assertTrue("ground in every tile", map.cells[i].jointCount > 0);
        }
        // The first joint of tile (1, 4) carries the ground height at the start of row 4,
        // groundY(4, 0) = -4096.
        assertEquals(groundY(4, 0), map.getCell(1, 4).joints[0].parentId);
        assertEquals(8, map.sprites[0].count);
        assertEquals(2, map.getCell(1, 5).refCount + map.getCell(1, 6).refCount);
        assertEquals(28, map.waypoints.nodeCount);
        assertEquals(1, map.getCell(1, 4).nodes.length);

        // without the boost rules the boost pickup's model is left out
        SceneLoader plain = new SceneLoader();
        // With the third argument false the same map loads, but tile (1, 4) ends up with no node
        // instead of one.
        while (SceneLoader.advance(RaceScreen.MAP_PATH, plain, false) > 0)
        {
        }
        assertEquals(0, plain.data.getCell(1, 4).nodes.length);

        SceneLoader missing = new SceneLoader();
        // A missing file also returns 0, so callers must tell success from failure by state (0
        // against 100), not by the return value.
        assertEquals(0, SceneLoader.advance("/data/3d/JSR/lvl/none_0009_.map", missing, true));
        assertEquals("a failed load is not a finished one", 100, missing.state);
        loader.kill();
        plain.kill();
    }

    // Loads a map given as bytes (its 26-byte header is the shipped map's); afterwards at[s] holds the position in
    // the bytes where the loader first entered state s.
    private static SceneLoader loadBytes(byte[] map, int[] at) throws Exception
    {
        SceneLoader loader = new SceneLoader();
        SceneLoader.advance(RaceScreen.MAP_PATH, loader, true);
        loader.stream.close();
        // The first advance opened the real file and read its 26-byte header; everything after
        // that comes from the given array instead.
        ByteArrayInputStream in = new ByteArrayInputStream(map, 26, map.length - 26);
        loader.stream = new DataInputStream(in);
        while (SceneLoader.advance(RaceScreen.MAP_PATH, loader, true) > 0)
        {
            if (at[loader.state] == 0)
            {
                // ByteArrayInputStream.available counts to the end of the array, so map.length
                // minus it is the absolute offset; with 100 bytes left of 5000 this gives 4900.
                at[loader.state] = map.length - in.available();
            }
        }
        return loader;
    }

    @Test
    public void mapsWithManyMaterialsOrNoTriggersLoadAndACutMapFails() throws Exception
    {
        HeadlessGame.start();
        byte[] map = HeadlessGame.read(RaceScreen.MAP_PATH);
        int[] at = new int[101];
        assertEquals(0, loadBytes(map, at).state);

        // 200 materials: the shipped ones, then copies of the first
        int count = map[at[75] - 1] & 0xFF;
        int first = at[75];
        while (map[first] != 0)
        {
            first++;
        }
        first += 4;
        ByteArrayOutputStream many = new ByteArrayOutputStream();
        // Rebuilt as: everything before the count, 200 as the count, the shipped materials up to
        // state 40, copies of the first material until there are 200, then the rest of the file
        // from the byte before state 40.
        many.write(map, 0, at[75] - 1);
        many.write(200);
        many.write(map, at[75], at[40] - 1 - at[75]);
        for (int i = count; i < 200; i++)
        {
            many.write(map, at[75], first - at[75]);
        }
        many.write(map, at[40] - 1, map.length - at[40] + 1);
        SceneLoader loader = loadBytes(many.toByteArray(), new int[101]);
        assertEquals(0, loader.state);

        // no trigger meshes
        ByteArrayOutputStream none = new ByteArrayOutputStream();
        // The count byte before state 25 becomes 0, and the copy continues 4 bytes before state 20
        // began, skipping the trigger data, so the map loads with no effects.
        none.write(map, 0, at[25] - 1);
        none.write(0);
        none.write(map, at[20] - 4, map.length - at[20] + 4);
        loader = loadBytes(none.toByteArray(), new int[101]);
        assertEquals(0, loader.state);
        assertEquals(0, loader.data.effects.length);

        // cut off inside the waypoint list: the load fails and the loader is reset
        byte[] cut = new byte[at[5] + 5];
        System.arraycopy(map, 0, cut, 0, cut.length);
        loader = loadBytes(cut, new int[101]);
        assertEquals(100, loader.state);
        assertNull(loader.groups);
    }

    @Test
    public void aBodySlidesDownTheSlopeOnTheGroundAtMostAtTheSpeedLimit()
    {
        MapView map = loadRace(0).loader.data;
        // 400 above the ground in the middle of row 2, heading 0 = +Z (stored as -1024)
        Actor body = new Actor(0, groundY(2, 0) + 400, 0, (short) 1, (short) 2, -1024);
        int steps = 0;
        // stepCount of 64 or more counts as airborne; steps == 0 forces the first move, and the
        // loop ends when the body lands.
        while (body.stepCount >= 64 || steps == 0)
        {
            body.move(map);
            steps++;
        }
        assertTrue("it falls onto the ground", steps > 3 && steps < 30);
        for (int i = 0; i < 40; i++)
        {
            body.move(map);
            int dx = body.posX - body.prevX;
            int dz = body.posZ - body.prevZ;
            // 116 squared allows each ground step a small margin over the limit of 110 that the
            // fast-step check below uses.
            assertTrue(i + ": " + dx + "," + dz + " " + body.stepCount, dx * dx + dz * dz <= 116 * 116);
            assertTrue("on the ground", body.stepCount < 64);
        }
        assertEquals(3, body.tileZ);
        assertEquals(groundY(3, body.posZ), body.posY, 64);
        assertEquals("the last tile crossing is the safe position", groundY(3, body.savedZ), body.savedY, 200);
        assertTrue(body.savedZ < -1900);

        // a fast step in the air is cut to the limit's length (110), not below it
        Actor fast = new Actor(0, groundY(2, 0) + 2000, -300, (short) 1, (short) 2, -1024);
        // Moving posZ 300 past where the body was built gives it a step far over the limit, and
        // the tolerance of 2 shows the cut lands at 110, not below it.
        fast.posZ = 0;
        fast.move(map);
        assertEquals(110, fast.posZ - fast.prevZ, 2);
    }

    @Test
    public void aStepThroughAGateAgainstItsNormalHitsIt()
    {
        MapView map = loadRace(0).loader.data;
        // trigger mesh 0: the full-width gate in the plane z = 0, hit riding +Z
        TriangleMesh2 gate = map.effects[0];
        // raycastHit takes a start and an end point, and the direction counts: only the step from
        // z -60 to z 40 crosses the gate against its normal.
        assertTrue("even a short step", Collision.raycastHit(0, 100, -60, 0, 100, 40, gate));
        assertFalse("not riding the other way", Collision.raycastHit(0, 100, 40, 0, 100, -60, gate));
        assertFalse("not beside it", Collision.raycastHit(3000, 100, -60, 3000, 100, 40, gate));

        // a body riding over the finish line of row 26 gets event 3
        Actor body = new Actor(0, groundY(26, -600), -600, (short) 1, (short) 26, -1024);
        boolean finish = false;
        for (int i = 0; i < 40 && !finish; i++)
        {
            body.move(map);
            finish = body.hitU == 3;
        }
        assertTrue(finish);
        // posZ > 0 with prevZ <= 200 shows the finish event came from the step that crossed the
        // line at z = 0.
        assertTrue(body.posZ > 0 && body.prevZ <= 200);
    }

    @Test
    public void aRiderGrabsTheRailAndFallsOffWithoutBalanceOrJumpsOff()
    {
        Rider rider = loadRace(0).player;
        // the rail runs down the middle of rows 5 and 6, 120 above the ground, from z = -1200 in row 5
        rider.body.reset(0, groundY(5, -1000) + 100, -1000, (short) 1, (short) 5, -1024);
        // Up to five frames for the rider to reach state 2, riding the rail.
        for (int i = 0; i < 5 && rider.state != 2; i++)
        {
            rider.update(0);
        }
        assertTrue(rider.isOnRail());
        // Rail height 120 over the ground at the rider's z, within 40.
        assertEquals(groundY(5, rider.body.posZ) + 120, rider.body.posY, 40);
        // grabbed 150 beside the rail: the rider slides onto it over a few frames
        rider.reset();
        rider.body.reset(150, groundY(5, -1000) + 100, -1000, (short) 1, (short) 5, -1024);
        for (int i = 0; i < 5 && rider.state != 2; i++)
        {
            rider.update(0);
        }
        // anchorX keeps the 150 offset of the grab; the first frame pulls the rider to three
        // quarters of it, 3 * 150 / 4 = 112, and three more frames bring it to 0.
        assertEquals(150, rider.anchorX);
        assertEquals(3 * 150 / 4, rider.body.posX, 10);
        for (int i = 0; i < 3; i++)
        {
            rider.update(0);
        }
        assertEquals(0, rider.body.posX, 10);
        int frames = 0;
        while (rider.state == 2)
        {
            rider.update(0);
            frames++;
        }
        // Without input the sway ends the grind in state 3 after 20 to 50 frames.
        assertEquals("the sway throws the rider off", 3, rider.state);
        assertTrue(frames > 20 && frames < 50);

        rider.reset();
        rider.body.reset(0, groundY(5, -1000) + 100, -1000, (short) 1, (short) 5, -1024);
        for (int i = 0; i < 5 && rider.state != 2; i++)
        {
            rider.update(0);
        }
        // Input 5 on the rail turns the grind into state 1.
        rider.update(5);
        assertEquals("5 jumps off the rail", 1, rider.state);
    }

    @Test
    public void aComputerRiderSteersAgainWhenItsAiIsResetAndAttachedAgain()
    {
        loadRace(0);
        Rider npc = race.loader.data.units[1];
        npc.ai.reset();
        // A positive distanceSq and a tile past 1 after riding to row 3 show the reattached AI is
        // steering again.
        npc.attachAi(npc, new World2(), race.player, race.loader.data.waypoints);
        rideTo(race, 3);
        assertTrue(npc.ai.distanceSq > 0);
        assertTrue(npc.body.tileZ > 1);
    }

    // Collision meshes: a triangle or edge without area gets the flat fallback plane, and large meshes load.
    @Test
    public void degenerateTrianglesGetTheFlatPlaneAndLargeMeshesLoad()
    {
        HeadlessGame.start();
        short[] vertices = { 0, 100, 0, 0, 300, 0, 1000, 100, 1000 };
        // Index 0 repeated gives a triangle without area, which must get the flat plane, 65536 in
        // normalY and edgeYA.
        TriangleMesh2 trigger = new TriangleMesh2(vertices, new short[] { 0, 1, 0 });
        assertEquals(65536, trigger.triangles[0].normalY);
        assertEquals(65536, trigger.triangles[0].edgeYA);
        TriangleMesh ground = new TriangleMesh(vertices, new short[] { 0, 2, 1 }, false);
        // Vertices 1 and 0 differ only in y (300 against 100), so that edge has no length in x and
        // z.
        assertEquals("the edge back to the first corner has no length in x and z", 65536, ground.triangles[0].edge1Nz);
        ground = new TriangleMesh(vertices, new short[] { 0, 1, 0 }, false);
        assertEquals(65536, ground.triangles[0].ny);

        short[] large = new short[3 * 12000];
        large[3 * 11999] = 5000;
        // Only vertices 0, 1 and 2 are indexed, yet maxX is 5000 plus 64 from vertex 11999, so the
        // bounds are taken over every vertex.
        assertEquals(5064, new TriangleMesh2(large, new short[] { 0, 1, 2 }).maxX);
        assertEquals(5064, new TriangleMesh(large, new short[] { 0, 1, 2 }, false).maxX);
    }

    @Test
    public void pickupsAndGatesCountOnce()
    {
        loadRace(0);
        rideTo(race, 3);
        Rider rider = race.player;
        assertEquals("the star in row 1", 250, rider.points);
        assertEquals(1, rider.stars);
        assertEquals(1, rider.rankType);
        assertFalse("the star is taken away", race.loader.data.getCell(1, 1).nodes[0].enabled);
        assertEquals("gate 1 in row 2", 1, rider.getPickupCount());

        // the same gate again does not count twice
        rider.body.hitU = 5;
        rider.body.hitV = 1;
        rider.update(0);
        assertEquals(1, rider.getPickupCount());
    }

    @Test
    public void leavingTheCourseSendsTheRiderBackToTheLastCheckpoint()
    {
        loadRace(0);
        Rider rider = race.player;
        // before any checkpoint: back to the start, facing downhill
        GameState.scoreBoard.heldKeys = GameScene.KEY_LEFT | 1 << 4;
        // Holding left steers the rider off the course; the 200-step cap ends the loop if recovery
        // never starts.
        for (int i = 0; i < 200 && rider.recoverTimer == 0; i++)
        {
            step(race);
        }
        assertTrue(rider.recoverTimer > 0);
        assertEquals(0, rider.body.tileZ);
        assertEquals(0, rider.body.heading & 0xFFF);
        assertEquals(-1500, rider.body.posZ, 120);

        // past the checkpoint of row 4: back to where the rider entered row 4
        GameState.scoreBoard.heldKeys = 0;
        rideTo(race, 5);
        GameState.scoreBoard.heldKeys = GameScene.KEY_LEFT | 1 << 4;
        for (int i = 0; i < 200 && rider.recoverTimer == 0; i++)
        {
            step(race);
        }
        assertTrue(rider.recoverTimer > 0);
        assertEquals(4, rider.body.tileZ);
        assertEquals(0, rider.body.heading & 0xFFF);
        assertTrue(rider.body.posZ < -1700);
    }

    @Test
    public void theTaskGivesTheAwardOfTheWeakestGoal()
    {
        Task.setLevel(0);
        Task.finished = false;
        Task.combo = 0;
        Task.elapsedTime = Task.makeTime(1, 30, 0);
        // Track 1's time goal: 1:30 gives gold, 1:38 silver, 1:45 bronze and 2:00 no award.
        assertEquals(3, Task.getCurrentRank());
        Task.elapsedTime = Task.makeTime(1, 38, 0);
        assertEquals(2, Task.getCurrentRank());
        Task.elapsedTime = Task.makeTime(1, 45, 0);
        assertEquals(1, Task.getCurrentRank());
        Task.elapsedTime = Task.makeTime(2, 0, 0);
        assertEquals(0, Task.getCurrentRank());

        // track 3: must be won; track 4: a time with 3 s off per gate and a score
        Task.setLevel(2);
        // Track 3 gives nothing until the race is won, then gold.
        assertEquals(0, Task.getCurrentRank());
        Task.finished = true;
        assertEquals(3, Task.getCurrentRank());
        Task.setLevel(4);
        Task.elapsedTime = Task.makeTime(1, 40, 0);
        Task.combo = 3;
        Task.score = 2000;
        // Three gates take 9 s off 1:40, giving 1:31 against gold's 1:33; a score of 2000 keeps
        // gold, while 1200 drops the award to bronze because the weaker goal decides.
        assertEquals("1:40 less 9 s beats gold 1:33", 3, Task.getCurrentRank());
        Task.score = 1200;
        assertEquals(1, Task.getCurrentRank());
        assertNotNull(Task.getTaskText(1));
    }
}
