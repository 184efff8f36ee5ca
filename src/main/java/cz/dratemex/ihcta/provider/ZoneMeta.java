/*
 * Reads and writes zone records through a content provider at one fixed URI, mapping the name, ip,
 * squeeze and giom columns to and from the nested serializable Zone holder. Inserts copy a Zone's
 * fields into ContentValues, and the queries walk a cursor, turn the integer flag columns into
 * booleans and close the cursor in a finally block. Lookups by id or by name return the first
 * matching row or null, and a helper pulls just the names out of a list of zones.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.ArrayList;

public class ZoneMeta implements BaseColumns{
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elko.zonemeta";
	public static final Uri CONTENT_URI = Uri.parse("content://cz.dratemex.ihcta.provider.databaseProvider/zones");
	
	
	private static final String NAME = "name";
	private static final String IP = "ip";
	private static final String SQUEEZE = "squeeze";
	private static final String GIOM = "giom";
	
		
	/**
	 * The zone's id field is not written, only its name, ip and two flags.
	 */
	public static void insertZone(ContentResolver cr, Zone zone) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(IP, zone.ip);
		initialValues.put(NAME, zone.name);
		initialValues.put(SQUEEZE, zone.squeeze);
		initialValues.put(GIOM, zone.giom);
		cr.insert(CONTENT_URI, initialValues);				
	}
	
	/**
	 * The array is sized from the cursor's row count before reading, so each row fills one slot in
	 * query order, and with no rows an empty array comes back. Ids are not read here, so every
	 * returned Zone keeps id 0.
	 */
	public static Zone[] getAllZones(ContentResolver cr) {
		Cursor c = cr.query(CONTENT_URI, new String[]{NAME, IP, SQUEEZE, GIOM}, null, null, null);
		Zone[] result = new Zone[c.getCount()];
		try {
			if (c.moveToFirst()) {
				int counter=0;
				do {
					Zone z = new Zone(c.getString(0));
					z.ip = c.getString(1);
					// Any positive stored value reads as true; 0 and negative values read as
					// false.
					z.squeeze = (c.getInt(2)>0);
					z.giom = (c.getInt(3)>0);
					result[counter] = z;
					counter++;				
				} while (c.moveToNext());
			} 
		} finally {
			c.close();
		}
		
		return result;
	}
	
	public static Zone getZone(ContentResolver cr, int zoneId) {
		// The id is an int, so concatenation yields a plain numeric test such as "_id=7".
		Cursor c = cr.query(CONTENT_URI, new String[]{NAME, IP, SQUEEZE, GIOM, _ID}, _ID+"="+zoneId, null, null);
		Zone z = null;
		try {
			if (c.moveToFirst()) {
				z =  new Zone(c.getString(0));
				z.ip = c.getString(1);
				z.squeeze = (c.getInt(2)>0);
				z.giom = (c.getInt(3)>0);
				z.id=c.getInt(4);
			} 
		} finally {
			c.close();
		}			
		return z;
	}
	
	/**
	 * Returns the first row whose name matches exactly, or null when none does.
	 */
	public static Zone getZone(ContentResolver cr, String zoneName) {
		// single quotes are doubled so the name stays a literal
		Cursor c = cr.query(CONTENT_URI, new String[]{NAME, IP, SQUEEZE, GIOM, _ID}, NAME+"='"+String.valueOf(zoneName).replace("'", "''")+"'", null, null);
		Zone z = null;
		try {
			if (c.moveToFirst()) {				
				z =  new Zone(c.getString(0));
				z.ip = c.getString(1);
				z.squeeze = (c.getInt(2)>0);
				z.giom = (c.getInt(3)>0);
				z.id=c.getInt(4);
			} 
		} finally {
			c.close();
		}			
		return z;
	}
	
	/**
	 * Output keeps the list order, and each slot holds that zone's name.
	 */
	public static String[] toStringArray(ArrayList<Zone> z) {
		String[] s = new String[z.size()];
		
		int counter=0;
		for (Zone zone : z) {
			s[counter] = zone.name;
			counter++;
		}		
		return s;
	}
	
	public static void deleteAll(ContentResolver cr) {
		cr.delete(CONTENT_URI, null,null);
	}
	
	/**
	 * Plain holder: the constructor overwrites the "" default with whatever name is passed, and ip
	 * stays null until set.
	 */
	public static class Zone implements Serializable{
		
		private static final long serialVersionUID = -4225207198389835052L;
		
		public String name = "";
		public String ip;
		public int id;
		public boolean squeeze = false;
		public boolean giom = false;
		
		public Zone(String name) {
			this.name = name;
		}
	}
}
