package input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * Key dispatch for an activity that handles keys in two steps: the views of its window first, then
 * the plain Activity handling.
 */
public final class KeyDispatcher
{
	/** What the activity offers for its plain handling. */
	public interface Component
	{
		boolean dispatchKeyEventDefault( KeyEvent keyEvent );
	}

	/**
	 * The step before the activity. It consumes nothing: the plain Activity handling gives the
	 * window's views the key before the activity's own onKeyDown, and each view sees it once, and
	 * shortcut keys reach the views' onKeyShortcut. Dispatching through host itself would not do:
	 * a DecorView hands its keys to the window's callback, the activity, which would call here again.
	 */
	public static boolean dispatchViewEvent( View host, KeyEvent keyEvent )
	{
		return false;
	}

	/**
	 * The plain Activity handling, through the component: the window's views first, then the
	 * activity's key callbacks (BACK finishes it).
	 */
	public static boolean dispatchActivityEvent( Component component, View host, Activity activity, KeyEvent keyEvent )
	{
		return component.dispatchKeyEventDefault(keyEvent);
	}
}
