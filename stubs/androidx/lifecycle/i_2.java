// Stand-in in stubs/: the first commit names this outside library type, which no registry serves
// under this name. WallpaperActivity implements it and calls no member. Its place is that of
// androidx.lifecycle.LifecycleOwner, whose served type asks for a getLifecycle() that
// WallpaperActivity does not have, so the name stays.
package androidx.lifecycle;

public interface i_2
{
}
