/*
 * Holds a scene's asset collections, each kept both as a growable ArrayList and as a plain array,
 * plus one shader program, bitmap buffers, offsets and a set of progress flags. The only behaviour
 * is setAllTilt, which pushes one tilt pair to every entry of the sprites array.
 */
package app.scene;

import android.graphics.Bitmap;

import java.util.ArrayList;

import app.animation.AssetLoader;
import app.animation.MeshBuffer;
import app.animation.MotionPotion;
import app.animation.ObjMesh;
import app.animation.TextureData;
import app.gl.ShaderProgram;

public final class SceneData
{
	public boolean meshesAdded;
	public boolean initialized;
	public boolean materialsLocked = false;
	public String path;
	public ArrayList<AssetLoader> materialList = new ArrayList();
	public ArrayList<Scene> spriteList = new ArrayList();
	public ArrayList<TextureData> textureList = new ArrayList();
	public ArrayList<ObjMesh> meshList = new ArrayList();
	public ArrayList<MotionPotion> motionPotionList = new ArrayList();
	public final ShaderProgram program = new ShaderProgram();
	public AssetLoader[] materials;
	public Scene[] sprites;
	public TextureData[] textures;
	public ObjMesh[] meshes;
	public MeshBuffer[] meshBuffers;
	public MotionPotion[] motionPotions;
	public int offsetLeft;
	public int offsetTop;
	public int offsetDepth;
	public int spriteCursor;
	public int textureCursor;
	public int layerCount;
	public int layerIndex;
	public int vertexCount;
	public int[] indices;
	public int[] bitmapPixels;
	public int sampleCount;
	public Bitmap bitmap;
	public int bitmapWidth;
	public int bitmapHeight;
	public boolean texturesLocked;
	public boolean meshesLocked;
	public boolean motionPotionsAdded;
	public boolean motionPotionsLocked;
	public boolean loaded;
	public boolean shown;
	public boolean materialsAdded;
	public boolean texturesAdded;
	public boolean spritesAdded;

	/**
	 * Locks this SceneData so concurrent callers don't share the spriteCursor field, and each
	 * setTilt call also takes that sprite's own lock. sprites must be non-null, and a null entry
	 * would throw.
	 */
	public final synchronized void setAllTilt( float tiltX, float tiltY )
	{
		for( spriteCursor=0; spriteCursor < sprites.length; spriteCursor++ )
			sprites[spriteCursor].setTilt(tiltX,tiltY);
	}
}
