/*
 * Plays a video from the app's assets on this SurfaceView, which registers itself as its own
 * holder callback. Playback is set up only in surfaceCreated, because the MediaPlayer needs the
 * holder as its display. When the video ends, the completion listener calls
 * VideoPlayer.close(true). close releases the player whether the surface was created or not.
 */
package com.zentalia.game;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays a video from the app's assets on this surface once it exists, and closes the VideoPlayer
 * when the video ends.
 */
public class VideoPlayerSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	private static final String TAG = "VideoPlayerSurfaceView";
	private Activity _activity = null;
	private VideoPlayer _videoPlayer = null;
	private String _videoName = null;
	private MediaPlayer _mediaPlayer = null;

	public VideoPlayerSurfaceView(Activity activity, VideoPlayer videoPlayer, String videoName)
	{
		super(activity);
		_activity = activity;
		_videoPlayer = videoPlayer;
		_videoName = videoName;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The player is created before the try, so after a failed open or prepare it is still set
		// and close still releases it.
		_mediaPlayer = new MediaPlayer();
		_mediaPlayer.setDisplay(holder);
		_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				_videoPlayer.close(true);
			}
		});
		try
		{
			AssetFileDescriptor assetFileDescriptor = _activity.getAssets().openFd(_videoName);
			_mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			// The descriptor is closed once setDataSource has taken its file, offset and length.
			assetFileDescriptor.close();
			_mediaPlayer.prepare();
			_mediaPlayer.start();
		}
		catch (Exception e)
		{
			// A missing or unplayable asset is only logged and no completion fires, so the video
			// stays until VideoPlayer.close is called from elsewhere.
			Log.d(TAG, "surfaceCreated cannot play[" + _videoName + "]: " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	public void close()
	{
		// The null check makes a second close, or a close before surfaceCreated, do nothing.
		if (_mediaPlayer != null)
		{
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
	}
}
