/*
 * Abstract camera node that keeps six frustum planes as normals in its own space. setPerspective
 * builds the side normals and focal lengths from the field of view. update rotates the normals
 * into world space and computes each plane's offset. cullTest then sorts bounding spheres against
 * those world planes, so it needs update to run after any perspective or transform change.
 */
package unnamed;

public abstract class Camera2 extends Renderable
{
	public int fieldOfView;	
	public int pitch;
	public int yaw;
	
	/**
	 * Entries are plane normals, not corners; worldCorners holds them in world space after update,
	 * and planeDistances holds each plane's offset along its normal.
	 */
	public Vector3D frustumCorners[]; // frustumCorners = [near, far, left, right, bottom, top]
	public Vector3D worldCorners[];
	public int planeDistances[];
	/**
	 * Static scratch shared by all cameras and overwritten whenever update recomputes.
	 */
	public static Vector3D translation = new Vector3D();
	public static Vector3D axisX = new Vector3D();
	public static Vector3D axisY = new Vector3D();
	
	public int viewWidth;
	public int viewHeight;
	/**
	 * Half-fov sine over cosine scaled by 4096; focalLengthY is that multiplied by the
	 * width/height ratio.
	 */
	public int focalLength;
	public int focalLengthY;
	
	public Camera2(int width, int height, int fov, int pitch, int yaw)
	{
		frustumCorners = new Vector3D[6];
		worldCorners = new Vector3D[6];
		
		for (int i = worldCorners.length - 1; i >= 0; i--)
			worldCorners[i] = new Vector3D();
		
		planeDistances = new int[6];
		frustumCorners[0] = new Vector3D(0, 0, -4096);//near clip plane
		frustumCorners[1] = new Vector3D(0, 0, 4096);//far clip plane
		frustumCorners[2] = new Vector3D();//left
		frustumCorners[3] = new Vector3D();//right
		frustumCorners[4] = new Vector3D();//bottom
		frustumCorners[5] = new Vector3D();//top
				
		viewWidth = width;
		viewHeight = height;
		setPerspective( fov, pitch, yaw );
	}
	
	public Camera2(Camera2 src)
	{
		super(src);

		fieldOfView = src.fieldOfView;
		pitch = src.pitch;
		yaw = src.yaw;
		
		// New vectors are filled from src, so the copy shares no vector objects with it.
		worldCorners = new Vector3D[src.worldCorners.length];
		frustumCorners = new Vector3D[src.frustumCorners.length];
		planeDistances = new int[src.planeDistances.length];
		for (int i = worldCorners.length - 1; i >= 0; i--)
			(worldCorners[i] = new Vector3D()).set(src.worldCorners[i]);
		for (int i = frustumCorners.length - 1; i >= 0; i--)
			(frustumCorners[i] = new Vector3D()).set(src.frustumCorners[i]);
		System.arraycopy(src.planeDistances, 0, planeDistances, 0, src.planeDistances.length);
		
		focalLength 	= src.focalLength;
		focalLengthY 	= src.focalLengthY;
		viewWidth 		= src.viewWidth;
		viewHeight		= src.viewHeight;
	}
	
	public final void update(boolean isDirty)
	{
		// Recomputes only when the transform is dirty or the caller passes true; changes made by
		// setPerspective or resetFrustum reach worldCorners only when this block next runs.
		if( transformDirty || isDirty )
		{
			//update world transform
			if(parent != null)
				worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
			else
				worldTransform.set(localTransform);

			//transform local frustum corners with world transform
			worldCorners = worldTransform.transformAll(frustumCorners, worldCorners);
			
			//transform translation and axis
            translation = worldTransform.getTranslation(translation);
            // axisX and axisY both start as the view direction, then are scaled by -pitch and -yaw
            // and offset by the camera position, giving points on the near and far planes.
            axisX = worldTransform.getDirection(axisX);
            axisY.set(axisX);
            axisX.scale(-pitch);
            axisY.scale(-yaw);
            axisX.add(translation);
            axisY.add(translation);
			
			//update plane distances
            planeDistances[0] = axisX.dot(worldCorners[0]); //near
            planeDistances[1] = axisY.dot(worldCorners[1]); //far
            planeDistances[2] = translation.dot(worldCorners[2]); //left
            planeDistances[3] = translation.dot(worldCorners[3]); //right
            planeDistances[4] = translation.dot(worldCorners[4]); //bottom
            planeDistances[5] = translation.dot(worldCorners[5]); //top		
			
			transformDirty = false;
            dirty = false;
		}
	}	
	
    public final void collect(Camera2 parentCam, NodeTraverser ndt)
    {

    }
    
    public final void collectAlways(Camera2 parentCam, NodeTraverser ndt)
    {

    }	
	
	public abstract void refresh();

	public final void resetFrustum()
	{
		// Axis-aligned side normals replacing the fov-based ones; focal lengths are left
		// unchanged.
		frustumCorners[2].set( 4096, 0, 0);
		frustumCorners[3].set(-4096, 0, 0);
		frustumCorners[4].set( 0, -4096, 0);
		frustumCorners[5].set( 0,  4096, 0);		
	}
	
	public void setPerspective( int fov, int pitch, int yaw )
	{
		fieldOfView = fov;
		this.pitch = pitch;
		this.yaw = yaw;
		int sin = MathUtil.sin(fov >> 1);
		int cos = MathUtil.cos(fov >> 1);

		// Each side normal tilts by half the field of view.
		frustumCorners[2].set( cos, 0, -sin);
		frustumCorners[3].set(-cos, 0, -sin);
		frustumCorners[4].set( 0, -cos, -sin);
		frustumCorners[5].set( 0, cos, -sin);
		
		// Divides by cos, so the half angle must have a nonzero cosine. For a 240x320 view,
		// (240<<12)/320 = 3072, so focalLengthY is three quarters of focalLength.
		focalLength = (sin << 12) / cos;
		focalLengthY = (focalLength * ((viewWidth << 12) / viewHeight)) >> 12;
	}
	
	public final void setFieldOfView(int fov)
	{
		setPerspective(fov, pitch, yaw);
	}
	
	/**
	 * Returns 0 as soon as the sphere is fully behind any plane, 1 if it straddles at least one
	 * plane, and 2 if it is inside all six. These are the codes NodeGroup.collect switches on.
	 * Radius 10 with dist -15 gives 0; dist 5 gives 1.
	 */
	public final byte cullTest(BoundingSphere bsp)
	{
		int i = 5;
		byte result = 2;
		do{
			int dist = bsp.center.dot(worldCorners[i]) - planeDistances[i];
			if (dist < -bsp.radius)
				return 0;
			if (MathUtil.abs(dist) < bsp.radius)
				result = 1;
		} while (--i >= 0);
		return result;
	}
	
	// This is the factory method for creating new camera objects.
	public static Camera2 create(int width, int height, int fov, int pitch, int yaw)
	{
		return (new PerspectiveCamera(width, height, fov, pitch, yaw));
	}
}
