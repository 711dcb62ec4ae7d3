package com.branonor.apps.livewallpaper.starfall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        stars[5].positions.y = before[5] = scene.bottomEdge + 0.0001f;

        engine.onVisibilityChanged(true);
        Thread.sleep(1000);
        engine.onVisibilityChanged(false);
        Thread.sleep(100);
        engine.view.onDrawFrame(null);
        float[] after = heights(stars);

        assertEquals(300, scene.listLoopCounter);
        // Stars that stayed in the box all fell by the same amount; the others came back at the top.
        float fall = 0;
        for (int i = 0; i < 300; i++) fall = Math.max(fall, before[i] - after[i]);
        assertTrue(fall > 0.05f);
        for (int i = 0; i < 300; i++) {
            assertTrue(stars[i].dirty && stars[i].enabled);
            assertTrue(StartStarfall.shown(stars[i].shapes[0]) && StartStarfall.shown(stars[i].shapes[1]));
            assertEquals(THEME_0[i % 10], StartStarfall.colour(stars[i].shapes[1]));
            if (after[i] < before[i]) assertEquals(fall, before[i] - after[i], 0.0001f);
        }
        assertEquals(scene.topEdge - fall + 0.0025f, after[5], 0.0001f);

        Thread.sleep(200);
        assertArrayEquals(after, heights(stars), 0f);
        Thread renderThread = engine.view.renderThread;
        engine.onDestroy();
        renderThread.join(1000);
        assertFalse(renderThread.isAlive());
    }

    static float[] heights(Renderable[] stars) {
        float[] heights = new float[stars.length];
        for (int i = 0; i < stars.length; i++) heights[i] = stars[i].positions.y;
        return heights;
    }
}
