/*
 * Loads an M3G file and keeps its first Group as the model root. Each update renders that root
 * with the inverse camera world transform, stripped of translation. collect must run before
 * update, because update reads the transform that collect stores in cachedTransform.
 * setRenderContext walks the group tree and swaps textures on already-textured submeshes. It also
 * gives every submesh a shared compositing mode with depth test and depth write off. Copies made
 * by copy share the same root node.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class ModelNode2 extends SceneNode {

    private Node root;

    /**
     * Scratch objects shared by every instance and overwritten on each update call.
     */
    private static Transform transform=new Transform();
    private static float matrix[]=new float[16];
    private static CompositingMode compositing;

    public ModelNode2(String file) {
        loadModel(file);
        radius = 0;
        // Created by the first constructor call only, then shared by all appearances that
        // applyTextures touches.
        if (compositing==null) {
            compositing=new CompositingMode();
            compositing.setDepthTestEnable(false);
            compositing.setDepthWriteEnable(false);
        }
    }

    private ModelNode2(ModelNode2 src) {
        radius = 0;
        // The copy shares the source's scene graph, so texture changes made through either one are
        // seen by both.
        ModelNode2.this.root = src.root;
        ModelNode2.this.index = src.index;
        ModelNode2.this.enabled = src.enabled;
    }

    private void loadModel(String file) {
        try {
            Object3D objects[];
            // A missing extension is appended, so "ship" loads "ship.m3g".
            if (!file.endsWith(".m3g")) {
                objects = Loader.load(ImageUtil.loadBytes(file += ".m3g"), 0);
            } else {
                objects = Loader.load(ImageUtil.loadBytes(file), 0);
            }

            // Only the first Group is kept; if the file has none, root stays null.
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] instanceof Group) {
                    root = (Node) objects[i];
                    break;
                }
            }
        } catch (Exception e) {
            // Any load or parse failure leaves the node with no root.
            root = null;
        }
    }

    public final void update() {
        cachedTransform.getMatrix(matrix);
        // drop the translation part before rendering
        matrix[11]=matrix[7]=matrix[3]=0;
        // With the translation entries zeroed, only rotation and scale remain, so the model stays
        // centred on the viewer wherever the camera moves.
        transform.set(matrix);
        Renderer.graphics3D.render(root,transform);
    }   

    public final void collect(Camera2 camera, NodeTraverser traverser) {
        if (enabled) {
            // The result becomes the view transform that update later reads.
            cachedTransform = camera.worldTransform.invert(cachedTransform);
            traverser.addNodeToStack(index, this);
        }
    }

    /**
     * This still honours enabled, since it simply delegates to collect.
     */
    public final void collectAlways(Camera2 camera, NodeTraverser traverser) {
        collect(camera,traverser);
    }

    public final NodeBase copy() {
        return new ModelNode2(this);
    }

    public final void setRenderContext(Resource context) {
        // The context must be a TextureSet, and root must be a Group.
        applyTextures((Group) root,((TextureSet)context).textures);
    }

    private void applyTextures(Group node, Texture2D[] textures) {
        for (int i = 0; i < node.getChildCount(); i++) {
            Node child;
            if ((child = node.getChild(i)) instanceof Mesh) {
                // The user ID picks the texture. An ID past the array end falls back to entry 0,
                // so ID 5 with three textures uses textures[0].
                int id=((Mesh) child).getUserID();
                for (int j=0;j<((Mesh)child).getSubmeshCount();j++) {
                    Appearance appearance;
                    (appearance=((Mesh) child).getAppearance(j)).setMaterial(null);
                    appearance.setCompositingMode(compositing);
                    // Untextured submeshes keep no texture; a null texture array clears the
                    // existing ones.
                    if (appearance.getTexture(0)!=null) {
                        if (textures!=null) {
                            if (id<textures.length) {
                                appearance.setTexture(0, textures[id]);
                            } else {
                                appearance.setTexture(0, textures[0]);
                            }
                        } else {
                            appearance.setTexture(0, null);
                        }
                    }
                }
            } else if (child instanceof Group) {
                // Nested groups are handled recursively, so meshes at any depth are covered.
                applyTextures((Group) child,textures);
            }
        }
    }

    public final void dispose() {
        // Only this node's reference is dropped; copies keep theirs.
        root = null;
    }
}
