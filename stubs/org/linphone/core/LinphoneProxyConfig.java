/*
 * Stand-in for the Linphone SIP library (org.linphone.core.LinphoneProxyConfig), which is not
 * rebuilt here. The stand-in registers nowhere, so a proxy config only keeps its register flag.
 */
package org.linphone.core;

public class LinphoneProxyConfig {

	private boolean register = true;

	LinphoneProxyConfig() {
	}

	public LinphoneProxyConfig edit() {
		return this;
	}

	public LinphoneProxyConfig enableRegister(boolean enable) {
		register = enable;
		return this;
	}

	/**
	 * Does nothing in this stub; Linphone's applies the edits made since edit().
	 */
	public void done() {
	}
}
