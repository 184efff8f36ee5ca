/*
 * Single no-argument callback that is invoked when a password dialog is dismissed.
 */
package cz.dratemex.ihcta.listeners;

public interface OnPasswdDialogDismissListener {

	public void onPasswdDialogDismiss();

}
