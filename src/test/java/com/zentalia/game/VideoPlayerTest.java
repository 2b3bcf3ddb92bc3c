/*
 * Robolectric tests that drive VideoPlayer through MainActivity and through a bare Activity. They
 * check the views added to the content layout, where the button sits for each corner code, the
 * requested orientation before and after close, and the boolean the callback receives. Playback
 * starts only when surfaceCreated fires, so the helpers fire it by hand.
 */
package com.zentalia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.zentalia.common.Helper;

import java.time.Duration;

import net.solritro.android_facepaint.MainActivity;
import net.solritro.android_facepaint.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerTest
{
	private final Activity _activity = Robolectric.buildActivity(Activity.class).setup().get();

	private ViewGroup content(Activity activity)
	{
		return activity.findViewById(android.R.id.content);
	}

	private ViewGroup lastOverlay()
	{
		// Players added within one test are never closed, so the newest player's overlay is
		// expected as the last child.
		return (ViewGroup) content(_activity).getChildAt(content(_activity).getChildCount() - 1);
	}

	private boolean logged(String msg)
	{
		// MainActivity's callback logs "intro onCompletion[...]" under its tag, which is how the
		// tests see the value it received.
		return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(item -> item.msg.equals(msg));
	}

	private void fireSurfaceCreated(VideoPlayerSurfaceView view)
	{
		// Each registered callback gets surfaceCreated, including the VideoPlayerSurfaceView
		// itself, which registered in its constructor.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			callback.surfaceCreated(holder);
		}
	}

	@Test
	public void startShowsIntroAndPlaysItToItsEnd()
	{
		// Every source reports a 1000 ms duration and no preparation delay, so playback ends
		// within the 2 s idled below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = content(activity);
		VideoPlayerSurfaceView surface = (VideoPlayerSurfaceView) content.getChildAt(0);
		ViewGroup overlay = (ViewGroup) content.getChildAt(1);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Corner 2 is expected at x = widthPixels − 120 and y = 0; for example, a width of 480
		// gives x = 360.
		assertEquals(dm.widthPixels - 120, overlay.getChildAt(0).getX(), 0);
		assertEquals(0, overlay.getChildAt(0).getY(), 0);

		fireSurfaceCreated(surface);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Completion calls close(true), which is expected to remove both the surface and the
		// overlay.
		assertEquals(0, content.getChildCount());
		assertTrue(logged("intro onCompletion[true]"));
		// MainActivity passes false as the third argument, so the orientation stays unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void closeButtonCloses()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = content(activity);
		((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
		// A click closes without completion, so the callback gets false.
		assertEquals(0, content.getChildCount());
		assertTrue(logged("intro onCompletion[false]"));
	}

	@Test
	public void rotationAndItsRestore()
	{
		_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		VideoPlayer player = new VideoPlayer(_activity, "intro.mp4", true, "close.png", 2, null);
		// With true, landscape is expected to become portrait, and close is expected to restore
		// landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, _activity.getRequestedOrientation());
		player.close(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, _activity.getRequestedOrientation());

		new VideoPlayer(_activity, "intro.mp4", false, "close.png", 2, null).close(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, _activity.getRequestedOrientation());

		_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		new VideoPlayer(_activity, "intro.mp4", true, "close.png", 2, null);
		// Starting from unspecified, true is expected to request landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, _activity.getRequestedOrientation());
	}

	@Test
	public void buttonCornersAndMissingButton()
	{
		// Without init, Helper's AssetManager is null and nativeGetImageData returns an empty
		// array for every name.
		Helper.init(_activity);
		DisplayMetrics dm = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each row is {corner code, expected x, expected y}: code 1 is (0, 0), code 3 is (0,
		// height − 60) and code 4 is (width − 120, height − 60).
		int[][] corners = {{1, 0, 0}, {3, 0, dm.heightPixels - 60}, {4, dm.widthPixels - 120, dm.heightPixels - 60}};
		for (int[] corner : corners)
		{
			new VideoPlayer(_activity, "intro.mp4", false, "close.png", corner[0], null);
			assertEquals(corner[1], lastOverlay().getChildAt(0).getX(), 0);
			assertEquals(corner[2], lastOverlay().getChildAt(0).getY(), 0);
		}
		new VideoPlayer(_activity, "intro.mp4", false, "missing.png", 2, null);
		// A button image that cannot be read is expected to leave the overlay empty.
		assertEquals(0, lastOverlay().getChildCount());
	}

	@Test
	public void unplayableVideoStillCloses()
	{
		Helper.init(_activity);
		// The value starts as true, so the false assertion proves the callback ran.
		boolean[] result = {true};
		new VideoPlayer(_activity, "missing.mp4", false, "close.png", 2, completed -> result[0] = completed);
		// openFd fails for missing.mp4, so no completion fires and the button is the only way out.
		fireSurfaceCreated((VideoPlayerSurfaceView) content(_activity).getChildAt(0));
		lastOverlay().getChildAt(0).performClick();
		assertEquals(false, result[0]);
		assertEquals(0, content(_activity).getChildCount());
	}

	@Test
	public void ownPermissionIsDeclaredWithSignatureLevel() throws Exception
	{
		PermissionInfo info = _activity.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
		assertEquals("net.solritro.android_facepaint", info.packageName);
	}
}
