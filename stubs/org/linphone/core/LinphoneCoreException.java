/*
 * Stand-in for the Linphone SIP library (org.linphone.core.LinphoneCoreException), which is not
 * rebuilt here: the checked exception the core throws when an operation fails.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public LinphoneCoreException(String message) {
		super(message);
	}
}
