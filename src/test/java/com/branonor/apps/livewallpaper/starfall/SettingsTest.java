/*
 * Starts the Starfall wallpaper with chosen preferences, changes some of them, and checks what the
 * scene and its stars then hold. Preferences are written to the default SharedPreferences before
 * start. change writes new ones and then calls onSurfaceChanged at 1080 × 1920. update moves the
 * first sprite on by 20 ms, as RenderThread would. The fields engine, scene, stars and now carry
 * state from one step of a test to the next, and destroy ends the engine after each test.
 */
package com.branonor.apps.livewallpaper.starfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.animation.MeshBuffer;
import app.render.Renderable;
import app.scene.StarfieldRenderer;

/**
 * Each setting on the started wallpaper: the preferences are set, then the surface changes, as it
 * does when the wallpaper is shown again, and the scene updates as RenderThread has it do.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Starfall.WallpaperEngine engine;
    StarfieldRenderer scene;
    Renderable[] stars;
    /**
     * The time passed to each update; it starts at 1000 and rises by 20 per update.
     */
    long now = 1000;

    void start(String... settings) {
        set(settings);
        // Settings are stored first, so the engine reads them as it starts.
        engine = StartStarfall.start();
        scene = engine.view.sceneSet;
        stars = scene.children2;
    }

    // Pairs of key and value; "true" and "false" are stored as booleans, the rest as strings.
    void set(String... settings) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Settings come in key and value pairs; an odd count throws on the missing value.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1].equals("true") || settings[i + 1].equals("false"))
                editor.putBoolean(settings[i], Boolean.parseBoolean(settings[i + 1]));
            else editor.putString(settings[i], settings[i + 1]);
        }
        // commit stores the values at once, so start and onSurfaceChanged see them.
        editor.commit();
    }

    @After
    public void destroy() {
        engine.onDestroy();
    }

    void change(String... settings) {
        set(settings);
        // A 1080 × 1920 surface gives an aspect ratio of 0.5625, which the rightEdge checks below
        // use.
        engine.view.onSurfaceChanged(null, 1080, 1920);
    }

    void update() {
        // The increment comes before the call, so the first update passes 1020.
        engine.view.sceneManager.sprites[0].update(now += 20);
    }

    // The colour that a shape is drawn in, or -1 when it is hidden
    static int colour(MeshBuffer shape) {
        return StartStarfall.shown(shape) ? StartStarfall.colour(shape) : -1;
    }

    // The one motion potion that runs on a star
    static int potion(Renderable star) {
        // Fails if more than one potion is on frame 1; returns -1 if none is.
        int running = -1;
        for (int k = 0; k < star.parts.length; k++) {
            if (star.parts[k].activeFrame == 1) {
                assertEquals(-1, running);
                running = k;
            }
        }
        return running;
    }

    @Test
    public void onlyTheChosenNumberOfStarsIsDrawnAndUpdated() {
        start("Number_Of_Stars", "20");
        float[] before = StarfallTest.heights(stars);
        update();
        engine.view.onDrawFrame(null);
        float[] after = StarfallTest.heights(stars);
        assertEquals(20, scene.listLoopCounter);
        for (int i = 0; i < stars.length; i++) {
            // Only the first 20 stars move; the rest keep their heights.
            if (i < 20) assertNotEquals(before[i], after[i], 0f);
            else assertEquals(before[i], after[i], 0f);
        }
    }

    @Test
    public void themeAndAnomalyPickThePotionThatRuns() {
        start("Star_Theme", "1");
        update();
        for (int i = 0; i < 300; i++) {
            assertEquals(6, potion(stars[i]));
            assertEquals(6, colour(stars[i].shapes[1]));
        }

        // With anomaly type 1, star 0 gets potion and colour 12, while star 1 keeps potion 6.
        change("Add_Anomaly", "true", "Anomaly_Type", "1");
        update();
        assertEquals(12, potion(stars[0]));
        assertEquals(12, colour(stars[0].shapes[1]));
        assertEquals(6, potion(stars[1]));

        change("Star_Theme", "8", "Anomaly_Type", "2");
        // Theme 8 with anomaly type 2 gives potion 10 to every star.
        for (Renderable star : stars) assertEquals(10, potion(star));

        change("Add_Anomaly", "false", "Star_Theme", "16");
        for (Renderable star : stars) assertTrue(potion(star) >= 1 && potion(star) <= 5);

        // Theme 11 leaves each star's potion as it was.
        int[] kept = new int[stars.length];
        for (int i = 0; i < stars.length; i++) kept[i] = potion(stars[i]);
        change("Star_Theme", "11");
        for (int i = 0; i < stars.length; i++) assertEquals(kept[i], potion(stars[i]));
    }

    @Test
    public void starModeChoosesEachShapesColourAndVisibility() {
        // Star mode, then the cover's and the star's colour (-1 hidden); the theme's colour is 6.
        int[][] modes = {{0, 0, 6}, {1, 6, -1}, {2, 0, 0}, {3, 4, 4}, {4, 3, -1}, {6, 6, 6}, {5, -3, 2}};
        start("Star_Theme", "1");
        for (int[] mode : modes) {
            change("Star_Mode", String.valueOf(mode[0]));
            update();
            for (int i = 0; i < 300; i++) {
                String star = "mode " + mode[0] + ", star " + i;
                if (mode[1] >= 0) assertEquals(star, mode[1], colour(stars[i].shapes[0]));
                else assertTrue(star, colour(stars[i].shapes[0]) >= 0 && colour(stars[i].shapes[0]) <= 2);
                assertEquals(star, mode[2], colour(stars[i].shapes[1]));
                assertEquals(9, StartStarfall.tile(stars[i].shapes[1]));
            }
        }
    }

    @Test
    public void speedDependsOnTheView() {
        start("Star_Speed", "1");
        // Speed 1 gives each star a step of -0.00125, and speed -1 gives steps between -0.005 and
        // -0.00125.
        for (Renderable star : stars) assertEquals(-0.00125f, star.texCoords.y, 0f);
        change("Star_Speed", "-1");
        for (Renderable star : stars) assertTrue(star.texCoords.y <= -0.00125f && star.texCoords.y >= -0.005f);
        change("Star_Speed", "0");
        float y = stars[0].positions.y;
        update();
        assertEquals(y, stars[0].positions.y, 0f);

        change("Camera_View", "1", "Star_Speed", "3");
        // With Camera_View 1, the steps are ten times as large: speed 3 gives -0.05, and speed -1
        // gives steps between -0.05 and -0.0125.
        for (Renderable star : stars) assertEquals(-0.05f, star.texCoords.y, 0f);
        change("Star_Speed", "-1");
        for (Renderable star : stars) assertTrue(star.texCoords.y <= -0.0125f && star.texCoords.y >= -0.05f);
    }

    @Test
    public void cameraViewTurnsSceneAndStarsAndZoomMovesTheCamera() {
        start();
        // With tan(fov/2) = 2/33, projectionMatrix[5] is 33/2 = 16.5. topEdge is (2 - 6/33) / 2 ≈
        // 0.9091, and rightEdge scales tan by 1080/1920, giving (2 - 0.1023) / 2 ≈ 0.9489.
        float tan = 2f / 33f;
        assertEquals(1 / tan, engine.view.sceneManager.program.projectionMatrix[5], 0.001f);
        assertEquals(-15f, scene.camera.program.viewMatrix[14], 0.0001f);
        assertEquals((2 - 3 * tan) / 2, scene.topEdge, 0.0001f);
        assertEquals((2 - 3 * tan * 1080 / 1920) / 2, scene.rightEdge, 0.0001f);

        change("Camera_View", "1");
        assertEquals(-90f, scene.rotation.x, 0f);
        // Camera_View 1 sets topEdge to 50, and rightEdge takes the value that topEdge had before.
        assertEquals(50f, scene.topEdge, 0f);
        assertEquals((2 - 3 * tan) / 2, scene.rightEdge, 0.0001f);
        for (Renderable star : stars) {
            assertEquals(90f, star.normals.x, 0f);
            assertTrue(star.normals.z >= 0 && star.normals.z < 360);
        }

        change("Camera_View", "2");
        assertEquals(90f, scene.rotation.x, 0f);
        for (Renderable star : stars) assertEquals(-90f, star.normals.x, 0f);

        // At zoom 30, the camera sits at -30 and topEdge becomes (2 - 12/33) / 2 ≈ 0.8182. Every
        // star stays between bottomEdge and topEdge + 1.
        change("Camera_View", "0", "Camera_Zoom", "30");
        assertEquals(0f, scene.rotation.x, 0f);
        for (Renderable star : stars) assertEquals(0f, star.normals.x, 0f);
        assertEquals(-30f, scene.camera.program.viewMatrix[14], 0.0001f);
        assertEquals((2 - 6 * tan) / 2, scene.topEdge, 0.0001f);
        for (Renderable star : stars)
            assertTrue(star.positions.y >= scene.bottomEdge && star.positions.y < scene.topEdge + 1);
    }

    @Test
    public void yawFollowsThePageAndTheDrift() {
        start("Rotate_Camera", "true");
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        update();
        assertEquals(-144f, scene.rotation.y, 0.001f);
        // Each star's yaw is the negative of the scene's yaw.
        assertEquals(144f, stars[0].normals.y, 0.001f);

        // A step of 0 passes nothing on; a negative step that gives no pages falls back to page 0.
        engine.onOffsetsChanged(0.75f, 0f, 0f, 0f, 0, 0);
        update();
        assertEquals(-144f, scene.rotation.y, 0.001f);
        engine.onOffsetsChanged(0.5f, 0f, -0.5f, 0f, 0, 0);
        update();
        assertEquals(0f, scene.rotation.y, 0f);

        // Without Rotate_Camera the page only sets the drift's direction.
        change("Rotate_Camera", "false", "Drift_Speed", "2");
        update();
        update();
        assertEquals(2f, scene.rotation.y, 0.001f);
        update();
        assertEquals(4f, scene.rotation.y, 0.001f);
        // The update right after the page change still moves the yaw by +2, from 4 to 6; the next
        // one moves it back by 2, to 4.
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        update();
        assertEquals(6f, scene.rotation.y, 0.001f);
        update();
        assertEquals(4f, scene.rotation.y, 0.001f);

        // With Rotate_Camera the drift goes the way that the yaw last moved.
        change("Rotate_Camera", "true", "Drift_Speed", "1");
        update();
        // The yaw is at -142 after one update with a drift speed of 1.
        assertEquals(-142f, scene.rotation.y, 0.001f);
        engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        update();
        update();
        // After the page moves to 0, two updates bring the yaw to 2.
        assertEquals(2f, scene.rotation.y, 0.001f);
    }
}
