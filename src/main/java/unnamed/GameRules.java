package unnamed;

public final class GameRules
{
    // The boost meter, its pickups and the x2 multiplier only count on tracks with a score goal.
    public static boolean boostEnabled()
    {
        return Task.hasScoreRank();
    }
}
