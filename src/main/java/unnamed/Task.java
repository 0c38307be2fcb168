/*
 * Grades a run against per-level thresholds for six tasks at bronze, silver and gold tiers. The
 * tasks are a time limit, a time limit with 3 seconds credited per combo, a minimum score,
 * finishing, a minimum combo and a points percentage. setLevel copies one level's row from the
 * private tables into public fields, and the run values elapsedTime, score, finished, combo and
 * totalPoints are compared against them. getTaskStatus grades a single task and getCurrentRank
 * grades all together, while getRankIndex and the text methods let a display list only the tasks
 * that apply. The grading and text methods call setLevel(currentLevel) first, so they rely on
 * setLevel having chosen the level.
 */
package unnamed;

public final class Task {
    /**
     * Defaults to 0 until setLevel runs; the grading and text methods reload the threshold fields
     * from this index.
     */
    private static int currentLevel;
    /**
     * These are the run measurements graded against the thresholds; elapsedTime is in
     * milliseconds, the unit makeTime builds.
     */
    public static long elapsedTime;
    public static int score;
    public static boolean finished;
    public static int combo;
    public static int totalPoints;
    /**
     * These are the active thresholds for the current level, copied in by setLevel; -1 means that
     * task does not apply.
     */
    public static long goldTime;
    public static long silverTime;
    public static long bronzeTime;
    public static long goldRankTime;
    public static long silverRankTime;
    public static long bronzeRankTime;
    public static int goldScore;
    public static int silverScore;
    public static int bronzeScore;
    public static boolean finishFlag;
    public static int goldCombo;
    public static int silverCombo;
    public static int bronzeCombo;
    public static int goldPercent;
    public static int silverPercent;
    public static int bronzePercent;
    // Per-level thresholds, indexed by level; -1 means the task does not apply to that level.
    private static long[] goldTimes = { makeTime(1, 36, 0), -1L, -1L, -1L, -1L, -1L, makeTime(1, 41, 0), -1L, -1L, -1L, -1L, -1L, makeTime(1, 30, 0), -1L, -1L, -1L, -1L, -1L, -1L};
    private static long[] silverTimes = { makeTime(1, 40, 0), -1L, -1L, -1L, -1L, -1L, makeTime(1, 45, 0), -1L, -1L, -1L, -1L, -1L, makeTime(1, 38, 0), -1L, -1L, -1L, -1L, -1L, -1L};
    private static long[] bronzeTimes = { makeTime(1, 50, 0), -1L, -1L, -1L, -1L, -1L, makeTime(1, 50, 0), -1L, -1L, -1L, -1L, -1L, makeTime(1, 40, 0), -1L, -1L, -1L, -1L, -1L, -1L};
    /**
     * Rank-time thresholds are compared after the combo credit; they apply to levels 3, 4, 9, 10,
     * 15 and 16.
     */
    private static long[] goldRankTimes = { -1L, -1L, -1L, makeTime(1, 30, 0), makeTime(1, 33, 0), -1L, -1L, -1L, -1L, makeTime(1, 20, 0), makeTime(1, 25, 0), -1L, -1L, -1L, -1L, makeTime(1, 4, 0), makeTime(1, 4, 0), -1L, -1L};
    private static long[] silverRankTimes = { -1L, -1L, -1L, makeTime(1, 37, 0), makeTime(1, 40, 0), -1L, -1L, -1L, -1L, makeTime(1, 30, 0), makeTime(1, 35, 0), -1L, -1L, -1L, -1L, makeTime(1, 10, 0), makeTime(1, 10, 0), -1L, -1L};
    private static long[] bronzeRankTimes = { -1L, -1L, -1L, makeTime(1, 45, 0), makeTime(1, 48, 0), -1L, -1L, -1L, -1L, makeTime(1, 40, 0), makeTime(1, 45, 0), -1L, -1L, -1L, -1L, makeTime(1, 15, 0), makeTime(1, 15, 0), -1L, -1L};
    private static int[] goldScores = { -1, 1000, -1, -1, 2000, -1, -1, 2800, 2500, -1, 1400, 1200, -1, 2000, 1200, -1, 2000, 2000, 999999};
    private static int[] silverScores = { -1, 500, -1, -1, 1500, -1, -1, 1700, 1500, -1, 1200, 1100, -1, 1500, 900, -1, 1500, 1500, 999999};
    private static int[] bronzeScores = { -1, 250, -1, -1, 1000, -1, -1, 1000, 800, -1, 1100, 1000, -1, 800, 600, -1, 800, 800, 999999};
    /**
     * The finish task applies to levels 2, 5, 8, 11, 14 and 17.
     */
    private static boolean[] finishFlags = { false, false, true, false, false, true, false, false, true, false, false, true, false, false, true, false, false, true, false};
    /**
     * Combo thresholds apply to levels 5, 11 and 17.
     */
    private static int[] goldCombos = { -1, -1, -1, -1, -1, 13, -1, -1, -1, -1, -1, 13, -1, -1, -1, -1, -1, 14, -1};
    private static int[] silverCombos = { -1, -1, -1, -1, -1, 12, -1, -1, -1, -1, -1, 11, -1, -1, -1, -1, -1, 13, -1};
    private static int[] bronzeCombos = { -1, -1, -1, -1, -1, 10, -1, -1, -1, -1, -1, 8, -1, -1, -1, -1, -1, 11, -1};
    /**
     * Every percent entry is -1, so with these tables the percent task is not active on any level.
     */
    private static int[] goldPercents = { -1, -1, -1, -1, -1,-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    private static int[] silverPercents = { -1, -1, -1, -1, -1,-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    private static int[] bronzePercents = { -1, -1, -1, -1, -1,-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Converts to milliseconds, with the third argument counting hundredths of a second;
     * makeTime(1, 36, 0) is 96000 and makeTime(0, 0, 5) is 50.
     */
    public static long makeTime(final int minutes, final int seconds, final int centiseconds) {
        return centiseconds * 10 + seconds * 1000 + minutes * 60000;
    }

    /**
     * Produces mm:ss:hh from milliseconds and zero-pads each part to two digits; 61250 gives
     * 01:01:25. The sign is dropped, so -5000 gives 00:05:00, and minutes of 100 or more print all
     * their digits.
     */
    public static String formatTime(final long durationMs) {
        final long abs = Math.abs(durationMs);
        final int minutes = (int)(abs / 60000L);
        final int seconds = (int)((abs - minutes * 60000) / 1000L);
        final int tenths = (int)((abs - minutes * 60000 - seconds * 1000) / 10L);
        String sb = new StringBuffer().append("").append(minutes).append(":").toString();
        // The minutes piece already ends with its colon, so the zero pad is prefixed to the whole
        // piece.
        if (minutes < 10) {
            sb = new StringBuffer().append("0").append(sb).toString();
        }
        String clock;
        if (seconds < 10) {
            clock = new StringBuffer().append(sb).append("0").append(seconds).append(":").toString();
        } else {
            clock = new StringBuffer().append(sb).append(seconds).append(":").toString();
        }
        if (tenths < 10) {
            clock = new StringBuffer().append(clock).append("0").append(tenths).toString();
        } else {
            clock = new StringBuffer().append(clock).append(tenths).toString();
        }
        return clock;
    }

    private Task() {
        // The constructor is private, so no instance can be made from outside the class;
        // currentLevel keeps its static value otherwise.
        currentLevel = -1;
    }

    public static void setLevel(int level) {
        // Out-of-range levels are ignored, leaving the previous level's thresholds in place.
        if (level < 0 || level >= 19) return;
        currentLevel = level;
        goldTime = goldTimes[level];
        silverTime = silverTimes[level];
        bronzeTime = bronzeTimes[level];
        goldRankTime = goldRankTimes[level];
        silverRankTime = silverRankTimes[level];
        bronzeRankTime = bronzeRankTimes[level];
        goldScore = goldScores[level];
        silverScore = silverScores[level];
        bronzeScore = bronzeScores[level];
        finishFlag = finishFlags[level];
        goldCombo = goldCombos[level];
        silverCombo = silverCombos[level];
        bronzeCombo = bronzeCombos[level];
        goldPercent = goldPercents[level];
        silverPercent = silverPercents[level];
        bronzePercent = bronzePercents[level];
    }

    public static int getLevel() {
        return currentLevel;
    }

    /**
     * Mirrors checkGold for all six tasks at once; a task whose threshold is -1 never fails.
     */
    private static boolean meetsGoldRank() {
        if (elapsedTime > goldTime && goldTime != -1L) return false;
        // This is the time task with credit: each combo takes 3000 ms off elapsedTime, and the
        // result must be strictly below the threshold. With goldRankTime 90000, elapsedTime 95000
        // and combo 2, 90000 - 95000 + 6000 = 1000, which passes.
        if (goldRankTime - elapsedTime + combo * 3000 <= 0L && goldRankTime != -1L) return false;
        if (score < goldScore && goldScore != -1) return false;
        // Fails only when the level requires finishing and the run did not finish.
        if (!finished && finishFlag) return false;
        if (combo < goldCombo && goldCombo != -1) return false;
        if (goldPercent != -1 && totalPoints * 100 / elapsedTime < goldPercent) return false;
        return true;
    }

    private static boolean meetsSilverRank() {
        if (elapsedTime > silverTime && silverTime != -1L) return false;
        if (silverRankTime - elapsedTime + combo * 3000 <= 0L && silverRankTime != -1L) return false;
        if (score < silverScore && silverScore != -1) return false;
        if (!finished && finishFlag) return false;
        if (combo < silverCombo && silverCombo != -1) return false;
        if (silverPercent != -1 && totalPoints * 100 / elapsedTime < silverPercent) return false;
        return true;
    }

    private static boolean meetsBronzeRank() {
        if (elapsedTime > bronzeTime && bronzeTime != -1L) return false;
        if (bronzeRankTime - elapsedTime + combo * 3000 <= 0L && bronzeRankTime != -1L) return false;
        if (score < bronzeScore && bronzeScore != -1) return false;
        if (!finished && finishFlag) return false;
        if (combo < bronzeCombo && bronzeCombo != -1) return false;
        if (bronzePercent != -1 && totalPoints * 100 / elapsedTime < bronzePercent) return false;
        return true;
    }

    public static boolean isFinished() {
        return finishFlag;
    }

    /**
     * These checks read only the bronze tier; in the tables all three tiers are -1 at the same
     * levels, so bronze stands for the task as a whole.
     */
    public static boolean hasTimeRank() {
        return bronzeRankTime != -1L || bronzeTime != -1L;
    }

    public static boolean hasBonusRank() {
        return bronzePercent != -1;
    }

    public static boolean hasScoreRank() {
        return bronzeScore != -1;
    }

    public static boolean hasGoldTimeRank() {
        // Tests whether the plain time task, field 0, applies.
        return bronzeTime != -1L;
    }

    public static boolean hasFinishRank() {
        return isFinished();
    }

    public static boolean hasSilverRank() {
        // Tests whether the combo task, field 4, applies.
        return bronzeCombo != -1;
    }

    public static int getWorldIndex() {
        // Groups levels by six: 0 to 5 give 0, 6 to 11 give 1, and 12 onward give 2, so level 14
        // gives 2.
        if (currentLevel < 6) return 0;
        if (currentLevel < 12) return 1;
        return 2;
    }

    // Maps the n-th task that applies to the current level to its task field.
    public static byte getRankIndex(final int rankSlot) {
        // Each applicable task, in field order 0 to 5, consumes one slot through the
        // post-decrement. On level 4, where rank time and score apply, slot 0 gives 1, slot 1
        // gives 2 and slot 2 gives -1.
        int remaining = rankSlot;
        if (bronzeTime != -1L && remaining-- == 0) return 0;
        if (bronzeRankTime != -1L && remaining-- == 0) return 1;
        if (bronzeScore != -1 && remaining-- == 0) return 2;
        if (finishFlag && remaining-- == 0) return 3;
        if (bronzeCombo != -1 && remaining-- == 0) return 4;
        if (bronzePercent != -1 && remaining-- == 0) return 5;
        return -1;
    }

    public static String getTaskText(int field) {
        // Reloads the current level's thresholds before formatting; the field numbers match
        // getRankIndex.
        setLevel(currentLevel);
        switch (field) {
            case 0: return formatTime(elapsedTime);
            // Shows elapsed time minus 3 seconds per combo, which is the value the rank-time check
            // compares.
            case 1: return formatTime(elapsedTime - combo * makeTime(0, 3, 0));
            case 2: return new StringBuffer().append("").append(score).toString();
            // Shows # 1 when finished, otherwise # 2.
            case 3: return new StringBuffer().append("# ").append(finished ? 1 : 2).toString();
            case 4: return new StringBuffer().append("").append(combo).toString();
            case 5: return new StringBuffer().append(totalPoints * 100 / elapsedTime).append("%").toString();
            default: return "[unknown Task]";
        }
    }

    public static String getTaskDetail(int field, byte rank) {
        setLevel(currentLevel);
        switch (field) {
            case 0: {
                // Rank 1 gives silver, 2 gives gold and any other value gives bronze, which
                // differs from the scale returned by getTaskStatus.
                switch (rank) {
                    case 1: return new StringBuffer().append("").append(formatTime(silverTime)).toString();
                    case 2: return new StringBuffer().append("").append(formatTime(goldTime)).toString();
                    default: return new StringBuffer().append("").append(formatTime(bronzeTime)).toString();
                }
            }
            case 1: {
                switch (rank) {
                    case 1: return new StringBuffer().append("").append(formatTime(silverRankTime)).toString();
                    case 2: return new StringBuffer().append("").append(formatTime(goldRankTime)).toString();
                    default: return new StringBuffer().append("").append(formatTime(bronzeRankTime)).toString();
                }
            }
            case 2: {
                switch (rank) {
                    case 1: return new StringBuffer().append("").append(silverScore).toString();
                    case 2: return new StringBuffer().append("").append(goldScore).toString();
                    default: return new StringBuffer().append("").append(bronzeScore).toString();
                }
            }
            // The finish threshold reads # 1 at every rank.
            case 3: return "# 1";
            case 4: {
                switch (rank) {
                    case 1: return new StringBuffer().append("").append(silverCombo).toString();
                    case 2: return new StringBuffer().append("").append(goldCombo).toString();
                    default: return new StringBuffer().append("").append(bronzeCombo).toString();
                }
            }
            case 5: {
                switch (rank) {
                    case 1: return new StringBuffer().append(silverPercent).append("%").toString();
                    case 2: return new StringBuffer().append(goldPercent).append("%").toString();
                    default: return new StringBuffer().append(bronzePercent).append("%").toString();
                }
            }
            default: return "[unknown Task]";
        }
    }

    /**
     * Each check passes when its threshold is -1, so a task that does not apply counts as met at
     * every tier; unknown fields fail.
     */
    private static boolean checkGold(int field) {
        switch (field) {
            case 0: return elapsedTime <= goldTime || goldTime == -1L;
            case 1: return goldRankTime - elapsedTime + combo * 3000 > 0L || goldRankTime == -1L;
            case 2: return score >= goldScore || goldScore == -1;
            case 3: return finished || !finishFlag;
            case 4: return combo >= goldCombo || goldCombo == -1;
            case 5: return goldPercent == -1 || totalPoints * 100 / elapsedTime >= goldPercent;
            default: return false;
        }
    }

    private static boolean checkSilver(int field) {
        switch (field) {
            case 0: return elapsedTime <= silverTime || silverTime == -1L;
            case 1: return silverRankTime - elapsedTime + combo * 3000 > 0L || silverRankTime == -1L;
            case 2: return score >= silverScore || silverScore == -1;
            case 3: return finished || !finishFlag;
            case 4: return combo >= silverCombo || silverCombo == -1;
            case 5: return silverPercent == -1 || totalPoints * 100 / elapsedTime >= silverPercent;
            default: return false;
        }
    }

    private static boolean checkBronze(int field) {
        switch (field) {
            case 0: return elapsedTime <= bronzeTime || bronzeTime == -1L;
            case 1: return bronzeRankTime - elapsedTime + combo * 3000 > 0L || bronzeRankTime == -1L;
            case 2: return score >= bronzeScore || bronzeScore == -1;
            case 3: return finished || !finishFlag;
            case 4: return combo >= bronzeCombo || bronzeCombo == -1;
            case 5: return bronzePercent == -1 || totalPoints * 100 / elapsedTime >= bronzePercent;
            default: return false;
        }
    }

    // 3 = gold, 2 = silver, 1 = bronze, 0 = none.
    public static byte getTaskStatus(int field) {
        // Tries the tiers from gold down, so the first one met wins. On level 1 with score 600,
        // gold 1000 fails and silver 500 is met, giving 2. A field that does not apply on the
        // level returns 3.
        setLevel(currentLevel);
        if (checkGold(field)) return 3;
        if (checkSilver(field)) return 2;
        if (checkBronze(field)) return 1;
        return 0;
    }

    public static int getCurrentRank() {
        setLevel(currentLevel);
        // The overall rank is the highest tier at which every task passes, checked upward from
        // bronze so the first failure stops the climb.
        if (!meetsBronzeRank()) return 0;
        if (!meetsSilverRank()) return 1;
        if (!meetsGoldRank()) return 2;
        return 3;
    }

}
