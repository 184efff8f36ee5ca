/*
 * Reads and writes camera device rows through the provider at CONTENT_URI, where each row keeps a
 * name and its camera ids as one comma-separated text column. insertCameraDevice turns the id
 * array into that text, and getAllCameraDevices splits it back into longs. The device type is
 * derived from the ids: DeviceType.camera for one id, DeviceType.cameras otherwise.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcta.common.DeviceType;

public class CameraDeviceMeta implements BaseColumns{

	public final static Uri CONTENT_URI = Uri.parse("content://cz.dratemex.ihcta.provider.databaseProvider/camera_devices");

	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elko.cameraDeviceMeta";

	private final static String NAME = "name";

	private final static String CAMERA_IDS = "camera_ids";

	public static CameraDevice[] getAllCameraDevices(ContentResolver cr)
	{
		Cursor c = cr.query(CONTENT_URI, new String[]{_ID,NAME,CAMERA_IDS}, null, null, null);
		// The result is sized from the cursor's row count and filled in cursor order.
		CameraDevice[] result = new CameraDevice[c.getCount()];
		int count = 0;
		try {
			if (c.moveToFirst()) 
			{
				do {
					// Text written by insertCameraDevice for several ids ends with a comma, e.g.
					// {3,7} is stored as "3,7,"; it contains a comma so the type is cameras, and
					// split drops the trailing empty piece, giving ["3","7"]. A single id is
					// stored as "5", giving camera and ["5"].
					String camIds = c.getString(2);
					CameraDevice d = new CameraDevice(
							camIds.contains(",") ? DeviceType.cameras : DeviceType.camera,
									c.getString(1));
					String[] field = camIds.split(",");
					d.id = c.getInt(0);
					d.cameraIds = new long[field.length];
					for (int i = 0; i < field.length; i++) {
						// A piece that is not a number makes Long.valueOf throw
						// NumberFormatException, which ends the whole read after the cursor is
						// closed.
						d.cameraIds[i] = Long.valueOf(field[i]);
					}
					// isSingle is set only when one id is stored.
					if(d.cameraIds.length == 1)
					{
						d.isSingle = true;
					}
					result[count] = d;
					count++;
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		return result;
	}

	public static Uri insertCameraDevice(ContentResolver cr, CameraDevice d) {
		ContentValues c = new ContentValues();
		c.put(NAME, d.name);
		String cameraIdsText = new String();
		// A single id is written without a comma so that reading picks DeviceType.camera; every id
		// of a longer array is followed by a comma.
		if(d.cameraIds.length == 1)
		{
			cameraIdsText = String.valueOf(d.cameraIds[0]);
		}else{
			for (long cameraId : d.cameraIds) {
				cameraIdsText = cameraIdsText.concat(String.valueOf(cameraId)).concat(",");
			}
		}
		c.put(CAMERA_IDS,cameraIdsText);
		return  cr.insert(CONTENT_URI, c);
	}

	public static void deleteCameraDevice(ContentResolver cr, int cameraDeviceId)
	{
		// Removes only the row whose provider id matches.
		cr.delete(CONTENT_URI, _ID + "=" + cameraDeviceId, null);
	}

	public static void deleteAllCameraDevices(ContentResolver cr)
	{
		// A null selection removes every camera device row.
		cr.delete(CONTENT_URI, null, null);
	}

	public static class CameraDevice extends BaseDevice.Device
	{

		/**
		 * Ids of the cameras this device groups, persisted as the comma-separated text.
		 */
		public long[] cameraIds;

		public boolean isSingle;

		public CameraDevice(DeviceType type, String name) {
			super(type, name);
		}
		
		@Override
		public String toString (){
			return name;
		}
		
		/**
		 * Picks the type from the array length the same way reading does, but leaves isSingle
		 * false even for one id.
		 */
		public static CameraDevice makeNewDevice(long[] id, String name)
		{
			CameraDevice d = new CameraDevice(id.length == 1 ? DeviceType.camera : DeviceType.cameras, name);
			d.cameraIds = id;
			return d;
		}
	}
}
