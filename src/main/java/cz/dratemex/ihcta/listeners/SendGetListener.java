/*
 * Adds a callback that receives a response object and an int position, alongside the
 * connection-error hook.
 */
package cz.dratemex.ihcta.listeners;

public interface SendGetListener extends BasicListener {
	
	public void onGet(Object responseObject, int position);

}
