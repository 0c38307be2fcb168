/*
 * Turns an indexed mesh of short xyz triples into per-triangle records: padded bounds, the face
 * plane, and two edge planes that stand at right angles to the face, plus padded bounds for the
 * whole mesh. The constructor copies each triangle's corners into one shared scratch array and
 * calls computeBounds and computePlaneA on it. It then refills the array twice for computePlane.
 * The face normal must be computed first, because both edge passes offset a corner along it.
 */
package unnamed;

public final class TriangleMesh2 {

	/**
	 * One entry per full index triple; indices.length/3 drops any trailing one or two indices.
	 */
	public 									Triangle[] triangles;

	/**
	 * Bounds of every vertex in the array, whether referenced or not, widened by 64; with no
	 * vertices each min ends above its max.
	 */
	public int								minX, maxX;
	public int								minY, maxY;
	public int								minZ, maxZ;
	
	public TriangleMesh2(short[] vertices, short[] indices) {
	
		triangles = new Triangle[indices.length/3];
		
		for(int t = 0; t < triangles.length; t++) {
			triangles[t] = new Triangle();
		}
		
		// Scratch corners: slots 0..8 hold the three points of a plane, and slots 9..11 hold the
		// opposite corner for the edge passes.
		final int[] v = new int[12];
		for(int t = 0; t < triangles.length; t++) {
			v[ 0] = vertices[3 * indices[t * 3 + 0] + 0];
			v[ 1] = vertices[3 * indices[t * 3 + 0] + 1];
			v[ 2] = vertices[3 * indices[t * 3 + 0] + 2];
			v[ 3] = vertices[3 * indices[t * 3 + 1] + 0];
			v[ 4] = vertices[3 * indices[t * 3 + 1] + 1];
			v[ 5] = vertices[3 * indices[t * 3 + 1] + 2];
			v[ 6] = vertices[3 * indices[t * 3 + 2] + 0];
			v[ 7] = vertices[3 * indices[t * 3 + 2] + 1];
			v[ 8] = vertices[3 * indices[t * 3 + 2] + 2];
			
			computeBounds(v, triangles[t]);
			computePlaneA(v, triangles[t]);
			
			v[ 0] = vertices[3 * indices[t * 3 + 1] + 0];
			v[ 1] = vertices[3 * indices[t * 3 + 1] + 1];
			v[ 2] = vertices[3 * indices[t * 3 + 1] + 2];
			v[ 3] = vertices[3 * indices[t * 3 + 2] + 0];
			v[ 4] = vertices[3 * indices[t * 3 + 2] + 1];
			v[ 5] = vertices[3 * indices[t * 3 + 2] + 2];
			// Point off the face along the normal: >> 4 turns the 65536-scaled unit normal into a
			// step of about 4096, so the plane through edge 1-2 and this point contains the normal
			// direction.
			v[ 6] = vertices[3 * indices[t * 3 + 2] + 0] - (triangles[t].normalX >> 4);
			v[ 7] = vertices[3 * indices[t * 3 + 2] + 1] - (triangles[t].normalY >> 4);
			v[ 8] = vertices[3 * indices[t * 3 + 2] + 2] - (triangles[t].normalZ >> 4);
			v[ 9] = vertices[3 * indices[t * 3 + 0] + 0];
			v[10] = vertices[3 * indices[t * 3 + 0] + 1];
			v[11] = vertices[3 * indices[t * 3 + 0] + 2];
			
			computePlane(v, triangles[t], 0);
			
			// v[6..8] keep the offset point from the previous edge
			v[ 0] = vertices[3 * indices[t * 3 + 2] + 0];
			v[ 1] = vertices[3 * indices[t * 3 + 2] + 1];
			v[ 2] = vertices[3 * indices[t * 3 + 2] + 2];
			v[ 3] = vertices[3 * indices[t * 3 + 0] + 0];
			v[ 4] = vertices[3 * indices[t * 3 + 0] + 1];
			v[ 5] = vertices[3 * indices[t * 3 + 0] + 2];
			// Corner 1 lies opposite edge 2-0, so its distance becomes edgeOffsetB.
			v[ 9] = vertices[3 * indices[t * 3 + 1] + 0];
			v[10] = vertices[3 * indices[t * 3 + 1] + 1];
			v[11] = vertices[3 * indices[t * 3 + 1] + 2];
			
			computePlane(v, triangles[t], 1);
		}
			
		int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
		
		for(int i = 0; i < vertices.length; i+=3) {
			if(maxX < vertices[i + 0]) maxX = vertices[i + 0];
			if(maxY < vertices[i + 1]) maxY = vertices[i + 1];
			if(maxZ < vertices[i + 2]) maxZ = vertices[i + 2];
			if(minX > vertices[i + 0]) minX = vertices[i + 0];
			if(minY > vertices[i + 1]) minY = vertices[i + 1];
			if(minZ > vertices[i + 2]) minZ = vertices[i + 2];
		}
			
		this.maxX = maxX + 64;
		this.maxY = maxY + 64;
		this.maxZ = maxZ + 64;
		this.minX = minX - 64;
		this.minY = minY - 64;
		this.minZ = minZ - 64;
	}
	
	/**
	 * After this, triangles is null, so any later use of it, including a second call, throws
	 * NullPointerException.
	 */
	public final void clear() {
		for(int t = 0; t < triangles.length; t++) {
			triangles[t] = null;
		}
		
		triangles = null;
	}
	
	/**
	 * Each axis takes the min and max of the three corners, then pads by 64; x values 5, -3, 10
	 * give minX -67 and maxX 74.
	 */
	private static void computeBounds(int[] v, Triangle tri) {
		tri.minX = v[0] < v[3] ? (v[0] < v[6] ? v[0] : v[6]) : (v[3] < v[6] ? v[3] : v[6]);
		tri.minY = v[1] < v[4] ? (v[1] < v[7] ? v[1] : v[7]) : (v[4] < v[7] ? v[4] : v[7]);
		tri.minZ = v[2] < v[5] ? (v[2] < v[8] ? v[2] : v[8]) : (v[5] < v[8] ? v[5] : v[8]);
		tri.maxX = v[0] > v[3] ? (v[0] > v[6] ? v[0] : v[6]) : (v[3] > v[6] ? v[3] : v[6]);
		tri.maxY = v[1] > v[4] ? (v[1] > v[7] ? v[1] : v[7]) : (v[4] > v[7] ? v[4] : v[7]);
		tri.maxZ = v[2] > v[5] ? (v[2] > v[8] ? v[2] : v[8]) : (v[5] > v[8] ? v[5] : v[8]);
		tri.minX -= 64;
		tri.maxX += 64;
		tri.minY -= 64;
		tri.maxY += 64;
		tri.minZ -= 64;
		tri.maxZ += 64;
	}
	
	/**
	 * The normal is (p0 - p1) x (p1 - p2), normalized; A, B and C are stored times 65536 and
	 * truncated, while D and the offset stay in vertex units. Example: edge (100,0,0)-(0,0,100)
	 * with offset point (0,4096,100) gives a normal of about (-0.707,0,-0.707) and D = -70. For
	 * the opposite corner (0,0,0) the offset is 0 - (-70) = 70.
	 */
	private static void computePlane(int[] v, Triangle tri, int which) {
		double x1 = (double) v[0] - (double) v[3];
		double y1 = (double) v[1] - (double) v[4];
		double z1 = (double) v[2] - (double) v[5];
		double x2 = (double) v[3] - (double) v[6];
		double y2 = (double) v[4] - (double) v[7];
		double z2 = (double) v[5] - (double) v[8];
		
		double xp = y1 * z2 - z1 * y2;
		double yp = z1 * x2 - x1 * z2;
		double zp = x1 * y2 - y1 * x2;
		double mp = 1.0 / Math.sqrt(xp * xp + yp * yp + zp * zp);
		
		if(which == 0) {
			// A zero cross product (coincident or collinear points) makes mp infinite; the code
			// falls back to the plane y = v[1] and leaves the offset unchanged.
			if(Double.isInfinite(mp))	{
				tri.edgeXA = 0;
				tri.edgeYA = 65536;
				tri.edgeZA = 0;
				tri.edgeDA = v[1];
				return;
			}
			
			xp = xp * mp;
			yp = yp * mp;
			zp = zp * mp;
							
			tri.edgeXA = (int) (65536 * xp);
			tri.edgeYA = (int) (65536 * yp);
			tri.edgeZA = (int) (65536 * zp);
			tri.edgeDA = (int) (xp * v[0] + yp * v[1] + zp * v[2]);
			tri.edgeOffsetA = (int) (xp * v[9] + yp * v[10] + zp * v[11] - tri.edgeDA);
		} else {
			if(Double.isInfinite(mp))	{
				tri.edgeXB = 0;
				tri.edgeYB = 65536;
				tri.edgeZB = 0;
				tri.edgeDB = v[1];
				return;
			}
			
			xp = xp * mp;
			yp = yp * mp;
			zp = zp * mp;
							
			tri.edgeXB = (int) (65536 * xp);
			tri.edgeYB = (int) (65536 * yp);
			tri.edgeZB = (int) (65536 * zp);
			tri.edgeDB = (int) (xp * v[0] + yp * v[1] + zp * v[2]);
			tri.edgeOffsetB = (int) (xp * v[9] + yp * v[10] + zp * v[11] - tri.edgeDB);
		}
	}
	
	/**
	 * Same cross product as computePlane, over the three corners in order; (0,0,0), (100,0,0),
	 * (0,0,100) give normal (0,-65536,0) and D = 0.
	 */
	private static void computePlaneA(int[] v, Triangle tri) {
		double x1 = (double) v[0] - (double) v[3];
		double y1 = (double) v[1] - (double) v[4];
		double z1 = (double) v[2] - (double) v[5];
		double x2 = (double) v[3] - (double) v[6];
		double y2 = (double) v[4] - (double) v[7];
		double z2 = (double) v[5] - (double) v[8];
		
		double xp = y1 * z2 - z1 * y2;
		double yp = z1 * x2 - x1 * z2;
		double zp = x1 * y2 - y1 * x2;
		double mp = 1.0 / Math.sqrt(xp * xp + yp * yp + zp * zp);
		
		// Degenerate triangle: stores the horizontal plane through the first corner's y.
		if(Double.isInfinite(mp)) {
			tri.normalX = 0;
			tri.normalY = 65536;
			tri.normalZ = 0;
			tri.normalD = v[1];
			return;
		}
		
		xp = xp * mp;
		yp = yp * mp;
		zp = zp * mp;
						
		tri.normalX = (int) (65536 * xp);
		tri.normalY = (int) (65536 * yp);
		tri.normalZ = (int) (65536 * zp);
		tri.normalD = (int) (xp * v[0] + yp * v[1] + zp * v[2]);
	}
}
