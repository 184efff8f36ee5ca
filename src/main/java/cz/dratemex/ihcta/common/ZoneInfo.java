/*
 * Holds plain public fields describing one zone and its current media, and uses the zone name as
 * its display text through toString.
 */
package cz.dratemex.ihcta.common;

public class ZoneInfo
{
	public enum ZoneType
	{
		video,
		audio,
		television,
		photo,
		noMedia,
		squeezbox,
		undefined
	}
	
	public String name;
	public String detail;
	public int id;
	public String media_name_actual;
	public String media_time_actual;
	public String media_time_lenght;
	public String ip;
	public boolean stateOn, isRunning;
	public ZoneType type;

	/* Browsing stuff */
	public int position;
	public int duration;

	/**
	 * Only the name is set here, so the other fields stay null, zero or false until assigned.
	 */
	public ZoneInfo(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

}
