/*
 * Stores climm rows made of a name and a type in the provider table at CONTENT_URI and reads them
 * back one at a time. Both lookups, by name and by id, return a Climm whose fields keep their
 * defaults (null strings, id 0) when no row matches, instead of returning null.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class ClimmMeta implements BaseColumns{
	public final static Uri CONTENT_URI = Uri.parse("content://cz.dratemex.ihcta.provider.databaseProvider/clims");
	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elko.climmeta";
	private final static String NAME = "name";
	private final static String TYPE = "type";

	public static void insertClimm(ContentResolver cr, Climm c)
	{
		ContentValues cv = new ContentValues();
		cv.put(NAME, c.name);
		cv.put(TYPE, c.type);
		cr.insert(CONTENT_URI, cv);
	}

	/**
	 * Gets the climm based on it's name.
	 * @param cr The ContentResolver to query data.
	 * @param climmName Name of the climm.
	 * @return Climm object with all it's parameters.
	 */
	public static Climm getClimm(ContentResolver cr, String climmName)
	{
		// The name is passed as a selection argument rather than concatenated into the clause; if
		// several rows share the name, only the first cursor row is used.
		Cursor c = cr.query(CONTENT_URI, new String[]{NAME,TYPE,_ID,}, 
				NAME + "=?" , new String[]{String.valueOf(climmName)}, null);
		Climm z = new Climm();
		try {
			if (c.moveToFirst()) 
			{
				z.name = c.getString(0);
				z.type = c.getString(1);
				z.id =  c.getInt(2);
			}
		} finally {
			c.close();
		}
		return z;
	}
	
	public static Climm getClimm(ContentResolver cr, int climmId)
	{
		// The selection is built by concatenating the int id.
		Cursor c = cr.query(CONTENT_URI, new String[]{NAME,TYPE,_ID,}, 
				_ID + "=" + climmId , null, null);
		Climm z = new Climm();
		try {
			if (c.moveToFirst()) 
			{
				z.name = c.getString(0);
				z.type = c.getString(1);
				z.id =  c.getInt(2);
			}
		} finally {
			c.close();
		}
		return z;
	}

	/**
	 * A null selection removes every climm row.
	 */
	public static void deleteAll(ContentResolver cr)
	{
		cr.delete(CONTENT_URI, null, null);
	}

	/**
	 * Class representing climm.
	 * 
	 */
	public static class Climm
	{		
		public String name;
		public String type;
		/**
		 * Provider row id; stays 0 when a lookup finds no row.
		 */
		public int id;
	}
}
