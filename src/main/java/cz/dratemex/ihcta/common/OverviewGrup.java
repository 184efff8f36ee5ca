/*
 * Overview groups, whose order and enabled flags are kept in default shared preferences as a JSON
 * array. saveGrups writes GrupWrapper objects with Gson, and getGrups reads their grup, enabled
 * and position fields back with org.json. fillDefaults stores every group enabled, in declaration
 * order. Each is...Enabled check seeds the defaults when nothing readable is stored, then scans
 * the groups.
 */
package cz.dratemex.ihcta.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum OverviewGrup {
	sceny, svetla, zaluzie, info, topeni, ostatni,a_c,miele,kamery,nilan,heatControl4;
	
	public static int[] mapOverViewItemToRes(GrupWrapper item) {
		int[] res;
		// Groups without their own case, currently only heatControl4, fall back to the gate icons
		// and label.
		switch (item.getGrupType()) {
		case sceny:
			res = new int[] { R.drawable.menu_sceny_off,
					R.drawable.menu_sceny_on, R.string.scenes};
			break;
		case zaluzie:
			res = new int[] { R.drawable.overview_zaluzie_off,
					R.drawable.overview_zaluzie_on, R.string.shutters };
			break;				
		case topeni:
			res = new int[] { R.drawable.menu_topeni_off,
					R.drawable.menu_topeni_on, R.string.heat };
			break;
		case info:
			res = new int[] { R.drawable.info_off,
					R.drawable.info_on, R.string.info};
			break;
		case svetla:
			res = new int[] { R.drawable.overview_svetlo_off,
					R.drawable.overview_svetlo_on, R.string.lights};
			break;
			case ostatni:
			res = new int[] { R.drawable.ostatni_off,
					R.drawable.ostatni_on, R.string.others };
			break;
		case kamery:
			res = new int[] { R.drawable.overview_kamera_off,
					R.drawable.overview_kamera_on, R.string.cameras };
			break;
		case miele:
			res = new int[] { R.drawable.overview_miele_off,
					R.drawable.overview_miele_on, R.string.miele };
			break;
		case nilan:
			res = new int[] { R.drawable.overview_nilan_off,
					R.drawable.overview_nilan_on, R.string.nilan };
			break;
		case a_c:
			res = new int[] { R.drawable.overview_klima_off,
					R.drawable.overview_klima_on, R.string.conditiooning };
			break;
		default:
			res = new int[] { R.drawable.menu_garage_off,
					R.drawable.menu_garage_on, R.string.gate };
			break;
		}
		return res;
	}
	
	public static ArrayList<GrupWrapper> getGrups() {		
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(IHCTAApplication.getApplication());
		String key = IHCTAApplication.getApplication().getString(
				R.string.overViewGroupKey);

		try {
			// When the key is absent, the default is not a JSON array, so parsing throws and the
			// method returns null. It also returns null for an entry lacking grup, enabled or
			// position.
			JSONArray array = new JSONArray(settings.getString(key, ""));
			ArrayList<GrupWrapper> list = new ArrayList<GrupWrapper>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				list.add(new GrupWrapper(temp.getInt("grup"), temp
						.getBoolean("enabled"), temp.getInt("position")));
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void saveGrups(GrupWrapper[] result) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(IHCTAApplication.getApplication());
		String key = IHCTAApplication.getApplication().getString(
				R.string.overViewGroupKey);

		Gson gson = new Gson();
		String json = gson.toJson(result);
		// commit writes synchronously and blocks until the preferences are stored.
		settings.edit().putString(key, json).commit();

	}
	
	public static void fillDefaults() {
		GrupWrapper[] data = new GrupWrapper[OverviewGrup.values().length];
		int counter = 0;
		for (OverviewGrup grup : OverviewGrup.values()) {
			// Position equals the ordinal, running from sceny at 0 to heatControl4 at 10.
			data[counter] = new GrupWrapper(grup.ordinal(), true, counter);
			counter++;
		}
		saveGrups(data);

	}
	
	public static boolean isMieleEnabled() {
		// Null means nothing parseable is stored, so defaults are written first; the loop calls
		// getGrups again and reparses them.
		if (getGrups() == null) {
			fillDefaults();
		}
		for(GrupWrapper gw : getGrups()){
			if(gw.getGrupType() == OverviewGrup.miele){
				// Uses the first matching entry; with no miele entry the result is false.
				return gw.enabled;
			}
		}
		return false;
	}
	
	public static boolean isClimmEnabled() {
		if (getGrups() == null) {
			fillDefaults();
		}
		for(GrupWrapper gw : getGrups()){
			if(gw.getGrupType() == OverviewGrup.a_c){
				return gw.enabled;
			}
		}
		return false;
	}
	
	public static boolean isNilanEnabled() {
		if (getGrups() == null) {
			fillDefaults();
		}
		for(GrupWrapper gw : getGrups()){
			if(gw.getGrupType() == OverviewGrup.nilan){
				return gw.enabled;
			}
		}
		return false;
	}
	
	public static boolean isSomethingEnabled() {
		if (getGrups() == null) {
			fillDefaults();
		}
		for(GrupWrapper gw : getGrups()){
			// True once any group is enabled; false when all are disabled or the list is empty.
			if(gw.enabled){
				return gw.enabled;
			}
		}
		return false;
	}
	
	/**
	 * One group's stored settings. grupType is derived once from the grup ordinal, so a stored
	 * value outside 0 to 10 throws ArrayIndexOutOfBoundsException when this is constructed.
	 */
	public static class GrupWrapper {
		private OverviewGrup grupType;
		public int grup,position;
		public boolean enabled;
		
		public GrupWrapper(int g,boolean e,int pos) {
			this.grup = g;
			this.enabled = e;
			this.position = pos;
			grupType = OverviewGrup.values()[grup];
		}

		public OverviewGrup getGrupType() {
			return grupType;
		}
	}

}
