/*
 * Loads a binary map resource into a MapView one record per call to advance, so a caller can poll
 * it across frames and show progress. The loader's fields carry state between calls: state picks
 * the section being parsed (100, 90, 80, 75, 40, 25, 20, 10, 5, 1, then 0), and index and count
 * track position within a repeated section. materialIds, imageIds, keys, pairA and pairB are
 * lookup tables that later sections read and that are dropped once used. When a parsing section
 * throws, abort releases the partial data and resets state to 100, so the next call starts over,
 * while kill releases a loaded or partly loaded map. The nested classes are the plain records
 * those sections fill in.
 */
package unnamed;

import java.io.DataInputStream;

public final class SceneLoader {
    /**
     * Section code read by advance: 100 before the header is read and after abort, 0 once the
     * stream has been closed at the end.
     */
    public int state;
    /**
     * Position of the next record within the current repeated section; reset to 0 each time such a
     * section begins.
     */
    public int index;
    /**
     * Record total for the material, cell and group sections, read from the stream; their progress
     * formulas divide by it.
     */
    public int count;
    public DataInputStream stream;
    /**
     * Per frame, how many cell coordinate pairs it lists; it lives only through the frame section
     * and sizes the pairA and pairB rows.
     */
    public long[] keys;
    /**
     * Per frame, the first coordinate of each listed cell, passed as getCell's first argument;
     * pairB holds the matching second coordinate.
     */
    public int[][] pairA;
    public int[][] pairB;
    /**
     * Group records read in the last section and handed to the Camera3 built at its end.
     */
    public Cell[] groups;
    public int groupCount;
    /**
     * Maps the material byte index used by cell entries to the registry id given to that material.
     */
    public int[] materialIds;
    /**
     * Maps the texture byte index used by the sky and the materials to its registry id.
     */
    public int[] imageIds;
    public MapView data;

    public SceneLoader() {
        // Starting at 100 makes the first advance call open the resource and read the header.
        this.state = 100;

        this.stream = null;

        this.groupCount = 0;

         this.pairA = (int[][])null;
         this.pairB = (int[][])null;
         this.keys = null;
    }

    /**
     * Drops every table and the map, calling dispose on the map first, and closes the stream while
     * ignoring close errors. It can run mid-load, which is why the frame pair rows are cleared
     * only while their arrays still exist. state is left unchanged, so after a finished load
     * advance keeps returning 0.
     */
    public final void kill() {
        this.materialIds = null;
           this.imageIds = null;
           this.keys = null;
        if (this.data != null) {
            this.data.dispose();

            for (int i = 0; i < this.data.frameCount; i++) {
                if (this.pairA != null) {
                    this.pairA[i] = null;
                }
                if (this.pairB != null)
                    this.pairB[i] = null;
            }
        }
        this.data = null;

        this.pairA = (int[][])null;
        this.pairB = (int[][])null;

        if (this.groups != null)
        {
            for (int i = 0; i < this.groups.length; i++)
            {
                // The assignment repeats once per index, so a group's indices are dropped only
                // when its indexCount is above zero.
                for (int j = 0; j < this.groups[i].indexCount; j++) {
                    this.groups[i].indices = null;
                }
            }
        }
        this.groups = null;

        try
        {
            if (this.stream != null)
                this.stream.close();
        } catch (Exception e) {
        }
        this.stream = null;
    }

    // Loads the map one step per call; returns the next state or a progress value, 0 when finished or on failure.
    public static int advance(String mapName, SceneLoader loader, boolean flag)
    {
        int toRemove = 0;
        int i = 0;
        int nc = 0;

        // Header section: map width and height, then the drag parameters; the view starts at the
        // drag start point.
        if (loader.state == 100)
        {
            loader.data = new MapView();
            try
            {
                // getResourceAsStream returns null for a missing resource; the DataInputStream
                // still wraps it, and the first read below then throws and aborts.
                loader.stream = new DataInputStream(Class.class.getResourceAsStream(mapName));
            } catch (Exception ce) {
                 abort(loader);
                 return 0;
            }
            try {
                DataInputStream ds = loader.stream;

                // DataInputStream reads big-endian, so each short goes through swap and each int
                // through swapInt to read the file's little-endian values; the (short) cast
                // restores the sign that swap's 16-bit mask drops.
                loader.data.mapWidth = (short)swap(ds.readShort());
                loader.data.mapHeight = (short)swap(ds.readShort());

                loader.data.dragState = new DragState();
                loader.data.dragState.startX = (short)swap(ds.readUnsignedShort());
                loader.data.dragState.startY = (short)swap(ds.readUnsignedShort());

                loader.data.viewX = loader.data.dragState.startX;
                loader.data.viewY = loader.data.dragState.startY;

                loader.data.dragState.offsetX = swapInt(ds.readInt());
                loader.data.dragState.offsetY = swapInt(ds.readInt());

                loader.data.dragState.tileSize = swapInt(ds.readInt());

                loader.data.dragState.columns = (short)swap(ds.readShort());
                loader.data.dragState.rows = (short)swap(ds.readShort());

                loader.data.dragState.levels = (short)swap(ds.readShort());
            } catch (Exception e) {
                abort(loader);

                return 0;
            }

            loader.state = 90;
        }
        else if (loader.state == 90)
        {
            try {
                // Texture table: a count byte, then that many zero-terminated names.
                int texCount = loader.stream.readUnsignedByte();
                loader.imageIds = new int[texCount];

                for (char c = '\000'; c < texCount; c++)
                {
                    String texName = readName(loader.stream, "");
                    // readName returns its empty literal only when reading fails, and string
                    // literals are interned, so this identity check catches exactly that case.
                    if (texName == "") throw new Exception("");

                    // The id is the four characters just before the name's last character, plus
                    // 10000; a name ending in "1234x" gives 11234. A non-digit there throws
                    // NumberFormatException and aborts the load.
                    int idx = texName.length() - 1 - 4;
                    int oldId = Integer.parseInt(texName.substring(idx, idx + 4));
                    int newId = 10000 + oldId;

                    loader.imageIds[c] = newId;

                    ModelRegistry.register(newId, texName);
                }
            } catch (Exception e) {
                 abort(loader);
                 return 0;
            }

            loader.state = 80;
        }
        else if (loader.state == 80)
        {
            try {
                // Sky model: its name, then a byte indexing imageIds for its texture; the visual
                // registered for it becomes the map's sky.
                String modName = readName(loader.stream, "");
                if (modName == "") throw new Exception("");

                int texIdx = loader.stream.readUnsignedByte();

                 int idx = modName.length() - 1 - 4;
                 i = Integer.parseInt(modName.substring(idx, idx + 4));
                 i += 10000;

                ModelRegistry.register(i, modName, loader.imageIds[texIdx]);

                loader.data.sky = (ModelNode2)ModelRegistry.getVisual(i);

                // The next byte is the material count, which sizes materialIds and drives the
                // one-per-call loop of state 75.
                i = loader.stream.readUnsignedByte();
                loader.index = 0;
                loader.count = i;

                loader.materialIds = new int[i];
            } catch (Exception exception) {
                exception.printStackTrace();
                abort(loader);

                return 0;
            }

            loader.state = 75;
        }
        else if (loader.state == 75)
         {
            // One material per call: a name, a texture index byte and a 16-bit model value,
            // registered under the id derived from the name as in state 90.
            nc = loader.index;
            try
            {
                 String matName = readName(loader.stream, "");
                 if (matName.equals("")) throw new Exception("");

                 int mat = loader.stream.readUnsignedByte();
                 int model = swap(loader.stream.readUnsignedShort());

                int oldSlot = matName.length() - 1 - 4;
                int newSlot = Integer.parseInt(matName.substring(oldSlot, oldSlot + 4));
                newSlot += 10000;

                loader.materialIds[nc] = newSlot;
                ModelRegistry.register(newSlot, matName, model, loader.imageIds[mat]);

                 loader.index++;

                 // Progress moves from 75 toward 40 as materials are read: with a count of 4 it
                 // returns 75, 66 and 57 after the first three, then 40 once the section ends.
                 if (loader.index < loader.count) {
                   return (int)((nc * 40 + 75 * (loader.count - nc)) / loader.count);
                 }

                 // After the last material the layer count byte follows directly, so it is read in
                 // the same call.
                 loader.index = 0;
                 loader.state = 40;

                 loader.data.layerCount = (short)loader.stream.readUnsignedByte();

                 loader.data.layers = new TriangleMesh[loader.data.layerCount];
             } catch (Exception ex) {
                 abort(loader);
                 return 0;
               }

        }
        else if (loader.state == 40)
        {
            try {
                int l = loader.index;
                 // One mesh layer per call: a flip byte (1 means true), vertex, normal and face
                 // counts, then 3 shorts per vertex, 3 per normal and 6 per face.
                 boolean flipNormals = loader.stream.readUnsignedByte() == 1;

                int vertexCount = swap(loader.stream.readUnsignedShort());
                int normalCount = swap(loader.stream.readUnsignedShort());
                int faceCount = swap(loader.stream.readUnsignedShort());
                short[] vertices = new short[vertexCount * 3];
                short[] normals = new short[normalCount * 3];
                short[] faces = new short[faceCount * 6];

                  i = 0;

                for (i = 0; i < vertexCount * 3; i++)
                    vertices[i] = (short)swap(loader.stream.readShort());
                for (i = 0; i < normalCount * 3; i++)
                     normals[i] = (short)swap(loader.stream.readUnsignedShort());
                for (i = 0; i < faceCount * 6; i++)
                     faces[i] = (short)swap(loader.stream.readShort());

                loader.data.layers[l] = new TriangleMesh(vertices, normals, flipNormals);

                loader.index++;

                 i = loader.data.layerCount;

                 if (loader.index < i) {
                   // Progress moves from 40 toward 25 by layer index; with 2 layers the first call
                   // returns 40, and the second returns 25 as the section ends.
                   return (int)((l * 25 + 40 * (i - l)) / i);
                 }

                 loader.state = 25;
                 loader.index = 0;

                 // The effect count byte follows the last layer and sizes the effects array.
                 loader.data.effectCount = (short)loader.stream.readUnsignedByte();

                 loader.data.effects = new TriangleMesh2[loader.data.effectCount];
             } catch (Exception ex) {
                 ex.printStackTrace();
                 abort(loader);

                 return 0;
               }

        }
        else if (loader.state == 25)
        {
             int efft = 0;
            try {
                 efft = loader.index;

                // The guard lets an effect count of 0 go straight to the cell header without
                // reading any effect record.
                if (efft < loader.data.effectCount) {
                    int ec = swap(loader.stream.readUnsignedShort());
                    int fc = swap(loader.stream.readUnsignedShort());
                    short[] ev = new short[ec * 3];
                    short[] ef = new short[fc * 3];

                    for (i = 0; i < ec * 3; i++)
                       ev[i] = (short)swap(loader.stream.readShort());
                    for (i = 0; i < fc * 3; i++)
                       ef[i] = (short)swap(loader.stream.readUnsignedShort());

                    loader.data.effects[efft] = new TriangleMesh2(ev, ef);

                    loader.index++;
                }

                 i = loader.data.effectCount;

                 if (loader.index < i) {
                   // Progress moves from 25 toward 20; with 4 effects the first two calls return
                   // 25 and 23.
                   return (int)((efft * 20 + 25 * (i - efft)) / i);
                 }

                 loader.state = 20;

                 short w = loader.data.mapWidth;
                short h = loader.data.mapHeight;

                 // The cell section starts with a record count; cells is a dense width*height grid
                 // whose slots stay null unless a record fills them.
                 int cellCount = swapInt(loader.stream.readInt());

                 loader.data.cells = new HitBox[w * h];

                for (i = 0; i < w * h; i++) {
                   loader.data.cells[i] = null;
                 }

                 loader.index = 0;
                 loader.count = cellCount;

               } catch (Exception ex) {
                 abort(loader);
                 return 0;
               }

        }
        else if (loader.state == 20)
        {
            try
            {
                // One cell per call; nc holds the map width, used at the end to place the cell at
                // y*width+x.
                nc = loader.data.mapWidth;
                HitBox cell = new HitBox();
                int x = 0; int y = 0;
                short ac = 0; byte skipped = 0;

                cell.refCount = 0;
                cell.nodeIds = null;

                x = swap(loader.stream.readUnsignedShort());

                y = swap(loader.stream.readUnsignedShort());

                // ac is the number of visual entries, each 16 bytes: a material index byte, a
                // layer byte, then a short, an int and four shorts of placement.
                ac = (short)loader.stream.readUnsignedByte();

                SceneNode[] visuals = new SceneNode[ac];
                byte[] layers = new byte[ac];
                short[] materials = new short[ac];

                skipped = 0; i = 0;

                for (i = 0; i < ac; i++)
                {
                    SceneNode modelNode;
                    short cellIdx = (short)loader.stream.readUnsignedByte();
                    short cellLayer = (short)loader.stream.readUnsignedByte();
                     short offset = (short)swap(loader.stream.readShort());

                     int z = swapInt(loader.stream.readInt());

                     short sx = (short)swap(loader.stream.readShort());

                    short sy = (short)swap(loader.stream.readShort());
                    short sz = (short)swap(loader.stream.readShort());

                     short cx = (short)swap(loader.stream.readShort());

                    // Unless flag is set, entries whose material id is 18001 or 18201 are dropped;
                    // skipped counts them so kept entries pack to the front, e.g. dropping entry 1
                    // of 3 stores entry 2 in slot 1.
                    if ((flag) || ((loader.materialIds[cellIdx] != 18001) && (loader.materialIds[cellIdx] != 18201)))
                    {
                        modelNode = ModelRegistry.getVisual(loader.materialIds[cellIdx]);

                        visuals[i - skipped] = modelNode;
                        layers[i - skipped] = (byte)cellLayer;
                        materials[i - skipped] = (short)loader.materialIds[cellIdx];

                        // A nonzero layer byte calls stop on the node before it is placed.
                        if (cellLayer != 0) {
                             modelNode.stop();
                         }

                        // The six placement values split by read order into setScale(sy, sz, cx)
                        // and setPosition(offset, z, sx).
                        modelNode.setScale(sy, sz, cx);
                        modelNode.setPosition(offset, z, sx);

                        // Material ids 18000 through 18999 mark the node as stretched.
                        if ((loader.materialIds[cellIdx] >= 18000) && (loader.materialIds[cellIdx] < 19000))
                            modelNode.stretched = true;
                    }
                    else
                    {
                        skipped++;
                    }

                }

                 // With nothing skipped the temporary arrays are used as they are; otherwise they
                 // are copied into arrays of the kept length, keeping the three in matching slots.
                 if (skipped == 0)
                 {
                    cell.nodes = visuals;
                    cell.flags = layers;
                    cell.spriteIds = materials;
                } else {
                     cell.nodes = new SceneNode[ac - skipped];
                    cell.flags = new byte[ac - skipped];
                    cell.spriteIds = new short[ac - skipped];

                    for (i = 0; i < ac - skipped; i++) {
                        cell.nodes[i] = visuals[i];
                        cell.flags[i] = layers[i];
                        cell.spriteIds[i] = materials[i];
                    }
                }

                // Joint records: a signed bone byte, then the same short, int and four shorts as
                // an entry, applied as translation and rotation on a fresh Transform2 after reset.
                cell.jointCount = (short)loader.stream.readUnsignedByte();
                cell.joints = new Joint[cell.jointCount];

                i = 0;
                for (i = 0; i < cell.jointCount; i++) {
                    cell.joints[i] = new Joint();
                    cell.joints[i].boneId = (short)loader.stream.readByte();

                     short offset = (short)swap(loader.stream.readShort());

                    int z = swapInt(loader.stream.readInt());

                     short sx = (short)swap(loader.stream.readShort());
                    short sy = (short)swap(loader.stream.readShort());
                     short sz = (short)swap(loader.stream.readShort());
                    short cx = (short)swap(loader.stream.readShort());

                    cell.joints[i].transform = new Transform2();

                    cell.joints[i].transform.reset();

                     cell.joints[i].transform.setTranslation(offset, z, sx);
                     cell.joints[i].transform.setRotation(sy, sz, cx);

                     // parentId takes the same int that was passed as the translation's second
                     // argument.
                     cell.joints[i].parentId = z;
                }

                // Keyframes: a track byte, two 16-bit values for time and value, then the same
                // placement fields as a joint.
                cell.keyCount = (short)loader.stream.readUnsignedByte();
                cell.keyframes = new Keyframe[cell.keyCount];

                i = 0;
                for (i = 0; i < cell.keyCount; i++) {
                    cell.keyframes[i] = new Keyframe();
                    cell.keyframes[i].trackIndex = (short)loader.stream.readUnsignedByte();
                     cell.keyframes[i].time = swap(loader.stream.readUnsignedShort());
                     cell.keyframes[i].value = swap(loader.stream.readUnsignedShort());

                    short offset = (short)swap(loader.stream.readShort());

                     int z = swapInt(loader.stream.readInt());

                    short sx = (short)swap(loader.stream.readShort());
                    short sy = (short)swap(loader.stream.readShort());
                    short sz = (short)swap(loader.stream.readShort());
                     short cx = (short)swap(loader.stream.readShort());

                    cell.keyframes[i].transform = new Transform2();

                     cell.keyframes[i].transform.reset();

                    cell.keyframes[i].transform.setTranslation(offset, z, sx);
                    cell.keyframes[i].transform.setRotation(sy, sz, cx);
                }

                 // Records give x and y explicitly, so cells may arrive in any order; a position
                 // outside the grid throws and aborts the load.
                 loader.data.cells[(y * nc + x)] = cell;

                 loader.index++;

                 i = loader.count;

                 if (loader.index < i) {
                   // index has already been incremented, so index-1 is the cell just read;
                   // progress moves from 20 toward 10, and with 5 cells the first two calls return
                   // 20 and 18.
                   return (int)(((loader.index - 1) * 10 + 20 * (i - (loader.index - 1))) / i);
                 }

                 // The material and texture index tables are not needed once every cell has
                 // resolved its ids.
                 loader.materialIds = null;
                 loader.imageIds = null;

                // The frame section starts with a 16-bit frame count that sizes sprites and the
                // per-frame pair tables.
                loader.data.frameCount = swap(loader.stream.readUnsignedShort());

                 loader.data.sprites = new Tile[loader.data.frameCount];

                loader.keys = new long[loader.data.frameCount];
                  loader.pairA = new int[loader.data.frameCount][];
                 loader.pairB = new int[loader.data.frameCount][];

                loader.state = 10;
                 loader.index = 0;

            } catch (Exception exception) {
                 exception.printStackTrace();
                 abort(loader);

                return 0;
              }

        }
        else if (loader.state == 10)
        {
            try
            {
                 HitBox oi = null;
                nc = loader.data.mapWidth;
                 int height = loader.data.mapHeight;
                 // One frame per call: a pair count, that many coordinate pairs, then a Tile
                 // holding count*3 ints.
                 toRemove = loader.index;

                 loader.keys[toRemove] = swapInt(loader.stream.readInt());
                 loader.pairA[toRemove] = new int[(int)loader.keys[toRemove]];
                loader.pairB[toRemove] = new int[(int)loader.keys[toRemove]];

                for (i = 0; i < loader.keys[toRemove]; i++)
                {
                      loader.pairA[toRemove][i] = swap(loader.stream.readUnsignedShort());
                       loader.pairB[toRemove][i] = swap(loader.stream.readUnsignedShort());

                     // Each listed cell's refCount is raised so its back-reference array can be
                     // sized later; if getCell yields null for a pair, the dereference throws and
                     // the load aborts.
                     oi = loader.data.getCell(loader.pairA[toRemove][i], loader.pairB[toRemove][i]);

                      oi.refCount = (short)(oi.refCount + 1);
                 }

                  loader.data.sprites[toRemove] = new Tile();

                 loader.data.sprites[toRemove].count = swap(loader.stream.readUnsignedShort());
                 loader.data.sprites[toRemove].values = new int[loader.data.sprites[toRemove].count * 3];

                 i = 0;

                for (i = 0; i < loader.data.sprites[toRemove].count * 3; i++)
                   loader.data.sprites[toRemove].values[i] = swapInt(loader.stream.readInt());

                loader.index++;

                i = loader.data.frameCount;

                 if (loader.index < i) {
                   // Progress moves from 10 toward 5; with 4 frames the first two calls return 10
                   // and 8.
                   return (int)(((loader.index - 1) * 5 + 10 * (i - (loader.index - 1))) / i);
                 }

                 // Size each cell's frame list from the counted references, then fill it.
                 for (i = 0; i < nc; i++) {
                     // Only non-null cells get an array; refCount is reset so the next pass can
                     // use it as the write cursor.
                     for (int j = 0; j < height; j++) {
                         if (loader.data.getCell(i, j) != null) {
                             loader.data.getCell(i, j).nodeIds = new short[loader.data.getCell(i, j).refCount];
                             loader.data.getCell(i, j).refCount = 0;
                         }
                     }
                 }

                 // The second pass writes each frame index into every cell that frame lists, so
                 // each nodeIds ends up holding its frames in ascending order, and refCount again
                 // equals their number. A frame that lists a cell twice appears twice, and indices
                 // are stored as shorts.
                 for (i = 0; i < loader.data.frameCount; i++) {
                     for (int j = 0; j < loader.keys[i]; j++) {
                         oi = loader.data.getCell(loader.pairA[i][j], loader.pairB[i][j]);
                         oi.nodeIds[oi.refCount] = (short)i;
                         oi.refCount = (short)(oi.refCount + 1);
                     }
                 }

                 // The pair tables serve only this inversion, so they are released here.
                 loader.keys = null;
                 i = 0;

                 for (i = 0; i < loader.data.frameCount; i++) {
                        loader.pairA[i] = null;
                       loader.pairB[i] = null;
                 }

                loader.pairA = (int[][])null;
                 loader.pairB = (int[][])null;

                loader.state = 5;

                // The group count that follows the frames sizes groups and drives state 5.
                loader.groupCount = swap(loader.stream.readUnsignedShort());

                 loader.index = 0;
                 loader.count = loader.groupCount;

                loader.groups = new Cell[loader.groupCount];

            }
             catch (Exception ex) {
                 ex.printStackTrace();
                 abort(loader);

                return 0;
              }

        }
         else if (loader.state == 5)
         {
            try
            {
                // One group per call: three int center coordinates, a 16-bit width and height, a
                // count byte and that many 16-bit indices.
                toRemove = loader.index;

                loader.groups[toRemove] = new Cell();

                loader.groups[toRemove].centerX = swapInt(loader.stream.readInt());
                 loader.groups[toRemove].centerY = swapInt(loader.stream.readInt());
                 loader.groups[toRemove].centerZ = swapInt(loader.stream.readInt());

                loader.groups[toRemove].width = (short)swap(loader.stream.readUnsignedShort());
                 loader.groups[toRemove].height = (short)swap(loader.stream.readUnsignedShort());

                 loader.groups[toRemove].indexCount = (short)loader.stream.readUnsignedByte();
                 loader.groups[toRemove].indices = new int[loader.groups[toRemove].indexCount];

                 short idx = 0;

                for (idx = 0; idx < loader.groups[toRemove].indexCount; idx = (short)(idx + 1)) {
                    loader.groups[toRemove].indices[idx] = swap(loader.stream.readUnsignedShort());
                 }

                 loader.index++;

                 i = loader.count;

                 if (loader.index < i) {
                   // Progress moves from 5 toward 1; with 4 groups the first two calls return 5
                   // and 4.
                   return (int)(((loader.index - 1) * 1 + 5 * (i - (loader.index - 1))) / i);
                 }

                 // After the last group the whole array becomes the map's waypoints, with the
                 // group count passed as a short.
                 loader.data.waypoints = new Camera3((short)i, loader.groups);
                 loader.state = 1;
             } catch (Exception ex) {
                 abort(loader);
                 return 0;
              }

        }
         else if (loader.state == 1)
         {
             // Final step: close the stream, ignoring errors, and set state 0 so this call returns
             // 0.
             try
             {
                 if (loader.stream != null) {
                    loader.stream.close();
                 }
              }
             catch (Exception exception1)
              {
              }
             loader.stream = null;
             loader.state = 0;
         }

        // When a section completes this returns the new state code, so during a successful load
        // successive results do not increase until they reach 0.
        return loader.state;
    }

    /**
     * Releases the partial load and resets state to 100 so the next advance starts again from the
     * header. Unlike kill it does not call dispose on the map; it clears dragState and empties
     * activeIds, and the next advance replaces data with a new MapView.
     */
    private static void abort(SceneLoader loader) {
        if (loader != null)
        {
            loader.materialIds = null;
               loader.imageIds = null;
               loader.keys = null;
            if (loader.data != null)
            {
                 loader.data.dragState = null;

                 if (loader.data.activeIds != null) {
                    loader.data.activeIds.removeAllElements();
                 }
                 loader.data.activeIds = null;

                 int idx = 0;

                for (idx = 0; idx < loader.data.frameCount; idx = idx + 1) {
                   if (loader.pairA != null)
                      loader.pairA[idx] = null;
                    if (loader.pairB != null)
                        loader.pairB[idx] = null;
                 }

             }

             loader.pairA = (int[][])null;
              loader.pairB = (int[][])null;

             if (loader.groups != null)
             {
                 // Groups not yet read are still null, hence the null check in the loop condition.
                 for (int idx = 0; idx < loader.groupCount; idx++) {
                     for (int subIdx = 0; loader.groups[idx] != null && subIdx < loader.groups[idx].indexCount; subIdx++) {
                         loader.groups[idx].indices = null;
                    }

                }

             }

             loader.groups = null;
         }

         try
         {
             if (loader.stream != null) {
              loader.stream.close();
            }
          }
         catch (Exception e) {
         }
        loader.stream = null;
        loader.state = 100;
    }

    /**
     * Forwards to the map's updateVisibleTiles; data must be non-null, which holds from the first
     * advance call until kill.
     */
    public final void releaseResources() {
        this.data.updateVisibleTiles();
    }

    /**
     * Passes the time value on to the map's syncPosition.
     */
    public final void setFrameTime(long l)
    {
        this.data.syncPosition(l);
    }

    /**
     * Stores the rider as the map's focusUnit.
     */
    public final void setCallback(Rider rider)
    {
        this.data.focusUnit = rider;
    }

    /**
     * Resets the map when one exists; unlike the other forwarders it accepts a null map.
     */
    public final void tick()
    {
        if (this.data != null)
            this.data.reset();
    }

    /**
     * Reads bytes up to a zero byte, turning each into one char, and returns them after a fixed
     * resource directory prefix and before the suffix; every caller here passes an empty suffix.
     * Any read failure, including end of stream, returns the empty literal instead.
     */
    private static String readName(DataInputStream stream, String suffix)
    {
        String prefix = "/data/3d/JSR/"; String name = "";
        try {
            byte b = stream.readByte();
            while (b != 0) {
                name = name + (char)b;
               b = stream.readByte();
            }
            String fullName = name + suffix;

            return prefix + fullName;
        } catch (Exception e) {
            return ""; }
    }

    // Swaps the two low bytes of a 16-bit little-endian value.
    private static int swap(int v)
    {
        // Example: 0x1234 gives 0x3412; bits above the low 16 are discarded, so the result is
        // always in 0..65535.
        int c = (int) v;
        int ci = c & 0xFF;

         return (((c & 0xFF00) >> 8) | (ci << 8));
    }

    // Reverses the byte order of a 32-bit value.
    private static int swapInt(int v)
    {
        // Example: 0x12345678 becomes 0x78563412; >>> brings the top byte down without sign bits,
        // and the masks trim the shifted middle bytes.
        return v >>> 24 | v << 24 | v << 8 & 0xff0000 | v >> 8 & 0xff00;
    }

    /**
     * Timed transform for one track of a cell; its fields start at -1 and are set when the owning
     * cell is read.
     */
    public static final class Keyframe
    {
        public short trackIndex;
        public int time;
        public int value;
        public Transform2 transform;

        public Keyframe()
        {
            this.trackIndex = -1;
            this.time = -1;
            this.value = -1;
            this.transform = null;
        }

        public final void clear()
        {
            this.transform = null;
        }
    }

    /**
     * Header values read in state 100; startX and startY also set the map's starting view
     * position.
     */
    public static final class DragState
    {
        public short startX = -1;
        public short startY = -1;
        public int offsetX = 0;
        public int offsetY = 0;
        public int tileSize = 0;
        public short columns = 0;
        public short rows = 0;
        public short levels = 0;
    }

    /**
     * Per-frame integer data read in state 10; values holds count*3 ints.
     */
    public static final class Tile
    {
        public int[] values;
        public int count;
        public final void clear()
        {
            this.values = null;
        }
    }

     /**
      * Bone-linked transform read with each cell.
      */
     public static final class Joint
     {
        public short boneId;
        public Transform2 transform;
         public int parentId;

         public Joint()
         {
            this.boneId = 0;

            this.transform = null;
         }

         public final void clear()
        {
            this.transform = null;
         }
    }

    /**
     * One map grid cell: visual nodes with layer flags and material ids in matching slots, joints,
     * keyframes, and nodeIds listing the frames that reference it.
     */
    public static final class HitBox
    {
        public SceneNode[] nodes;
        public byte[] flags;

        public short jointCount = 0;
        public Joint[] joints = null;

        public short keyCount = 0;
        public Keyframe[] keyframes = null;

        /**
         * During the frame section refCount first counts references, then serves as the write
         * cursor into nodeIds, ending equal to its length.
         */
        public short refCount = 0;
        public short[] nodeIds = null;
         public short[] spriteIds;

        /**
         * Disposes each node and drops every reference; it expects nodes to be non-null and walks
         * joints and keyframes by their stored counts.
         */
        public final void clear()
        {
             for (int cd = 0; cd < this.nodes.length; cd++) {
                this.nodes[cd].dispose();
                this.nodes[cd] = null;
             }
            this.nodes = null;
            this.flags = null;

            for (int jt = 0; jt < this.jointCount; jt++) {
                 this.joints[jt].clear();
                this.joints[jt] = null; }
             this.joints = null;
            for (int kf = 0; kf < this.keyCount; kf++) {
                  this.keyframes[kf].clear();
                this.keyframes[kf] = null;
            }
             this.keyframes = null;

             this.nodeIds = null;
         }
    }

    /**
     * Group record from the last section: a center point, a size and a list of 16-bit indices.
     */
    public static final class Cell
    {
         public int centerX;
        public int centerY;
        public int centerZ;
        public short width;
         public short height;
        public short indexCount;
        public int[] indices;

        public Cell()
        {
             this.indexCount = 0;
           }

        public final void clear()
         {
            this.indexCount = 0;
            this.indices = null;
         }
    }
}
