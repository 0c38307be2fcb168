package unnamed;

import java.util.Hashtable;

// Id -> file registry: textures (TextureSet), the sky model (ModelNode2) and map meshes, loaded on
// first use. Every getVisual call hands out a node of its own.
public final class ModelRegistry
{
    private static final int TEXTURE = 0;
    private static final int SKY = 1;
    private static final int MESH = 2;

    private static final Hashtable entries = new Hashtable();

    static
    {
        // the riders' textures, which GameState.getCharacterModel asks for by these ids
        register(-123, "/data/3d/JSR/misc/sbh_dude1");
        for (int i = 0; i < 6; i++)
            register(-130 - i, "/data/3d/JSR/misc/sbh_chick" + (i + 1));
    }

    private static final class Entry
    {
        int kind;
        String path;
        int radius;
        int textureId;
        Object loaded;

        Entry(int kind, String path, int radius, int textureId)
        {
            this.kind = kind;
            this.path = path;
            this.radius = radius;
            this.textureId = textureId;
        }
    }

    public static void register(int id, String path)
    {
        entries.put(new Integer(id), new Entry(TEXTURE, path, 0, 0));
    }

    public static void register(int id, String path, int textureId)
    {
        entries.put(new Integer(id), new Entry(SKY, path, 0, textureId));
    }

    public static void register(int id, String path, int radius, int textureId)
    {
        entries.put(new Integer(id), new Entry(MESH, path, radius, textureId));
    }

    // the texture set registered under id, or null
    public static Resource get(int id)
    {
        Entry entry = (Entry) entries.get(new Integer(id));
        if (entry == null || entry.kind != TEXTURE)
            return null;
        if (entry.loaded == null)
            entry.loaded = new TextureSet(new String[] { entry.path });
        return (Resource) entry.loaded;
    }

    // a new node of the model registered under id, or null
    public static SceneNode getVisual(int id)
    {
        Entry entry = (Entry) entries.get(new Integer(id));
        if (entry == null || entry.kind == TEXTURE)
            return null;
        if (entry.loaded == null)
        {
            SceneNode node;
            if (entry.kind == SKY)
                node = new ModelNode2(entry.path);
            else
                node = SceneNode.loadNodeSized(entry.path, entry.radius);
            node.setRenderContext(get(entry.textureId));
            entry.loaded = node;
        }
        return (SceneNode) ((SceneNode) entry.loaded).copy();
    }
}
