package com.branonor.apps.livewallpaper.starfall;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.animation.Asset;
import app.animation.MeshBuffer;
import app.render.Renderable;
import app.scene.StarfieldRenderer;

/**
 * Starts the wallpaper with Robolectric as its host, doing the system's part and no more, and
 * prints what the scene computed. Under Robolectric GLES20 calls do nothing. Run:
 * mvn -q test -Dtest=StartStarfall -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartStarfall {

    /**
     * Binds the wallpaper, creates its engine (SceneView loads res/raw/starfall.sux and assembles
     * the scene) and calls the renderer's callbacks as the GL thread would, on a phone-sized surface.
     */
    static Starfall.WallpaperEngine start() {
        return start(Robolectric.setupService(Starfall.class));
    }

    static Starfall.WallpaperEngine start(Starfall service) {
        Starfall.WallpaperEngine engine = (Starfall.WallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.view.onSurfaceCreated(null, null);
        engine.view.onSurfaceChanged(null, 1080, 1920);
        engine.view.onDrawFrame(null);
        return engine;
    }

    @Test
    public void run() throws Exception {
        Starfall.WallpaperEngine engine = start();
        Starfall.SceneView view = engine.view;
        StarfieldRenderer scene = view.sceneSet;
        Map<String, Integer> types = new LinkedHashMap<>();
        for (Asset asset : view.assetLoader.assets) types.merge(asset.typeName, 1, Integer::sum);
        System.out.println("Assets loaded from res/raw/starfall.sux, by type: " + types);
        System.out.println("Program id: " + view.sceneManager.program.programId);
        System.out.println("Stars drawn: " + scene.listLoopCounter + " of " + scene.children2.length);
        System.out.printf("Star box: x %.3f..%.3f, y %.3f..%.3f, z %.3f..%.3f%n", scene.leftEdge,
                scene.rightEdge, scene.bottomEdge, scene.topEdge, scene.backEdge, scene.frontEdge);
        float[][] before = new float[4][];
        for (int i = 0; i < before.length; i++) {
            Renderable star = scene.children2[i];
            before[i] = new float[] {star.positions.x, star.positions.y, star.positions.z};
        }

        // Shown for about two seconds: RenderThread updates the scene.
        engine.onVisibilityChanged(true);
        Thread.sleep(2000);
        view.onDrawFrame(null);
        // The home screen scrolls to the middle of five pages.
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        engine.onVisibilityChanged(false);
        System.out.println("Pages " + scene.cameraXRange + ", page " + scene.currentCameraX);

        for (int i = 0; i < before.length; i++) {
            Renderable star = scene.children2[i];
            MeshBuffer cover = star.shapes[0], core = star.shapes[1];
            System.out.printf("Star %d: (%.3f, %.3f, %.3f) -> (%.3f, %.3f, %.3f), cover colour %d %s,"
                    + " star colour %d tile %d %s%n", i, before[i][0], before[i][1], before[i][2],
                    star.positions.x, star.positions.y, star.positions.z, colour(cover),
                    shown(cover) ? "visible" : "hidden", colour(core), tile(core),
                    shown(core) ? "visible" : "hidden");
        }
        engine.onDestroy();
    }

    // The colour (0-12) that a shape is drawn in and its atlas tile (0-15): the list index of the
    // mesh section that it draws from
    static int colour(MeshBuffer shape) {
        return entry(shape.channelValues[2], shape.altColorFlag ? shape.altColorIndex : shape.colorIndex);
    }

    static int tile(MeshBuffer shape) {
        return entry(shape.channelValues[3], shape.texCoordIndex);
    }

    static int entry(float[] sections, int section) {
        for (int k = 0; k < sections.length; k++) if (sections[k] == section) return k;
        return -1;
    }

    static boolean shown(MeshBuffer shape) {
        return shape.indexed ? shape.indexedVisible : shape.visible;
    }
}
