/*
 * Stand-in for the Linphone SIP library (org.linphone.core.LinphoneCoreListenerBase), which is not
 * rebuilt here: a listener with empty defaults, to be subclassed by the screens.
 */
package org.linphone.core;

public class LinphoneCoreListenerBase {

	public LinphoneCoreListenerBase() {
	}

	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
	}

	public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {
	}
}
