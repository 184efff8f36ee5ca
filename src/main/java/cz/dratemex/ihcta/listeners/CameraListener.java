/*
 * Adds a camera record callback that receives string-to-integer event maps on top of
 * BasicListener.
 */
package cz.dratemex.ihcta.listeners;

import java.util.HashMap;

public interface CameraListener extends BasicListener {

	public void onCameraRecordEvent(HashMap<String, Integer> event);

}
