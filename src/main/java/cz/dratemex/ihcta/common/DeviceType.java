/*
 * Device kinds used across the app; ReducedDeviceType maps each of its groups onto a subset of
 * these.
 */
package cz.dratemex.ihcta.common;

public enum DeviceType {
	shutters, zone, heatControl, climms, meter, scenes, lamps, lights, watering, airing, conditioning, heating, dehumidify, gate, on_off, garage, thermalsMeteo, thermals,
	miele, menu, camera, cameras, energy, iSceneRele, rfDevice, blank, rgb, nilan,shutters_v2,heatControl2,heatControl3,heatControl4,tunableWhite,biosuntec;
	
}
