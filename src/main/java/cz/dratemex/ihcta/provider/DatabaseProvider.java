/*
 * Exposes one SQLite database as an Android content provider, with one URI per table: rooms,
 * cameras, zones, devices, players, shortcuts, climate entries, IP addresses and doorbells. Each
 * entry point runs the URI through the static UriMatcher to pick a table. It then passes the
 * caller's values, selection and sort order straight to SQLiteDatabase or SQLiteQueryBuilder. The
 * nested helper creates and upgrades the schema, and the database is opened through it lazily on
 * first use. After each write the content resolver is notified, so cursors returned by query,
 * which are registered on their request URI, can refresh.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class DatabaseProvider extends ContentProvider {
	/**
	 * Database table names.
	 */
	private static final String TABLE_ROOMS = "rooms";
	private static final String TABLE_CAMERAS = "cameras";
	private static final String TABLE_CLIMS = "clims";
	private static final String TABLE_ZONES = "zones";
	private static final String TABLE_ZONES_DEVICES = "zone_devices";
	private static final String TABLE_EPSNET_DEVICES = "epsnet_devices";
	private static final String TABLE_PLAYERS = "players";
	private static final String TABLE_CAMERA_DEVICES = "camera_devices";
	private static final String TABLE_SHORTCUT_DEVICES = "shortcut_devices";
	private static final String TABLE_IPS = "ips";
	private static final String TABLE_DOORBELL = "doorbell";

	/**
	 * Database SQL creates.
	 */
	private static final String CREATE_ROOMS = "create table if not exists " + TABLE_ROOMS + " ("
			+ "_id integer primary key autoincrement," + "name text not null," + "locked boolean, password text);";

	private static final String CREATE_CAMERAS = "create table if not exists " + TABLE_CAMERAS + " ("
			+ "_id integer primary key  autoincrement," + "name text not null,"
			+ "user_name text,password text,stream text,"
			+ "left text,right text,up text,down text,zoom_in text,zoom_out text,mjpeg_url text);";

	private static final String CREATE_CLIMS = "create table if not exists " + TABLE_CLIMS + " ("
			+ "_id integer primary key  autoincrement, " + "type text not null, " + "name text not null);";

	private static final String CREATE_ZONES = "create table if not exists " + TABLE_ZONES + " ("
			+ "_id integer primary key autoincrement," + "name text not null," + "ip text not null,"
			+ "squeeze boolean not null," + "giom boolean not null);";

	private static final String CREATE_ZONES_DEVICES = "create table if not exists " + TABLE_ZONES_DEVICES + " ("
			+ "_id integer primary key autoincrement," + "id_room integer not null, " + "type integer , "
			+ "id_zone integer);";

	private static final String CREATE_SHORTCUT_DEVICES = "create table if not exists " + TABLE_SHORTCUT_DEVICES
			+ " (" + "_id integer primary key autoincrement," + "name text ," + "package text," + "class text,"
			+ "shortcut_type integer);";

	private static final String CREATE_PLAYERS = "create table if not exists " + TABLE_PLAYERS + " ("
			+ "_id integer primary key autoincrement, " + "name text not null);";

	/**
	 * abs_path appears both here, for new databases, and in an ALTER block in onCreate, for tables
	 * created before the column existed; a new column needs both.
	 */
	private static final String CREATE_EPSNET_DEVICES = "create table if not exists " + TABLE_EPSNET_DEVICES + " ("
			+ "_id integer primary key autoincrement," + "id_room integer," + "device_type integer," + "name text,"
			+ "inels_name1 text," + "inels_name2 text," + "row integer," + "column integer," + "min_disp text,"
			+ "koef_mult text," + "max_disp text," + "decimal_digits text," + "koef_add text,"
			+ "unit text,type1 text,type2 text,read_only boolean, placement int, abs_path text);";

	/**
	 * Because name is unique, inserting a name already present makes db.insert return -1, and
	 * insert() then returns null without notifying anyone.
	 */
	private static final String CREATE_CAMERAS_DEVICES = "create table if not exists " + TABLE_CAMERA_DEVICES + " ("
			+ "_id integer primary key autoincrement," + "name text not null unique," + "camera_ids text not null);";
	/**
	 * sipName is unique, which is what lets DoorbellMeta read and delete a doorbell by SIP name; a
	 * second row with the same sipName is rejected and insert() returns null.
	 */
	private static final String CREATE_DOORBELL = "create table if not exists " + TABLE_DOORBELL + " ("
			+ "_id integer primary key  autoincrement, " + "type integer, " + "name text, " + "sipName text unique, "
			+ "url text, " + "username text, " + "password text, " + "switchCode text, " + "deviceType integer, " +
			 "doorlock text" + ");";

	/**
	 * name is unique here, so a duplicate IP entry name is rejected the same way as a duplicate
	 * doorbell sipName.
	 */
	private static final String CREATE_IPS = "create table if not exists " + TABLE_IPS + " ("
			+ "_id integer primary key  autoincrement, " + "port integer, " + "ip text, "
			+ "name text unique, " + "isCu boolean, " + "isSelected boolean, " + "password text" +");";

	/**
	 * DoorbellMeta.CONTENT_URI is built from this authority, so the two must change together.
	 */
	public static final String AUTHORITY = "cz.dratemex.ihcta.provider.databaseProvider";

	/**
	 * URI match codes.
	 */
	private static final UriMatcher sUriMatcher;
	/**
	 * Codes are only compared inside this class; each must be distinct and must differ from
	 * UriMatcher.NO_MATCH (-1), which lands in the default branches.
	 */
	private static final int ROOMS = 1;
	private static final int ZONES = 2;
	private static final int ZONES_DEVICES = 3;
	private static final int EPSNET_DEVICES = 4;
	private static final int PLAYERS = 5;
	private static final int CAMERAS = 6;
	private static final int CAMERA_DEVICES = 7;
	private static final int SHORTCUT_DEVICES = 8;
	private static final int CLIMS = 9;
	private static final int IPS = 10;
	private static final int DOORBELL = 11;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_CAMERA_DEVICES, CAMERA_DEVICES);
		sUriMatcher.addURI(AUTHORITY, TABLE_CAMERAS, CAMERAS);
		sUriMatcher.addURI(AUTHORITY, TABLE_CLIMS, CLIMS);
		sUriMatcher.addURI(AUTHORITY, TABLE_EPSNET_DEVICES, EPSNET_DEVICES);
		sUriMatcher.addURI(AUTHORITY, TABLE_PLAYERS, PLAYERS);
		sUriMatcher.addURI(AUTHORITY, TABLE_ROOMS, ROOMS);
		sUriMatcher.addURI(AUTHORITY, TABLE_SHORTCUT_DEVICES, SHORTCUT_DEVICES);
		sUriMatcher.addURI(AUTHORITY, TABLE_ZONES, ZONES);
		sUriMatcher.addURI(AUTHORITY, TABLE_ZONES_DEVICES, ZONES_DEVICES);
		sUriMatcher.addURI(AUTHORITY, TABLE_IPS, IPS);
		sUriMatcher.addURI(AUTHORITY, TABLE_DOORBELL, DOORBELL);
	}

	/**
	 * Changing the file name starts a separate, empty database instead of migrating the existing
	 * one.
	 */
	private static final String DATABASE_NAME = "temp.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an existing database,
	 * which reruns onCreate; a schema change needs this bump, the column in the CREATE string and
	 * a matching ALTER block.
	 */
	private static final int DATABASE_VERSION = 17;

	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every statement uses create table if not exists, so rerunning this on an existing
			// database, as onUpgrade does, creates only missing tables and leaves existing data
			// untouched.
			db.execSQL(CREATE_ROOMS);
			db.execSQL(CREATE_CAMERAS);
			db.execSQL(CREATE_CAMERAS_DEVICES);
			db.execSQL(CREATE_CLIMS);
			db.execSQL(CREATE_EPSNET_DEVICES);
			db.execSQL(CREATE_PLAYERS);
			db.execSQL(CREATE_SHORTCUT_DEVICES);
			db.execSQL(CREATE_ZONES);
			db.execSQL(CREATE_ZONES_DEVICES);
			db.execSQL(CREATE_IPS);
			db.execSQL(CREATE_DOORBELL);

			// Add columns missing from tables created by older schema versions
			try {
				// Each ALTER has its own try so one failure does not skip the rest. On a table
				// just created above the column already exists, so SQLite raises SQLException and
				// the catch only logs it. On a table from an older schema the column gets added.
				String upgradeQuery = "ALTER TABLE " + TABLE_ROOMS + " ADD COLUMN password TEXT";
				db.execSQL(upgradeQuery);
			} catch (SQLException e) {
				Log.e("ADD COLUMN password", "password already exists");
			}

			try {
				String upgradeQuery = "ALTER TABLE " + TABLE_EPSNET_DEVICES + " ADD COLUMN abs_path TEXT";
				db.execSQL(upgradeQuery);
			} catch (SQLException e) {
				Log.e("ADD COLUMN abs_path", "abs_path already exists");
			}
			try {
				String upgradeQuery = "ALTER TABLE " + TABLE_IPS + " ADD COLUMN password TEXT";
				db.execSQL(upgradeQuery);
			} catch (SQLException e) {
				Log.e("ADD COLUMN password TO TABLE_IPS", "password already exists");
			}
			try {
				String upgradeQuery = "ALTER TABLE " + TABLE_DOORBELL + " ADD COLUMN deviceType integer";
				db.execSQL(upgradeQuery);
			} catch (SQLException e) {
				Log.e("ADD COLUMN deviceType", "deviceType already exists");
			}
			try {
				String upgradeQuery = "ALTER TABLE " + TABLE_DOORBELL + " ADD COLUMN doorlock text";
				db.execSQL(upgradeQuery);
			} catch (SQLException e) {
				Log.e("ADD COLUMN deviceType", "doorlock already exists");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading reruns the idempotent onCreate whatever the old and new versions are:
			// missing tables are created, missing columns added, and nothing is dropped.
			onCreate(db);
		}
	}

	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is not opened or created until the first
		// getReadableDatabase or getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri url) {
		String type;
		// Every table gets a directory MIME type; there are no single-row types because no row
		// URIs are matched.
		switch (sUriMatcher.match(url)) {
		case (ROOMS):
			type = "vnd.android.cursor.dir/vnd.elko.roommeta";
			break;
		case (ZONES):
			type = "vnd.android.cursor.dir/vnd.elko.zonemeta";
			break;
		case (ZONES_DEVICES):
			type = "vnd.android.cursor.dir/vnd.elko.zoneDeviceMeta";
			break;
		case (EPSNET_DEVICES):
			type = "vnd.android.cursor.dir/vnd.elko.devicemeta";
			break;
		case PLAYERS:
			type = "vnd.android.cursor.dir/vnd.elko.playerMeta";
			break;
		case CAMERAS:
			type = "vnd.android.cursor.dir/vnd.elko.cameraMeta";
			break;
		case CAMERA_DEVICES:
			type = "vnd.android.cursor.dir/vnd.elko.cameraDeviceMeta";
			break;
		case SHORTCUT_DEVICES:
			type = "vnd.android.cursor.dir/vnd.elko.shortcutDeviceMeta";
			break;
		case CLIMS:
			type = "vnd.android.cursor.dir/vnd.elko.climmeta";
			break;
		case IPS:
			type = "vnd.android.cursor.dir/vnd.elko.ips";
			break;
		case DOORBELL:
			type = DoorbellMeta.CONTENT_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id;
		Uri contURI;
		switch (sUriMatcher.match(uri)) {
		case (ROOMS):
			// nullColumnHack is null, so an empty ContentValues makes the insert fail and return
			// -1.
			id = db.insert(TABLE_ROOMS, null, initialValues);
			contURI = RoomMeta.CONTENT_URI;
			break;
		case (ZONES):
			id = db.insert(TABLE_ZONES, null, initialValues);
			contURI = ZoneMeta.CONTENT_URI;
			break;
		case (ZONES_DEVICES):
			id = db.insert(TABLE_ZONES_DEVICES, null, initialValues);
			contURI = ZoneDeviceMeta.CONTENT_URI;
			break;
		case (EPSNET_DEVICES):
			id = db.insert(TABLE_EPSNET_DEVICES, null, initialValues);
			contURI = BaseDevice.CONTENT_URI;
			break;
		case PLAYERS:
			id = db.insert(TABLE_PLAYERS, null, initialValues);
			contURI = PlayerMeta.CONTENT_URI;
			break;
		case CAMERAS:
			id = db.insert(TABLE_CAMERAS, null, initialValues);
			contURI = CameraMeta.CONTENT_URI;
			break;
		case CAMERA_DEVICES:
			id = db.insert(TABLE_CAMERA_DEVICES, null, initialValues);
			contURI = CameraDeviceMeta.CONTENT_URI;
			break;
		case CLIMS:
			id = db.insert(TABLE_CLIMS, null, initialValues);
			contURI = ClimmMeta.CONTENT_URI;
			break;
		case SHORTCUT_DEVICES:
			id = db.insert(TABLE_SHORTCUT_DEVICES, null, initialValues);
			contURI = ShortcutDeviceMeta.CONTENT_URI;
			break;
		case IPS:
			id = db.insert(TABLE_IPS, null, initialValues);
			contURI = IPAddressMeta.CONTENT_URI;
			break;
		case DOORBELL:
			id = db.insert(TABLE_DOORBELL, null, initialValues);
			contURI = DoorbellMeta.CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri noteUri = null;
		// SQLiteDatabase.insert returns -1 on failure, such as a duplicate unique value, and then
		// nothing is notified and null is returned. On success the row id is appended to the
		// table's content URI, so id 5 gives .../doorbell/5, and that URI is notified.
		if (id > 0) {
			noteUri = ContentUris.withAppendedId(contURI, id);
			getContext().getContentResolver().notifyChange(noteUri, null);
		}
		return noteUri;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Only the table is chosen here; projection, selection, arguments and sort order reach
		// SQLite unchanged, with no grouping or having clause.
		switch (sUriMatcher.match(url)) {
		case (ROOMS):
			qb.setTables(TABLE_ROOMS);
			break;
		case (ZONES):
			qb.setTables(TABLE_ZONES);
			break;
		case (ZONES_DEVICES):
			qb.setTables(TABLE_ZONES_DEVICES);
			break;
		case (EPSNET_DEVICES):
			qb.setTables(TABLE_EPSNET_DEVICES);
			break;
		case PLAYERS:
			qb.setTables(TABLE_PLAYERS);
			break;
		case CAMERAS:
			qb.setTables(TABLE_CAMERAS);
			break;
		case CAMERA_DEVICES:
			qb.setTables(TABLE_CAMERA_DEVICES);
			break;
		case CLIMS:
			qb.setTables(TABLE_CLIMS);
			break;
		case SHORTCUT_DEVICES:
			qb.setTables(TABLE_SHORTCUT_DEVICES);
			break;
		case IPS:
			qb.setTables(TABLE_IPS);
			break;
		case DOORBELL:
			qb.setTables(TABLE_DOORBELL);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering on the request URI lets the notifyChange calls in update and delete on the
		// same table URI tell this cursor to re-query.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case (ROOMS):
			count = db.update(TABLE_ROOMS, values, where, whereArgs);
			break;
		case (ZONES):
			count = db.update(TABLE_ZONES, values, where, whereArgs);
			break;
		case (ZONES_DEVICES):
			count = db.update(TABLE_ZONES_DEVICES, values, where, whereArgs);
			break;
		case (EPSNET_DEVICES):
			count = db.update(TABLE_EPSNET_DEVICES, values, where, whereArgs);
			break;
		case PLAYERS:
			count = db.update(TABLE_PLAYERS, values, where, whereArgs);
			break;
		case CAMERAS:
			count = db.update(TABLE_CAMERAS, values, where, whereArgs);
			break;
		case CAMERA_DEVICES:
			count = db.update(TABLE_CAMERA_DEVICES, values, where, whereArgs);
			break;
		case CLIMS:
			count = db.update(TABLE_CLIMS, values, where, whereArgs);
			break;
		case SHORTCUT_DEVICES:
			count = db.update(TABLE_SHORTCUT_DEVICES, values, where, whereArgs);
			break;
		case IPS:
			count = db.update(TABLE_IPS, values, where, whereArgs);
			break;
		case DOORBELL:
			count = db.update(TABLE_DOORBELL, values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notification happens even when count is 0, so observers may refresh when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		// A null where deletes every row of the matched table, which DoorbellMeta.deleteAll relies
		// on.
		switch (sUriMatcher.match(uri)) {
		case (ROOMS):
			count = db.delete(TABLE_ROOMS, where, whereArgs);
			break;
		case (ZONES):
			count = db.delete(TABLE_ZONES, where, whereArgs);
			break;
		case (ZONES_DEVICES):
			count = db.delete(TABLE_ZONES_DEVICES, where, whereArgs);
			break;
		case (EPSNET_DEVICES):
			count = db.delete(TABLE_EPSNET_DEVICES, where, whereArgs);
			break;
		case PLAYERS:
			count = db.delete(TABLE_PLAYERS, where, whereArgs);
			break;
		case CAMERAS:
			count = db.delete(TABLE_CAMERAS, where, whereArgs);
			break;
		case CAMERA_DEVICES:
			count = db.delete(TABLE_CAMERA_DEVICES, where, whereArgs);
			break;
		case CLIMS:
			count = db.delete(TABLE_CLIMS, where, whereArgs);
			break;
		case SHORTCUT_DEVICES:
			count = db.delete(TABLE_SHORTCUT_DEVICES, where, whereArgs);
			break;
		case IPS:
			count = db.delete(TABLE_IPS, where, whereArgs);
			break;
		case DOORBELL:
			count = db.delete(TABLE_DOORBELL, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
