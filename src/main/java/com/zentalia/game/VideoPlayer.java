/*
 * Plays a video over the activity's content with a tappable close image, and can flip screen
 * orientation while it plays. The constructor saves the requested orientation and may rotate it,
 * then adds a full-screen overlay layout. It inserts a VideoPlayerSurfaceView, which is given this
 * player, into the content frame, and places the close button in the overlay. close undoes these
 * steps: it restores the saved orientation, closes and removes the surface view, and reports to
 * the callback whether playback finished. Last, it detaches the overlay. configWindow must run
 * before close, because close reads the orientation that configWindow saves.
 */
package com.zentalia.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zentalia.common.Helper;

public class VideoPlayer
{
	private static final String TAG = "VideoPlayer"; 
	/**
	 * Density assigned to the close-button bitmap, so ImageView scales it relative to the screen
	 * density as if it were drawn for 420 dpi.
	 */
	private static final int DEFAULT_DENSITY_DPI = DisplayMetrics.DENSITY_420;
	private Activity _activity = null;
    private ViewGroup _parent = null;
	private VideoPlayerCallbackHandler _callbackHandler = null;
	private RelativeLayout _layout = null;
	private VideoPlayerSurfaceView _videoPlayerSurfaceView = null;
	/**
	 * Stays UNSPECIFIED until configWindow records the real value; close requests it again.
	 */
	private int _orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; 
	private boolean _isRotate = false;

    public VideoPlayer(Activity activity, String videoName, boolean isDoRotate, String closeBtnFile, int closeBtnPos, VideoPlayerCallbackHandler callbackHandler)
    {
    	_activity = activity; 
    	_isRotate = isDoRotate;
		_callbackHandler = callbackHandler; 
		// The content frame: the surface view is inserted here and removed from here in close.
		_parent = _activity.findViewById(android.R.id.content);
		
		// Video start.
		configWindow(isDoRotate);
        // Pixel size of the display, used only to pin the close button to a screen corner.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout layout = new RelativeLayout(_activity);
		RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(paramsLayout);
		// Added after the existing content so it draws on top; kept in _layout for close to
		// detach.
		_activity.addContentView(layout, paramsLayout);
		_layout = layout;

	    addSurfaceView(_parent, videoName); 
		// The button closes with completed=false, letting the callback tell a user dismissal from
		// the end of playback.
		addImageView(layout, closeBtnPos, dm, 0, closeBtnFile, new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				VideoPlayer.this.playClickBtnSound();
				VideoPlayer.this.close(false);				
			}
		});
    }
    
    /**
     * Landscape becomes portrait when rotating; any other value, including portrait and
     * unspecified, becomes landscape. Without rotation the current value is requested again.
     */
    private void configWindow(boolean isDoRotate)
    {
		int orientation = _activity.getRequestedOrientation();
		_orientation = orientation;
	    Log.d(TAG, "configWindow orientation[" + orientation + "],isDoRotate[" + isDoRotate + "]");
	    
	    int toOrientation = orientation; 
	    if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation) 
	    {
	    	if (isDoRotate) 
		    {
	    		toOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
		    }
	    } 
	    else 
	    {
	    	if (isDoRotate) 
		    { 
	    		toOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; 
		    }
	    }


	    Log.d(TAG, "configWindow toOrientation[" + toOrientation + "]");
	    _activity.setRequestedOrientation(toOrientation); 
    }
    
    private void addBackground(RelativeLayout layout)
    {
		// add rect
		ImageView imageView = new ImageView(_activity);
		imageView.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams paramsRect = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(paramsRect);
        layout.addView(imageView);    	
    }
    
    private void addVideoView(RelativeLayout layout, String fileVideo)
    {
		VideoView videoView = new VideoView(_activity);
		RelativeLayout.LayoutParams paramsVideo = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsVideo.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		videoView.setLayoutParams(paramsVideo);
		layout.addView(videoView);
		videoView.setVideoURI(Uri.parse("android.resource://" + _activity.getPackageName() + "/" + fileVideo));
		videoView.start(); 
		videoView.setZOrderMediaOverlay(true);
		MediaController controller = new MediaController(_activity);
		videoView.setMediaController(controller);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer m) {
				m.setVolume(100, 100);
			}			
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "MediaPlayer what[" + what + "], extra[" + extra + "]");
				return false;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) 
			{
				VideoPlayer.this.close(true);			
			} 
		});    	
    }

    private void addSurfaceView(ViewGroup vg, String videoName) 
    { 
    	VideoPlayerSurfaceView videoPlayerSurfaceView = new VideoPlayerSurfaceView(_activity, this, videoName); 
    	RelativeLayout.LayoutParams paramsVideo = null;  
    	if (_isRotate) 
    	{ 
            paramsVideo = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
	    } 
    	else 
    	{ 
            paramsVideo = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
    	} 
    	
    	paramsVideo.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); 
    	videoPlayerSurfaceView.setLayoutParams(paramsVideo); 
    	videoPlayerSurfaceView.setZOrderMediaOverlay(true); 
    	// Index 0 makes it the content frame's first child, so the overlay and existing views are
    	// laid out over it; setZOrderMediaOverlay lets its surface show above the window.
    	vg.addView(videoPlayerSurfaceView, 0); 
    	_videoPlayerSurfaceView = videoPlayerSurfaceView; 
    } 

    public void close(boolean completed)
    {
    	// Restored before anything else, so the activity returns to its saved orientation even
    	// when no surface view exists.
    	_activity.setRequestedOrientation(_orientation); 
    	if (_videoPlayerSurfaceView != null) 
    	{ 
	    	_videoPlayerSurfaceView.close(); 
	    	_parent.removeView(_videoPlayerSurfaceView); 
	    } 
    	
		if (_callbackHandler != null)
		{
			// Runs while the overlay is still attached; the overlay is removed only after the
			// callback returns.
			_callbackHandler.onCompletion(completed);
		}
		// remove self
		((ViewManager)_layout.getParent()).removeView(_layout);	    	    
    }
    
    // xyPos: 1 top-left, 2 top-right, 3 bottom-left, anything else bottom-right.
    private ImageView addImageView(RelativeLayout layout, int xyPos, DisplayMetrics dm, float textScale, String fileName, View.OnClickListener listener)
    {
		int x = 0, y = 0;
		ImageView imageView = null; 
		// The bytes come from Helper's native call; if decodeByteArray cannot decode them, it
		// returns null, no button is added, and null is returned.
		byte[] bdata = Helper.nativeGetImageData(fileName);
		Bitmap bm = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
		if (null != bm) 
		{
			bm.setDensity(DEFAULT_DENSITY_DPI);
			imageView = new ImageView(_activity);
			imageView.setImageBitmap(bm);
			if (1 == xyPos)
			{
				x = 0;
				y = 0;
			}
			else if (2 == xyPos)
			{
				// Offsets use the bitmap's pixel size. For example, a 120x120 image on a 1080x1920
				// display gives (960, 0) here and (960, 1800) in the default branch.
				x = dm.widthPixels - bm.getWidth();
				y = 0;
			}
			else if (3 == xyPos)
			{
				x = 0;
				y = dm.heightPixels - bm.getHeight();
			}
			else
			{
				x = dm.widthPixels - bm.getWidth();
				y = dm.heightPixels - bm.getHeight();
			}
			// Coordinates are relative to the overlay layout, which fills the content area.
			imageView.setX(x);
			imageView.setY(y); 
			imageView.setOnClickListener(listener);
			layout.addView(imageView);    	
		}
		return imageView;
    }
	
	/**
	 * A fresh player is created on every click and released when the sound ends. Any failure only
	 * prints a stack trace and releases it, so a missing sound never blocks closing.
	 */
	private void playClickBtnSound()
	{
		MediaPlayer m = new MediaPlayer();
		try
		{
			if (m.isPlaying())
			{
				m.stop();
				m.release();
				m = new MediaPlayer();
			}
		
			// openFd works only on assets stored uncompressed; otherwise it throws, and the catch
			// releases the player.
			AssetFileDescriptor assetFileDescriptor = _activity.getAssets().openFd("sfx/common/1_menu_item_click.mp3");
			m.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			// The descriptor can be closed here because setDataSource has already been given its
			// offset and length.
			assetFileDescriptor.close();
			m.prepare();
			m.setVolume(1.0f, 1.0f);
			m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			m.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m.release();
		}
	}    
}
