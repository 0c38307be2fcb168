/*
 * Integer-only blending with 12-bit fixed-point fractions: linear, ease-out and ease-in curves, a
 * per-channel ARGB blend, and a menu Y position derived from screen height and font baseline.
 */
package unnamed;

public final class Interpolator {

    private Interpolator() {
    }

    // frac is 12-bit fixed point: 4096 == 1.0
    public static int easeOutLerp(int a, int b, int frac) {
        if (frac > 4096) {
            return b;
        }
        if (frac < 0) {
            return a;
        }
        // The weight on b is 1.0 minus the squared remaining distance, so frac 2048 gives 4096 -
        // 1024 = 3072, which is 75% of the way to b.
        final int eased = -((frac - 4096) * (frac - 4096) >> 12) + 4096;
        return a * (4096 - eased) + b * eased >> 12;
    }

    public static int easeInLerp(int a, int b, int frac) {
        if (frac > 4096) {
            return b;
        }
        if (frac < 0) {
            return a;
        }
        // Here eased is the weight kept on a, so frac 2048 keeps 3072 on a and moves only 25%
        // toward b: a slow start and a fast finish.
        final int eased = -(frac * frac >> 12) + 4096;
        return a * eased + b * (4096 - eased) >> 12;
    }

    public static int lerp(int a, int b, int frac) {
        if (frac > 4096) {
            return b;
        }
        if (frac < 0) {
            return a;
        }
        return a * (4096 - frac) + b * frac >> 12;
    }

    public static int lerpColor(int c1, int c2, int frac) {
        if (frac > 4096) {
            return c2;
        }
        if (frac < 0) {
            return c1;
        }
        final int a1 = c1 >>> 24;
        final int a2 = c2 >>> 24;
        // Each byte is isolated by subtracting the higher bytes and is blended on its own, so no
        // channel carries into its neighbour; 0xFF000000 to 0xFFFFFFFF at frac 2048 gives
        // 0xFF7F7F7F.
        final int b1 = (c1 - (a1 << 24)) >> 16;
        final int b2 = (c2 - (a2 << 24)) >> 16;
        final int g1 = (c1 - (a1 << 24) - (b1 << 16)) >> 8;
        final int g2 = (c2 - (a2 << 24) - (b2 << 16)) >> 8;

        return ((a1 * (4096 - frac) + a2 * frac >> 12) << 24) + ((b1 * (4096 - frac) + b2 * frac >> 12) << 16) + ((g1 * (4096 - frac) + g2 * frac >> 12) << 8) + (((c1 - (a1 << 24) - (b1 << 16) - (g1 << 8)) * (4096 - frac) + (c2 - (a2 << 24) - (b2 << 16) - (g2 << 8)) * frac >> 12));
    }

    private static int computeMenuY() {
        return GameState.screenHeight - 11 * TextRenderer.getCurrentFontBaseline() - (TextRenderer.getCurrentFontBaseline() >> 1) + 2;
    }

    public static int getMenuY() {
        return computeMenuY();
    }
}
