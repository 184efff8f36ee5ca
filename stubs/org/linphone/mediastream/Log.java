/*
 * Stand-in for the Linphone media-streamer logger (org.linphone.mediastream.Log), which is not
 * rebuilt here. It writes to android.util.Log under the tag "Mediastreamer".
 */
package org.linphone.mediastream;

public final class Log {

	private Log() {
	}

	public static void e(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		android.util.Log.e("Mediastreamer", sb.toString());
	}
}
