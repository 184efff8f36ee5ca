/*
 * Maps doorbell records between the provider's doorbell table and the Doorbell value class.
 * Writers turn a Doorbell into ContentValues, storing both enums by ordinal, and send them through
 * the application's content resolver. Readers query one fixed column list and rebuild a Doorbell
 * from each cursor row. saveDoorbell and updateDoorbellByID expand a bare helios host into a
 * snapshot URL, while updateDoorbell stores the URL as given. Rows are read and deleted by
 * sipName, and updated by name or by _id.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcta.IHCTAApplication;

import java.util.ArrayList;
import java.util.List;

public class DoorbellMeta implements BaseColumns {

	/**
	 * The path must equal DatabaseProvider's doorbell table name, because the provider matches
	 * URIs by table path.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/doorbell");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dratemex.doorbellmeta";
	public static final String DOORBELL_ID = "_id";
	public static final String DOORBELL_TYPE = "type";
	public static final String DOORBELL_NAME = "name";
	public static final String DOORBELL_SIP_NAME = "sipName";
	public static final String DOORBELL_URL = "url";
	public static final String DOORBELL_USERNAME = "username";
	public static final String DOORBELL_PASSWORD = "password";
	private static final String DOORBELL_SWITCH_CODE = "switchCode";
	public static final String DOORBELL_DEVICE_TYPE = "deviceType";
	public static final String DOORBELL_DOORLOCK = "doorlock";

	/**
	 * Stored as ordinal and read back with values()[n]. Reordering or inserting constants changes
	 * what existing rows mean, and a stored ordinal past the last constant throws
	 * ArrayIndexOutOfBoundsException on read.
	 */
	public static enum DoorbellType {
		iHC, helios, elko;
	}

	public static enum DoorbellDeviceType {
		doorbell2n, doorbellIpBold, doorbellDahua, mobile;
		/**
		 * Case-insensitive: "VTO2000A" gives doorbellDahua, "IPBold" gives doorbellIpBold, "2n"
		 * gives doorbell2n, and any other string falls through to mobile.
		 */
		public static DoorbellDeviceType getDoorbellDeviceType(String name){
			return name.equalsIgnoreCase("vto2000a")?doorbellDahua:(name.equalsIgnoreCase("ipbold")?doorbellIpBold:(name.equalsIgnoreCase("2n")?doorbell2n:mobile));
			
		}
	}

	public static class Doorbell {
		public DoorbellType type;
		public DoorbellDeviceType deviceType;
		public String sipName;
		public String name;
		/**
		 * The empty default lets the startsWith checks in saveDoorbell and updateDoorbellByID run
		 * on a Doorbell whose url was never set.
		 */
		public String url = "";
		public String username;
		public String password;
		public String switchCode;
		public int id;
		/**
		 * No method here writes it or reads it from the cursor, so it exists only in memory.
		 */
		public int position;
		public String doorlock = "";

		@Override
		public String toString() {
			return this.name;
		}
	}

	public static void delete(String sipName) {
		IHCTAApplication.getResolver().delete(DoorbellMeta.CONTENT_URI, DOORBELL_SIP_NAME + "=?",
				new String[] { String.valueOf(sipName) });
	}
	/**
	 * Writes every field, including nulls, over all rows whose name equals doorbell.name, with no
	 * helios URL rewrite.
	 */
	public static void updateDoorbell(Doorbell doorbell) {
		ContentValues values = new ContentValues();
		
		values.put(DOORBELL_URL, doorbell.url);
		values.put(DOORBELL_NAME, doorbell.name);
		values.put(DOORBELL_SIP_NAME, doorbell.sipName);
		// type must be non-null here; its ordinal is what the readers decode with
		// DoorbellType.values().
		values.put(DOORBELL_TYPE, doorbell.type.ordinal());
		values.put(DOORBELL_USERNAME, doorbell.username);
		values.put(DOORBELL_PASSWORD, doorbell.password);
		values.put(DOORBELL_SWITCH_CODE, doorbell.switchCode);
		values.put(DOORBELL_DOORLOCK, doorbell.doorlock);
		
		// A null deviceType leaves the stored column unchanged instead of clearing it.
		if(doorbell.deviceType!=null)values.put(DOORBELL_DEVICE_TYPE, doorbell.deviceType.ordinal());

		IHCTAApplication.getResolver().update(DoorbellMeta.CONTENT_URI, values, DoorbellMeta.DOORBELL_NAME + "=?",
				new String[] { String.valueOf(doorbell.name) });
	}
	/**
	 * Returns true whenever the resolver call throws nothing, even if no row has that _id, because
	 * the updated-row count is ignored.
	 */
	public static boolean updateDoorbellByID(Doorbell doorbell, int id) {
		ContentValues values = new ContentValues();
		switch (doorbell.type){
			case helios:
				if (!doorbell.url.startsWith("http://") && !doorbell.url.startsWith("rtsp://")) {
					doorbell.url = "http://" + doorbell.url+"/enu/camera640x480.jpg";	
				}
				break;
			default:
				break;
		}
		
		values.put(DOORBELL_URL, doorbell.url);
		values.put(DOORBELL_NAME, doorbell.name);
		values.put(DOORBELL_SIP_NAME, doorbell.sipName);
		values.put(DOORBELL_TYPE, doorbell.type.ordinal());
		values.put(DOORBELL_USERNAME, doorbell.username);
		values.put(DOORBELL_PASSWORD, doorbell.password);
		values.put(DOORBELL_SWITCH_CODE, doorbell.switchCode);
		values.put(DOORBELL_DOORLOCK, doorbell.doorlock);

		if(doorbell.deviceType!=null)values.put(DOORBELL_DEVICE_TYPE, doorbell.deviceType.ordinal());
		
		try {
			IHCTAApplication.getResolver().update(DoorbellMeta.CONTENT_URI, values,
					DoorbellMeta.DOORBELL_ID + "=" + "'" + id + "'", null);
			return true;
		} catch (Exception e) {
			return false;
		}

	}
	public static Doorbell getDoorbell(String sipName) {
		Cursor c = IHCTAApplication
				.getResolver()
				.query(DoorbellMeta.CONTENT_URI,
						new String[] { DOORBELL_URL, DOORBELL_NAME, DOORBELL_SIP_NAME, DOORBELL_TYPE, DOORBELL_USERNAME,
								DOORBELL_PASSWORD, DOORBELL_SWITCH_CODE, DoorbellMeta.DOORBELL_ID,DOORBELL_DEVICE_TYPE, DOORBELL_DOORLOCK },
						DoorbellMeta.DOORBELL_SIP_NAME + "=?", new String[] { String.valueOf(sipName) }, null);
		// Returns null when no row has that sipName; the cursor is closed on both paths.
		if (c.moveToFirst() == false) {
			c.close();
			return null;
		}

		Doorbell d = new Doorbell();
		d.url = c.getString(c.getColumnIndex(DOORBELL_URL));
		d.name = c.getString(c.getColumnIndex(DOORBELL_NAME));
		d.sipName = c.getString(c.getColumnIndex(DOORBELL_SIP_NAME));
		d.type = DoorbellType.values()[c.getInt(c.getColumnIndex(DOORBELL_TYPE))];
		d.username = c.getString(c.getColumnIndex(DOORBELL_USERNAME));
		d.password = c.getString(c.getColumnIndex(DOORBELL_PASSWORD));
		d.switchCode = c.getString(c.getColumnIndex(DOORBELL_SWITCH_CODE));
		d.id = c.getInt(c.getColumnIndex(DoorbellMeta.DOORBELL_ID));
		// deviceType is decoded only when the column is in the cursor; otherwise it stays null.
		if(c.getColumnIndex(DOORBELL_DEVICE_TYPE)!=-1)d.deviceType = DoorbellDeviceType.values()[c.getInt(c.getColumnIndex(DOORBELL_DEVICE_TYPE))];
		d.doorlock = c.getString(c.getColumnIndex(DOORBELL_DOORLOCK));
		c.close();
		return d;
	}

	public static List<Doorbell> getAllDoorbell(ContentResolver cr) {
		Cursor c = cr.query(DoorbellMeta.CONTENT_URI,
				new String[] { DOORBELL_URL, DOORBELL_NAME, DOORBELL_SIP_NAME, DOORBELL_TYPE, DOORBELL_USERNAME,
						DOORBELL_PASSWORD, DOORBELL_SWITCH_CODE, DoorbellMeta.DOORBELL_ID, DOORBELL_DEVICE_TYPE, DOORBELL_DOORLOCK },
				null, null, null);
		// The list is sized from the row count, and an empty table gives an empty list.
		ArrayList<Doorbell> list = new ArrayList<DoorbellMeta.Doorbell>(c.getCount());
		if (c.moveToFirst() != false) {
			do {
				Doorbell d = new Doorbell();
				d.url = c.getString(c.getColumnIndex(DOORBELL_URL));
				d.name = c.getString(c.getColumnIndex(DOORBELL_NAME));
				d.sipName = c.getString(c.getColumnIndex(DOORBELL_SIP_NAME));
				d.type = DoorbellType.values()[c.getInt(c.getColumnIndex(DOORBELL_TYPE))];
				d.username = c.getString(c.getColumnIndex(DOORBELL_USERNAME));
				d.password = c.getString(c.getColumnIndex(DOORBELL_PASSWORD));
				d.switchCode = c.getString(c.getColumnIndex(DOORBELL_SWITCH_CODE));
				d.id = c.getInt(c.getColumnIndex(DoorbellMeta.DOORBELL_ID));
				if(c.getColumnIndex(DOORBELL_DEVICE_TYPE)!=-1)d.deviceType = DoorbellDeviceType.values()[c.getInt(c.getColumnIndex(DOORBELL_DEVICE_TYPE))];
				d.doorlock = c.getString(c.getColumnIndex(DOORBELL_DOORLOCK));
				list.add(d);
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/**
	 * Returns the URI from DatabaseProvider.insert, which is null when the insert fails, for
	 * example on a sipName already stored.
	 */
	public static Uri saveDoorbell(Doorbell doorbell) {
		ContentValues values = new ContentValues();
		switch (doorbell.type) {
		case helios:
			if (!doorbell.url.startsWith("http://") && !doorbell.url.startsWith("rtsp://"))
				doorbell.url = "http://" + doorbell.url+"/enu/camera640x480.jpg";
			break;
		case iHC:
			break;
		default:
			break;
		}
		values.put(DOORBELL_URL, doorbell.url);
		values.put(DOORBELL_NAME, doorbell.name);
		values.put(DOORBELL_SIP_NAME, doorbell.sipName);
		values.put(DOORBELL_TYPE, doorbell.type.ordinal());
		values.put(DOORBELL_USERNAME, doorbell.username);
		values.put(DOORBELL_PASSWORD, doorbell.password);
		values.put(DOORBELL_SWITCH_CODE, doorbell.switchCode);
		values.put(DOORBELL_DOORLOCK, doorbell.doorlock);
		
		if(doorbell.deviceType!=null)values.put(DOORBELL_DEVICE_TYPE, doorbell.deviceType.ordinal());
		
		return IHCTAApplication.getResolver().insert(DoorbellMeta.CONTENT_URI, values);
	}

	/**
	 * A null where clause makes the provider delete every doorbell row.
	 */
	public static void deleteAll(ContentResolver cr) {
		cr.delete(DoorbellMeta.CONTENT_URI, null, null);
	}
}
