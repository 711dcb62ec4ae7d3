/*
 * Runs a WallpaperActivity that is already set up and checks its key handling and state saving.
 * Keys go through the decor view, as the window sends them, so they reach the views and the
 * activity's plain handling. The tests check that BACK finishes the activity, that a key a focused
 * view consumes stops there, that a shortcut reaches a focused EditText, and that state is saved
 * when stopped and survives a recreate.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so the tests begin with a
     * resumed activity.
     */
    final ActivityController<WallpaperActivity> controller =
            Robolectric.buildActivity(WallpaperActivity.class).setup();
    final WallpaperActivity activity = controller.get();

    // Keys come in as the window delivers them: to the decor view, which hands them to the activity.
    boolean press(int keyCode) {
        View decor = activity.getWindow().getDecorView();
        boolean down = decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean up = decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // True only when both the down and the up event were consumed.
        return down && up;
    }

    @Test
    public void backReachesThePlainActivityHandling() {
        assertTrue(press(KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aKeyThatAViewConsumesGoesNoFurther() {
        int[] seen = new int[1];
        View view = new View(activity);
        view.setFocusableInTouchMode(true);
        // The listener counts each call and returns true, so it consumes both the down and the up
        // event; a count of 2 shows that the view saw each event once.
        view.setOnKeyListener((v, keyCode, event) -> ++seen[0] > 0);
        activity.setContentView(view);
        // Runs the main looper's pending work before focus is requested.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.requestFocus());

        assertTrue(press(KeyEvent.KEYCODE_BACK));
        assertEquals(2, seen[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shortcutKeysAreHandled() {
        EditText text = new EditText(activity);
        text.setText("stars");
        activity.setContentView(text);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.requestFocus());

        KeyEvent selectAll = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_CTRL_ON);
        assertTrue(activity.dispatchKeyShortcutEvent(selectAll));
        assertEquals(0, text.getSelectionStart());
        // Ctrl+A selects all of "stars", from 0 to 5.
        assertEquals(5, text.getSelectionEnd());
    }

    @Test
    public void stateIsSavedWhenStoppedOrRecreated() {
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        // The saved state holds the view hierarchy's bundle.
        assertNotNull(state.getBundle("android:viewHierarchyState"));
        controller.restart().resume();
        controller.recreate();
        assertFalse(controller.get().isFinishing());
    }
}
