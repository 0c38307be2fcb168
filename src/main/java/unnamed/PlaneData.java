/*
 * Plain mutable record of integer plane data: x and z bounds, normal components with y defaulting
 * to 4096, a plane offset, and two edges each holding x and z normal parts, an offset and a slope.
 */
package unnamed;

public class PlaneData {
    public int minX = 0;
    public int maxX = 0;
    public int minZ = 0;
    public int maxZ = 0;

    public int nx = 0;
    public int ny = 4096;
    public int nz = 0;

    public int planeD = 0;

    public int edge0Nx = 0;
    public int edge0Nz = 4096;
    public int edge0D = 0;
    public int edge1Nx = 0;
    public int edge1Nz = 4096;
    public int edge1D = 0;
    public int edge0Slope = 0;
    public int edge1Slope = 0;
}
