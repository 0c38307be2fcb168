/*
 * Wraps an M3G Camera so the node's perspective settings reach Graphics3D: setPerspective
 * configures it and refresh installs it with one static transform.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class PerspectiveCamera extends Camera2
{
	public Camera camera;
	private static Transform cameraTransform;

	public PerspectiveCamera(final int n, final int n2, final int n3, final int n4, final int n5) {
		super(n, n2, n3, n4, n5);
	}

	private PerspectiveCamera(final PerspectiveCamera perspectiveCamera) {
		super(perspectiveCamera);
		this.camera = perspectiveCamera.camera;
		PerspectiveCamera.cameraTransform.set(PerspectiveCamera.cameraTransform);
	}

	public final NodeBase copy() {
		return new PerspectiveCamera(this);
	}

	/**
	 * Creates the Camera on first use. The field of view comes in scaled units, so 512 *
	 * 0.087890625 gives 45 degrees. Aspect is width over height, so 240 by 320 gives 0.75, with
	 * 0.8 used while either size is zero.
	 */
	public final void setPerspective(final int fov, final int near, final int far) {
		super.setPerspective(fov, near, far);
		if (this.camera == null) {
			this.camera = new Camera();
		}
		float aspect = 0.8f;
		if (this.viewWidth != 0 && this.viewHeight != 0) {
			aspect = (float)this.viewWidth / this.viewHeight;
		}
		this.camera.setPerspective(fov * 0.087890625f, aspect, (float)near, (float)far);
	}

	public final void refresh() {
		if (Renderer.graphics3D != null) {
			Renderer.graphics3D.setCamera(this.camera, PerspectiveCamera.cameraTransform);
		}
	}

	static {
		PerspectiveCamera.cameraTransform = new Transform();
	}
}
