/*
 * Abstract base for a drawable scene: subclasses supply load and render, while update and draw
 * walk the children2 array. draw first binds the shader program, builds a model matrix from
 * position and rotation, and uploads the model-view and model-view-projection matrices. Only after
 * that does it touch the children. update forwards the clock to each child. Both methods reach the
 * children only while visible is true, and setTilt writes two camera fields under the scene's
 * lock.
 */
package app.scene;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.branonor.apps.livewallpaper.starfall.Starfall;

import java.util.ArrayList;
import java.util.Random;

import camera.Camera;
import app.math.Vector3;
import app.render.Renderable;
import app.gl.ShaderProgram;

public abstract class Scene
{
	public int drawIndex;
	public int updateIndex;
	public boolean started;
	public int spriteIndex;
	public int meshIndex;
	public int frameCount;
	public int renderIndex;
	public int resumeIndex;
	public boolean readyToBuild;
	public boolean visible;
	public String name;

	public ShaderProgram program;

	public ArrayList<Renderable> renderables = new ArrayList();
	public Renderable[] children2;
	public boolean ready = false;

	public final Camera camera = new Camera();

	public int updateLoopCounter;
	public int sceneHeight;

	public int offsetX;
	public int offsetY;

	public final float[] modelMatrix = new float[16];
	public final Vector3 position = new Vector3();
	public final Vector3 rotation = new Vector3();
	public final Vector3 normals = new Vector3();
	public final Random random = new Random();

	public float cameraXRange = 1f;

	public float currentCameraX = 0;

	public float lastCameraX = 0;

	public abstract void load( Starfall starfall, int width, int height );

	public abstract void render();

	public void update( long totalTimeMillis )
	{
		if( visible )
		{
			// children2 must be non-null whenever visible is true, or this loop throws
			// NullPointerException; a zero-length array skips the loop.
			for( updateIndex=0; updateIndex < children2.length; updateIndex++ )
				children2[updateIndex].update(totalTimeMillis);
		}
	}

	public void draw()
	{
		GLES20.glUseProgram(program.programId);
		// A location below zero means the shader has no active attribute of that name, so enabling
		// it is skipped.
		if( program.positionLocation >= 0 )
			GLES20.glEnableVertexAttribArray(program.positionLocation);
		if( program.normalLocation >= 0 )
			GLES20.glEnableVertexAttribArray(program.normalLocation);
		if( program.colorLocation >= 0 )
			GLES20.glEnableVertexAttribArray(program.colorLocation);
		if( program.texCoordLocation >= 0 )
			GLES20.glEnableVertexAttribArray(program.texCoordLocation);

		// rotateM post-multiplies, giving model = T·Rx·Ry·Rz, so a vertex is turned about z first,
		// then y, then x, and is finally moved to position; angles are in degrees.
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, position.x, position.y, position.z);
		Matrix.rotateM(modelMatrix, 0, rotation.x, 1, 0, 0);
		Matrix.rotateM(modelMatrix, 0, rotation.y, 0, 1, 0);
		Matrix.rotateM(modelMatrix, 0, rotation.z, 0, 0, 1);

		// View * model, then projection * (view * model)
		Matrix.multiplyMM(program.modelViewMatrix, 0, program.viewMatrix, 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(program.mvMatrixLocation, 1, false, program.modelViewMatrix, 0);
		Matrix.multiplyMM(program.mvpMatrix, 0, program.projectionMatrix, 0, program.modelViewMatrix, 0);
		GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, program.mvpMatrix, 0);

		// The matrices above are uploaded even when the scene is hidden; only the per-child calls
		// are skipped.
		if( visible )
		{
			for( drawIndex=0; drawIndex < children2.length; drawIndex++ )
				children2[drawIndex].init();
		}
	}

	/**
	 * Synchronized so a reader on another thread sees x and y from the same call. lastCameraX is
	 * left as is.
	 */
	public final synchronized void setTilt( float x, float y )
	{
		cameraXRange = x;
		currentCameraX = y;
	}
}
