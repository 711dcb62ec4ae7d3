package graphics;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.scene.SceneData;

/**
 * Updates the first sprite of the scene about 60 times a second while the wallpaper is visible,
 * and waits on its own monitor while paused. It ends once the engine's onDestroy has cleared
 * wallpaperEngine.
 */
public final class RenderThread extends Thread
{
	public SceneData sceneData;
	public boolean paused;
	public SurfaceHolder surfaceHolder;
	public WallpaperService.Engine wallpaperEngine;

	public RenderThread()
	{
		super("RenderThread");
	}

	@Override
	public void run()
	{
		try
		{
			while( true )
			{
				synchronized( this )
				{
					while( paused && wallpaperEngine != null )
						wait();
					if( wallpaperEngine == null )
						return;
				}
				sceneData.sprites[0].update(System.currentTimeMillis());
				Thread.sleep(16);
			}
		}
		catch( InterruptedException e )
		{
			// Interrupted: the thread ends.
		}
	}
}
