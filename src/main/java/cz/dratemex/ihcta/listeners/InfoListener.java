/*
 * Adds a callback that receives a string-to-object map, alongside the inherited connection-error
 * hook.
 */
package cz.dratemex.ihcta.listeners;

import java.util.HashMap;

public interface InfoListener extends BasicListener {

	public void onInfoReceived(HashMap<String, Object> infoMap);

}
