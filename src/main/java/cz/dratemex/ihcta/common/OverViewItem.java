/*
 * Items that can appear in an overview. getOverViewItems turns a stored comma-separated string of
 * ordinals into constants, and getOverViewList wraps that result as a fixed-size list.
 * mapOverViewItemToRes gives each constant an off icon, an on icon and a label resource id.
 */
package cz.dratemex.ihcta.common;

import cz.dratemex.ihcta.R;

import java.util.Arrays;
import java.util.List;

public enum OverViewItem {
	scenes, shutters, on_off, heating, dehumidify, airing, gate, garage, watering, lights, lamps, cameras,miele,conditiooning;
	
	public static OverViewItem[] getOverViewItems(String string) {
		OverViewItem[] result; 
		// Checked first because splitting an empty string yields one empty token, which
		// Integer.valueOf would reject.
		if (string == null || string.length() == 0) {
			return new OverViewItem[0];
		} else {
			String[] temp = string.split(",");
			result = new OverViewItem[temp.length];
			int counter = 0;
			for(String s : temp){
				// Each token is an ordinal: "0,3" gives scenes and heating. A non-numeric token,
				// or one with a space, throws NumberFormatException, and an out-of-range number
				// throws ArrayIndexOutOfBoundsException; neither is caught here. Reordering the
				// constants changes what stored strings mean.
				result[counter] = OverViewItem.values()[Integer.valueOf(s)];
				counter++;
			}
		}
		return result;
	}
	
	/**
	 * Returns image and test description for asked overview item.
	 * UNCHECKED, CHECKED, TEXT
	 */
	public static int[] mapOverViewItemToRes(OverViewItem item ){
		// Every constant has its own case, so the null default is reached only by a constant added
		// without one; gate and garage share icons.
		int[] res;
		switch (item) {
		case scenes:
			res = new int[] { R.drawable.menu_sceny_off,
					R.drawable.menu_sceny_on, R.string.scenes};
			break;
		case shutters:
			res = new int[] { R.drawable.overview_zaluzie_off,
					R.drawable.overview_zaluzie_on, R.string.shutters };
			break;
		case on_off:
			res = new int[] { R.drawable.menu_on_off_off,
					R.drawable.menu_on_off_on, R.string.on_off };
			break;
		case heating:
			res = new int[] { R.drawable.menu_topeni_off,
					R.drawable.menu_topeni_on, R.string.heating };
			break;
		case dehumidify:
			res = new int[] { R.drawable.menu_dehumidity_off,
					R.drawable.menu_dehumidity_on, R.string.dehumidify };
			break;
		case airing:
			res = new int[] { R.drawable.menu_ventilace_off,
					R.drawable.menu_ventilace_on, R.string.airing };
			break;
		case gate:
			res = new int[] { R.drawable.menu_garage_off,
					R.drawable.menu_garage_on, R.string.gate };
			break;
		case garage:
			res = new int[] { R.drawable.menu_garage_off,
					R.drawable.menu_garage_on, R.string.garage };
			break;
		case watering:
			res = new int[] { R.drawable.menu_water_off,
					R.drawable.menu_water_on, R.string.watering };
			break;
		case lights:
			res = new int[] { R.drawable.overview_svetlo_off,
					R.drawable.overview_svetlo_on, R.string.lights};
			break;
		case lamps:
			res = new int[] { R.drawable.overview_svetlo_off,
					R.drawable.overview_svetlo_on, R.string.lamps };
			break;
		case cameras:
			res = new int[] { R.drawable.overview_kamera_off,
					R.drawable.overview_kamera_on, R.string.cameras };
			break;
		case miele:
			res = new int[] { R.drawable.overview_miele_off,
					R.drawable.overview_miele_on, R.string.miele };
			break;
		case conditiooning:
			res = new int[] { R.drawable.overview_klima_off,
					R.drawable.overview_klima_on, R.string.conditiooning };
			break;

		default:
			res = null;
			break;
		}
		return res;
	}
	
	public static List<OverViewItem> getOverViewList(String string){
		 // Arrays.asList is backed by the array, so add and remove throw
		 // UnsupportedOperationException.
		 return Arrays.asList(getOverViewItems(string));
	}

}
