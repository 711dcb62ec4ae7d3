/*
 * Robolectric tests that start the wallpaper with StartStarfall.start and then read the scene's
 * fields directly. That start creates the engine and runs the renderer callbacks once on a 1080 x
 * 1920 surface. The first test shows the wallpaper so its render thread moves the stars, then
 * hides it and checks how the stars fell, that one star wrapped, that nothing moves afterwards,
 * and that destroy ends the thread. The second test sets the star count to "0" before starting, so
 * the shader program keeps the matrices that the scene uploaded. The third test rewrites the raw
 * asset's texture coordinate block before starting and checks the atlas tile copies built from it.
 */
package com.branonor.apps.livewallpaper.starfall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.animation.AssetLoaderTest;
import app.animation.ObjMesh;
import app.gl.ShaderProgram;
import app.render.Renderable;
import app.scene.StarfieldRenderer;

@RunWith(RobolectricTestRunner.class)
public class StarfallTest {

    // Theme 0's colour for a star, by its index modulo 10
    static final int[] THEME_0 = {4, 6, 0, 2, 3, 4, 5, 1, 4, 4};

    @Test
    public void wallpaperRunsWhileVisible() throws Exception {
        Starfall.WallpaperEngine engine = StartStarfall.start();
        StarfieldRenderer scene = engine.view.sceneSet;
        Renderable[] stars = scene.children2;
        float[] before = heights(stars);
        // Star 5 sits just above the bottom edge, so any fall during the shown second carries it
        // out of the box, and it must come back at the top.
        stars[5].positions.y = before[5] = scene.bottomEdge + 0.0001f;

        engine.onVisibilityChanged(true);
        // The render thread only runs while the wallpaper is visible; the 100 ms pause after
        // hiding gives it time to stop before a frame is drawn by hand.
        Thread.sleep(1000);
        engine.onVisibilityChanged(false);
        Thread.sleep(100);
        // This frame is drawn on the test thread, so listLoopCounter counts the stars of this
        // single frame.
        engine.view.onDrawFrame(null);
        float[] after = heights(stars);

        assertEquals(300, scene.listLoopCounter);
        // Stars that stayed in the box all fell by the same amount; the others came back at the top.
        float fall = 0;
        // Wrapped stars end higher than they started, so their differences are negative and the
        // maximum ignores them.
        for (int i = 0; i < 300; i++) fall = Math.max(fall, before[i] - after[i]);
        assertTrue(fall > 0.05f);
        for (int i = 0; i < 300; i++) {
            assertTrue(stars[i].dirty && stars[i].enabled);
            assertTrue(StartStarfall.shown(stars[i].shapes[0]) && StartStarfall.shown(stars[i].shapes[1]));
            assertEquals(THEME_0[i % 10], StartStarfall.colour(stars[i].shapes[1]));
            // Only stars that ended lower are checked against the common fall; wrapped ones are
            // skipped.
            if (after[i] < before[i]) assertEquals(fall, before[i] - after[i], 0.0001f);
        }
        // Example: with topEdge 1 and a fall of 0.1, star 5 must be at 0.9025.
        assertEquals(scene.topEdge - fall + 0.0025f, after[5], 0.0001f);

        Thread.sleep(200);
        // A tolerance of 0 requires exact equality, so a hidden wallpaper moves no star at all.
        assertArrayEquals(after, heights(stars), 0f);
        Thread renderThread = engine.view.renderThread;
        engine.onDestroy();
        // If the thread still runs after the one-second join timeout, isAlive stays true and the
        // test fails.
        renderThread.join(1000);
        assertFalse(renderThread.isAlive());
    }

    @Test
    public void sceneUploadsProjectionTimesItsModelView() {
        // commit() writes the preference synchronously, so the start below already sees zero
        // stars.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Number_Of_Stars", "0").commit();
        Starfall.WallpaperEngine engine = StartStarfall.start();
        // No star is drawn, so what the scene uploaded is left.
        ShaderProgram program = engine.view.sceneManager.program;
        float[] mvp = new float[16];
        // multiplyMM puts projection times model-view into mvp, and this is compared exactly with
        // the uploaded MVP.
        Matrix.multiplyMM(mvp, 0, program.projectionMatrix, 0, program.modelViewMatrix, 0);
        assertArrayEquals(mvp, program.mvpMatrix, 0f);
        engine.onDestroy();
    }

    @Test
    public void eachTextureCoordinateSectionGivesWayToItsTiles() throws Exception {
        Starfall service = Robolectric.setupService(Starfall.class);
        byte[] file;
        try (InputStream in = service.getResources().openRawResource(R.raw.starfall)) {
            file = in.readAllBytes();
        }
        // The mesh's texture coordinates (block 102: one section of 18 floats) get a second section,
        // the first one halved.
        ByteBuffer buffer = ByteBuffer.wrap(file);
        int at = 0;
        while (buffer.getInt(at) != 102 || buffer.getInt(at + 4) != 1 || buffer.getInt(at + 8) != 18) at++;
        float[][] sections = new float[2][18];
        for (int i = 0; i < 18; i++) {
            sections[0][i] = buffer.getFloat(at + 12 + 4 * i);
            sections[1][i] = sections[0][i] / 2;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The copy keeps everything up to and including the tag. A section count of 2 then
        // replaces the old 1.
        out.write(file, 0, at + 4);
        out.writeInt(2);
        for (float[] section : sections) {
            out.writeInt(18);
            for (float value : section) out.writeFloat(value);
        }
        // The old block took 12 header bytes plus 18 floats of 4 bytes, 84 in all, so the rest of
        // the file resumes at at + 84.
        out.write(file, at + 84, file.length - at - 84);
        ReflectionHelpers.setField(service, "mBase",
                AssetLoaderTest.giving(service.getBaseContext(), bytes.toByteArray()));

        Starfall.WallpaperEngine engine = StartStarfall.start(service);
        // Only the 4 x 4 tile copies of each section stay, in order: copy k of a section sits in
        // column k % 4 and, from the bottom, row 3 - k / 4 of the atlas.
        ObjMesh mesh = engine.view.sceneManager.meshes[0];
        // Entry 0 is followed by 2 sections of 16 tile copies each, hence 33.
        assertEquals(33, mesh.texCoordSections.length);
        for (int entry = 0; entry < 32; entry++) {
            float[] section = sections[entry / 16], copy = mesh.texCoordSections[entry + 1];
            // Example: entry 21 reads section 1, column 21 % 4 = 1 and row 3 - 5 / 4 = 2. So u
            // becomes s / 4 + 0.25 and v becomes t / 4 + 0.5.
            int column = entry % 4, row = 3 - entry % 16 / 4;
            // Stepping by 3 visits each of the 6 vertices' u and v. The third value is not
            // checked.
            for (int i = 0; i < 18; i += 3) {
                assertEquals(section[i] / 4 + column / 4f, copy[i], 1e-6f);
                assertEquals(section[i + 1] / 4 + row / 4f, copy[i + 1], 1e-6f);
            }
        }
        engine.onDestroy();
    }

    static float[] heights(Renderable[] stars) {
        // Heights are copied into a new array, so later star moves leave this snapshot unchanged.
        float[] heights = new float[stars.length];
        for (int i = 0; i < stars.length; i++) heights[i] = stars[i].positions.y;
        return heights;
    }
}
