package cz.dratemex.ihcta.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.provider.BaseDevice;

/**
 * Class which should help manage resources such as icons.
 */
public class ResourceManager
{
	/**
	 * Scales by densityDpi over the 160 dpi baseline, truncated toward zero; for example 10 dp at
	 * 480 dpi gives 30 px, and 1.5 dp at 240 dpi gives 2 px.
	 */
	public static int convertDpToPixel(float dp, Context context)
	{
		//this will convert dp to pixels (int) (resDpi / 160 * dp);
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return (int) (metrics.densityDpi / 160f * dp);
	}

	/**
	 * Will return the common icon of a radio frequency device.
	 * 
	 * @param device the device to get the icon of.
	 * @return the common icon of the device.
	 */
	public static int[] getRFDeviceIcon(BaseDevice.RFDevice device)
	{
		// The type match is exact and case-sensitive, and a null type throws here; any type not
		// listed falls through to the garage icons.
		if(device.type.equals("light") || device.type.equals("lamp") || device.type.equals("dimmed light"))
		{
			return new int[] {R.drawable.lampa, R.drawable.lampa_on};
		}
		else if(device.type.equals("heating") || device.type.equals("thermometer"))
		{
			return new int[] {R.drawable.vytapeni, R.drawable.vytapeni_on};
		}
		else if(device.type.equals("gate"))
		{
			return new int[] {R.drawable.brana, R.drawable.brana_on};
		}
		else if(device.type.equals("ventilation"))
		{
			return new int[] {R.drawable.ventilace, R.drawable.ventilace_on};
		}
		else if(device.type.equals("climatization"))
		{
			return new int[] {R.drawable.klimatizace, R.drawable.klimatizace_on};
		}
		else if(device.type.equals("dehumidifier"))
		{
			return new int[] {R.drawable.odvlhceni, R.drawable.odvlhceni_on};
		}
		else if(device.type.equals("blinds"))
		{
			return new int[] {R.drawable.zaluzie, R.drawable.zaluzie_on};
		}
		else if(device.type.equals("irrigation"))
		{
			return new int[] {R.drawable.zavlazovani, R.drawable.zavlazovani_on};
		}
		else if(device.type.equals("appliance") || device.type.equals("detector") || device.type.equals("rgb light"))
		{
			return new int[] {R.drawable.on_off_off, R.drawable.on_off_on};
		}
		else if(device.type.equals("scene"))
		{
			return new int[] {R.drawable.sceny, R.drawable.sceny_on};
		}
		else
		{
			return new int[] {R.drawable.garaz, R.drawable.garaz_on};
		}
	}
	
	/**
	 * Should return resource ID of the icon which should be displayed for the given device.
	 * @param device The Device for which the icon is wanted.
	 * @return The icon which should be used.
	 */
	public static int[] getDeviceIcon(BaseDevice device)
	{
		switch (device.deviceType)
		{
			case on_off:
				return new int[] {R.drawable.on_off_off, R.drawable.on_off_on};
			case shutters:
				return new int[] {R.drawable.zaluzie, R.drawable.zaluzie_on};
			case miele:
				return new int[] {R.drawable.miele, R.drawable.miele_on};
			case nilan:
				return new int[] {R.drawable.overview_nilan_off, R.drawable.overview_nilan_on};
			case heating:
				return new int[] {R.drawable.vytapeni, R.drawable.vytapeni_on};
			case thermals:
				return new int[] {R.drawable.vytapeni, R.drawable.vytapeni_on};
			case camera:
				return new int[] {R.drawable.kamera, R.drawable.kamera_on};
			case cameras:
				return new int[] {R.drawable.kamery, R.drawable.kamery_on};
			case climms:
				// The cast assumes every climms device is a ClimmDevice; with no mode set it shows
				// the plain climatization icon.
				if (((BaseDevice.ClimmDevice) device).climmMode == null) {
					return new int[]{R.drawable.klimatizace, R.drawable.klimatizace_on};
				} else switch (((BaseDevice.ClimmDevice) device).climmMode) {
					case odvlhceni:
						return new int[]{R.drawable.odvlhceni, R.drawable.odvlhceni_on};
					case ventilace:
						return new int[]{R.drawable.ventilace, R.drawable.ventilace_on};
					case topeni:
						return new int[]{R.drawable.topeni, R.drawable.topeni_on};
					default:
						return new int[]{R.drawable.klimatizace, R.drawable.klimatizace_on};
				}
			case conditioning:
				return new int[] {R.drawable.klimatizace, R.drawable.klimatizace_on};
			case dehumidify:
				return new int[] {R.drawable.odvlhceni, R.drawable.odvlhceni_on};
			case airing:
				return new int[] {R.drawable.ventilace, R.drawable.ventilace_on};
			case watering:
				return new int[] {R.drawable.zavlazovani, R.drawable.zavlazovani_on};
			case scenes:
				return new int[] {R.drawable.sceny, R.drawable.sceny_on};
			case thermalsMeteo:
				// Outdoor and indoor thermometers use different icons.
				return ((BaseDevice.ThermoDevice) device).isOut > 2
						? new int[] {R.drawable.temp_out_off, R.drawable.temp_out}
						: new int[] {R.drawable.temp_in_off, R.drawable.temp_in};
			case zone:
				return new int[] {R.drawable.multimedia, R.drawable.multimedia_on};
			case menu:
				return new int[] {R.drawable.sett_off, R.drawable.sett_on};
			case energy:
				return new int[] {R.drawable.energy_off, R.drawable.energy_on};
			case gate:
				return  new int[] {R.drawable.brana, R.drawable.brana_on};
			case shutters_v2:
				return new int[] {R.drawable.menu_zaluzie_v2_off, R.drawable.menu_zaluzie_v2_on};
			case rgb:
				return new int[] {R.drawable.rgb_hlavni_menu_off, R.drawable.rgb_hlavni_menu_on};
			case iSceneRele:
				return new int[] {R.drawable.on_off_off, R.drawable.on_off_on};
			case tunableWhite:
				return new int[] {R.drawable.grey_lustr_off, R.drawable.grey_lustr_on};
			case lights:
				return new int[] {R.drawable.grey_lustr_off, R.drawable.grey_lustr_on};
			case lamps:
				return new int[] {R.drawable.lampa, R.drawable.lampa_on};
				// The garage case is placed on default so that it and any unknown type share one
				// return.
				case garage:
				default:
				return new int[] {R.drawable.garaz, R.drawable.garaz_on};
		}
	}
	
	/**
	 * Will get resource ID for arrow to show on the shutters tile.
	 * @param state current state of the shutters.
	 * @return Resource ID of the arrow.
	 */
	public static int getShuttersArrow(BaseDevice.ShutterState state)
	{
		switch (state)
		{
			case goingDown:
				return  R.drawable.sipka_zaluzie_down;
			default:
				return R.drawable.sipka_zaluzie_up;
		}
	}
}
