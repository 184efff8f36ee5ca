/*
 * Callbacks that take a changed object, and take a ReducedDeviceType for onDefaultPreset.
 */
package cz.dratemex.ihcta.listeners;

import cz.dratemex.ihcta.common.ReducedDeviceType;

public interface OnItemChangedListener {

	public void onItemChanged(Object object);
	
	public void onDefaultPreset(ReducedDeviceType type);
	
}
