/*
 * Adds a single callback with an untyped result to the connection-error hook from BasicListener.
 */
package cz.dratemex.ihcta.listeners;

public interface MieleListener extends BasicListener {

	public void onDataReceived(Object result);

}
