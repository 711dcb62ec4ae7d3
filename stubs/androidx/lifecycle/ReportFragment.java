// Stand-in in stubs/: androidx.lifecycle's ReportFragment comes only in an AAR (lifecycle-runtime),
// which Maven puts on no class path. WallpaperActivity.onCreate calls injectIfNeededIn(Activity),
// and nothing in the project reads what it would set up, so it does nothing.
package androidx.lifecycle;

import android.app.Activity;

public final class ReportFragment
{
	public static void injectIfNeededIn( Activity activity )
	{
	}
}
