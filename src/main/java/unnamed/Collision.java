/*
 * Fixed-point collision queries against triangle meshes. resolveBoxCollision pushes a point out of
 * a TriangleMesh. It first looks for a triangle whose XZ footprint contains the point and corrects
 * the point along that triangle's plane normal; otherwise it falls back to an edge list and lifts
 * the point onto the nearest edge it lies behind. raycastHit tests a segment against a
 * TriangleMesh2, rejecting early with slab tests on the whole mesh and on each triangle before its
 * plane and edge tests. The triangle paths use 16.16 values where 65536 is one, while the edge
 * helpers work on shorts with 4096 as one.
 */
package unnamed;

public final class Collision {
    /**
     * The net result is about (a*b)>>16, with the low two bits of each factor dropped. For
     * example, 65536 times 32768 gives (16384*8192)>>12 = 32768, so one times a half is a half.
     */
    private static int fixedMultiply(int a, int b) {
        return (int) (((long) a >> 2) * ((long) b >> 2) >> 12);
    }

    /**
     * Returns a/b in 16.16. For example, fixedDivide(65536, 131072) computes (65536<<12)/131072 =
     * 2048 and shifts it left by 4 to get 32768, a half. A zero divisor yields a<<1 instead of
     * throwing. a must stay below 2^19 in magnitude for a<<12 to fit in an int.
     */
    private static int fixedDivide(int a, int b) {
        if (b == 0) {
            return a << 1;
        }
        return (a << 12) / b << 4;
    }

    /**
     * Returns 1 when pos was moved and 0 otherwise, and changes pos in place. actor may be null;
     * when given, it receives the signed plane or height gap. Only the first triangle whose
     * footprint and edges contain the point is used.
     */
    public static byte resolveBoxCollision(Vector3D pos, Actor actor, TriangleMesh model) {
        for (short i = 0; i < model.triangleCount; i++) {
            // The bounding-box test is strict on x and z, so points lying exactly on a box edge
            // are skipped.
            if (isInsideBox(pos.x, pos.z,
                    model.triangles[i].maxX, model.triangles[i].minX,
                    model.triangles[i].maxZ, model.triangles[i].minZ)) {
                // The signed distance to the first edge line must fall in 0..edge0Slope, and the
                // distance to the second edge line must not be negative.
                int distToFront = fixedMultiply(pos.x, model.triangles[i].edge0Nx)
                        + fixedMultiply(pos.z, model.triangles[i].edge0Nz)
                        - model.triangles[i].edge0D;
                if (distToFront < 0 || distToFront > model.triangles[i].edge0Slope) {
                    continue;
                }
                int distToSide = fixedMultiply(pos.x, model.triangles[i].edge1Nx)
                        + fixedMultiply(pos.z, model.triangles[i].edge1Nz)
                        - model.triangles[i].edge1D;
                if (distToSide < 0) {
                    continue;
                }

                int near;
                // Each distance divided by its slope gives a 16.16 fraction, and one (65536) minus
                // both is the remaining weight. A negative near means the point lies past the
                // third edge. For example, fractions 0.25 and 0.5 leave 16384, so the point counts
                // as inside. A zero slope sets near to -1, and the loop moves on to the next
                // triangle.
                if (model.triangles[i].edge0Slope != 0 && model.triangles[i].edge1Slope != 0) {
                    int invFront = fixedDivide(distToFront, model.triangles[i].edge0Slope);
                    int invSide = fixedDivide(distToSide, model.triangles[i].edge1Slope);
                    near = 65536 - invFront - invSide;
                } else {
                    near = -1;
                }
                if (near >= 0) {
                    // Signed distance to the triangle's plane; a negative value means pos lies
                    // behind the surface.
                    int distOut = fixedMultiply(pos.x, model.triangles[i].nx)
                            + fixedMultiply(pos.y, model.triangles[i].ny)
                            + fixedMultiply(pos.z, model.triangles[i].nz)
                            - model.triangles[i].planeD;
                    if (distOut < 0) {
                        // Subtracting distOut times the normal moves pos back onto the plane. For
                        // example, distOut -4096 with ny 65536 gives dy -4096, which raises pos.y
                        // by 4096.
                        int dx = fixedMultiply(distOut, model.triangles[i].nx);
                        int dy = fixedMultiply(distOut, model.triangles[i].ny);
                        int dz = fixedMultiply(distOut, model.triangles[i].nz);
                        pos.x -= dx;
                        pos.y -= dy;
                        pos.z -= dz;
                        if (actor != null) {
                            actor.stepCount = 0;
                            actor.reserved = distOut;
                        }
                        return 1;
                    }
                    // Above the surface the point stays put, and its height over the plane is
                    // reported through stepCount. The search still ends here even if later
                    // triangles also contain the point.
                    if (actor != null) {
                        actor.stepCount = distOut;
                        actor.reserved = distOut;
                    }
                    return 0;
                }
            }
        }

        // The edge fallback runs only when no triangle claimed the point and the mesh has edge
        // data.
        if (model.edgeVerts == null) {
            return 0;
        }

        // Each edge uses six shorts in edgeVerts (x, y, z of both ends) and three in edgeNormals,
        // found at index/2 because index steps by 6. Distances to edges in front are kept apart
        // from those behind, and the nearest edge behind is remembered.
        int minOutDist = Integer.MAX_VALUE;
        int minInDist = Integer.MAX_VALUE;
        boolean touchedAny = false;
        short minEdgeIdx = 0;
        short index = 0;

        for (short j = 0; j < model.edgeCount; j++) {
            // pos.x and pos.z are cast to short, so this path only handles coordinates within the
            // short range.
            int dist = segmentDistanceSq(
                    model.edgeVerts[index + 0],
                    model.edgeVerts[index + 2],
                    model.edgeVerts[index + 3],
                    model.edgeVerts[index + 5],
                    (short) pos.x, (short) pos.z);
            boolean front = isFrontOfPlane(
                    model.edgeNormals[(index >> 1) + 0],
                    model.edgeNormals[(index >> 1) + 1],
                    model.edgeNormals[(index >> 1) + 2],
                    (short) pos.x, (short) pos.z);
            if (front) {
                if (minOutDist > dist) {
                    minOutDist = dist;
                }
            } else if (minInDist > dist) {
                minInDist = dist;
                minEdgeIdx = index;
                touchedAny = true;
            }
            index += 6;
        }

        // If the point is in front of every edge, nothing is changed.
        if (!touchedAny) {
            return 0;
        }

        // pos is snapped only when the nearest edge behind is closer than every edge in front.
        // clampToSegment moves pos.x and pos.z onto that edge and returns the edge's height there.
        if (minInDist < minOutDist) {
            int yBefore = pos.y;
            int projectedY = clampToSegment(
                    model.edgeVerts[minEdgeIdx + 0],
                    model.edgeVerts[minEdgeIdx + 1],
                    model.edgeVerts[minEdgeIdx + 2],
                    model.edgeVerts[minEdgeIdx + 3],
                    model.edgeVerts[minEdgeIdx + 4],
                    model.edgeVerts[minEdgeIdx + 5],
                    pos, yBefore);
            // Below the edge height the point is lifted and reserved gets the negative rise; at or
            // above it, only stepCount records the gap.
            if (pos.y < projectedY) {
                pos.y = projectedY;
                if (actor != null) {
                    actor.stepCount = 0;
                    actor.reserved = yBefore - projectedY;
                }
                return 1;
            } else if (actor != null) {
                actor.stepCount = pos.y - projectedY;
                actor.reserved = actor.reserved;
            }
        }
        return 0;
    }

    private static boolean isInsideBox(int x, int z, int maxX, int minX, int maxZ, int minZ) {
        return x > minX && x < maxX && z > minZ && z < maxZ;
    }

    // Slab test of a ray against the mesh's axis-aligned bounds
    private static boolean isInsideBounds(int x, int y, int z, int dx, int dy, int dz, int maxDist, TriangleMesh2 bounds) {
        // tmin starts at the ray origin. Ray parameters share the 16.16 units of maxDist because
        // the direction is scaled to length 65536.
        int tmin = 0;
        int tmax = maxDist;
        // A direction component under 200 in magnitude counts as parallel to that slab, so the
        // origin itself must lie between the bounds on that axis.
        if (dx < 0 ? -dx < 200 : dx < 200) {
            if (x < bounds.minX || x > bounds.maxX) {
                return false;
            }
        } else {
            // fixedDivide(65536, dx) is the reciprocal 2^32/dx. For dx 65536 it equals one, so tn
            // is simply the distance along x to the nearer plane.
            int invD = fixedDivide(65536, dx);
            int tn = fixedMultiply(bounds.minX - x, invD);
            int tf = fixedMultiply(bounds.maxX - x, invD);
            if (tn > tf) {
                int tmp = tn;
                tn = tf;
                tf = tmp;
            }
            // Only entry distances raise tmin, and the box is rejected once the latest entry along
            // any axis lies beyond maxDist.
            if (tn > tmin) {
                tmin = tn;
            }
            if (tmin > tmax) {
                return false;
            }
        }
        if (dy < 0 ? -dy < 200 : dy < 200) {
            if (y < bounds.minY || y > bounds.maxY) {
                return false;
            }
        } else {
            int invD = fixedDivide(65536, dy);
            int tn = fixedMultiply(bounds.minY - y, invD);
            int tf = fixedMultiply(bounds.maxY - y, invD);
            if (tn > tf) {
                int tmp = tn;
                tn = tf;
                tf = tmp;
            }
            if (tn > tmin) {
                tmin = tn;
            }
            if (tmin > tmax) {
                return false;
            }
        }
        if (dz < 0 ? -dz < 200 : dz < 200) {
            if (z < bounds.minZ || z > bounds.maxZ) {
                return false;
            }
        } else {
            int invD = fixedDivide(65536, dz);
            int tn = fixedMultiply(bounds.minZ - z, invD);
            int tf = fixedMultiply(bounds.maxZ - z, invD);
            if (tn > tf) {
                int tmp = tn;
                tn = tf;
                tf = tmp;
            }
            if (tn > tmin) {
                tmin = tn;
            }
            if (tmin > tmax) {
                return false;
            }
        }
        return true;
    }

    // Slab test of a ray against a single triangle's axis-aligned bounds
    private static boolean isInsideBoundsSlab(int x, int y, int z, int dx, int dy, int dz, int maxDist, Triangle t) {
        // Same slab test as isInsideBounds, run against the bounds stored on one Triangle.
        int tmin = 0;
        int tmax = maxDist;
        if (dx < 0 ? -dx < 200 : dx < 200) {
            if (x < t.minX || x > t.maxX) {
                return false;
            }
        } else {
            int invD = fixedDivide(65536, dx);
            int tn = fixedMultiply(t.minX - x, invD);
            int tf = fixedMultiply(t.maxX - x, invD);
            if (tn > tf) {
                int tmp = tn;
                tn = tf;
                tf = tmp;
            }
            if (tn > tmin) {
                tmin = tn;
            }
            if (tmin > tmax) {
                return false;
            }
        }
        if (dy < 0 ? -dy < 200 : dy < 200) {
            if (y < t.minY || y > t.maxY) {
                return false;
            }
        } else {
            int invD = fixedDivide(65536, dy);
            int tn = fixedMultiply(t.minY - y, invD);
            int tf = fixedMultiply(t.maxY - y, invD);
            if (tn > tf) {
                int tmp = tn;
                tn = tf;
                tf = tmp;
            }
            if (tn > tmin) {
                tmin = tn;
            }
            if (tmin > tmax) {
                return false;
            }
        }
        if (dz < 0 ? -dz < 200 : dz < 200) {
            if (z < t.minZ || z > t.maxZ) {
                return false;
            }
        } else {
            int invD = fixedDivide(65536, dz);
            int tn = fixedMultiply(t.minZ - z, invD);
            int tf = fixedMultiply(t.maxZ - z, invD);
            if (tn > tf) {
                int tmp = tn;
                tn = tf;
                tf = tmp;
            }
            if (tn > tmin) {
                tmin = tn;
            }
            if (tmin > tmax) {
                return false;
            }
        }
        return true;
    }

    public static boolean raycastHit(int x1, int y1, int z1, int x2, int y2, int z2, TriangleMesh2 mesh) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int dz = z2 - z1;
        // dist is the segment length in world units and serves as maxDist for both slab tests.
        int dist = (int) Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz);

        int dir_x;
        int dir_y;
        int dir_z;

        // d is the length divided by 65536, so dividing by it scales the direction to length
        // 65536. For example, a segment of (3000, 4000, 0) gives d about 0.0763 and a direction of
        // (39321, 52428, 0).
        final double d = Math.sqrt(((double) dx * (double) dx) + ((double) dy * (double) dy)
                + ((double) dz * (double) dz)) / 65536.0;
        if (d != 0.0) {
            dir_x = (int) ((double) dx / d);
            dir_y = (int) ((double) dy / d);
            dir_z = (int) ((double) dz / d);
        } else {
            dir_x = 0;
            dir_y = -65536;
            dir_z = 0;
            dist = 200;
        }

        if (!isInsideBounds(x1, y1, z1, dir_x, dir_y, dir_z, dist, mesh)) {
            return false;
        }
        for (short tri = 0; tri < mesh.triangles.length; tri++) {
            if (!isInsideBoundsSlab(x1, y1, z1, dir_x, dir_y, dir_z, dist, mesh.triangles[tri])) {
                continue;
            }

            int distStart = fixedMultiply(x1, mesh.triangles[tri].normalX)
                    + fixedMultiply(y1, mesh.triangles[tri].normalY)
                    + fixedMultiply(z1, mesh.triangles[tri].normalZ)
                    - mesh.triangles[tri].normalD;
            // The start may lie at most 200 units behind the plane and the end must lie strictly
            // behind it, so only front-to-back crossings count.
            if (distStart < -200) {
                continue;
            }

            int distEnd = fixedMultiply(x2, mesh.triangles[tri].normalX)
                    + fixedMultiply(y2, mesh.triangles[tri].normalY)
                    + fixedMultiply(z2, mesh.triangles[tri].normalZ)
                    - mesh.triangles[tri].normalD;
            if (distEnd >= 0) {
                continue;
            }

            // t is the 16.16 fraction of the way to the plane. For example, distStart 30000 and
            // distEnd -10000 give fixedDivide(30000, 40000) = 49152, three quarters. A zero
            // divisor is forced to 1.
            int divisor = distStart - distEnd;
            if (divisor == 0) {
                divisor = 1;
            }
            int t = fixedDivide(distStart, divisor);

            int hitX = x1 + fixedMultiply(t, x2 - x1);
            int hitY = y1 + fixedMultiply(t, y2 - y1);
            int hitZ = z1 + fixedMultiply(t, z2 - z1);

            // Same edge and remaining-weight test as in resolveBoxCollision, but in 3D and with
            // 200 units of tolerance on each bound. The first triangle that passes ends the
            // search.
            int distToFront = fixedMultiply(hitX, mesh.triangles[tri].edgeXA)
                    + fixedMultiply(hitY, mesh.triangles[tri].edgeYA)
                    + fixedMultiply(hitZ, mesh.triangles[tri].edgeZA)
                    - mesh.triangles[tri].edgeDA;
            if (distToFront < -200 || distToFront > mesh.triangles[tri].edgeOffsetA + 200) {
                continue;
            }

            int distToSide = fixedMultiply(hitX, mesh.triangles[tri].edgeXB)
                    + fixedMultiply(hitY, mesh.triangles[tri].edgeYB)
                    + fixedMultiply(hitZ, mesh.triangles[tri].edgeZB)
                    - mesh.triangles[tri].edgeDB;
            if (distToSide < -200) {
                continue;
            }

            int invFront = fixedDivide(distToFront, mesh.triangles[tri].edgeOffsetA);
            int invSide = fixedDivide(distToSide, mesh.triangles[tri].edgeOffsetB);
            int near = 65536 - invFront - invSide;
            if (near < -200) {
                continue;
            }

            return true;
        }
        return false;
    }

    /**
     * Squared distance from P to segment AB, in raw units without the 4096 shift used elsewhere.
     * For example, A (0,0), B (4096,0) and P (2048,1024) give aDot 8388608 and ab_dot_ab 16777216,
     * and 5242880 minus 4194304 leaves 1048576, which is 1024 squared. Differences are cut to
     * short, so they must fit in 16 bits.
     */
    private static int segmentDistanceSq(short ax, short ay, short bx, short by, short px, short py) {
        short abx = (short) (bx - ax);
        short aby = (short) (by - ay);

        short acx = (short) (px - ax);
        short acy = (short) (py - ay);

        short bcx = (short) (px - bx);
        short bcy = (short) (py - by);

        int aDot = (abx * acx + aby * acy);
        if (aDot <= 0) {
            // P is closest to A
            return acx * acx + acy * acy;
        }

        // Past both end checks, the result is AP squared minus aDot squared over AB's squared
        // length. The >>6, >>6 and <<12 cancel out, apart from aDot's dropped low six bits.
        int ab_dot_ab = (abx * abx + aby * aby);
        if (aDot >= ab_dot_ab) {
            // P is closest to B
            return bcx * bcx + bcy * bcy;
        }

        // P is closest to some point along AB
        return acx * acx + acy * acy - (int) ((((long) aDot >> 6)
                * ((long) aDot >> 6) << 12) / ab_dot_ab);
    }

    /**
     * A 2D line test with normal components where 4096 is one; a point exactly on the line counts
     * as behind.
     */
    private static boolean isFrontOfPlane(short nx, short ny, short dist, short x, short y) {
        int value = ((nx * x) >> 12) + ((ny * y) >> 12) - dist;
        return value > 0;
    }

    /**
     * Projects p onto AB in XZ, clamps it to the ends, writes the projected x and z back into p
     * and returns the interpolated y; the projectY argument is only overwritten. For example, A
     * (0,0,0), B (4096,2048,0) and p (1024, 0) give denom 4096, t 1024 (a quarter), p.x 1024 and y
     * 512.
     */
    private static int clampToSegment(short ax, short ay, short az, short bx, short by, short bz, Vector3D p, int projectY) {
        short dx = (short) (bx - ax);
        short dy = (short) (by - ay);
        short dz = (short) (bz - az);
        short px = (short) (p.x - ax);
        short pz = (short) (p.z - az);
        int denom = ((dx * dx) >> 12) + ((dz * dz) >> 12);
        // A segment with no XZ length keeps t at 4096 and snaps to B.
        int t = 4096;
        if (denom != 0) {
            t = ((((px * dx) >> 12) + ((pz * dz) >> 12)) << 12) / denom;
        }
        if (t < 0) {
            t = 0;
        }
        if (t > 4096) {
            t = 4096;
        }
        p.x = ax + ((t * dx) >> 12);
        projectY = ay + ((t * dy) >> 12);
        p.z = az + ((t * dz) >> 12);
        return projectY;
    }
}
