/*
 * Base for drawable objects: subclasses supply init, update, draw and release, and the shared
 * fields hold a 16-float matrix, meshes, buffer ids, status flags and animation parts.
 * setColorIndex uses the index field as its loop counter, so it overwrites whatever that field
 * held.
 */
package app.render;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import app.animation.MeshBuffer;
import app.animation.MotionPotion;
import app.gl.ShaderProgram;
import app.math.Vector3;

public abstract class Renderable
{
	public ShaderProgram state;

	public float[] matrix = new float[16];

	public String label = "Fool";

	public MeshBuffer[] shapes;
	public ArrayList<MeshBuffer> shapeList = new ArrayList<MeshBuffer>();
	
	public ArrayList<Integer> bufferIDs = new ArrayList<Integer>();
	public int[] indexBuffers;
	public int[] vertexBuffers;
	
	public ArrayList<Integer> ids = new ArrayList<Integer>();
	
	public boolean ready, enabled, hidden, paused, active;
	public boolean dirty, changed, buffered, meshBufferIDsBuilt, usesBuffers;
	
	public final Vector3 positions = new Vector3();
	public final Vector3 normals = new Vector3();
	public final Vector3 texCoords = new Vector3();
	public final Vector3 colors = new Vector3();
	
	public int meshIndex = 0;
	public int indexCount;
	public int vertexCount;
	public int normalCount;
	public int colorCount;
	public int texCount;
	public int total;
	public int index;
	public int offset;
	public int stride;
	public int baseOffset;
	public int motionPotionIndex;
	
	public MotionPotion[] parts;
	
	public ArrayList<MotionPotion> partList = new ArrayList<MotionPotion>();
	
	public boolean logging = false;
	public String logTag = "Not Set";
	public final Random random = new Random();
	

	public abstract void init();

	public abstract void update(long dt);

	public abstract void draw();

	public abstract void release();
	
	/**
	 * Without buffers, this records id 0 and sets meshBufferIDsBuilt, adding another 0 on each
	 * call. With buffers, it creates nothing and only logs when logging is on.
	 */
	public final void buildBuffers()
	{
		if (!usesBuffers)
		{
			bufferIDs.add(0);
			meshBufferIDsBuilt = true;
		}
		
		if (usesBuffers && logging)
			Log.d(logTag, label + " " + meshIndex + " is meshBufferIDsBuilt");
	}
	
	/**
	 * Sets activeFrame to 1 on the part at position part and to 0 on the others. For example, part
	 * 2 of 4 gives 0,0,1,0, and an out-of-range part leaves all of them at 0.
	 */
	public final void setColorIndex(int part)
	{
		index = 0;
		
		while (index < parts.length)
		{
			if (index == part)
				parts[index].activeFrame = 1;
			else parts[index].activeFrame = 0;
			
			++index;
		}
	}
}
