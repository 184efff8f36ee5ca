/*
 * Zone callbacks for an error, a single-zone flag and a new ReducedDeviceType; this interface does
 * not extend BasicListener.
 */
package cz.dratemex.ihcta.listeners;

import cz.dratemex.ihcta.common.ReducedDeviceType;

public interface ZoneListener {
	
	public void zoneError();
	
	public void zoneStateChanged(boolean singleZone);
	
	public void onZoneTypeChanged(ReducedDeviceType deviceType);
	
}
