/*
 * Links rooms to zones through the zone_devices table, where each row holds a room id, a zone id
 * and a ZoneType stored as its ordinal. Reads build ZoneDevice objects and attach the zone that
 * ZoneMeta.getZone returns for the stored zone id. Several list methods first fetch only _id
 * values and then load each row again through getZoneDevice, so one call can issue many queries.
 * RoomMeta reads rooms through getZoneDeviceByRoom to decide whether a room is multiroom.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcta.activity.FragItemMultimedia;
import cz.dratemex.ihcta.common.DeviceType;

import java.io.Serializable;
import java.util.ArrayList;

public class ZoneDeviceMeta implements BaseColumns {

	public static final Uri CONTENT_URI = Uri
			.parse("content://cz.dratemex.ihcta.provider.databaseProvider/zone_devices");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elko.zoneDeviceMeta";

	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String ROOM_ID = "id_room";
	private static final String ZONE_ID = "id_zone";

	/**
	 * The type column stores ordinals audio 0, video 1, both 2 and noMedia 3; reordering the
	 * constants changes how stored rows read.
	 */
	public enum ZoneType {
		audio, video, both, noMedia
	}

	/**
	 * Returns each distinct zone referenced by any row once, in the order first met, and skips
	 * zone ids for which getZone gives null. For stored zone ids 3, 5, 3 the result holds zones 3
	 * and 5.
	 */
	public static ArrayList<ZoneMeta.Zone> getAssignedZone(ContentResolver cr) {
		Cursor c = cr.query(CONTENT_URI,
				new String[] { ZONE_ID }, null,
				null, null);

		ArrayList<Integer> d = new ArrayList<Integer>(c.getCount());
		ArrayList<ZoneMeta.Zone> zones = new ArrayList<ZoneMeta.Zone>(c.getCount());

		try {
			if (c.moveToFirst()) {
				do {
					ZoneMeta.Zone z = ZoneMeta.getZone(cr, c.getInt(0));
					if (z != null && !d.contains(z.id)) {
						d.add(z.id);
						zones.add(z);
					}
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		return zones;

	}

	/**
	 * Writes nothing and returns silently when the device has no zone.
	 */
	public static void insertZoneDevice(ContentResolver cr, ZoneDevice d) {
		if (d.zone != null) {
			ContentValues c = new ContentValues();
			c.put(ROOM_ID, d.roomId);
			c.put(TYPE, d.type.ordinal());
			c.put(ZONE_ID, d.zone.id);

			cr.insert(CONTENT_URI, c);
		}
	}

	public static ZoneDevice[] getZonesByRoomAndType(ContentResolver cr,
			int roomId, FragItemMultimedia.MultimediaType type) {
		// Audio and squeeze select type 0 and every other multimedia type selects type 1, so rows
		// stored as both or noMedia never match here.
		String selection = ROOM_ID + "=" + roomId + " AND " + TYPE + "=";
		switch (type) {
		case audio:
		case squeeze:
			selection = selection + ZoneType.audio.ordinal();
			break;
		default:
			selection = selection + ZoneType.video.ordinal();
			break;
		}
		Cursor c = cr.query(CONTENT_URI, new String[] { _ID }, selection, null,
				null);

		ZoneDevice result[] = new ZoneDevice[c.getCount()];

		int count = 0;
		try {
			if (c.moveToFirst()) {
				do {
					ZoneDevice d = getZoneDevice(cr, c.getInt(0));
					result[count] = d;
					count++;
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		return result;
	}

	public static ZoneDevice[] getZoneDeviceByRoom(ContentResolver cr,
			int roomId) {
		Cursor c = cr.query(CONTENT_URI, new String[] { _ID }, ROOM_ID + "=" + roomId,
				null, null);

		ZoneDevice result[] = new ZoneDevice[c.getCount()];

		int count = 0;
		try {
			if (c.moveToFirst()) {
				do {
					ZoneDevice d = getZoneDevice(cr, (int) c.getInt(0));
					result[count] = d;
					count++;
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		return result;
	}

	/**
	 * Returns null when no row has this _id. Only the room id is filled, not the room name.
	 */
	public static ZoneDevice getZoneDevice(ContentResolver cr, int zoneDeviceId) {
		Cursor c = cr.query(CONTENT_URI, new String[] { ROOM_ID, TYPE,
				ZONE_ID, _ID }, _ID + "=" + zoneDeviceId, null, null);
		ZoneDevice d = null;
		try {
			if (c.moveToFirst()) {
				d = new ZoneDevice(zoneDeviceId, c.getInt(0), DeviceType.zone);
				d.type = ZoneType.values()[c.getInt(1)];
				d.zone = ZoneMeta.getZone(cr, c.getInt(2));
				d.id = c.getInt(3);
			}
		} finally {
			c.close();
		}

		return d;
	}

	/**
	 * The constructor receives the zone id, but d.id is then set from the row's _id, so the
	 * returned id is the zone device id. When several rows share the zone, the first row in cursor
	 * order is used; when none match, the result is null.
	 */
	public static ZoneDevice getZoneDeviceByZoneID(ContentResolver cr, int zoneId) {
		Cursor c = cr.query(CONTENT_URI, new String[] { ROOM_ID, TYPE,
				ZONE_ID, _ID }, ZONE_ID + "=" + zoneId, null, null);
		ZoneDevice d = null;
		try {
			if (c.moveToFirst()) {
				d = new ZoneDevice(zoneId, c.getInt(0), DeviceType.zone);
				d.type = ZoneType.values()[c.getInt(1)];
				d.zone = ZoneMeta.getZone(cr, c.getInt(2));
				d.id = c.getInt(3);
			}
		} finally {
			c.close();
		}

		return d;
	}

	/**
	 * Reads all columns in one pass instead of reloading each row, and also fills roomName through
	 * RoomMeta.getRoom, which queries this table again for the same room.
	 */
	public static ZoneDevice[] getZoneAllDevicesByRoom(ContentResolver cr,
			int roomId) {
		Cursor c = cr.query(CONTENT_URI, new String[] { ROOM_ID, TYPE,
				ZONE_ID, _ID }, ROOM_ID + "=" + roomId, null, null);

		ZoneDevice devices[] = new ZoneDevice[c.getCount()];

		int counter = 0;
		try {
			if (c.moveToFirst()) {
				do {
					ZoneDevice zd = new ZoneDevice(c.getInt(3), c.getInt(0),
							DeviceType.zone);
					zd.type = ZoneType.values()[c.getInt(1)];
					zd.zone = ZoneMeta.getZone(cr, c.getInt(2));
					zd.roomName = RoomMeta.getRoom(cr, zd.roomId).name;
					zd.id = c.getInt(3);
					devices[counter] = zd;
					counter++;
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		return devices;
	}

	public static void deleteAll(ContentResolver cr) {
		cr.delete(CONTENT_URI, null, null);
	}

	public static class ZoneDevice extends BaseDevice implements Serializable {
		private static final long serialVersionUID = -5488983099325084875L;

		public String roomName;

		/**
		 * Every new device starts with on set to true.
		 */
		public ZoneDevice(int id, int roomId, DeviceType type) {
			super(id, roomId, type);
			on = true;
		}

		public ZoneType type;
		public ZoneMeta.Zone zone;
		public boolean on;

		@Override
		public String toString() {
			// Returns an empty string when zone is null, which happens when the stored zone cannot be built.
			return zone != null ? zone.name : "";
		}
	}
}
