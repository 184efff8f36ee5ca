/*
 * Stand-in for the Linphone SIP library (org.linphone.LinphoneUtils), which is not rebuilt here.
 */
package org.linphone;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public final class LinphoneUtils {

	private LinphoneUtils() {
	}

	public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
		return new ArrayList<LinphoneCall>(Arrays.asList(lc.getCalls()));
	}

	/** The stand-in has no media path to measure, so every connection counts as fast. */
	public static boolean isHighBandwidthConnection(Context context) {
		return true;
	}
}
