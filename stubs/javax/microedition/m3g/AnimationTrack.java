// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class AnimationTrack extends Object3D
{
    private KeyframeSequence keyframeSequence;

    public KeyframeSequence getKeyframeSequence()
    {
        return keyframeSequence;
    }
}
