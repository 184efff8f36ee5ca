/*
 * Maps rows of the rooms table to Room objects and back. Reading a room also fetches its zone
 * devices through ZoneDeviceMeta.getZoneDeviceByRoom, so each room read costs further queries. The
 * locked flag is stored as a boolean and read as an integer greater than zero.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.Serializable;

public class RoomMeta implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://cz.dratemex.ihcta.provider.databaseProvider/rooms");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elko.roommeta";

	private static final String NAME = "name";
	private static final String LOCKED = "locked";
	private static final String PASSWD = "password";

	public static int insertRoom(ContentResolver cr, Room room) {
		ContentValues roomValues = new ContentValues();
		roomValues.put(NAME, room.name);
		roomValues.put(LOCKED, room.locked);
		roomValues.put(PASSWD, room.password);

		Uri r = cr.insert(CONTENT_URI, roomValues);

		return Integer.valueOf(r.toString().substring(
				r.toString().lastIndexOf("/") + 1));
	}

	public static Room[] getAllRooms(ContentResolver cr) {

		Room result[];
		Cursor c = cr.query(CONTENT_URI,
				new String[] { NAME, LOCKED, _ID, PASSWD }, null, null, null);

		// Columns are read by position following the projection: name 0, locked 1, _id 2, password
		// 3. An empty table gives an empty array.
		result = new Room[c.getCount()];

		try {
			int count = 0;
			if (c.moveToFirst()) {
				do {
					Room r = new Room();
					r.id = c.getInt(2);
					r.locked = (c.getInt(1) > 0);
					r.name = c.getString(0);
					// A room counts as multiroom when it has two or more zone devices; one or none
					// gives false.
					r.isMultiroom = ZoneDeviceMeta.getZoneDeviceByRoom(cr, r.id).length > 1;
					r.password = c.getString(3); 

					result[count] = r;
					count++;
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		return result;
	}

	public static Room getRoom(ContentResolver cr, int roomId) {
		Cursor c = cr.query(CONTENT_URI,
				new String[] { NAME, LOCKED, _ID, PASSWD }, _ID + "=" + roomId,
				null, null);

		// When no row matches, this fresh Room is returned with a null name, null locked and id 0.
		Room r = new Room();
		try {
			if (c.moveToFirst()) {
				r.id = c.getInt(2);
				r.locked = (c.getInt(1) > 0);
				r.name = c.getString(0);
				r.isMultiroom = ZoneDeviceMeta.getZoneDeviceByRoom(cr, r.id).length > 1;
				r.password = c.getString(3); 
			}
		} finally {
			c.close();
		}

		return r;
	}

	public static void deleteAll(ContentResolver cr) {
		cr.delete(CONTENT_URI, null, null);
	}

	public static class Room implements Serializable {

		private static final long serialVersionUID = -5466218157577379599L;
		public String name;
		public Boolean locked;
		public int id;
		public boolean isMultiroom;
		public String password;
	}
}
