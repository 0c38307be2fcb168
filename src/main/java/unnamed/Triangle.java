package unnamed;

public final class Triangle {
	public int minX; public int maxX;
	public int minY; public int maxY;
	public int minZ; public int maxZ;
	
								// plane
								// Ax + By + Cz = D, normal scaled by 65536
	public int normalX;			// A
	public int normalY = 4096;	// B
	public int normalZ;			// C
	public int normalD;			// D
	
								// edge planes
								// Ax + By + Cz = D, normal scaled by 65536
	public int edgeXA;			// A
	public int edgeYA = 4096;	// B
	public int edgeZA;			// C
	public int edgeDA;			// D
	public int edgeXB;			// A
	public int edgeYB = 4096;	// B
	public int edgeZB;			// C
	public int edgeDB;			// D
	
								// signed distance of the opposite vertex from each edge plane
	public int edgeOffsetA;
	public int edgeOffsetB;
}
