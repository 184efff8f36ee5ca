/*
 * Base callback interface with one hook that reports a connection error message.
 */
package cz.dratemex.ihcta.listeners;

public interface BasicListener {

	public void onConnectionError(String message);

}
