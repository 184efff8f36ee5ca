/*
 * Stand-in for the Vitamio RTSP video engine (not rebuilt): the engine counts as initialised,
 * so the video views can run.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
