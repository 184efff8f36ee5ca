/*
 * Keeps app shortcuts in the shortcut_devices table, each a display name plus a package and class
 * name, tagged with a ShortcutType. Types are stored as the enum ordinal and read back through
 * ShortcutType.values(), so the enum's order is part of the stored format. Basic entries are the
 * built-in set written by insertDefaultShortcuts and removed by deleteDefaultShortcuts; both leave
 * user entries alone.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;

public class ShortcutDeviceMeta implements BaseColumns {

	private static final String SHORTCUT_TYPE = "shortcut_type";

	public static final Uri CONTENT_URI = Uri
			.parse("content://cz.dratemex.ihcta.provider.databaseProvider/shortcut_devices");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elko.shortcutDeviceMeta";

	private static final String NAME = "name";
	private static final String PACKAGE = "package";
	private static final String CLASS = "class";

	/**
	 * The shortcut_type column holds ordinals user 0 and basic 1; adding or reordering constants
	 * changes how existing rows are read.
	 */
	public enum ShortcutType {
		user, basic
	}

	public static class ShortcutDevice {
		public int id;
		public String pack;
		public String clas;
		public String name;
		public ShortcutType type;
	}

	public static ShortcutDevice[] getAllShortcutDevices(ContentResolver cr) {

		ShortcutDevice result[];

		Cursor c = cr.query(CONTENT_URI, new String[] { NAME, PACKAGE, CLASS,
				SHORTCUT_TYPE, _ID }, null, null, null);

		// Takes the array length from the cursor count and fills the next slot for each row in
		// cursor order; an empty table gives an empty array.
		result = new ShortcutDevice[c.getCount()];

		int count = 0;
		try {
			if (c.moveToFirst()) {
				do {
					ShortcutDevice sd = new ShortcutDevice();

					sd.name = c.getString(0);

					sd.pack = c.getString(1);

					sd.clas = c.getString(2);

					sd.type = ShortcutType.values()[c.getInt(3)];

					sd.id = c.getInt(4);

					result[count] = sd;
					count++;

				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		return result;
	}

	/**
	 * Looks up one row by _id using a bound argument. When no row matches, a blank ShortcutDevice
	 * is returned with null fields and id 0.
	 */
	public static ShortcutDevice getShortcutDevice(ContentResolver cr,
			int shortcutDeviceId) {

		Cursor c = cr.query(CONTENT_URI, new String[] { NAME, PACKAGE, CLASS,
				SHORTCUT_TYPE, _ID }, _ID + "=?", new String[] { String.valueOf(shortcutDeviceId) }, null);

		ShortcutDevice sd = new ShortcutDevice();
		try {
			if (c.moveToFirst()) {
				do {

					sd.name = c.getString(0);

					sd.pack = c.getString(1);

					sd.clas = c.getString(2);

					sd.type = ShortcutType.values()[c.getInt(3)];

					sd.id = c.getInt(4);
				} while (c.moveToNext());
			}
		}

		finally {
			c.close();
		}

		return sd;
	}

	public static void insertShortcutDevice(ContentResolver cr,
			ShortcutDevice d) {
		ContentValues def = new ContentValues();
		def.put(NAME, d.name);
		def.put(PACKAGE, d.pack);
		def.put(CLASS, d.clas);
		// type must be set before inserting, since its ordinal is what gets stored; a null type
		// throws here.
		def.put(SHORTCUT_TYPE, d.type.ordinal());

		cr.insert(CONTENT_URI, def);
	}

	public static void deleteShortcutDevice(ContentResolver cr,
			int shortcutDeviceId) {
		cr.delete(CONTENT_URI, _ID + "=" + shortcutDeviceId, null);
	}

	/**
	 * Removes only rows whose type column equals the basic ordinal, 1.
	 */
	public static void deleteDefaultShortcuts(ContentResolver cr) {
		cr.delete(CONTENT_URI, SHORTCUT_TYPE + "=" + ShortcutType.basic.ordinal(),
				null);
	}

	/**
	 * Inserts four basic shortcuts, each labelled with a string from the application's resources.
	 * Nothing here checks for existing rows, so a second call without deleteDefaultShortcuts adds
	 * the set again.
	 */
	public static void insertDefaultShortcuts(ContentResolver cr) {
		ShortcutDevice d = new ShortcutDevice();
		d.clas = "com.android.email.activity.Welcome";
		d.pack = "com.android.email";
		d.name = IHCTAApplication.getApplication().getString(R.string.email);
		d.type = ShortcutType.basic;
		insertShortcutDevice(cr, d);

		ShortcutDevice d1 = new ShortcutDevice();
		d1.clas = "com.sec.android.app.memo.MemoMainActivity";
		d1.pack = "com.sec.android.app.memo";
		d1.name = IHCTAApplication.getApplication().getString(R.string.notes);
		d1.type = ShortcutType.basic;
		insertShortcutDevice(cr, d1);

		ShortcutDevice d2 = new ShortcutDevice();
		d2.clas = "com.sec.android.app.calculator.Calculator";
		d2.pack = "com.sec.android.app.calculator";
		d2.name = IHCTAApplication.getApplication().getString(R.string.calculator);
		d2.type = ShortcutType.basic;
		insertShortcutDevice(cr, d2);

		ShortcutDevice d3 = new ShortcutDevice();
		d3.clas = "com.android.browser.BrowserActivity";
		d3.pack = "com.android.browser";
		d3.name = IHCTAApplication.getApplication().getString(R.string.internet);
		d3.type = ShortcutType.basic;
		insertShortcutDevice(cr, d3);
	}

	/**
	 * Rewrites name, package and class of the row whose _id equals d.id; the type column is left
	 * unchanged.
	 */
	public static void updateShortcutDevice(ContentResolver cr,
			ShortcutDevice d) {
		ContentValues upd_short = new ContentValues();
		upd_short.put(PACKAGE, d.pack);
		upd_short.put(CLASS, d.clas);
		upd_short.put(NAME, d.name);

		cr.update(CONTENT_URI, upd_short, "_id=" + d.id, null);
	}

}
