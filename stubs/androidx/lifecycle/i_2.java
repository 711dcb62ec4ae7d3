// Stand-in in stubs/: the first commit names this outside library type, which no registry serves
// under this name. WallpaperActivity implements it and calls no member.
package androidx.lifecycle;

public interface i_2
{
}
