package unnamed;

// Fixed-point math of the engine: 12 fractional bits (4096 = 1.0), angles 4096 per full turn.
public final class MathUtil
{
    public static int sin(int angle)
    {
        return (int) Math.floor(Math.sin(angle * Math.PI / 2048.0) * 4096.0 + 0.5);
    }

    public static int cos(int angle)
    {
        return sin(angle + 1024);
    }

    public static int abs(int value)
    {
        return value < 0 ? -value : value;
    }

    // cosine (4096 = 1.0) -> angle 0..2048 (half a turn)
    public static int acos(int cosine)
    {
        int low = 0;
        int high = 2048;
        while (low < high)
        {
            int mid = (low + high) >> 1;
            if (cos(mid) > cosine)
                low = mid + 1;
            else
                high = mid;
        }
        return low;
    }

    // 4096 / sqrt(value / 4096): multiplying a vector by it (>> 12) gives the unit vector
    public static int invSqrt(int value)
    {
        if (value <= 0)
            return 0;
        return (int) (262144.0 / Math.sqrt(value));
    }
}
