package camera;

import app.gl.ShaderProgram;
import app.math.Vector3;

/**
 * Where the scene is seen from: StarfieldRenderer builds the program's view matrix from position,
 * target and up.
 */
public final class Camera
{
	public final Vector3 position = new Vector3();
	public final Vector3 target = new Vector3();
	public final Vector3 up = new Vector3();
	public ShaderProgram program;

	public Camera()
	{
		up.y = 1f;
	}
}
