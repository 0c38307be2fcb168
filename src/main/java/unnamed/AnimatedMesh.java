/*
 * Loads an M3G model and renders it through an immediate-mode Graphics3D, splitting its top-level
 * pieces into an opaque list and a highlight list that is drawn with alpha blending. loadModel
 * walks the loaded objects, keeps animated groups whole and detaches the meshes of unanimated
 * groups, then addNode sorts each piece by its material's specular marker. tick turns elapsed time
 * into a frame kept at 100 times the public frame numbers, and update and renderTransparent pose
 * each node at that frame just before drawing it. setRenderContext must run after loading, because
 * it strips the materials that the sort reads and swaps in shared render states and textures.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class AnimatedMesh extends SceneNode
{
    /**
     * Longest keyframe sequence duration found while loading, in internal units (public frame ×
     * 100); zero means the model has no animation, and update then skips animate.
     */
    private int maxFrame;
    private int startFrame;
    private int endFrame;
    private int currentFrame;
    /**
     * Scaled start time of the current run (caller's time × 100), or -1 when the next tick must
     * restart timing; scaled times are multiples of 100, so they never equal -1.
     */
    private long lastTimeMs;
    private boolean playing;
    /**
     * Only the value 2 makes tick wrap back to startFrame; any other value stops at endFrame.
     */
    private byte loopMode;

    /**
     * Shared by all instances to pass the inherited cachedTransform to render without allocating;
     * it is overwritten at the start of every update and renderTransparent call.
     */
    private static Transform tempTransform = new Transform();

    private static float[] matrixBuffer = new float[16];

    /**
     * Top-level pieces drawn by update; the array stays null until addNode stores a first node,
     * and it is set back to null on a failed load or on dispose.
     */
    private Node[] plainNodes;
    /**
     * Pieces carrying the specular marker, drawn by renderTransparent.
     */
    private Node[] highlightNodes;

    /**
     * Render states created once by initStates and shared by every instance; applyTextures assigns
     * them to appearances.
     */
    private static PolygonMode cullBackMode;
    private static PolygonMode cullFrontMode;
    private static CompositingMode blendMode;

    /**
     * Loads the model at path, appending .m3g when it is missing, and stores zOrder in the
     * inherited radius field. If loading throws, both node arrays stay null and the instance draws
     * nothing.
     */
    public AnimatedMesh(String path, int zOrder)
    {
        initStates();

        loadModel(path);

        this.radius = zOrder;
    }

    /**
     * A copy shares the same node arrays, and so the same scene-graph objects and appearances,
     * with src, and copies its playback state. Each instance calls animate with its own frame
     * right before rendering, so copies can show different frames of the shared nodes.
     */
    private AnimatedMesh(AnimatedMesh src)
    {
        super(src);

        initStates();

        this.radius = src.radius;
        this.plainNodes = src.plainNodes;
        this.highlightNodes = src.highlightNodes;
        this.index = src.index;
        this.enabled = src.enabled;

        this.maxFrame = src.maxFrame;
        this.startFrame = src.startFrame;
        this.endFrame = src.endFrame;
        this.currentFrame = src.currentFrame;
        this.lastTimeMs = src.lastTimeMs;
        this.playing = src.playing;
        this.loopMode = src.loopMode;
    }

    /**
     * Creates each shared state only on first use. cullFrontMode disables culling so both sides of
     * highlight geometry draw. blendMode blends by alpha and tests depth without writing it, so
     * blended surfaces do not hide what is drawn behind them afterwards.
     */
    private static void initStates()
    {
        if (cullBackMode == null)
        {
            cullBackMode = new PolygonMode();
            cullBackMode.setCulling(PolygonMode.CULL_BACK);
            cullBackMode.setShading(PolygonMode.SHADE_FLAT);
        }
        if (cullFrontMode == null)
        {
            cullFrontMode = new PolygonMode();
            cullFrontMode.setCulling(PolygonMode.CULL_NONE);
            cullFrontMode.setShading(PolygonMode.SHADE_FLAT);
        }
        if (blendMode == null)
        {
            blendMode = new CompositingMode();
            blendMode.setBlending(CompositingMode.ALPHA);
            blendMode.setDepthTestEnable(true);
            blendMode.setDepthWriteEnable(false);
        }
    }

    private void loadModel(String path)
    {
        try
        {
            Object3D[] objs;
            if (!path.endsWith(".m3g"))
            {
                objs = Loader.load(ImageUtil.loadBytes(path + ".m3g"), 0);
            } else
            {
                objs = Loader.load(ImageUtil.loadBytes(path), 0);
            }
            int duration = 0;

            for (int i = 0; i < objs.length; i++)
            {
                if (objs[i] instanceof World)
                {
                    for (int j = 0; j < ((World) objs[i]).getChildCount(); j++)
                    {
                        Node child = ((World) objs[i]).getChild(j);
                        // Each World child is judged only by its own tracks. A non-zero result
                        // keeps the child whole so that its animation can play.
                        duration = 0;
                        duration = findMaxDuration(child, duration);

                        if (child instanceof Group)
                        {
                            if (duration == 0)
                            {
                                // unanimated group: detach its meshes with their composite transform
                                for (int g = 0; g < ((Group) child).getChildCount(); g++)
                                {
                                    // Non-mesh children of an unanimated group stay in the group
                                    // and are never added, so they are not drawn.
                                    Node obj;
                                    if ((obj = ((Group) child).getChild(g)) instanceof Mesh)
                                    {
                                        Transform t = new Transform();
                                        ((Transformable) obj).getCompositeTransform(t);
                                        ((Group) child).removeChild(obj);
                                        // removeChild shifts the later children down by one, so
                                        // the index steps back to avoid skipping the next child.
                                        g--;
                                        ((Transformable) obj).setTransform(t);
                                        addNode(obj);
                                    }
                                }
                            } else
                            {
                                addNode(child);
                                // maxFrame ends as the longest duration among the animated pieces
                                // that are kept.
                                maxFrame = maxFrame < duration ? duration : maxFrame;
                            }
                        } else if (child instanceof Mesh)
                        {
                            // A direct Mesh child is kept whatever its duration, and its tracks
                            // still raise maxFrame.
                            addNode(child);
                            maxFrame = maxFrame < duration ? duration : maxFrame;
                        }
                    }
                } else if (objs[i] instanceof Group)
                {
                    // Top-level groups outside a World follow the same rule as World children.
                    if ((duration = findMaxDuration((Group) objs[i], 0)) == 0)
                    {
                        for (int j = 0; j < ((Group) objs[i]).getChildCount(); j++)
                        {
                            Node obj;
                            if ((obj = ((Group) objs[i]).getChild(j)) instanceof Mesh)
                            {
                                Transform t = new Transform();
                                ((Transformable) obj).getCompositeTransform(t);
                                ((Group) objs[i]).removeChild(obj);
                                j--;
                                ((Transformable) obj).setTransform(t);
                                addNode(obj);
                            }
                        }
                    } else
                    {
                        addNode((Group) objs[i]);
                        maxFrame = maxFrame < duration ? duration : maxFrame;
                    }
                }
            }

            // When any animation is found, playback starts at once over the whole range and loops,
            // with timing restarting on the first tick.
            if (maxFrame != 0)
            {
                startFrame = 0;
                endFrame = maxFrame;
                currentFrame = 0;
                lastTimeMs = -1;
                playing = true;
                loopMode = 2;
            }
        } catch (Exception e)
        {
            // A failed load drops any pieces already added, so update and renderTransparent return
            // at once.
            plainNodes = null;
            highlightNodes = null;
        }
    }

    /**
     * Appends child to the array chosen by hasHighlight and grows that array by one element per
     * call, so loading n pieces copies O(n²) references. Duplicates are not checked.
     */
    private void addNode(Node child)
    {
        if (hasHighlight(child))
        {
            if (highlightNodes == null)
            {
                highlightNodes = new Node[1];
                highlightNodes[0] = child;
            } else
            {
                Node[] newNodes = new Node[highlightNodes.length + 1];
                System.arraycopy(highlightNodes, 0, newNodes, 0, highlightNodes.length);
                newNodes[highlightNodes.length] = child;
                highlightNodes = newNodes;
            }
        } else
        {
            if (plainNodes == null)
            {
                plainNodes = new Node[1];
                plainNodes[0] = child;
            } else
            {
                Node[] newNodes = new Node[plainNodes.length + 1];
                System.arraycopy(plainNodes, 0, newNodes, 0, plainNodes.length);
                newNodes[plainNodes.length] = child;
                plainNodes = newNodes;
            }
        }
    }

    // a submesh whose material has a pure green specular color marks the node as highlighted
    private boolean hasHighlight(Node node)
    {
        // A group counts when any direct Mesh child has a marked submesh or any nested group does,
        // searched depth-first; other node types are ignored.
        if (node instanceof Group)
        {
            for (int i = 0; i < ((Group) node).getChildCount(); i++)
            {
                Node child;
                if ((child = ((Group) node).getChild(i)) instanceof Mesh)
                {
                    for (int j = 0; j < ((Mesh) child).getSubmeshCount(); j++)
                    {
                        Appearance appearance;
                        Material material;
                        // Submeshes without a Material are skipped. This test must run before
                        // applyTextures, which sets every material to null.
                        if ((material = (appearance = ((Mesh) child).getAppearance(j)).getMaterial()) != null)
                        {
                            if (material.getColor(Material.SPECULAR) == 0xFF00)
                            {
                                return true;
                            }
                        }
                    }
                } else if (child instanceof Group && hasHighlight(child))
                {
                    return true;
                }
            }
        } else if (node instanceof Mesh)
        {
            for (int i = 0; i < ((Mesh) node).getSubmeshCount(); i++)
            {
                Appearance appearance;
                Material material;
                if ((material = (appearance = ((Mesh) node).getAppearance(i)).getMaterial()) != null)
                {
                    if (material.getColor(Material.SPECULAR) == 0xFF00)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the larger of duration and the longest keyframe sequence among the node's own
     * tracks, its children's tracks, any nested groups' tracks and, for a skinned mesh passed in
     * directly, its skeleton's tracks. Example: starting from 0, a group track of 400 and a child
     * track of 1200 give 1200.
     */
    private int findMaxDuration(Node child, int duration)
    {
        for (int t = 0; t < ((Object3D) child).getAnimationTrackCount(); t++)
        {
            KeyframeSequence key;
            if ((key = ((Object3D) child).getAnimationTrack(t).getKeyframeSequence()).getDuration() > duration)
            {
                duration = key.getDuration();
            }
        }
        if (child instanceof Group)
        {
            for (int g = 0; g < ((Group) child).getChildCount(); g++)
            {
                Object3D object2 = ((Group) child).getChild(g);
                for (int t = 0; t < object2.getAnimationTrackCount(); t++)
                {
                    KeyframeSequence key;
                    if ((key = object2.getAnimationTrack(t).getKeyframeSequence()).getDuration() > duration)
                    {
                        duration = key.getDuration();
                    }
                }
                if (object2 instanceof Group)
                {
                    // The recursion reads the nested group's own tracks again; this only repeats a
                    // maximum and does not change the result.
                    duration = findMaxDuration(((Group) object2), duration);
                }
            }
        } else if (child instanceof SkinnedMesh)
        {
            // The skeleton group is searched so that bone tracks count toward the duration.
            duration = findMaxDuration(((SkinnedMesh) child).getSkeleton(), duration);
        }
        return duration;
    }

    /**
     * Draws the opaque pieces with the inherited cachedTransform, copied through the float buffer
     * into a Transform for render. When the model is animated, each node is posed at currentFrame
     * right before its own draw, which matters because copies at other frames share the same
     * nodes.
     */
    public final void update()
    {
        if (plainNodes == null)
        {
            return;
        }
        cachedTransform.getMatrix(matrixBuffer);
        tempTransform.set(matrixBuffer);
        if (maxFrame > 0)
        {
            for (int i = 0; i < plainNodes.length; i++)
            {
                ((Object3D) plainNodes[i]).animate(currentFrame);
                Renderer.graphics3D.render(plainNodes[i], tempTransform);
            }
        } else
        {
            for (int i = 0; i < plainNodes.length; i++)
            {
                Renderer.graphics3D.render(plainNodes[i], tempTransform);
            }
        }
    }

    /**
     * Draws the highlight pieces the same way as update. Their appearances blend without writing
     * depth, so this pass belongs after the opaque one; opaque geometry drawn later would
     * overwrite them.
     */
    public final void renderTransparent()
    {
        if (highlightNodes == null)
        {
            return;
        }
        cachedTransform.getMatrix(matrixBuffer);
        tempTransform.set(matrixBuffer);
        if (maxFrame > 0)
        {
            for (int i = 0; i < highlightNodes.length; i++)
            {
                ((Object3D) highlightNodes[i]).animate(currentFrame);
                Renderer.graphics3D.render(highlightNodes[i], tempTransform);
            }
        } else
        {
            for (int i = 0; i < highlightNodes.length; i++)
            {
                Renderer.graphics3D.render(highlightNodes[i], tempTransform);
            }
        }
    }

    /**
     * Advances currentFrame from elapsed time, scaled by 100 and divided by the inherited
     * renderFlags, which setSpeed keeps at 1 or more. Example: startFrame 0, speed 2 and 30 ms
     * after the run started give (3000 - 0) / 2 = 1500 internal units, which getFrame reports as
     * frame 15.
     */
    public final void tick(long currentTimeMs)
    {
        currentTimeMs *= 100;
        if (playing)
        {
            // The first tick of a run only records the start, so the frame computed below equals
            // startFrame.
            if (lastTimeMs == -1)
            {
                lastTimeMs = currentTimeMs;
            }
            currentFrame = (int) startFrame + (int) (((currentTimeMs - lastTimeMs) / renderFlags));

            // Overshoot past endFrame is dropped. Looping restarts at startFrame from this tick's
            // time, since currentFrame - startFrame is 0 here; any other mode parks on endFrame
            // and stops.
            if (currentFrame > endFrame)
            {
                if (loopMode == 2)
                {
                    currentFrame = startFrame;
                    lastTimeMs = (currentTimeMs - (long) ((currentFrame - startFrame) * renderFlags));
                    return;
                }
                playing = false;
                currentFrame = endFrame;
                lastTimeMs = -1;
            }
        }
    }

    /**
     * Zero or negative values become 1, which also keeps tick from dividing by zero. Larger values
     * slow playback, because elapsed time is divided by them.
     */
    public final void setSpeed(byte frameSkip)
    {
        renderFlags = frameSkip > 0 ? (byte) frameSkip : 1;
    }

    /**
     * Takes public frame numbers and scales them by 100. Out-of-range bounds fall back to 0 and to
     * maxFrame, currentFrame is clamped into the range, and the next tick restarts timing at
     * startFrame. Example: with maxFrame 400, setRange(2, 5) gives start 200 and end 400.
     */
    public final void setRange(int start, int end)
    {
        start *= 100;
        end *= 100;
        startFrame = start >= 0 && start <= maxFrame ? start : 0;
        endFrame = end >= 0 && end <= maxFrame ? end : maxFrame;
        currentFrame = currentFrame < startFrame ? startFrame : currentFrame > endFrame ? endFrame : currentFrame;
        lastTimeMs = -1;
    }

    /**
     * Playback restarts from startFrame on the next tick, but only when the model has animation;
     * this is the only call that resumes playback after stop or setFrame.
     */
    public final void setLoopMode(byte type)
    {
        loopMode = type;
        lastTimeMs = -1;
        playing = maxFrame > 0;
    }

    /**
     * Leaves currentFrame and lastTimeMs unchanged, so update keeps drawing the last pose.
     */
    public final void stop()
    {
        playing = false;
    }

    /**
     * The frame is scaled by 100 as in setRange. A value outside 0..maxFrame jumps to 0, and
     * playback stops so that tick does not overwrite the frame. Example: with maxFrame 400,
     * setFrame(3) sets 300 and setFrame(5) sets 0.
     */
    public final void setFrame(int frame)
    {
        frame *= 100;
        currentFrame = frame >= 0 && frame <= maxFrame ? frame : 0;
        playing = false;
    }

    public final boolean isPlaying()
    {
        return playing;
    }

    /**
     * Integer division truncates, so internal frame 1550 reads as 15.
     */
    public final int getFrame()
    {
        return currentFrame / 100;
    }

    public final NodeBase copy()
    {
        return new AnimatedMesh(this);
    }

    /**
     * renderContext must be a TextureSet, or the cast throws. Opaque and highlight pieces get
     * different render states from applyTextures.
     */
    public final void setRenderContext(Resource renderContext)
    {
        if (plainNodes != null)
        {
            for (int i = 0; i < plainNodes.length; i++)
            {
                applyTextures(plainNodes[i], ((TextureSet)renderContext).textures, false);
            }
        }
        if (highlightNodes != null)
        {
            for (int i = 0; i < highlightNodes.length; i++)
            {
                applyTextures(highlightNodes[i], ((TextureSet)renderContext).textures, true);
            }
        }
    }

    /**
     * For every submesh, this sets the shared states for the pass and removes the material, so
     * lighting and the highlight marker are gone. Only when texture unit 0 already holds a texture
     * and textures is non-null, it replaces that texture with the entry at the mesh's user ID, or
     * with entry 0 when the ID is past the end; for example, user ID 3 with two textures uses
     * textures[0]. Groups are walked recursively, and other nodes are left unchanged.
     */
    private void applyTextures(Node node, Texture2D[] textures, boolean renderTransparent)
    {
        if (node instanceof Mesh)
        {
            int id = ((Mesh) node).getUserID();
            for (int i = 0; i < ((Mesh) node).getSubmeshCount(); i++)
            {
                Appearance appearance = ((Mesh) node).getAppearance(i);
                if (renderTransparent)
                {
                    appearance.setCompositingMode(blendMode);
                    appearance.setPolygonMode(cullFrontMode);
                } else
                {
                    // A null compositing mode restores the default opaque compositing.
                    appearance.setCompositingMode(null);
                    appearance.setPolygonMode(cullBackMode);
                }
                appearance.setMaterial(null);
                if (appearance.getTexture(0) != null)
                {
                    if (textures != null)
                    {
                        if (id < textures.length)
                        {
                            appearance.setTexture(0, textures[id]);
                        } else
                        {
                            appearance.setTexture(0, textures[0]);
                        }
                    }
                }
                ((Mesh) node).setAppearance(i, appearance);
            }
        } else if (node instanceof Group)
        {
            for (int i = 0; i < ((Group) node).getChildCount(); i++)
            {
                applyTextures(((Group) node).getChild(i), textures, renderTransparent);
            }
        }
    }

    /**
     * Drops references only; later update and renderTransparent calls return at once. Copies keep
     * their own references to the same arrays.
     */
    public final void dispose()
    {
        plainNodes = null;
        highlightNodes = null;
    }
}
