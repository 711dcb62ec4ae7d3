package app.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.animation.ShaderSource;

/**
 * The scene's one GL program: its shader sources and ids, its attribute and uniform locations,
 * and the view, projection and model matrices that the scene, its camera and every star share.
 */
public final class ShaderProgram
{
	public String logTag = "Not Set";
	public ShaderSource vertexShader, fragmentShader;
	public int programId, programHandle, vertexShaderId, attributeCount;
	public int[] linkStatus;
	public String infoLog;

	public int positionLocation, normalLocation, colorLocation, texCoordLocation;
	public int mvpMatrixLocation, mvMatrixLocation, textureLocation;

	public final float[] viewMatrix = new float[16];
	public final float[] projectionMatrix = new float[16];
	public final float[] modelViewMatrix = new float[16];
	public final float[] mvpMatrix = new float[16];
	public final float[] model = new float[16];

	/** width / height, and the vertical field of view in radians. */
	public float aspectRatio, fieldOfView;

	/**
	 * Returns the new shader's id, or 0 when it does not compile; the log then holds the reason.
	 */
	public final int compileShader( int type, String source )
	{
		int shader = GLES20.glCreateShader(type);
		if( shader != 0 )
		{
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			if( compileStatus[0] == 0 )
			{
				infoLog = GLES20.glGetShaderInfoLog(shader);
				Log.e(logTag, "compile error: " + infoLog);
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	/**
	 * Builds the projection for a surface of this size. At the default Camera_Zoom of 15,
	 * StarfieldRenderer.updateProjection makes the star box 2 - 3 tan(fov/2) high, and the camera
	 * sees 30 tan(fov/2) at the box's centre plane: tan(fov/2) = 2/33 makes the two equal, so the
	 * box fills the screen.
	 */
	public final void setViewport( int width, int height )
	{
		aspectRatio = (float) width / height;
		fieldOfView = (float) (2.0 * Math.atan(2.0 / 33.0));
		Matrix.perspectiveM(projectionMatrix, 0, (float) Math.toDegrees(fieldOfView), aspectRatio, 1f, 100f);
	}
}
