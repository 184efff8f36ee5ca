/*
 * Stand-in for the Linphone SIP library's logger (org.linphone.core.Log), which is not rebuilt
 * here. It writes to android.util.Log under the tag "Linphone".
 */
package org.linphone.core;

public final class Log {

	private Log() {
	}

	public static void e(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		android.util.Log.e("Linphone", sb.toString());
	}
}
