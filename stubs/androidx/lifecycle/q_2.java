// Stand-in in stubs/: the first commit names this outside library class, which no registry serves
// under this name. WallpaperActivity.onCreate calls c(Activity), and nothing in the project reads
// what it would set up, so it does nothing.
package androidx.lifecycle;

import android.app.Activity;

public final class q_2
{
	public static void c( Activity activity )
	{
	}
}
