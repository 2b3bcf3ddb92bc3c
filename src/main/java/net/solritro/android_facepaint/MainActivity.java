package net.solritro.android_facepaint;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zentalia.common.Helper;
import com.zentalia.game.VideoPlayer;
import com.zentalia.game.VideoPlayerCallbackHandler;

/**
 * The launcher activity: shows the intro video with a close button at the top-right corner.
 */
public class MainActivity extends Activity
{
	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Until this runs, Helper.nativeGetImageData returns an empty array for every file.
		Helper.init(this);
		// false keeps the requested orientation; corner 2 is top-right (1 top-left, 3 bottom-left,
		// 4 bottom-right).
		new VideoPlayer(this, "intro.mp4", false, "close.png", 2, new VideoPlayerCallbackHandler() {
			@Override
			public void onCompletion(boolean completed)
			{
				Log.d(TAG, "intro onCompletion[" + completed + "]");
			}
		});
	}
}
