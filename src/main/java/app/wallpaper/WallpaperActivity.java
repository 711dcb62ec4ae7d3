/*
 * Activity that routes key events through KeyDispatcher and registers androidx lifecycle reporting
 * in onCreate.
 */
package app.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.i_2;
import androidx.lifecycle.ReportFragment;

import input.KeyDispatcher;

public class WallpaperActivity extends Activity implements i_2, KeyDispatcher.Component
{
	@Override
	public boolean dispatchKeyEvent( KeyEvent keyEvent )
	{
		// The decor view gets the first chance at the event; if it doesn't consume it,
		// dispatchActivityEvent is passed this activity twice, as the Activity and as the
		// KeyDispatcher.Component.
		View host = getWindow().getDecorView();
		if( host != null && KeyDispatcher.dispatchViewEvent(host,keyEvent) ) return true;
		return KeyDispatcher.dispatchActivityEvent(this,host,this,keyEvent);
	}

	// Falls back to the plain Activity key handling for the dispatcher.
	@Override
	public final boolean dispatchKeyEventDefault( KeyEvent keyEvent ) {
		return super.dispatchKeyEvent(keyEvent);
	}

	@Override
	public final boolean dispatchKeyShortcutEvent( KeyEvent keyEvent )
	{
		// Shortcuts skip the dispatcher's activity path and go straight to the platform handler
		// when the view doesn't consume them.
		View host = getWindow().getDecorView();
		if( host != null && KeyDispatcher.dispatchViewEvent(host,keyEvent) ) return true;
		return super.dispatchKeyShortcutEvent(keyEvent);
	}

	@Override
	@SuppressLint("RestrictedApi")
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Attaches the androidx ReportFragment, which forwards this activity's lifecycle events to
		// lifecycle observers.
		ReportFragment.injectIfNeededIn(this);
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState(outState);
	}
}
