/*
 * Runs an OpenGL ES live wallpaper. WallpaperEngine.onCreate builds a SceneView, whose constructor
 * loads assets from a raw resource, sorts them by typeName into SceneData lists, turns each list
 * into a locked array, tiles mesh texture coordinates, flattens mesh channels into MeshBuffers and
 * clones MotionPotion parts per renderable. It then starts a RenderThread sharing that SceneData,
 * picks GLES 3 or 2, and installs itself as renderer but starts paused. On the GL thread,
 * onSurfaceCreated links the shader program and uploads textures and buffers, onSurfaceChanged
 * sizes the viewport, and onDrawFrame draws the first scene; visibility and scrolling callbacks
 * pause, resume and pass scroll values on.
 */
package com.branonor.apps.livewallpaper.starfall;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.animation.Asset;
import app.animation.AssetLoader;
import app.animation.MeshBuffer;
import app.animation.MotionPotion;
import app.animation.ObjMesh;
import app.animation.ShaderBundle;
import app.animation.ShaderSource;
import app.animation.TextureData;
import graphics.RenderThread;
import app.render.Renderable;
import app.scene.Scene;
import app.scene.SceneData;
import app.scene.StarfieldRenderer;

/**
 * The wallpaper service. SceneView and WallpaperEngine are inner, non-static classes, so each of
 * them reads engine, handler and service from the Starfall instance that created it.
 */
public final class Starfall extends WallpaperService {

    /**
     * Overwritten on every onCreateEngine call, so it refers to the newest engine. SceneView reads
     * it lazily in getHolder and hands it to the render thread in its constructor.
     */
    public WallpaperEngine engine;

    /**
     * A Handler built with no arguments binds to the looper of the thread running this
     * constructor. The engine only uses it to remove callbacks posted for the view.
     */
    public final Handler handler;
    /**
     * This service, kept for the inner classes: it is the Context of the GLSurfaceView and the
     * asset loader, and the owner passed to the first scene's load.
     */
    public final Starfall service;

    public Starfall() {
        super();
        // The handler is made here rather than at class load, so it binds to the thread that
        // constructs the service.
        handler = new Handler();
        service = this;
    }

    //creates the wallpaper engine
    @Override
    public final WallpaperService.Engine onCreateEngine() {
        // A new engine replaces the previous one in the field; the SceneView built in that
        // engine's onCreate then takes its surface holder from it.
        engine = new WallpaperEngine();
        return engine;
    }

    //renderer drives frame by frame animation and instantiates render thread
    //creates a GLSurfaceView
    public final class SceneView extends GLSurfaceView implements GLSurfaceView.Renderer, Runnable {

        /**
         * Cached result of getHolder: null until the first call, then the holder of the engine
         * current at that moment.
         */
        public SurfaceHolder surfaceHolder;
        /**
         * Loads the raw resource's assets in the constructor and is then added to the material
         * list, whose walk reads its assets array.
         */
        public final AssetLoader assetLoader;
        /**
         * Background thread started at the end of the constructor. Pause, resume and destroy
         * change its fields under its own monitor and then notify it.
         */
        public final RenderThread renderThread;
        /**
         * Holds the asset lists, the arrays they become, the shared shader program and the GL
         * names. The constructor fills it, the GL callbacks read it, and the render thread gets
         * the same instance.
         */
        public final SceneData sceneManager;
        /**
         * The scene this view builds: its renderables become children2 in the constructor, and it
         * is the scene added to sceneManager's sprite list.
         */
        public final StarfieldRenderer sceneSet;
        /**
         * Assigned by WallpaperEngine.onCreate right after construction; onSurfaceChanged passes
         * it to the first scene's load.
         */
        public Starfall ownerService;

        //check support of gles 3
        //setup variables
        public SceneView() {

            // The service is the view's Context; getHolder below ties drawing to the engine's
            // surface.
            super(service);
            final ActivityManager activityManager =
                    (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            // reqGlEsVersion packs the major version in its upper 16 bits and the minor in the
            // lower 16, so 0x30000 means 3.0. A device reporting 0x20000 (2.0) fails the test
            // below and gets an ES 2 context.
            final ConfigurationInfo configurationInfo =
                    activityManager.getDeviceConfigurationInfo();

            // support GLES 3
            boolean supportsEs3 = configurationInfo.reqGlEsVersion >= 0x30000;

            // setup for scene manager
            assetLoader = new AssetLoader();
            // All four helpers are assigned before any later step reads them, including the
            // overridden onPause at the end of this constructor.
            renderThread = new RenderThread();
            sceneManager = new SceneData();
            sceneSet = new StarfieldRenderer();
            // The loader reads through this service's resources, logs under its tag, and takes its
            // input from the given raw resource id.
            assetLoader.context = service;
            assetLoader.fromAndroidResources = true;
            // Overwritten with sceneManager.loaded when the material list is walked below.
            assetLoader.lockWarning = true;
            assetLoader.tag = "starfall";
            assetLoader.resourceId = R.raw.starfall;
            // The resource string is split on '/'. The first two tokens are skipped and the third
            // is passed to load, so a value of the form a/b/c loads c; with fewer than three
            // tokens nextToken throws NoSuchElementException.
            assetLoader.tokenizer = new StringTokenizer(assetLoader.context.getResources()
                    .getString(assetLoader.resourceId), "/");
            assetLoader.tokenizer.nextToken();
            assetLoader.tokenizer.nextToken();
            assetLoader.load(assetLoader.tokenizer.nextToken());

            // finish runs after load, and before the material walk below reads this loader's
            // assets array.
            assetLoader.finish();
            // started is false here and nothing in the loop below changes it, so every child is
            // built with logging off and none of its locked-list messages are written.
            sceneSet.started = false;
            sceneSet.name = "starfall";

            // loaded stays false through this constructor, so none of the locked-list messages
            // below are written and every material gets lockWarning false.
            sceneManager.loaded = false;
            // path names the scene data and is the tag of every log message from the build below.
            sceneManager.path = "starfall";
            sceneManager.program.logTag = "starfall";
            // Builds children2 once from the renderables list. readyToBuild must be set and
            // visible still false; visible is set at the end so a second pass skips the block, and
            // onResume later reads visible before releasing the children.
            if (!sceneSet.visible && sceneSet.readyToBuild) {
                // The array keeps list order, and each child's meshIndex is its position in it;
                // that index appears in the locked-list log messages of later steps.
                sceneSet.children2 = new Renderable[sceneSet.renderables.size()];
                for (sceneSet.renderIndex = 0; sceneSet.renderIndex < sceneSet.renderables.size();
                     sceneSet.renderIndex++) {
                    sceneSet.children2[sceneSet.renderIndex] =
                            sceneSet.renderables.get(sceneSet.renderIndex);
                    sceneSet.children2[sceneSet.renderIndex].meshIndex =
                            sceneSet.renderIndex;
                    // Each child logs under the scene's name, and only when logging is set.
                    sceneSet.children2[sceneSet.renderIndex].logging =
                            sceneSet.started;
                    sceneSet.children2[sceneSet.renderIndex].logTag =
                            sceneSet.name;
                    // Turns bufferIDs into vertexBuffers once, and usesBuffers marks it done. In
                    // onSurfaceCreated the same flag makes the renderable take MeshBuffer shapes,
                    // and these values are read there as indexes into sceneManager.meshBuffers.
                    if (!sceneSet.children2[sceneSet.renderIndex].usesBuffers &&
                            sceneSet.children2[sceneSet.renderIndex].meshBufferIDsBuilt) {
                        // The child's normalCount field is the loop counter, so it ends equal to
                        // bufferIDs.size(). An empty bufferIDs gives a zero-length vertexBuffers,
                        // and onSurfaceCreated then adds no shapes for that child.
                        sceneSet.children2[sceneSet.renderIndex].vertexBuffers =
                                new int[
                                sceneSet.children2[sceneSet.renderIndex].bufferIDs.size()];
                        for (sceneSet.children2[sceneSet.renderIndex].normalCount = 0;
                             sceneSet.children2[sceneSet.renderIndex].normalCount <
                                     sceneSet.children2[sceneSet.renderIndex]
                                             .bufferIDs.size();
                             sceneSet.children2[sceneSet.renderIndex].normalCount++)
                            sceneSet.children2[sceneSet.renderIndex].vertexBuffers[
                                    sceneSet.children2[sceneSet.renderIndex].normalCount] =
                                    sceneSet.children2[sceneSet.renderIndex].bufferIDs.get(
                                            sceneSet.children2[sceneSet.renderIndex]
                                                    .normalCount);
                        // bufferIDs is dropped after copying; usesBuffers keeps this block from
                        // running again and reading the null list.
                        sceneSet.children2[sceneSet.renderIndex].bufferIDs = null;
                        sceneSet.children2[sceneSet.renderIndex].usesBuffers = true;
                    }
                    // Turns ids into indexBuffers once, and ready marks it done. The values are
                    // read below as indexes into sceneManager.motionPotions.
                    if (!sceneSet.children2[sceneSet.renderIndex].ready &&
                            sceneSet.children2[sceneSet.renderIndex].hidden) {
                        // The child's texCount field is the loop counter, and ids must be present
                        // whenever hidden is set and ready is still false.
                        sceneSet.children2[sceneSet.renderIndex].indexBuffers = new int[
                                sceneSet.children2[sceneSet.renderIndex].ids.size()];
                        for (sceneSet.children2[sceneSet.renderIndex].texCount = 0;
                             sceneSet.children2[sceneSet.renderIndex].texCount <
                                     sceneSet.children2[sceneSet.renderIndex].ids.size();
                             sceneSet.children2[sceneSet.renderIndex].texCount++)
                            sceneSet.children2[sceneSet.renderIndex].indexBuffers[
                                    sceneSet.children2[sceneSet.renderIndex].texCount] =
                                    sceneSet.children2[sceneSet.renderIndex].ids.get(
                                            sceneSet.children2[sceneSet.renderIndex].texCount);
                        // ready now marks indexBuffers as filled; the clone loop near the end of
                        // the constructor only reads indexBuffers of ready children.
                        sceneSet.children2[sceneSet.renderIndex].ids = null;
                        sceneSet.children2[sceneSet.renderIndex].ready = true;
                    }
                }
                // The source list is released; visible being true keeps the block above from
                // running again and reading it.
                sceneSet.renderables = null;
                sceneSet.visible = true;
            }
            // Each list below has two flags. Its Locked flag closes the list once it has been
            // turned into an array (initialized does this for sprites), and its Added flag records
            // that something was added. An addition to a closed list is skipped and only logged
            // when loaded is true.
            if ( !sceneManager.materialsLocked ) {
                // The asset loader becomes a material; the walk below dispatches its assets by
                // typeName.
                sceneManager.materialList.add(assetLoader);
                sceneManager.materialsAdded = true;
            }
            if ( sceneManager.materialsLocked && sceneManager.loaded )
                Log.d( sceneManager.path, "Scenes is aSuxLocked" );
            if ( !sceneManager.initialized ) {
                // The scene joins the sprite list; it is turned into the sprites array below,
                // which onDrawFrame and onSurfaceChanged index at 0.
                sceneManager.spriteList.add(sceneSet);
                sceneManager.spritesAdded = true;
            }
            if ( sceneManager.initialized && sceneManager.loaded )
                Log.d( sceneManager.path, "Scenes is scenesCreated" );
            // shown guards the whole build. It is set true at the end, so the arrays, tiling and
            // clones below are made once, and onDrawFrame and onSurfaceCreated only use the scene
            // data once it is set.
            if ( !sceneManager.shown ) {
                if ( !sceneManager.materialsLocked && sceneManager.materialsAdded) {
                    // Each material is copied into the array and finished, then its assets are
                    // dispatched by typeName. textureCursor and bitmapWidth serve as the loop
                    // counters, and an asset whose typeName matches none of the five names is
                    // skipped.
                    sceneManager.materials = new AssetLoader[sceneManager.materialList.size()];
                    for (sceneManager.textureCursor = 0;
                         sceneManager.textureCursor < sceneManager.materialList.size();
                         sceneManager.textureCursor++) {
                        sceneManager.materials[sceneManager.textureCursor] =
                                sceneManager.materialList.get(sceneManager.textureCursor);
                        // lockWarning and tag follow the scene's loaded flag and path before
                        // finish runs for the material.
                        sceneManager.materials[sceneManager.textureCursor].lockWarning =
                                sceneManager.loaded;
                        sceneManager.materials[sceneManager.textureCursor].tag = sceneManager.path;
                        sceneManager.materials[sceneManager.textureCursor].finish();
                        for (sceneManager.bitmapWidth = 0; sceneManager.bitmapWidth <
                                sceneManager.materials[sceneManager.textureCursor].assets.length;
                             sceneManager.bitmapWidth++) {
                            // typeName is the receiver of equals, so each asset must have a
                            // non-null typeName or this test throws NullPointerException.
                            if ( sceneManager.materials[sceneManager.textureCursor]
                                    .assets[sceneManager.bitmapWidth]
                                    .typeName.equals("MotionPotion") ) {
                                // Motion potions are cast and collected in asset order; a
                                // MotionPotion typeName on an asset of another class makes the
                                // cast throw ClassCastException.
                                Asset asset = sceneManager.materials[
                                        sceneManager.textureCursor]
                                        .assets[sceneManager.bitmapWidth];
                                if ( !sceneManager.motionPotionsLocked ) {
                                    sceneManager.motionPotionList.add((MotionPotion) asset);
                                    sceneManager.motionPotionsAdded = true;
                                }
                                if ( sceneManager.motionPotionsLocked && sceneManager.loaded )
                                    Log.d( sceneManager.path, "Scenes is motionPotionLocked" );
                            } else if ( sceneManager.materials[sceneManager.textureCursor]
                                    .assets[sceneManager.bitmapWidth]
                                    .typeName
                                    .equals("Mesh") ) {
                                // Mesh assets are collected in asset order; that order is the one
                                // tiling, packing and the meshBuffers array keep.
                                Asset asset = sceneManager.materials[
                                        sceneManager.textureCursor]
                                        .assets[sceneManager.bitmapWidth];
                                if ( !sceneManager.meshesLocked ) {
                                    sceneManager.meshList.add((ObjMesh) asset);
                                    sceneManager.meshesAdded = true;
                                }
                                if ( sceneManager.meshesLocked && sceneManager.loaded )
                                    Log.d( sceneManager.path, "Scenes is meshLocked" );
                            } else if ( sceneManager.materials[sceneManager.textureCursor]
                                    .assets[sceneManager.bitmapWidth]
                                    .typeName
                                    .equals("Texture") ) {
                                // Textures are collected in asset order; a mesh's sectionCount
                                // later indexes this order.
                                Asset asset = sceneManager.materials[
                                        sceneManager.textureCursor]
                                                       .assets[sceneManager.bitmapWidth];
                                if ( !sceneManager.texturesLocked ) {
                                    sceneManager.textureList.add((TextureData) asset);
                                    sceneManager.texturesAdded = true;
                                }
                                if ( sceneManager.texturesLocked && sceneManager.loaded )
                                    Log.d( sceneManager.path, "Scenes is texturesLocked" );
                            } else if ( sceneManager.materials[sceneManager.textureCursor]
                                    .assets[sceneManager.bitmapWidth]
                                    .typeName
                                    .equals("Shader") ) {
                                // A Shader asset sets one stage of the shared program by its type
                                // char, 'V' for vertex and 'F' for fragment. When several assets
                                // share a type the last one walked wins, and onSurfaceCreated
                                // compiles whichever pair is left.
                                ShaderSource shader = (ShaderSource)
                                        sceneManager.materials[sceneManager.textureCursor]
                                                .assets[sceneManager.bitmapWidth];
                                switch (shader.type) {
                                    case 'V':
                                        sceneManager.program.vertexShader = shader;
                                        break;
                                    case 'F':
                                        sceneManager.program.fragmentShader = shader;
                                        break;
                                    default:
                                        // A type other than V or F is skipped, and only noted in
                                        // the log when loaded is true.
                                        if ( sceneManager.loaded )
                                            Log.d( sceneManager.path, "Incorrect Shader" );
                                        break;
                                }
                            } else if ( sceneManager.materials[sceneManager.textureCursor]
                                    .assets[sceneManager.bitmapWidth]
                                    .typeName
                                    .equals("Shaders") ) {
                                // A Shaders bundle is only logged, whatever loaded holds: its
                                // attribute names, vertex source and fragment source are written
                                // under the scene path, while the program's sources come only from
                                // Shader assets.
                                ShaderBundle shaderBundle = (ShaderBundle)
                                        sceneManager.materials[sceneManager.textureCursor]
                                                .assets[sceneManager.bitmapWidth];
                                for (int i = 0; i < shaderBundle.attributes.length; i++) {
                                    Log.d( sceneManager.path, "att: " +
                                            shaderBundle.attributes[i]);
                                }
                                Log.d( sceneManager.path, "vert: " +
                                        shaderBundle.vertexSource);
                                Log.d( sceneManager.path, "frag: " +
                                        shaderBundle.fragmentSource);
                            }
                        }
                    }
                    // The material list is closed after the walk. The materialsLocked check above
                    // keeps any later add away from the null list.
                    sceneManager.materialList = null;
                    sceneManager.materialsLocked = true;
                }
                // The sprite list becomes the sprites array in list order and initialized closes
                // it. The program loop, the clone loop and the GL callbacks all index sprites from
                // here on.
                if ( !sceneManager.initialized && sceneManager.spritesAdded ) {
                    sceneManager.sprites = new Scene[sceneManager.spriteList.size()];
                    for (sceneManager.vertexCount = 0;
                         sceneManager.vertexCount < sceneManager.spriteList.size();
                         sceneManager.vertexCount++)
                        sceneManager.sprites[sceneManager.vertexCount] =
                                sceneManager.spriteList.get(sceneManager.vertexCount);
                    sceneManager.spriteList = null;
                    sceneManager.initialized = true;
                }
                // Textures must become an array before the atlas step, which indexes textures by each
                // mesh's sectionCount.
                if ( !sceneManager.texturesLocked && sceneManager.texturesAdded ) {
                    // bitmapHeight is the loop counter. textures keeps list order, which is also
                    // the order of the GL texture names made in onSurfaceCreated.
                    sceneManager.textures = new TextureData[sceneManager.textureList.size()];
                    for (sceneManager.bitmapHeight = 0; sceneManager.bitmapHeight <
                            sceneManager.textureList.size(); sceneManager.bitmapHeight++)
                        sceneManager.textures[sceneManager.bitmapHeight] =
                                sceneManager.textureList.get(sceneManager.bitmapHeight);
                    sceneManager.textureList = null;
                    sceneManager.texturesLocked = true;
                }
                // add one copy of each texture coordinate section per atlas tile,
                // then drop the original sections
                if ( sceneManager.meshesAdded ) {
                    // This tiling tests meshesAdded alone, not meshesLocked; the shown guard
                    // around it keeps it to one run. offsetLeft is the mesh counter.
                    for (sceneManager.offsetLeft = 0; sceneManager.offsetLeft <
                            sceneManager.meshList.size();
                         sceneManager.offsetLeft++) {
                        // The tile counts come from the textures entry that sectionCount selects. So
                        // textures must already be filled by the block above, and sectionCount must
                        // be a valid index into it.
                        int tileWidth = sceneManager.textures[sceneManager.meshList.get(
                                sceneManager.offsetLeft).sectionCount].width;
                        int tileHeight = sceneManager.textures[sceneManager.meshList.get(
                                sceneManager.offsetLeft).sectionCount].height;

                        // texCoordCount is fixed before copies are appended, so the loop only
                        // tiles the original sections and does end although the list grows as it
                        // runs. One original section with tile counts 2 wide and 4 high appends 2
                        // × 4 = 8 copies, and the list holds 9 entries before the original is
                        // removed.
                        sceneManager.meshList.get(sceneManager.offsetLeft).texCoordCount =
                                sceneManager.meshList.get(sceneManager.offsetLeft)
                                        .texCoordArrays.size();
                        for (sceneManager.meshList.get(sceneManager.offsetLeft).texCoordIndex = 0;
                             sceneManager.meshList.get(sceneManager.offsetLeft).texCoordIndex <
                                     sceneManager.meshList.get(sceneManager.offsetLeft).texCoordCount;
                             sceneManager.meshList.get(
                                     sceneManager.offsetLeft).texCoordIndex++) {
                            // rowRemaining counts down from tileWidth to 1 and columnIndex counts
                            // up from 0 to tileHeight − 1; each pair yields one shifted copy of
                            // the current section.
                            for (sceneManager.meshList.get(
                                    sceneManager.offsetLeft).rowRemaining =
                                         tileWidth;
                                 sceneManager.meshList.get(
                                         sceneManager.offsetLeft).rowRemaining > 0;
                                 sceneManager.meshList.get(
                                         sceneManager.offsetLeft).rowRemaining--) {
                                for (sceneManager.meshList.get(
                                        sceneManager.offsetLeft).columnIndex = 0;
                                     sceneManager.meshList.get(
                                             sceneManager.offsetLeft).columnIndex <
                                             tileHeight;
                                     sceneManager.meshList.get(
                                             sceneManager.offsetLeft).columnIndex++) {
                                    // A fresh array per copy is needed because the list keeps a
                                    // reference to it; reusing one array would make every appended
                                    // copy hold the same data.
                                    sceneManager.meshList.get(
                                            sceneManager.offsetLeft).faceFloats = new float[
                                            sceneManager.meshList.
                                                    get(sceneManager.offsetLeft).
                                                    texCoordArrays.get(
                                                    sceneManager.meshList.
                                                            get(sceneManager.offsetLeft).
                                                            texCoordIndex).length];
                                    // The section is read as triples, the index stepping by 3. Its
                                    // length must be a multiple of 3, or the +1 or +2 write below
                                    // throws ArrayIndexOutOfBoundsException.
                                    for (sceneManager.meshList.get(
                                            sceneManager.offsetLeft).faceFloatIndex = 0;
                                         sceneManager.meshList.get(
                                                 sceneManager.offsetLeft).faceFloatIndex <
                                                 sceneManager.meshList.get(
                                                         sceneManager.offsetLeft).texCoordArrays.get(
                                                         sceneManager.meshList.
                                                                 get(sceneManager.offsetLeft).
                                                                 texCoordIndex).length;
                                         sceneManager.meshList.get(
                                                 sceneManager.offsetLeft).faceFloatIndex += 3) {
                                        // First value: u / tileHeight + columnIndex / tileHeight.
                                        // With tileHeight 4, u 0.5 and columnIndex 1 this is 0.125
                                        // + 0.25 = 0.375, so the source range 0 to 1 lands in the
                                        // second of four columns.
                                        sceneManager.meshList.get(
                                                sceneManager.offsetLeft).faceFloats[
                                                sceneManager.meshList.get(
                                                        sceneManager.offsetLeft).faceFloatIndex] =
                                                sceneManager.meshList.get(
                                                        sceneManager.offsetLeft).texCoordArrays.get(
                                                        sceneManager.meshList.
                                                                get(sceneManager.offsetLeft).
                                                                texCoordIndex)[
                                                        sceneManager.meshList.get(
                                                                sceneManager.offsetLeft).
                                                                faceFloatIndex] /
                                                        tileHeight + (1.0f /
                                                        tileHeight *
                                                        sceneManager.meshList.get(
                                                                sceneManager.offsetLeft).
                                                                columnIndex);
                                        // Second value: v / tileWidth + (rowRemaining − 1) /
                                        // tileWidth. With tileWidth 2, v 0.5 and rowRemaining 2
                                        // this is 0.25 + 0.5 = 0.75, so the first copies take the
                                        // upper row and rowRemaining 1 gives the row starting at
                                        // 0.
                                        sceneManager.meshList.get(
                                                sceneManager.offsetLeft).faceFloats[
                                                sceneManager.meshList.get(
                                                        sceneManager.offsetLeft).
                                                        faceFloatIndex + 1] =
                                                sceneManager.meshList.get(
                                                        sceneManager.offsetLeft).texCoordArrays.get(
                                                        sceneManager.meshList.
                                                                get(sceneManager.offsetLeft).
                                                                texCoordIndex)[
                                                        sceneManager.meshList.get(
                                                                sceneManager.offsetLeft).
                                                                faceFloatIndex + 1] /
                                                        tileWidth + (1.0f /
                                                        tileWidth *
                                                        (sceneManager.meshList.get(
                                                                sceneManager.offsetLeft).
                                                                rowRemaining - 1));
                                        // The third value of every triple is written as 0,
                                        // whatever the source held there.
                                        sceneManager.meshList.get(
                                                sceneManager.offsetLeft).faceFloats[
                                                sceneManager.meshList.get(
                                                        sceneManager.offsetLeft).
                                                        faceFloatIndex + 2] = 0;
                                    }
                                    // Copies are appended only while skipTexCoordArrays is false;
                                    // hasTexCoordArrays then lets the texture coordinate packing
                                    // step below take them.
                                    if (!sceneManager.meshList.get(
                                            sceneManager.offsetLeft).skipTexCoordArrays) {
                                        sceneManager.meshList.get(
                                                sceneManager.offsetLeft).texCoordArrays
                                                .add(sceneManager.meshList.get(
                                                        sceneManager.offsetLeft).faceFloats);
                                        sceneManager.meshList.get(
                                                sceneManager.offsetLeft).hasTexCoordArrays = true;
                                    }
                                }
                            }
                        }
                        // The original sections stand before the copies, so each pass removes the
                        // first entry.
                        for (sceneManager.meshList.get(sceneManager.offsetLeft).texCoordIndex = 0;
                             sceneManager.meshList.get(sceneManager.offsetLeft).texCoordIndex <
                                     sceneManager.meshList.get(sceneManager.offsetLeft).texCoordCount;
                             sceneManager.meshList.get(sceneManager.offsetLeft).texCoordIndex++)
                            sceneManager.meshList.get(sceneManager.offsetLeft)
                                    .texCoordArrays.remove(0);
                    }
                }
                // Each mesh is copied into meshes and gets a MeshBuffer at the same index, so
                // meshes[k] and meshBuffers[k] describe one mesh. offsetDepth is the mesh counter.
                if ( !sceneManager.meshesLocked && sceneManager.meshesAdded ) {
                    sceneManager.meshes = new ObjMesh[sceneManager.meshList.size()];
                    sceneManager.meshBuffers = new MeshBuffer[sceneManager.meshList.size()];
                    for (sceneManager.offsetDepth = 0; sceneManager.offsetDepth <
                            sceneManager.meshList.size();
                         sceneManager.offsetDepth++) {
                        sceneManager.meshes[sceneManager.offsetDepth] =
                                sceneManager.meshList.get(sceneManager.offsetDepth);
                        // One slot per section across all four channels: 2 position, 1 color, 0
                        // normal and 1 texture coordinate array give 4 slots, filled in the order
                        // position, color, normal, texture coordinate.
                        sceneManager.meshes[sceneManager.offsetDepth].indices =
                                new int[sceneManager.meshes[sceneManager.offsetDepth]
                                        .positionArrays.size() + sceneManager.meshes[
                                        sceneManager.offsetDepth].normalArrays.size() +
                                        sceneManager.meshes[sceneManager.offsetDepth]
                                                .texCoordArrays.size() + sceneManager.meshes[
                                        sceneManager.offsetDepth].colorArrays.size()];
                        // Each channel step has the same shape. sections[k] for k ≥ 1 is the k-th
                        // array of the list; sections[0][k − 1] records texFlag, the running
                        // section number; indices[texFlag] records positionFlag, the offset in
                        // floatTemp where that section starts; and every float is appended to
                        // floatTemp.
                        if ( !sceneManager.meshes[sceneManager.offsetDepth].skipPositionArrays &&
                                sceneManager.meshes[sceneManager.offsetDepth].hasPositionArrays ) {
                            sceneManager.meshes[sceneManager.offsetDepth].positionSections =
                                    new float[sceneManager.meshes[sceneManager.offsetDepth]
                                            .positionArrays.size() + 1][];
                            sceneManager.meshes[sceneManager.offsetDepth].positionSections[0] =
                                    new float[sceneManager.meshes[sceneManager.offsetDepth]
                                            .positionArrays.size()];
                            for (sceneManager.meshes[sceneManager.offsetDepth]
                                         .positionSectionIndex = 1; sceneManager.meshes[
                                    sceneManager.offsetDepth].positionSectionIndex <
                                    sceneManager.meshes[sceneManager.offsetDepth].positionArrays
                                            .size() + 1;
                                 sceneManager.meshes[sceneManager.offsetDepth].positionSectionIndex++) {
                                sceneManager.meshes[sceneManager.offsetDepth].positionSections[
                                        sceneManager.meshes[sceneManager.offsetDepth]
                                                .positionSectionIndex] =
                                        sceneManager.meshes[sceneManager.offsetDepth].positionArrays
                                                .get(sceneManager.meshes[sceneManager.offsetDepth]
                                                .positionSectionIndex - 1);
                                // With texFlag and positionFlag both starting at 0 and two
                                // position arrays of 9 floats, the first array gets indices[0] = 0
                                // and positionSections[0][0] = 0, the second gets indices[1] = 9
                                // and positionSections[0][1] = 1, and positionFlag ends at 18.
                                sceneManager.meshes[sceneManager.offsetDepth].indices[
                                        sceneManager.meshes[sceneManager.offsetDepth].texFlag] =
                                        sceneManager.meshes[sceneManager.offsetDepth].positionFlag;
                                sceneManager.meshes[sceneManager.offsetDepth].positionSections[0][
                                        sceneManager.meshes[sceneManager.offsetDepth]
                                                .positionSectionIndex - 1] =
                                        sceneManager.meshes[sceneManager.offsetDepth].texFlag;
                                // texFlag and positionFlag carry on across channels rather than
                                // restarting, so color sections continue the numbering and the
                                // offsets left by the position sections.
                                sceneManager.meshes[sceneManager.offsetDepth].texFlag += 1;
                                for (sceneManager.meshes[sceneManager.offsetDepth].copyIndex = 0;
                                     sceneManager.meshes[sceneManager.offsetDepth].copyIndex <
                                             sceneManager.meshes[sceneManager.offsetDepth]
                                                     .positionSections[
                                                     sceneManager.meshes[sceneManager.offsetDepth]
                                                             .positionSectionIndex].length;
                                     sceneManager.meshes[sceneManager.offsetDepth].copyIndex++) {
                                    sceneManager.meshes[sceneManager.offsetDepth].floatTemp.add(
                                            sceneManager.meshes[sceneManager.offsetDepth]
                                                    .positionSections[
                                                    sceneManager.meshes[sceneManager.offsetDepth]
                                                            .positionSectionIndex]
                                                    [sceneManager.meshes[sceneManager.offsetDepth]
                                                            .copyIndex]);
                                    // positionFlag counts every float appended to floatTemp, in
                                    // all channels, so it is always the next free offset in the
                                    // flat buffer.
                                    sceneManager.meshes[sceneManager.offsetDepth].positionFlag += 1;
                                }
                            }
                            // The source list is dropped and skipPositionArrays set, so this step
                            // cannot run again on the null list.
                            sceneManager.meshes[sceneManager.offsetDepth].positionArrays = null;
                            sceneManager.meshes[sceneManager.offsetDepth].skipPositionArrays = true;
                        }
                        // Colors are packed second, so in the flat buffer color floats follow the
                        // position floats; in the earlier example the first color section starts
                        // at offset 18 and gets section number 2.
                        if ( !sceneManager.meshes[sceneManager.offsetDepth].skipColorArrays &&
                                sceneManager.meshes[sceneManager.offsetDepth].hasColorArrays ) {
                            sceneManager.meshes[sceneManager.offsetDepth].colorSections =
                                    new float[sceneManager.meshes[sceneManager.offsetDepth]
                                            .colorArrays.size() + 1][];
                            sceneManager.meshes[sceneManager.offsetDepth].colorSections[0] =
                                    new float[sceneManager.meshes[sceneManager.offsetDepth]
                                            .colorArrays.size()];
                            for (sceneManager.meshes[sceneManager.offsetDepth]
                                         .colorSectionIndex = 1; sceneManager.meshes[
                                    sceneManager.offsetDepth].colorSectionIndex <
                                    sceneManager.meshes[sceneManager.offsetDepth].colorArrays
                                            .size() + 1;
                                 sceneManager.meshes[sceneManager.offsetDepth].colorSectionIndex++) {
                                sceneManager.meshes[sceneManager.offsetDepth].colorSections[
                                        sceneManager.meshes[sceneManager.offsetDepth]
                                                .colorSectionIndex] =
                                        sceneManager.meshes[sceneManager.offsetDepth].colorArrays
                                                .get(sceneManager.meshes[sceneManager.offsetDepth]
                                                .colorSectionIndex - 1);
                                sceneManager.meshes[sceneManager.offsetDepth].indices[
                                        sceneManager.meshes[sceneManager.offsetDepth].texFlag] =
                                        sceneManager.meshes[sceneManager.offsetDepth].positionFlag;
                                sceneManager.meshes[sceneManager.offsetDepth].colorSections[0][
                                        sceneManager.meshes[sceneManager.offsetDepth]
                                                .colorSectionIndex - 1] =
                                        sceneManager.meshes[sceneManager.offsetDepth].texFlag;
                                sceneManager.meshes[sceneManager.offsetDepth].texFlag += 1;
                                for (sceneManager.meshes[sceneManager.offsetDepth].copyIndex = 0;
                                     sceneManager.meshes[sceneManager.offsetDepth].copyIndex <
                                             sceneManager.meshes[sceneManager.offsetDepth]
                                                     .colorSections[
                                                     sceneManager.meshes[sceneManager.offsetDepth]
                                                             .colorSectionIndex].length;
                                     sceneManager.meshes[sceneManager.offsetDepth].copyIndex++) {
                                    sceneManager.meshes[sceneManager.offsetDepth].floatTemp.add(
                                            sceneManager.meshes[sceneManager.offsetDepth]
                                                    .colorSections[
                                                    sceneManager.meshes[sceneManager.offsetDepth]
                                                            .colorSectionIndex]
                                                    [sceneManager.meshes[sceneManager.offsetDepth]
                                                            .copyIndex]);
                                    sceneManager.meshes[sceneManager.offsetDepth].positionFlag += 1;
                                }
                            }
                            // The color list is dropped and its skip flag set, closing this step
                            // the same way as for positions.
                            sceneManager.meshes[sceneManager.offsetDepth].colorArrays = null;
                            sceneManager.meshes[sceneManager.offsetDepth].skipColorArrays = true;
                        }
                        // Normals are packed third, continuing the same section numbers and
                        // offsets.
                        if ( !sceneManager.meshes[sceneManager.offsetDepth].skipNormalArrays &&
                                sceneManager.meshes[sceneManager.offsetDepth].hasNormalArrays ) {
                            sceneManager.meshes[sceneManager.offsetDepth].normalSections =
                                    new float[sceneManager.meshes[sceneManager.offsetDepth]
                                            .normalArrays.size() + 1][];
                            sceneManager.meshes[sceneManager.offsetDepth].normalSections[0] =
                                    new float[sceneManager.meshes[sceneManager.offsetDepth]
                                            .normalArrays.size()];
                            for (sceneManager.meshes[sceneManager.offsetDepth]
                                         .normalSectionIndex = 1; sceneManager.meshes[
                                    sceneManager.offsetDepth].normalSectionIndex <
                                    sceneManager.meshes[sceneManager.offsetDepth].normalArrays
                                            .size() + 1;
                                 sceneManager.meshes[sceneManager.offsetDepth].normalSectionIndex++) {
                                sceneManager.meshes[sceneManager.offsetDepth].normalSections[
                                        sceneManager.meshes[sceneManager.offsetDepth]
                                                .normalSectionIndex] =
                                        sceneManager.meshes[sceneManager.offsetDepth].normalArrays
                                                .get(sceneManager.meshes[sceneManager.offsetDepth]
                                                .normalSectionIndex - 1);
                                sceneManager.meshes[sceneManager.offsetDepth].indices[
                                        sceneManager.meshes[sceneManager.offsetDepth].texFlag] =
                                        sceneManager.meshes[sceneManager.offsetDepth].positionFlag;
                                sceneManager.meshes[sceneManager.offsetDepth].normalSections[0][
                                        sceneManager.meshes[sceneManager.offsetDepth]
                                                .normalSectionIndex - 1] =
                                        sceneManager.meshes[sceneManager.offsetDepth].texFlag;
                                sceneManager.meshes[sceneManager.offsetDepth].texFlag += 1;
                                for (sceneManager.meshes[sceneManager.offsetDepth].copyIndex = 0;
                                     sceneManager.meshes[sceneManager.offsetDepth].copyIndex <
                                             sceneManager.meshes[sceneManager.offsetDepth]
                                                     .normalSections[
                                                     sceneManager.meshes[sceneManager.offsetDepth]
                                                             .normalSectionIndex].length;
                                     sceneManager.meshes[sceneManager.offsetDepth].copyIndex++) {
                                    sceneManager.meshes[sceneManager.offsetDepth].floatTemp.add(
                                            sceneManager.meshes[sceneManager.offsetDepth]
                                                    .normalSections[
                                                    sceneManager.meshes[sceneManager.offsetDepth]
                                                            .normalSectionIndex]
                                                    [sceneManager.meshes[sceneManager.offsetDepth]
                                                            .copyIndex]);
                                    sceneManager.meshes[sceneManager.offsetDepth].positionFlag += 1;
                                }
                            }
                            // The normal list is dropped and its skip flag set, closing this step.
                            sceneManager.meshes[sceneManager.offsetDepth].normalArrays = null;
                            sceneManager.meshes[sceneManager.offsetDepth].skipNormalArrays = true;
                        }
                        // Texture coordinates, which by now are the atlas copies made above, are
                        // packed last.
                        if ( !sceneManager.meshes[sceneManager.offsetDepth].skipTexCoordArrays &&
                                sceneManager.meshes[sceneManager.offsetDepth].hasTexCoordArrays ) {
                            sceneManager.meshes[sceneManager.offsetDepth].
                                    texCoordSections = new float[sceneManager.meshes[
                                    sceneManager.offsetDepth].texCoordArrays.size() + 1][];
                            sceneManager.meshes[sceneManager.offsetDepth]
                                    .texCoordSections[0] = new float[sceneManager.meshes[
                                    sceneManager.offsetDepth].texCoordArrays.size()];
                            for (sceneManager.meshes[sceneManager.offsetDepth]
                                         .texCoordSectionIndex = 1; sceneManager.meshes[
                                    sceneManager.offsetDepth].texCoordSectionIndex <
                                    sceneManager.meshes[sceneManager.offsetDepth].texCoordArrays
                                            .size() + 1;
                                 sceneManager.meshes[sceneManager.offsetDepth]
                                         .texCoordSectionIndex++) {
                                sceneManager.meshes[sceneManager.offsetDepth].texCoordSections[
                                        sceneManager.meshes[sceneManager.offsetDepth]
                                                .texCoordSectionIndex] =
                                        sceneManager.meshes[sceneManager.offsetDepth]
                                                .texCoordArrays.get(sceneManager
                                                .meshes[sceneManager.offsetDepth]
                                                .texCoordSectionIndex - 1);
                                sceneManager.meshes[sceneManager.offsetDepth].indices[
                                        sceneManager.meshes[sceneManager.offsetDepth].texFlag] =
                                        sceneManager.meshes[sceneManager.offsetDepth].positionFlag;
                                sceneManager.meshes[sceneManager.offsetDepth].texCoordSections[0][
                                        sceneManager.meshes[sceneManager.offsetDepth]
                                                .texCoordSectionIndex - 1] =
                                        sceneManager.meshes[sceneManager.offsetDepth].texFlag;
                                sceneManager.meshes[sceneManager.offsetDepth].texFlag += 1;
                                for (sceneManager.meshes[sceneManager.offsetDepth].copyIndex = 0;
                                     sceneManager.meshes[sceneManager.offsetDepth].copyIndex <
                                             sceneManager.meshes[sceneManager.offsetDepth]
                                                     .texCoordSections[
                                                     sceneManager.meshes[sceneManager.offsetDepth]
                                                             .texCoordSectionIndex].length;
                                     sceneManager.meshes[sceneManager.offsetDepth].copyIndex++) {
                                    sceneManager.meshes[sceneManager.offsetDepth].floatTemp.add(
                                            sceneManager.meshes[sceneManager.offsetDepth]
                                                    .texCoordSections
                                                    [sceneManager.meshes[sceneManager.offsetDepth]
                                                            .texCoordSectionIndex]
                                                    [sceneManager.meshes[sceneManager.offsetDepth]
                                                            .copyIndex]);
                                    sceneManager.meshes[sceneManager.offsetDepth].positionFlag += 1;
                                }
                            }
                            // The texture coordinate list is dropped and its skip flag set,
                            // closing this step.
                            sceneManager.meshes[sceneManager.offsetDepth].texCoordArrays = null;
                            sceneManager.meshes[sceneManager.offsetDepth].skipTexCoordArrays = true;
                        }
                        // flatten all collected floats into one buffer
                        if ( !sceneManager.meshes[sceneManager.offsetDepth].bufferBuilt ) {
                            // flatBuffer holds every channel's floats in the order appended:
                            // positions, colors, normals, texture coordinates. With 18 position
                            // floats and 12 color floats its length is 30, and the colors start at
                            // index 18, as indices records.
                            sceneManager.meshes[sceneManager.offsetDepth].flatBuffer = new float[
                                    sceneManager.meshes[sceneManager.offsetDepth].
                                            floatTemp.size()];
                            for (sceneManager.meshes[sceneManager.offsetDepth].flatIndex = 0;
                                 sceneManager.meshes[sceneManager.offsetDepth].flatIndex <
                                         sceneManager.meshes[sceneManager.offsetDepth].
                                                 floatTemp.size(); sceneManager.meshes[sceneManager
                                            .offsetDepth].flatIndex++)
                                sceneManager.meshes[sceneManager.offsetDepth].flatBuffer[
                                        sceneManager.meshes[sceneManager.offsetDepth].flatIndex] =
                                        sceneManager.meshes[sceneManager.offsetDepth].floatTemp
                                                .get(sceneManager.meshes[sceneManager.offsetDepth]
                                                        .flatIndex);
                        }
                        // floatTemp is dropped and bufferBuilt set, so the flattening cannot
                        // repeat on a null list.
                        sceneManager.meshes[sceneManager.offsetDepth].floatTemp = null;
                        sceneManager.meshes[sceneManager.offsetDepth].bufferBuilt = true;
                        // The MeshBuffer is built from the flat float array. reserved carries
                        // sectionCount, so onSurfaceCreated can pick the GL texture of the
                        // textures entry whose tile counts shaped this mesh.
                        sceneManager.meshBuffers[sceneManager.offsetDepth] = new MeshBuffer(
                                sceneManager.meshes[sceneManager.offsetDepth].flatBuffer);
                        sceneManager.meshBuffers[sceneManager.offsetDepth].reserved =
                                sceneManager.meshes[sceneManager.offsetDepth].sectionCount;
                        // channelValues gets each channel's section-number table, in the order
                        // position, normal, color, texture coordinate.
                        sceneManager.meshBuffers[sceneManager.offsetDepth].channelValues[0] =
                                sceneManager.meshes[sceneManager.offsetDepth].positionSections[0];
                        sceneManager.meshBuffers[sceneManager.offsetDepth].channelValues[1] =
                                sceneManager.meshes[sceneManager.offsetDepth].normalSections[0];
                        sceneManager.meshBuffers[sceneManager.offsetDepth].channelValues[2] =
                                sceneManager.meshes[sceneManager.offsetDepth].colorSections[0];
                        sceneManager.meshBuffers[sceneManager.offsetDepth].channelValues[3] =
                                sceneManager.meshes[sceneManager.offsetDepth].texCoordSections[0];
                    }
                    // The mesh list is released and meshesLocked closes it; the program loop just
                    // below and onSurfaceCreated read meshBuffers, which exists only after this
                    // step.
                    sceneManager.meshList = null;
                    sceneManager.meshesLocked = true;
                }
                // Motion potions keep list order, so an index read from indexBuffers refers to the
                // n-th MotionPotion asset collected.
                if ( !sceneManager.motionPotionsLocked && sceneManager.motionPotionsAdded ) {
                    // offsetTop is the loop counter; motionPotions exists only when at least one
                    // MotionPotion asset was added.
                    sceneManager.motionPotions = new MotionPotion[sceneManager.motionPotionList.size()];
                    for (sceneManager.offsetTop = 0; sceneManager.offsetTop <
                            sceneManager.motionPotionList.size();
                         sceneManager.offsetTop++)
                        sceneManager.motionPotions[sceneManager.offsetTop] = sceneManager.motionPotionList
                                .get(sceneManager.offsetTop);
                    sceneManager.motionPotionList = null;
                    sceneManager.motionPotionsLocked = true;
                }
                // Mesh buffers, textures and scenes all receive a reference to the one program
                // object, whose ids onSurfaceCreated fills in later. With no meshes added,
                // meshesLocked is false and meshBuffers is left untouched.
                if ( sceneManager.meshesLocked ) {
                    for (sceneManager.layerIndex = 0; sceneManager.layerIndex <
                            sceneManager.meshBuffers.length;
                         sceneManager.layerIndex++)
                        sceneManager.meshBuffers[sceneManager.layerIndex].shaderProgram = sceneManager
                                .program;
                }
                if ( sceneManager.texturesLocked ) {
                    for (sceneManager.layerIndex = 0; sceneManager.layerIndex <
                            sceneManager.textures.length;
                         sceneManager.layerIndex++)
                        sceneManager.textures[sceneManager.layerIndex].shaderProgram = sceneManager
                                .program;
                }
                // Each scene and its camera get the program. children2 is walked only when
                // readyToBuild is set, and each child gets the program as state and is marked
                // dirty.
                if ( sceneManager.initialized ) {
                    for (sceneManager.layerIndex = 0; sceneManager.layerIndex <
                            sceneManager.sprites.length;
                         sceneManager.layerIndex++) {
                        sceneManager.sprites[sceneManager.layerIndex]
                                .program = sceneManager.program;
                        sceneManager.sprites[sceneManager.layerIndex].camera
                                .program = sceneManager.program;
                        if ( sceneManager.sprites[sceneManager.layerIndex].readyToBuild ) {
                            for (int i = 0; i < sceneManager.sprites[sceneManager.layerIndex]
                                    .children2.length; i++) {
                                sceneManager.sprites[sceneManager.layerIndex].children2[i]
                                        .state = sceneManager.program;
                                sceneManager.sprites[sceneManager.layerIndex].children2[i]
                                        .dirty = true;
                            }
                        }
                    }
                }
                // For every ready renderable, each indexBuffers entry picks a motion potion, and a
                // new MotionPotion is built from it. Each renderable thus holds its own instance
                // instead of the shared array entry.
                for (sceneManager.sampleCount = 0; sceneManager.sampleCount <
                        sceneManager.sprites.length;
                     sceneManager.sampleCount++) {
                    // sampleCount walks the sprites and layerCount their children; sprites must
                    // already exist here.
                    for (sceneManager.layerCount = 0; sceneManager.layerCount <
                            sceneManager.sprites[sceneManager.sampleCount].children2.length;
                         sceneManager.layerCount++) {
                        if ( sceneManager.sprites[sceneManager.sampleCount].children2[
                                sceneManager.layerCount].ready ) {
                            for (sceneManager.sprites[sceneManager.sampleCount].children2[
                                    sceneManager.layerCount].indexCount = 0; sceneManager.sprites[
                                    sceneManager.sampleCount].children2[sceneManager.layerCount].indexCount <
                                    sceneManager.sprites[sceneManager.sampleCount].children2[
                                            sceneManager.layerCount].indexBuffers.length;
                                 sceneManager.sprites[sceneManager.sampleCount].children2[
                                         sceneManager.layerCount].indexCount++) {
                                // Every value in indexBuffers must be a valid index into
                                // motionPotions, which exists only after at least one MotionPotion
                                // asset was collected.
                                MotionPotion partClone = new MotionPotion(
                                        sceneManager.motionPotions[sceneManager.sprites[
                                        sceneManager.sampleCount].children2[
                                        sceneManager.layerCount].indexBuffers[
                                        sceneManager.sprites[sceneManager.sampleCount].children2[
                                                sceneManager.layerCount].indexCount]]);
                                // changed acts as the lock for partList: while it is false clones
                                // are collected, and once the parts array is built below it is set
                                // true and further clones are only logged.
                                if ( !sceneManager.sprites[sceneManager.sampleCount].children2[
                                        sceneManager.layerCount].changed ) {
                                    sceneManager.sprites[sceneManager.sampleCount].children2[
                                            sceneManager.layerCount].partList.add(partClone);
                                    sceneManager.sprites[sceneManager.sampleCount].children2[
                                            sceneManager.layerCount].buffered = true;
                                }
                                if ( sceneManager.sprites[sceneManager.sampleCount].children2[
                                        sceneManager.layerCount].changed && sceneManager.sprites[
                                        sceneManager.sampleCount].children2[
                                        sceneManager.layerCount].logging )
                                    Log.d(sceneManager.sprites[sceneManager.sampleCount].children2[
                                            sceneManager.layerCount].logTag,
                                            sceneManager.sprites[sceneManager.sampleCount].children2[
                                                    sceneManager.layerCount].label + " " +
                                            sceneManager.sprites[sceneManager.sampleCount].children2[
                                                    sceneManager.layerCount].meshIndex +
                                            " is motionPotion Locked" );
                            }
                        }
                        // A child that collected at least one clone (buffered) gets parts in list
                        // order. indexBuffers {2, 0} gives parts[0] a clone of motionPotions[2]
                        // and parts[1] a clone of motionPotions[0].
                        if ( !sceneManager.sprites[sceneManager.sampleCount].children2[
                                sceneManager.layerCount].changed && sceneManager.sprites[
                                sceneManager.sampleCount].children2[
                                sceneManager.layerCount].buffered ) {
                            sceneManager.sprites[sceneManager.sampleCount].children2[
                                    sceneManager.layerCount].parts =
                                    new MotionPotion[sceneManager.sprites[
                                            sceneManager.sampleCount].children2[
                                            sceneManager.layerCount].partList.size()];
                            for (sceneManager.sprites[sceneManager.sampleCount].children2[
                                    sceneManager.layerCount].baseOffset = 0; sceneManager.sprites[
                                    sceneManager.sampleCount].children2[sceneManager.layerCount].baseOffset <
                                    sceneManager.sprites[sceneManager.sampleCount].children2[
                                            sceneManager.layerCount].partList.size();
                                 sceneManager.sprites[sceneManager.sampleCount].children2[
                                         sceneManager.layerCount].baseOffset++) {
                                sceneManager.sprites[sceneManager.sampleCount].children2[
                                        sceneManager.layerCount].parts[sceneManager.sprites[
                                        sceneManager.sampleCount].children2[
                                        sceneManager.layerCount].baseOffset] = sceneManager.sprites[
                                        sceneManager.sampleCount].children2[
                                        sceneManager.layerCount].partList.get(sceneManager.sprites[
                                        sceneManager.sampleCount].children2[
                                        sceneManager.layerCount].baseOffset);
                            }
                            // partList is released and changed set, so neither the collection
                            // above nor this step runs on the null list again.
                            sceneManager.sprites[sceneManager.sampleCount].children2[
                                    sceneManager.layerCount].partList = null;
                            sceneManager.sprites[sceneManager.sampleCount].children2[
                                    sceneManager.layerCount].changed = true;
                        }
                    }
                }
                // shown marks the build complete; onDrawFrame and onSurfaceCreated test it before
                // touching textures, mesh buffers and sprites.
                sceneManager.shown = true;
            }

            // The render thread gets the same SceneData and the current engine before start, so
            // both are in place when it begins running.
            renderThread.sceneData = sceneManager;
            renderThread.wallpaperEngine = engine;
            renderThread.start();

            // GLSurfaceView requires setEGLContextClientVersion before setRenderer. An ES 3
            // context is requested only when the device reports 3.0 or higher.
            if (supportsEs3) setEGLContextClientVersion(3);
            else setEGLContextClientVersion(2);

            // Renderer callbacks run on GLSurfaceView's own GL thread, separate from the render
            // thread started above.
            setRenderer(this);
            // The view starts paused: the overridden onPause flags the render thread and pauses
            // the GL view until onVisibilityChanged calls onResume. renderThread must already be
            // assigned, since onPause locks on it.
            onPause();
        }

        //returns the engine's surface holder
        @Override
        public final SurfaceHolder getHolder() {

            // The view draws to the engine's surface rather than a window of its own. The holder
            // is fetched from engine on the first call and cached, so it stays the holder of the
            // engine current at that time.
            if (surfaceHolder == null) surfaceHolder = engine.getSurfaceHolder();
            return surfaceHolder;
        }

        //called when a frame is drawn
        @Override
        public final void onDrawFrame(GL10 gl10) {

            // Color and depth are cleared every frame, matching the depth test enabled in
            // onSurfaceCreated.
            GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
            // Texture unit 0 is made active before any drawing.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Nothing is drawn until the constructor's build has set shown, and only sprites[0] is
            // drawn.
            if (sceneManager.shown) {
                sceneManager.sprites[0].draw();
                // Array buffer and program are unbound after drawing, so no such binding carries
                // over into the next frame.
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glUseProgram(0);
            }
        }

        //called when engine stops being visible
        //pauses render thread
        @Override
        public final void onPause() {

            // paused is written under renderThread's monitor and notify wakes a thread waiting on
            // it, so the render thread sees the change; super.onPause then pauses the GL thread.
            synchronized (renderThread) {
                renderThread.paused = true;
                renderThread.notify();
            }
            super.onPause();
        }

        //called when engine becomes visible again
        //resumes render thread
        @Override
        public final void onResume() {

            // Under the same monitor the render thread is unpaused and, when the first scene's
            // children were built (visible), each child is released before the waiting thread is
            // woken. sceneData must hold at least one sprite here.
            synchronized (renderThread) {
                renderThread.paused = false;
                Scene firstScene = renderThread.sceneData.sprites[0];
                if (firstScene.visible) {
                    for (firstScene.resumeIndex = 0;
                         firstScene.resumeIndex < firstScene.children2.length;
                         firstScene.resumeIndex++)
                        firstScene.children2[firstScene.resumeIndex].release();
                }
                renderThread.notify();
            }
            // The GL thread resumes last, after the render thread has been woken.
            super.onResume();
        }

        /**
         * Empty, so as a Runnable the view does nothing; the engine only removes it from the
         * handler's queue.
         */
        @Override
        public final void run() {
        }

        //sets the drawing frame dimensions
        @Override
        public final void onSurfaceChanged(GL10 gl, int width, int height) {

            // The viewport covers the whole surface; the program and the first scene get the same
            // size, and the scene loads with the owning service.
            GLES20.glViewport(0, 0, width, height);
            sceneManager.program.setViewport(width, height);
            sceneManager.sprites[0].load(ownerService, width, height);
        }

        //compiles the shaders and uploads textures and buffers
        @Override
        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {

            int i;
            int fragmentShader;

            // Transparent black clear color; back faces are culled and depth testing is on for
            // every draw.
            GLES20.glClearColor( 0, 0, 0, 0);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            // Both stages must have been set by 'V' and 'F' Shader assets in the constructor; the
            // vertex id is kept on the program, the fragment id only in a local.
            sceneManager.program.vertexShaderId = sceneManager.program.compileShader(
                    GLES20.GL_VERTEX_SHADER, sceneManager.program.vertexShader.source );
            fragmentShader = sceneManager.program.compileShader(
                    GLES20.GL_FRAGMENT_SHADER, sceneManager.program.fragmentShader.source );

            // Names bound to locations 0 to 3 in this order: a_Position 0, a_Color 1, a_Normal 2,
            // a_TexCoordinate 3. Binding must come before glLinkProgram, because GL applies
            // attribute bindings only at link time.
            String[] attributes = new String[] { "a_Position", "a_Color", "a_Normal",
                    "a_TexCoordinate" };
            // glCreateProgram returns 0 on failure; then attach, bind and link are skipped and the
            // check below throws.
            sceneManager.program.programId = GLES20.glCreateProgram();
            if (sceneManager.program.programId != 0) {
                GLES20.glAttachShader(
                        sceneManager.program.programId, sceneManager.program.vertexShaderId );
                GLES20.glAttachShader(
                        sceneManager.program.programId, fragmentShader );
                sceneManager.program.attributeCount = 4;
                for (i = 0; i < sceneManager.program.attributeCount; i++) GLES20.glBindAttribLocation(
                        sceneManager.program.programId, i, attributes[i]);
                GLES20.glLinkProgram(sceneManager.program.programId);
                sceneManager.program.linkStatus = new int[1];
                GLES20.glGetProgramiv(sceneManager.program.programId, GLES20.GL_LINK_STATUS,
                        sceneManager.program.linkStatus, 0);
                // On a failed link the info log is written, the program deleted and programId
                // zeroed, so the one throw below handles both creation and link failure.
                if ( sceneManager.program.linkStatus[0] == 0 ) {
                    sceneManager.program.infoLog = GLES20.glGetProgramInfoLog(
                            sceneManager.program.programId );
                    Log.e( sceneManager.program.logTag, "link error: " + sceneManager.program.infoLog );
                    GLES20.glDeleteProgram( sceneManager.program.programId );
                    sceneManager.program.programId = 0;
                }
            }
            // The throw leaves this method before any location lookup, texture or buffer upload
            // runs against an unlinked program.
            if (sceneManager.program.programId == 0) throw new RuntimeException(
                "Error creating program." );

            // Locations are looked up by name after linking; glGetUniformLocation and
            // glGetAttribLocation return -1 for names the linked shaders do not use.
            sceneManager.program.programHandle = sceneManager.program.programId;
            sceneManager.program.mvpMatrixLocation = GLES20.glGetUniformLocation(
                    sceneManager.program.programHandle, "u_MVPMatrix" );
            sceneManager.program.mvMatrixLocation = GLES20.glGetUniformLocation(
                    sceneManager.program.programHandle, "u_MVMatrix" );
            sceneManager.program.textureLocation = GLES20.glGetUniformLocation(
                    sceneManager.program.programHandle, "u_Texture" );
            sceneManager.program.positionLocation = GLES20.glGetAttribLocation(
                    sceneManager.program.programHandle, "a_Position" );
            sceneManager.program.normalLocation = GLES20.glGetAttribLocation(
                    sceneManager.program.programHandle, "a_Normal" );
            sceneManager.program.texCoordLocation = GLES20.glGetAttribLocation(
                    sceneManager.program.programHandle, "a_TexCoordinate" );
            sceneManager.program.colorLocation = GLES20.glGetAttribLocation(
                    sceneManager.program.programHandle, "a_Color" );
            // One GL texture name per textures entry, in the same order, so sceneManager.indices[k]
            // belongs to textures[k].
            if (sceneManager.shown) {
                // One texture name is generated per textures entry, all in a single call.
                sceneManager.indices = new int[sceneManager.textures.length];
                GLES20.glGenTextures(sceneManager.textures.length, sceneManager.indices, 0);
                new BitmapFactory.Options().inScaled = false;
                for (sceneManager.sampleCount = 0; sceneManager.sampleCount <
                        sceneManager.textures.length;
                     sceneManager.sampleCount++) {
                    // Each texture's bytes are decoded into a Bitmap, bound to its own name with
                    // nearest filtering, uploaded as level 0, then recycled, since GL keeps its
                    // own copy after texImage2D; mipmaps are then generated from that level.
                    sceneManager.bitmap = BitmapFactory.decodeByteArray(
                            sceneManager.textures[sceneManager.sampleCount].data,
                            0, sceneManager.textures[sceneManager.sampleCount].data.length );
                    GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, sceneManager.indices[
                            sceneManager.sampleCount]);
                    GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D,
                            GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
                    GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D,
                            GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST );
                    GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, sceneManager.bitmap, 0 );
                    sceneManager.bitmap.recycle();
                    GLES20.glGenerateMipmap( GLES20.GL_TEXTURE_2D );
                }
            }
            if (sceneManager.shown) {
                // bitmapPixels holds one vertex buffer name per mesh buffer, generated together
                // and used in the same order.
                sceneManager.bitmapPixels = new int[sceneManager.meshBuffers.length];
                GLES20.glGenBuffers( sceneManager.meshBuffers.length, sceneManager.bitmapPixels, 0 );
                for (sceneManager.sampleCount = 0; sceneManager.sampleCount <
                        sceneManager.meshBuffers.length;
                     sceneManager.sampleCount++) {
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,
                            sceneManager.bitmapPixels[sceneManager.sampleCount]);
                    // The size is capacity × 4 bytes, the size of a float, so vertices is counted
                    // in floats: 30 floats give 120 bytes. GL_STATIC_DRAW marks the data as
                    // uploaded once and drawn many times.
                    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                            sceneManager.meshBuffers[sceneManager.sampleCount].vertices.capacity()
                                    * 4,
                            sceneManager.meshBuffers[sceneManager.sampleCount].vertices,
                            GLES20.GL_STATIC_DRAW);
                    // meshBuffers and meshes were filled in the same order, so entry k of each
                    // describes the same mesh.
                    sceneManager.meshBuffers[sceneManager.sampleCount].handle =
                            sceneManager.bitmapPixels[sceneManager.sampleCount];
                    // positionIndices gets the mesh's indices, the start offsets of each section
                    // within the flat buffer.
                    sceneManager.meshBuffers[sceneManager.sampleCount].positionIndices =
                            sceneManager.meshes[sceneManager.sampleCount].indices;
                    // reserved is the mesh's sectionCount. The mesh therefore gets the GL texture
                    // for the same textures entry whose width and height set its atlas coordinates.
                    if (sceneManager.texturesLocked) sceneManager.meshBuffers[sceneManager.sampleCount]
                            .textureId = sceneManager.indices[
                            sceneManager.meshBuffers[sceneManager.sampleCount].reserved];
                    // vertexCounts[k] is the float length of position section k + 1, skipping the
                    // section-number table at index 0; two 9-float sections give {9, 9}.
                    sceneManager.meshBuffers[sceneManager.sampleCount].vertexCounts = new int[
                            sceneManager.meshes[sceneManager.sampleCount].positionSections.length - 1];
                    for (sceneManager.layerCount = 0; sceneManager.layerCount <
                            sceneManager.meshes[sceneManager.sampleCount].positionSections.length - 1;
                         sceneManager.layerCount++)
                        sceneManager.meshBuffers[sceneManager.sampleCount].vertexCounts[
                                sceneManager.layerCount] = sceneManager.meshes[
                                sceneManager.sampleCount].positionSections[
                                sceneManager.layerCount + 1].length;
                }
                // The array buffer binding is cleared after the uploads.
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
                // Shapes are built per scene only while its ready flag is false. The layerCount
                // loop repeats once per child, but after its first pass ready is true and later
                // passes do nothing; on a later surface creation no shapes are rebuilt while
                // textures and buffers above are generated again.
                for (sceneManager.sampleCount = 0; sceneManager.sampleCount <
                        sceneManager.sprites.length;
                     sceneManager.sampleCount++) {
                    for (sceneManager.layerCount = 0;
                         sceneManager.layerCount < sceneManager.sprites[
                                 sceneManager.sampleCount].children2.length;
                         sceneManager.layerCount++) {
                        if (!sceneManager.sprites[sceneManager.sampleCount].ready) {
                            for (sceneManager.sprites[sceneManager.sampleCount].spriteIndex = 0;
                                 sceneManager.sprites[sceneManager.sampleCount].spriteIndex <
                                         sceneManager.sprites[sceneManager.sampleCount]
                                                 .children2.length;
                                 sceneManager.sprites[sceneManager.sampleCount].spriteIndex++) {
                                // Only children whose vertexBuffers were built in the constructor
                                // (usesBuffers) collect shapes.
                                if (sceneManager.sprites[sceneManager.sampleCount]
                                        .children2[sceneManager.sprites[sceneManager.sampleCount]
                                        .spriteIndex].usesBuffers) {
                                    for (sceneManager.sprites[sceneManager.sampleCount].children2[
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].vertexCount = 0; sceneManager
                                            .sprites[sceneManager.sampleCount].children2[
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].vertexCount < sceneManager
                                            .sprites[sceneManager.sampleCount].children2[
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].vertexBuffers.length;
                                         sceneManager.sprites[sceneManager.sampleCount]
                                                 .children2[sceneManager.sprites[
                                                 sceneManager.sampleCount].spriteIndex].vertexCount++) {
                                        // Each vertexBuffers value indexes sceneManager.meshBuffers,
                                        // and a new MeshBuffer is built from that entry for this
                                        // renderable.
                                        MeshBuffer shape = new MeshBuffer(
                                                sceneManager.meshBuffers[sceneManager.sprites[
                                                        sceneManager.sampleCount].children2[
                                                        sceneManager.sprites[sceneManager.sampleCount]
                                                                .spriteIndex].vertexBuffers[
                                                        sceneManager.sprites[sceneManager.sampleCount]
                                                                .children2[
                                                                sceneManager.sprites[sceneManager.sampleCount]
                                                                        .spriteIndex]
                                                                .vertexCount]]);
                                        // enabled locks shapeList: clones are collected while it
                                        // is false, and paused records that at least one was
                                        // added.
                                        if ( !sceneManager.sprites[sceneManager.sampleCount].children2[
                                                sceneManager.sprites[sceneManager.sampleCount]
                                                        .spriteIndex].enabled ) {
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .children2[sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].shapeList.add(shape);
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .children2[sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].paused = true;
                                        }
                                        if ( sceneManager.sprites[sceneManager.sampleCount].children2[
                                                sceneManager.sprites[sceneManager.sampleCount]
                                                        .spriteIndex].enabled &&
                                                sceneManager.sprites[sceneManager.sampleCount]
                                                        .children2[sceneManager.sprites[sceneManager.sampleCount]
                                                        .spriteIndex].logging )
                                            Log.d(sceneManager.sprites[sceneManager.sampleCount]
                                                            .children2[sceneManager.sprites[sceneManager.sampleCount]
                                                            .spriteIndex].logTag,
                                                    sceneManager.sprites[sceneManager.sampleCount].children2[
                                                            sceneManager.sprites[sceneManager.sampleCount]
                                                                    .spriteIndex].label + " " +
                                                            sceneManager.sprites[sceneManager.sampleCount].children2[
                                                                    sceneManager.sprites[sceneManager.sampleCount]
                                                                            .spriteIndex].meshIndex + " is meshBufferLocked" );
                                    }
                                }
                                // A child that collected shapes gets a shapes array in list order,
                                // so shapes[k] was built from meshBuffers[vertexBuffers[k]];
                                // shapeList is then released and enabled set, closing the
                                // collection.
                                if (!sceneManager.sprites[sceneManager.sampleCount].children2[
                                        sceneManager.sprites[sceneManager.sampleCount]
                                                .spriteIndex].enabled &&
                                        sceneManager.sprites[sceneManager.sampleCount].children2[
                                                sceneManager.sprites[sceneManager.sampleCount]
                                                        .spriteIndex].paused ) {
                                    sceneManager.sprites[sceneManager.sampleCount].children2[
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].shapes =
                                            new MeshBuffer[sceneManager.sprites[sceneManager.sampleCount]
                                                    .children2[sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].shapeList.size()];
                                    for (sceneManager.sprites[sceneManager.sampleCount].children2[
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].colorCount = 0; sceneManager.sprites[
                                                sceneManager.sampleCount].children2[
                                                sceneManager.sprites[sceneManager.sampleCount]
                                                        .spriteIndex].colorCount < sceneManager
                                            .sprites[sceneManager.sampleCount].children2[
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].shapeList.size(); sceneManager.
                                            sprites[sceneManager.sampleCount].children2[
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].colorCount++)
                                        sceneManager.sprites[sceneManager.sampleCount]
                                                .children2[sceneManager.sprites[sceneManager.sampleCount]
                                                .spriteIndex].shapes[sceneManager.sprites[sceneManager.sampleCount]
                                                .children2[sceneManager.sprites[sceneManager.sampleCount]
                                                        .spriteIndex].colorCount] = sceneManager.sprites[sceneManager.sampleCount]
                                                        .children2[sceneManager.sprites[sceneManager.sampleCount]
                                                        .spriteIndex].shapeList.get(sceneManager.sprites[sceneManager.sampleCount]
                                                        .children2[sceneManager.sprites[sceneManager.sampleCount]
                                                                .spriteIndex].colorCount);
                                    sceneManager.sprites[sceneManager.sampleCount].children2[
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].shapeList = null;
                                    sceneManager.sprites[sceneManager.sampleCount].children2[
                                            sceneManager.sprites[sceneManager.sampleCount]
                                                    .spriteIndex].enabled = true;
                                }
                            }
                            // ready is set once every child of this scene has been handled, so the
                            // block runs once per scene.
                            sceneManager.sprites[sceneManager.sampleCount].ready = true;
                        }
                    }
                }
            }
            // render runs on each surface creation, after the program, textures and buffers are in
            // place.
            sceneManager.sprites[0].render();
        }
    }

    //manages wallpaper surface and engine
    //creates a SceneView (drawing engine)
    public final class WallpaperEngine extends WallpaperService.Engine {

        /**
         * Page count from onOffsetsChanged, 1 + 1 / xOffsetStep.
         */
        public float scale;
        /**
         * Position across pages, xOffset / xOffsetStep; 0 on the first page.
         */
        public float pan;

        /**
         * The view this engine built in onCreate; set to null in onDestroy.
         */
        public SceneView view;

        public WallpaperEngine() {
            super();
        }

        @Override
        public final void onCreate(SurfaceHolder surfaceHolder) {
            // super runs first; the SceneView then reads the service's engine field for its
            // holder, and ownerService is set right after, as onSurfaceChanged passes it to the
            // scene.
            super.onCreate(surfaceHolder);
            view = new SceneView();
            view.ownerService = service;
        }

        @Override
        public final void onDestroy() {
            // Under the render thread's monitor its surface holder and engine are cleared and the
            // thread woken so it sees them gone; posted callbacks of the view are then removed and
            // the view dropped.
            super.onDestroy();
            synchronized (view.renderThread) {
                view.renderThread.surfaceHolder = null;
                view.renderThread.wallpaperEngine = null;
                view.renderThread.notify();
            }

            handler.removeCallbacks(view);
            view = null;
        }

        //when the home screen is scrolled
        //passes the scroll offset to the scenes
        @Override
        public final void onOffsetsChanged(
                float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) {
            // A zero step is skipped, which avoids dividing by it. With a step of 0.25, scale is 1
            // + 4 = 5 and xOffset 0.5 gives pan 0.5 / 0.25 = 2.
            if (xOffsetStep != 0.0f) {
                scale = 1 + (1 / xOffsetStep);
                pan = xOffset / xOffsetStep;
                // A negative step can make scale non-positive, as step −0.5 gives 1 − 2 = −1; then
                // scale and pan fall back to 1 and 0.
                if (scale <= 0.0f) {
                    scale = 1.0f;
                    pan = 0.0f;
                }
                // The view's monitor is held while both values are handed to the scene data.
                synchronized (view) {
                    view.sceneManager.setAllTilt(scale, pan);
                }
            }
        }

        @Override
        public final void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Posted callbacks of the view are removed when its surface goes away.
            handler.removeCallbacks(view);
        }

        //notifies the engine view that visibility changed
        @Override
        public final void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // Visibility drives both the GL view and the render thread through the view's
            // overridden onResume and onPause; when hidden, posted callbacks of the view are
            // removed as well.
            if (visible) {
                view.onResume();
            } else {
                view.onPause();
                handler.removeCallbacks(view);
            }
        }

        /**
         * Touch events have no effect, and the superclass handler is not called.
         */
        @Override
        public final void onTouchEvent(MotionEvent motionEvent) {

        }
    }
}
