/*
 * Stand-in for the SIP service of the Linphone library (org.linphone.LinphoneService), which is
 * not rebuilt here. The core it would run always exists in the stand-in (LinphoneManager), so the
 * service itself does nothing and sends nothing.
 */
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LinphoneService extends Service {

	/** Ready when the SIP core is up; the stand-in's core always is. */
	public static boolean isReady() {
		return LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
