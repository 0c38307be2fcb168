/*
 * Turns flat short arrays of vertices (x, y, z triples) and indices (three per triangle) into
 * per-triangle geometry plus a bounding box. The constructor gives each triangle a PlaneData
 * holding a padded x/z box, a unit face normal in 16.16 fixed point with its plane distance, and
 * two edge lines in the x/z plane. It then builds an x/z box for the whole mesh, padded by 64.
 * When buildEdges is set it also collects the triangle edges that have no reversed partner,
 * storing their endpoints and 2D line equations. clear releases the arrays afterwards.
 */
package unnamed;

public final class TriangleMesh {
    /**
     * The min/max fields form the mesh's bounds in x/z over all vertices, padded by 64 on each
     * side.
     */
    public int minZ;
    public int maxX;
    public int minX;
    /**
     * One PlaneData per triangle, in the same order as the triangles in the index array.
     */
    public PlaneData[] triangles;
    public int maxZ;
    public short triangleCount;
    /**
     * Six shorts per kept edge: x1, y1, z1, x2, y2, z2.
     */
    public short[] edgeVerts;
    /**
     * Three shorts per kept edge: line normal x, normal z (length 4096) and its distance term. Its
     * length stays 3 × edgeCount.
     */
    public short[] edgeNormals;
    public short edgeCount;

    public TriangleMesh(short[] vertices, short[] indices, boolean buildEdges) {
        this.triangleCount = (short) (indices.length / 3);
        this.triangles = new PlaneData[this.triangleCount];

        for (int i = 0; i < this.triangleCount; ++i)
            this.triangles[i] = new PlaneData();

        // This scratch buffer first holds the xyz of corners a, b and c for the bounds and the
        // normal. Its first six slots are then reused for x/z pairs, so the order of the calls
        // below matters.
        int[] coords = new int[9];

        for (short tri = 0; tri < this.triangleCount; ++tri) {
            coords[0] = vertices[3 * indices[3 * tri + 0] + 0];
            coords[1] = vertices[3 * indices[3 * tri + 0] + 1];
            coords[2] = vertices[3 * indices[3 * tri + 0] + 2];
            coords[3] = vertices[3 * indices[3 * tri + 1] + 0];
            coords[4] = vertices[3 * indices[3 * tri + 1] + 1];
            coords[5] = vertices[3 * indices[3 * tri + 1] + 2];
            coords[6] = vertices[3 * indices[3 * tri + 2] + 0];
            coords[7] = vertices[3 * indices[3 * tri + 2] + 1];
            coords[8] = vertices[3 * indices[3 * tri + 2] + 2];
            computeTriBounds(coords, this.triangles[tri]);
            computeFaceNormal(coords, this.triangles[tri]);
            coords[0] = vertices[3 * indices[3 * tri + 1] + 0];
            coords[1] = vertices[3 * indices[3 * tri + 1] + 2];
            coords[2] = vertices[3 * indices[3 * tri + 2] + 0];
            coords[3] = vertices[3 * indices[3 * tri + 2] + 2];
            coords[4] = vertices[3 * indices[3 * tri + 0] + 0];
            coords[5] = vertices[3 * indices[3 * tri + 0] + 2];
            computeEdgePlane(coords, this.triangles[tri], 0);
            coords[0] = vertices[3 * indices[3 * tri + 2] + 0];
            coords[1] = vertices[3 * indices[3 * tri + 2] + 2];
            coords[2] = vertices[3 * indices[3 * tri + 0] + 0];
            coords[3] = vertices[3 * indices[3 * tri + 0] + 2];
            coords[4] = vertices[3 * indices[3 * tri + 1] + 0];
            coords[5] = vertices[3 * indices[3 * tri + 1] + 2];
            computeEdgePlane(coords, this.triangles[tri], 1);
        }

        // The extremes start inverted so that the first vertex sets them. With no vertices, min
        // stays above max even after padding.
        this.maxX = -2147483648;
        this.maxZ = -2147483648;
        this.minX = 2147483647;
        this.minZ = 2147483647;

        for (int v = 0; v < vertices.length; v += 3) {
            if (this.maxX < vertices[v + 0]) {
                this.maxX = vertices[v + 0];
            }

            if (this.maxZ < vertices[v + 2]) {
                this.maxZ = vertices[v + 2];
            }

            if (this.minX > vertices[v + 0]) {
                this.minX = vertices[v + 0];
            }

            if (this.minZ > vertices[v + 2]) {
                this.minZ = vertices[v + 2];
            }
        }

        this.maxX += 64;
        this.minX -= 64;
        this.maxZ += 64;
        this.minZ -= 64;
        this.edgeVerts = null;
        this.edgeNormals = null;
        this.edgeCount = 0;
        // Edges are collected only on request; otherwise edgeVerts and edgeNormals stay null and
        // edgeCount stays 0.
        if (buildEdges) {
            this.findSilhouetteEdges(vertices, indices);
        }

    }

    /**
     * Takes the smallest and largest of the three corners in x and z, then pads by 64. For x
     * values 10, -5 and 30 this gives minX -69 and maxX 94.
     */
    private static void computeTriBounds(int[] coords, PlaneData plane) {
        plane.minX = coords[0] < coords[3] ? (coords[0] < coords[6] ? coords[0] : coords[6]) : (coords[3] < coords[6] ? coords[3] : coords[6]);
        plane.minZ = coords[2] < coords[5] ? (coords[2] < coords[8] ? coords[2] : coords[8]) : (coords[5] < coords[8] ? coords[5] : coords[8]);
        plane.maxX = coords[0] > coords[3] ? (coords[0] > coords[6] ? coords[0] : coords[6]) : (coords[3] > coords[6] ? coords[3] : coords[6]);
        plane.maxZ = coords[2] > coords[5] ? (coords[2] > coords[8] ? coords[2] : coords[8]) : (coords[5] > coords[8] ? coords[5] : coords[8]);
        plane.minX -= 64;

        plane.maxX += 64;
        plane.minZ -= 64;
        plane.maxZ += 64;
    }

    /**
     * The normal is (v0 − v1) × (v1 − v2), which equals (v1 − v0) × (v2 − v0), normalised and
     * scaled so that 65536 is 1.0. planeD is the unit normal dotted with v0, in vertex units. For
     * v0 (0,0,0), v1 (100,0,0), v2 (0,0,100) this gives ny −65536 and planeD 0. A zero-area
     * triangle makes 1/sqrt(0) infinite and falls back to an upward normal at v0's height.
     */
    private static void computeFaceNormal(int[] coords, PlaneData plane) {
        double edge0X = (double) coords[0] - (double) coords[3];
        double edge0Y = (double) coords[1] - (double) coords[4];
        double edge0Z = (double) coords[2] - (double) coords[5];
        double edge1X = (double) coords[3] - (double) coords[6];
        double edge1Y = (double) coords[4] - (double) coords[7];
        double edge1Z = (double) coords[5] - (double) coords[8];
        double normalX = edge0Y * edge1Z - edge0Z * edge1Y;
        double normalY = edge0Z * edge1X - edge0X * edge1Z;
        double normalZ = edge0X * edge1Y - edge0Y * edge1X;
        double invLen;
        if (Double.isInfinite(invLen = 1.0D / Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ))) {
            plane.nx = 0;
            plane.ny = 65536;
            plane.nz = 0;
            plane.planeD = coords[1];
        } else {
            normalX *= invLen;
            normalY *= invLen;
            normalZ *= invLen;
            plane.nx = (int) (65536.0D * normalX);
            plane.ny = (int) (65536.0D * normalY);
            plane.nz = (int) (65536.0D * normalZ);
            plane.planeD = (int) (normalX * coords[0] + normalY * coords[1] + normalZ * coords[2]);
        }
    }

    /**
     * Drops an edge whose ends share an x outside (-2048, 2048), or share a z outside that range.
     * Otherwise it stores the ends and an x/z direction scaled to length 4096. The normal is the
     * perpendicular (dirZ, -dirX), and distance = normal · (x1, z1) / 4096. For (0,10) to (100,10)
     * this gives dir (4096, 0), normal (0, -4096) and distance -10. Each call copies both arrays
     * one entry larger.
     */
    private void addEdge(short x1, short y1, short z1, short x2, short y2, short z2) {
        if ((x1 != x2 || x1 < 2048 && x1 > -2048) && (z1 != z2 || z1 < 2048 && z1 > -2048)) {
            short dx = (short) (x2 - x1);
            short dz = (short) (z2 - z1);
            // If both ends have the same x and z, scale is infinite; 0 × infinity is NaN, and the
            // int casts turn that into 0.
            double scale = 4096.0D / Math.sqrt((double) dx * (double) dx + (double) dz * (double) dz);
            short dirX = (short) (int) ((double) dx * scale);
            short dirZ = (short) (int) ((double) dz * scale);
            short distance = (short) (int) (x1 * dirZ * 0.000244140625D - z1 * dirX * 0.000244140625D);
            short[] verts;
            if (this.edgeVerts != null) {
                verts = new short[this.edgeVerts.length + 6];
                System.arraycopy(this.edgeVerts, 0, verts, 0, this.edgeVerts.length);
                verts[this.edgeVerts.length + 0] = x1;
                verts[this.edgeVerts.length + 1] = y1;
                verts[this.edgeVerts.length + 2] = z1;
                verts[this.edgeVerts.length + 3] = x2;
                verts[this.edgeVerts.length + 4] = y2;
                verts[this.edgeVerts.length + 5] = z2;
                this.edgeVerts = verts;
                short[] normals = new short[this.edgeNormals.length + 3];
                System.arraycopy(this.edgeNormals, 0, normals, 0, this.edgeNormals.length);
                normals[this.edgeNormals.length + 0] = dirZ;
                normals[this.edgeNormals.length + 1] = (short) (-dirX);
                normals[this.edgeNormals.length + 2] = distance;
                this.edgeNormals = normals;
                ++this.edgeCount;
            } else {
                this.edgeVerts = new short[6];
                this.edgeVerts[0] = x1;
                this.edgeVerts[1] = y1;
                this.edgeVerts[2] = z1;
                this.edgeVerts[3] = x2;
                this.edgeVerts[4] = y2;
                this.edgeVerts[5] = z2;
                this.edgeNormals = new short[3];
                this.edgeNormals[0] = dirZ;
                this.edgeNormals[1] = (short) (-dirX);
                this.edgeNormals[2] = distance;
                ++this.edgeCount;
            }
        }
    }

    // Keeps the triangle edges that no other triangle shares (compared in the x/z plane).
    private void findSilhouetteEdges(short[] vertices, short[] indices) {
        // For each triangle, bits 1, 2 and 4 mark edges a→b, b→c and c→a as shared. An edge counts
        // as shared only when another triangle has the same two x/z points in the opposite order,
        // so neighbours must wind the same way; y is ignored. The scan compares every pair and
        // stops early once all three bits are set.
        for (short tri = 0; tri < indices.length / 3; ++tri) {
            short ax = vertices[3 * indices[3 * tri + 0] + 0];
            short ay = vertices[3 * indices[3 * tri + 0] + 1];
            short az = vertices[3 * indices[3 * tri + 0] + 2];
            short bx = vertices[3 * indices[3 * tri + 1] + 0];
            short by = vertices[3 * indices[3 * tri + 1] + 1];
            short bz = vertices[3 * indices[3 * tri + 1] + 2];
            short cx = vertices[3 * indices[3 * tri + 2] + 0];
            short cy = vertices[3 * indices[3 * tri + 2] + 1];
            short cz = vertices[3 * indices[3 * tri + 2] + 2];
            byte sharedEdges = 0;

            for (short other = 0; other < indices.length / 3; ++other) {
                if (other != tri) {
                    short otherAx = vertices[3 * indices[3 * other + 0] + 0];
                    short otherAz = vertices[3 * indices[3 * other + 0] + 2];
                    short otherBx = vertices[3 * indices[3 * other + 1] + 0];
                    short otherBz = vertices[3 * indices[3 * other + 1] + 2];
                    short otherCx = vertices[3 * indices[3 * other + 2] + 0];
                    short otherCz = vertices[3 * indices[3 * other + 2] + 2];
                    if ((ax == otherBx && az == otherBz && bx == otherAx && bz == otherAz) || (ax == otherCx && az == otherCz && bx == otherBx && bz == otherBz) || (ax == otherAx && az == otherAz && bx == otherCx && bz == otherCz)) {
                        sharedEdges = (byte) (sharedEdges | 1);
                    }

                    if ((bx == otherBx && bz == otherBz && cx == otherAx && cz == otherAz) || (bx == otherCx && bz == otherCz && cx == otherBx && cz == otherBz) || (bx == otherAx && bz == otherAz && cx == otherCx && cz == otherCz)) {
                        sharedEdges = (byte) (sharedEdges | 2);
                    }

                    if ((cx == otherBx && cz == otherBz && ax == otherAx && az == otherAz) || (cx == otherCx && cz == otherCz && ax == otherBx && az == otherBz) || (cx == otherAx && cz == otherAz && ax == otherCx && az == otherCz)) {
                        sharedEdges = (byte) (sharedEdges | 4);
                    }

                    if (sharedEdges == 7) {
                        break;
                    }
                }
            }

            // Unshared edges keep their own triangle's y values.
            if ((sharedEdges & 1) == 0) {
                this.addEdge(ax, ay, az, bx, by, bz);
            }

            if ((sharedEdges & 2) == 0) {
                this.addEdge(bx, by, bz, cx, cy, cz);
            }

            if ((sharedEdges & 4) == 0) {
                this.addEdge(cx, cy, cz, ax, ay, az);
            }
        }

    }

    /**
     * coords holds the edge start (x, z), the edge end (x, z) and the opposite corner. The normal
     * (dz, −dx) is normalised and stored scaled by 65536, and D is the unit normal · start. The
     * slope field gets the opposite corner's signed distance from the edge line: start (0,0), end
     * (0,100) and opposite (50,0) give normal (65536, 0), D 0 and slope 50. A zero-length edge
     * stores normal (0, 65536) and D = start z, and leaves the slope field unchanged.
     */
    private static void computeEdgePlane(int[] coords, PlaneData plane, int edge) {
        int dx = coords[2] - coords[0];
        int dz = coords[3] - coords[1];
        double normalX = dz;
        double normalZ = -(double) dx;
        double invLen = 1.0D / Math.sqrt(normalX * normalX + normalZ * normalZ);
        double unitX;
        double unitZ;
        if (edge == 0) {
            if (Double.isInfinite(invLen)) {
                plane.edge0Nx = 0;
                plane.edge0Nz = 65536;
                plane.edge0D = coords[1];
            } else {
                unitX = normalX * invLen;
                unitZ = normalZ * invLen;
                plane.edge0Nx = (int) (65536.0D * unitX);
                plane.edge0Nz = (int) (65536.0D * unitZ);
                plane.edge0D = (int) (unitX * coords[0] + unitZ * coords[1]);
                plane.edge0Slope = (int) (unitX * coords[4] + unitZ * coords[5] - plane.edge0D);
            }
        } else if (Double.isInfinite(invLen)) {
            plane.edge1Nx = 0;
            plane.edge1Nz = 65536;
            plane.edge1D = coords[1];
        } else {
            unitX = normalX * invLen;
            unitZ = normalZ * invLen;
            plane.edge1Nx = (int) (65536.0D * unitX);
            plane.edge1Nz = (int) (65536.0D * unitZ);
            plane.edge1D = (int) (unitX * coords[0] + unitZ * coords[1]);
            plane.edge1Slope = (int) (unitX * coords[4] + unitZ * coords[5] - plane.edge1D);
        }

    }

    /**
     * The counts become -1, unlike the 0 edgeCount of a mesh built without edges; the bounds
     * fields are left as they were.
     */
    public final void clear() {
        this.triangles = null;
        this.edgeVerts = null;
        this.triangleCount = -1;
        this.edgeNormals = null;
        this.edgeCount = -1;
    }
}
