// Stand-in for JSR-184 (javax.microedition.m3g), not the real engine: only the members this game
// calls, storing what they are given; nothing is drawn.
package javax.microedition.m3g;

public class SkinnedMesh extends Mesh
{
    private Group skeleton;

    public Group getSkeleton()
    {
        return skeleton;
    }
}
