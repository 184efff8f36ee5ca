/*
 * Adds a callback that receives string-to-string values, alongside the inherited connection-error
 * hook.
 */
package cz.dratemex.ihcta.listeners;

import java.util.HashMap;

public interface MeteoListener extends BasicListener {
	
	public void onMeteoReceived(HashMap<String, String> values);

}
