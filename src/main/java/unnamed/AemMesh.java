/*
 * Loads a mesh from an .aem resource into an M3G vertex buffer, triangle-strip index array and
 * appearance, then draws it through the renderer's Graphics3D. Loading runs once in the public
 * constructor, and copies made by copy() share the loaded objects. Opaque meshes draw in update()
 * and blended ones in renderTransparent(). Each of these first copies the node's cached transform
 * into the mesh's own Transform through a static scratch array. The polygon and compositing modes
 * are static, built once and shared among meshes.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class AemMesh extends SceneNode
{
	private DataInputStream reader;
    private VertexBuffer vertices;
    private Appearance appearance;
    private TriangleStripArray strips;
    private Transform transform;
    /**
     * Scratch space for one 4x4 matrix, static so all meshes reuse it; update and
     * renderTransparent fill it and copy it out at once.
     */
    private static float[] matrixBuffer = new float['\u0010'];
    /**
     * Set from the last byte load reads; it picks which draw method renders this mesh and which
     * shared modes its appearance gets.
     */
    private boolean blended;
    private static PolygonMode solidMode;
    private static PolygonMode twoSidedMode;
    private static CompositingMode blendMode;

    /**
     * initStates must run before load, because load attaches the static modes; a name without the
     * .aem suffix gets it added, so "board" opens "board.aem".
     */
    public AemMesh(final String s, final int id) {
        initStates();
        this.load(s);
        this.radius = id;
    }

    /**
     * Shallow copy: geometry, appearance and transform are the source's own objects, so a
     * compositing change or dispose on either one affects both.
     */
    private AemMesh(final AemMesh aemMesh) {
        super(aemMesh);
        initStates();
        this.vertices = aemMesh.vertices;
        this.strips = aemMesh.strips;
        this.transform = aemMesh.transform;
        this.appearance = aemMesh.appearance;
        this.blended = aemMesh.blended;
        this.index = aemMesh.index;
        this.enabled = aemMesh.enabled;
    }

    public final void setCompositingMode(final CompositingMode compositingMode) {
        if (this.appearance != null) {
            this.appearance.setCompositingMode(compositingMode);
        }
    }

    /**
     * Builds each shared mode only while it is still null, so later calls do nothing. The two
     * polygon modes differ in culling, and only the solid one fixes winding and turns off
     * local-camera and two-sided lighting. The blend mode keeps the depth test but stops depth
     * writes.
     */
    private static void initStates() {
        if (solidMode == null) {
            (solidMode = new PolygonMode()).setCulling(160);
            solidMode.setShading(164);
            solidMode.setPerspectiveCorrectionEnable(false);
            solidMode.setLocalCameraLightingEnable(false);
            solidMode.setTwoSidedLightingEnable(false);
            solidMode.setWinding(168);
        }
        if (twoSidedMode == null) {
            (twoSidedMode = new PolygonMode()).setCulling(162);
            twoSidedMode.setShading(164);
            twoSidedMode.setPerspectiveCorrectionEnable(false);
        }
        if (blendMode == null) {
            (blendMode = new CompositingMode()).setBlending(64);
            blendMode.setDepthTestEnable(true);
            blendMode.setDepthWriteEnable(false);
        }
    }

    /**
     * Reads in a fixed order: 7 header bytes, a flag byte, optional strip tables, positions,
     * optional texture coordinates, optional normals, then one blend byte. Any exception,
     * including a missing resource, is caught and printed, leaving later fields null.
     */
    private void load(final String s) {
        try {
            if (!s.endsWith(".aem")) {
                this.reader = new DataInputStream(this.getClass().getResourceAsStream(String.valueOf(s) + ".aem"));
            }
            else {
                this.reader = new DataInputStream(this.getClass().getResourceAsStream(s));
            }
            this.reader.read(new byte[7], 0, 7);
            int i;
            final int flags = this.reader.readUnsignedByte();
            // Without bit 0x10, strips stays null and both draw methods skip this mesh.
            if ((flags & 0x10) != 0x0) {
                final int rawIndexCount = this.reader.readUnsignedShort();
                final int indexCount = swapBytes(rawIndexCount);
                final int[] indices = new int[indexCount];
                for (i = 0; i < indexCount; ++i) {
                    indices[i] = swapBytes(this.reader.readUnsignedShort());
                }
                final int rawStripCount = this.reader.readUnsignedShort();
                final int stripCount = swapBytes(rawStripCount);
                final int[] stripLengths = new int[stripCount];
                for (i = 0; i < stripCount; ++i) {
                    stripLengths[i] = swapBytes(this.reader.readUnsignedShort());
                }
                // Each length says how many consecutive indices form one strip; lengths {4, 3}
                // split 7 indices into a 2-triangle strip and a 1-triangle strip.
                this.strips = new TriangleStripArray(indices, stripLengths);
            }
            final int rawVertexCount = this.reader.readUnsignedShort();
            final int vertexCount = swapBytes(rawVertexCount);
            final short[] positionData = new short[vertexCount * 3];
            for (i = 0; i < vertexCount * 3; ++i) {
                positionData[i] = (short)swapBytes(this.reader.readShort());
            }
            final VertexArray positions = new VertexArray(positionData.length / 3, 3, 2);
            positions.set(0, positionData.length / 3, positionData);
            VertexArray texCoords = null;
            if ((flags & 0x2) != 0x0) {
                final short[] texCoordData = new short[positionData.length / 3 * 2];
                for (int j = 0; j < texCoordData.length; j += 2) {
                    texCoordData[j] = (short)swapBytes(this.reader.readShort());
                    // v is flipped to 255 - v and scaled by 1/255 at setTexCoords, so a stored 55
                    // becomes 200, about 0.784.
                    texCoordData[j + 1] = (short)(255 - (short)swapBytes(this.reader.readShort()));
                }
                texCoords = new VertexArray(texCoordData.length / 2, 2, 2);
                texCoords.set(0, texCoordData.length / 2, texCoordData);
            }
            // Normals are read past but never attached to the vertex buffer.
            VertexArray normals = null;
            if ((flags & 0x4) != 0x0) {
                final short[] normalData = new short[positionData.length];
                for (int k = 0; k < normalData.length; ++k) {
                    normalData[k] = (short)swapBytes(this.reader.readShort());
                }
                normals = new VertexArray(normalData.length / 3, 3, 2);
                normals.set(0, normalData.length / 3, normalData);
            }
            (this.vertices = new VertexBuffer()).setPositions(positions, 1.0f, null);
            this.vertices.setNormals(null);
            this.vertices.setTexCoords(0, texCoords, 0.003921569f, null);
            this.appearance = new Appearance();
            // Nonzero gives blending with the two-sided polygon mode; zero gives default
            // compositing with the solid mode.
            this.blended = (this.reader.read() != 0);
            if (this.blended) {
                this.appearance.setCompositingMode(AemMesh.blendMode);
                this.appearance.setPolygonMode(AemMesh.twoSidedMode);
            }
            else {
                this.appearance.setCompositingMode(null);
                this.appearance.setPolygonMode(AemMesh.solidMode);
            }
            (this.transform = new Transform()).setIdentity();
            this.reader.close();
            System.gc();
        }
        catch (Exception ex) {
            System.out.println("Error loading aemesh = " + s);
            ex.printStackTrace();
        }
    }

    /**
     * Binds the first texture of a TextureSet to unit 0; any other Resource type fails the cast.
     */
    public final void setRenderContext(final Resource resource) {
        this.appearance.setTexture(0, ((TextureSet)resource).textures[0]);
    }

    public final NodeBase copy() {
        return new AemMesh(this);
    }

    /**
     * Clears the appearance's modes, texture and user ID before dropping it; copies share that
     * appearance, so they lose these settings too.
     */
    public final void dispose() {
        this.reader = null;
        this.cachedTransform = null;
        this.parent = null;
        this.next = null;
        this.localTransform = null;
        this.worldTransform = null;
        this.animation = null;
        if (this.appearance != null) {
            this.appearance.setCompositingMode(null);
            this.appearance.setFog(null);
            this.appearance.setMaterial(null);
            this.appearance.setPolygonMode(null);
            this.appearance.setTexture(0, null);
            ((Object3D)this.appearance).setUserID(0);
            this.appearance = null;
        }
        this.vertices = null;
        this.appearance = null;
        this.strips = null;
        this.transform = null;
        System.gc();
    }

    public final void render(final Transform transform) {
        Renderer.graphics3D.render(this.vertices, this.strips, this.appearance, transform);
    }

    /**
     * Draws only opaque meshes, so calling this and renderTransparent once each per frame renders
     * every mesh once; cachedTransform is read before the null checks and must be set.
     */
    public final void update() {
        if (!this.blended) {
            this.cachedTransform.getMatrix(AemMesh.matrixBuffer);
            this.transform.set(AemMesh.matrixBuffer);
            if (this.vertices != null && this.strips != null && this.appearance != null && this.transform != null && Renderer.graphics3D != null) {
                Renderer.graphics3D.render(this.vertices, this.strips, this.appearance, this.transform);
            }
        }
    }

    public final void renderTransparent() {
        if (this.blended) {
            this.cachedTransform.getMatrix(AemMesh.matrixBuffer);
            this.transform.set(AemMesh.matrixBuffer);
            if (this.vertices != null && this.strips != null && this.appearance != null && this.transform != null && Renderer.graphics3D != null) {
                Renderer.graphics3D.render(this.vertices, this.strips, this.appearance, this.transform);
            }
        }
    }

    /**
     * Swaps the two low bytes, e.g. 0x3412 becomes 0x1234, because the file stores values low byte
     * first; for negative shorts the mask drops high bits and the later (short) cast restores the
     * sign.
     */
    private static int swapBytes(final int n) {
        return (n & 0xFF) << 8 | (n & 0xFF00) >> 8;
    }
}
