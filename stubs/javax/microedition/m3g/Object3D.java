// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D
{
    private int userID;
    private final Vector animationTracks = new Vector();

    public int getUserID()
    {
        return userID;
    }

    public void setUserID(int userID)
    {
        this.userID = userID;
    }

    public int getAnimationTrackCount()
    {
        return animationTracks.size();
    }

    public AnimationTrack getAnimationTrack(int index)
    {
        return (AnimationTrack) animationTracks.elementAt(index);
    }

    public final int animate(int time)
    {
        return 0;
    }
}
