package com.zentalia.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;

/**
 * Reads the game's images from the app's assets.
 */
public class Helper
{
	private static final String TAG = "Helper";
	/**
	 * Null until init runs; before that every read below fails and returns an empty array.
	 */
	private static AssetManager _assets = null;

	public static void init(Context context)
	{
		_assets = context.getAssets();
	}

	/**
	 * The bytes of the image, or an empty array when it can't be read.
	 */
	public static byte[] nativeGetImageData(String fileName)
	{
		try (InputStream in = _assets.open(fileName))
		{
			return in.readAllBytes();
		}
		catch (Exception e)
		{
			Log.d(TAG, "nativeGetImageData cannot read[" + fileName + "]: " + e);
			// An empty array, never null, so callers must check the length to detect a failed
			// read.
			return new byte[0];
		}
	}
}
