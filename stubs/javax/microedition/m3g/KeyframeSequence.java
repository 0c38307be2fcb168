// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D
{
    private int duration;

    public int getDuration()
    {
        return duration;
    }
}
