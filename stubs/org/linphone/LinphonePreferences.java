/*
 * Stand-in for the Linphone SIP library (org.linphone.LinphonePreferences), which is not rebuilt
 * here. It keeps the DTMF mode; the stand-in has no video.
 */
package org.linphone;

public class LinphonePreferences {

	private static LinphonePreferences instance;

	private boolean rfc2833Dtmfs = true;
	private boolean sipInfoDtmfs;

	private LinphonePreferences() {
	}

	public static synchronized LinphonePreferences instance() {
		if (instance == null) {
			instance = new LinphonePreferences();
		}
		return instance;
	}

	public void sendDtmfsAsRfc2833(boolean use) {
		rfc2833Dtmfs = use;
	}

	public void sendDTMFsAsSipInfo(boolean use) {
		sipInfoDtmfs = use;
	}

	public boolean useRfc2833Dtmfs() {
		return rfc2833Dtmfs;
	}

	public boolean useSipInfoDtmfs() {
		return sipInfoDtmfs;
	}

	public boolean isVideoEnabled() {
		// This is fixed at false, while the library reads it from its settings.
		return false;
	}

	public boolean shouldAutomaticallyAcceptVideoRequests() {
		return false;
	}
}
