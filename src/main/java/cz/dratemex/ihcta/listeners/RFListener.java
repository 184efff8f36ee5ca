/*
 * Adds a callback that receives a string-to-object map, alongside the inherited connection-error
 * hook.
 */
package cz.dratemex.ihcta.listeners;

import java.util.HashMap;

public interface RFListener extends BasicListener {
	
	public void onRFReceived(HashMap<String, Object> values);

}
