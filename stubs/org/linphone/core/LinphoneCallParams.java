/*
 * Stand-in for the Linphone SIP library (org.linphone.core.LinphoneCallParams), which is not
 * rebuilt here. The stand-in carries audio only, so video is always off.
 */
package org.linphone.core;

public class LinphoneCallParams {

	private boolean lowBandwidth;

	LinphoneCallParams() {
	}

	/**
	 * Always false in this stub; Linphone's tells whether the call has video.
	 */
	public boolean getVideoEnabled() {
		return false;
	}

	public void enableLowBandwidth(boolean enable) {
		lowBandwidth = enable;
	}
}
