/*
 * Adds a callback that receives a map of string keys to nested string-to-object maps.
 */
package cz.dratemex.ihcta.listeners;

import java.util.HashMap;

public interface ClimmListener extends BasicListener {

	public void onClimmStateReceived(HashMap<String, HashMap<String, Object>> result);

}
