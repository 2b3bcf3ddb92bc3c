package com.zentalia.game;

/**
 * Told by VideoPlayer.close whether the video played to its end (true) or was closed (false).
 */
public interface VideoPlayerCallbackHandler
{
	/**
	 * Tests expect false after the close button and true once playback ends.
	 */
	void onCompletion(boolean completed);
}
