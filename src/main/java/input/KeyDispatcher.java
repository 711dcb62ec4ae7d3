package input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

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
	 * Gives the key to the view that holds the focus below host. Not to host itself: a DecorView
	 * hands its keys to the window's callback, the activity, which would call here again.
	 */
	public static boolean dispatchViewEvent( View host, KeyEvent keyEvent )
	{
		View focused = host instanceof ViewGroup ? ((ViewGroup) host).getFocusedChild() : null;
		return focused != null && focused.dispatchKeyEvent(keyEvent);
	}

	/**
	 * The plain Activity handling, through the component.
	 */
	public static boolean dispatchActivityEvent( Component component, View host, Activity activity, KeyEvent keyEvent )
	{
		return component.dispatchKeyEventDefault(keyEvent);
	}
}
