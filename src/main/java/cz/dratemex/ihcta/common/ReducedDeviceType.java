/*
 * Coarse groups of device types. reduecedTypeToFull returns a new array of the DeviceType
 * constants a group covers. Groups without a case, tv through undefined, get null, so callers must
 * handle it.
 */
package cz.dratemex.ihcta.common;

public enum ReducedDeviceType {
	scenes,lights,shutters,info,heat,others,a_c,miele,cameras,nilan,biosuntec,heatControl4,tv,film,music,foto,gas,electricity,water,summary,arrow,undefined;
	
	
	/**
	 * Maps a reduced group type to its full device types, or null if it has none.
	 */
	public DeviceType[] reduecedTypeToFull(){
		DeviceType[] types;
		// lights also covers rgb, shutters includes gate and garage, and others gathers seven
		// types from on_off to blank. Some DeviceType constants, such as zone, meter and
		// tunableWhite, belong to no group.
		switch (this) {
		case scenes:
			types = new DeviceType[]{DeviceType.scenes};
			break;
		case lights:
			types = new DeviceType[]{DeviceType.lights,DeviceType.lamps,DeviceType.rgb};
			break;
		case shutters:
			types = new DeviceType[]{DeviceType.gate,DeviceType.garage,DeviceType.shutters,DeviceType.shutters_v2};
			break;
		case info:
			types = new DeviceType[]{DeviceType.thermals,DeviceType.thermalsMeteo};
			break;
		case heat:
			types = new DeviceType[]{DeviceType.heating};
			break;
		case others:
			types = new DeviceType[]{DeviceType.on_off,DeviceType.watering,DeviceType.dehumidify,DeviceType.airing,DeviceType.conditioning,DeviceType.iSceneRele,DeviceType.blank};
			break;
		case a_c:
			types = new DeviceType[]{DeviceType.climms};
			break;
		case miele:
			types = new DeviceType[]{DeviceType.miele};
			break;
		case cameras:
			types = new DeviceType[]{DeviceType.camera,DeviceType.cameras};
			break;
		case nilan:
			types = new DeviceType[]{DeviceType.nilan};
			break;
		case heatControl4:
			types = new DeviceType[]{DeviceType.heatControl4};
			break;
		case biosuntec:
			types = new DeviceType[]{DeviceType.biosuntec};
			break;
			default :
				types = null;
				break;
		}
		return types;
	}

}
