/*
 * Stand-in for the Fabric SDK that starts the crash-report kits (an outside service that is not
 * rebuilt): it starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	/**
	 * This returns nothing, unlike the library's with, which returns the Fabric instance.
	 */
	public static void with(Context context, Object... kits) {
	}
}
