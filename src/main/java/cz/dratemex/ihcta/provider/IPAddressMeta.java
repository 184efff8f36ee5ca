/*
 * Reads and writes rows of the ips table through a ContentResolver, turning each row into an
 * IPAdress holder and back. Rows form two groups, told apart by the isCu flag. Within each group
 * the isSelected flag marks the current address: updateSelected, selectIp and setAllNotSelected
 * move that mark, and the query helpers read the selected row of a group. Booleans are written
 * with ContentValues.put and read back as integers greater than zero. Callers work by _id, which
 * save returns and exists or nameExists look up.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class IPAddressMeta implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://cz.dratemex.ihcta.provider.databaseProvider/ips");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elko.ips";

	private static final String NAME = "name";
	private static final String IP = "ip";
	private static final String IS_CU = "isCu";
	private static final String IS_SELECTED = "isSelected";
	private static final String PORT = "port";
	private static final String PASSWD = "password";

	/**
	 * Returns the new row's _id, parsed from the inserted Uri and narrowed to int, or -1 when the
	 * resolver returns null for the insert.
	 */
	public static int save(ContentResolver cr, IPAdress address) {
		ContentValues cv = new ContentValues();
		cv.put(IP, address.ip);
		cv.put(IS_CU, address.isCu);
		cv.put(NAME, address.name);
		cv.put(PORT, address.port);
		cv.put(IS_SELECTED, address.isSelected);
		cv.put(PASSWD, address.passwd);

		Uri res = cr.insert(CONTENT_URI, cv);

		if (res != null) {
			long id = ContentUris.parseId(res);
			return (int) id;
		} else {
			return -1;
		}
	}

	/**
	 * Writes the same columns as save, but passes the inserted Uri straight to
	 * ContentUris.parseId, so this method has no -1 result.
	 */
	public static int saveForce(ContentResolver cr, IPAdress address) {
		ContentValues cv = new ContentValues();
		cv.put(IP, address.ip);
		cv.put(IS_CU, address.isCu);
		cv.put(NAME, address.name);
		cv.put(PORT, address.port);
		cv.put(IS_SELECTED, address.isSelected);
		cv.put(PASSWD, address.passwd);

		Uri res = cr.insert(CONTENT_URI, cv);

		long id = ContentUris.parseId(res);
		return (int) id;
	}

	/**
	 * Rewrites all six columns of the row whose _id equals address.id; an address still holding
	 * the default id of -1 matches no row.
	 */
	public static void update(ContentResolver cr, IPAdress address) {
		ContentValues cv = new ContentValues();
		cv.put(IP, address.ip);
		cv.put(IS_CU, address.isCu);
		cv.put(NAME, address.name);
		cv.put(PORT, address.port);
		cv.put(IS_SELECTED, address.isSelected);
		cv.put(PASSWD, address.passwd);
		cr.update(CONTENT_URI, cv, _ID + "=" + address.id, null);
	}

	/**
	 * Uses the same projection as getAllAddress, and make reads columns by name, so rows from this
	 * loader can be turned into IPAdress objects with make.
	 */
	public static CursorLoader getLoader(Context c, boolean isCu) {
		return new CursorLoader(c, CONTENT_URI, new String[] { NAME, IP, IS_CU,
				IS_SELECTED, PORT, _ID, PASSWD },
				IS_CU + "=" + (isCu ? "1" : "0"), null, null);
	}

	public static ArrayList<IPAdress> getAllAddress(ContentResolver cr,
			boolean isCu) {
		Cursor c = cr.query(CONTENT_URI, new String[] { NAME, IP, IS_CU,
				IS_SELECTED, PORT, _ID, PASSWD },
				IS_CU + "=" + (isCu ? "1" : "0"), null, null);

		ArrayList<IPAdress> result = new ArrayList<IPAdress>();

		try {
			// Columns are read by position, so indexes 0 to 6 must stay in step with the
			// projection above; an empty result gives an empty list.
			if (c.moveToFirst()) {
				do {
					IPAdress ip = new IPAdress();
					ip.name = c.getString(0);
					ip.ip = c.getString(1);
					ip.isCu = c.getInt(2) > 0;
					ip.isSelected = c.getInt(3) > 0;
					ip.port = c.getInt(4);
					ip.id = c.getInt(5);
					ip.passwd = c.getString(6);

					result.add(ip);
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		return result;
	}

	/**
	 * Clears isSelected on every row with the given isCu value, issuing one update per address
	 * rather than a single bulk update.
	 */
	public static void setAllNotSelected(ContentResolver cr, boolean isCu) {
		ArrayList<IPAdress> adrreses = getAllAddress(cr, isCu);

		for (IPAdress adr : adrreses) {
			selectIp(cr, adr.id, false);
		}
	}

	public static String formatCurrentXmlAddress(ContentResolver cr) {
		Cursor c = cr.query(CONTENT_URI, new String[] { IP, PORT }, IS_SELECTED
				+ "=1 AND " + IS_CU + "=0", null, null);

		IPAdress ip = new IPAdress();
		try {
			if (c.moveToFirst()) {
				ip.ip = c.getString(0);
				ip.port = c.getInt(1);
			}
		} finally {
			c.close();
		}

		return "https://" + ip.ip + ":" + ip.port;
	}

	/**
	 * Returns the selected row that has isCu 1, with only id, ip, port and password filled. With
	 * no such row the result is a default IPAdress with id -1 and an empty ip.
	 */
	public static IPAdress getCurrentCUAddress(ContentResolver cr) {
		Cursor c = cr.query(CONTENT_URI, new String[] { _ID, IP, PORT, PASSWD },
				IS_SELECTED + "=1 AND " + IS_CU + "=1", null, null);

		IPAdress ip = new IPAdress();
		try {
			if (c.moveToFirst()) {
				ip = new IPAdress();
				ip.id = c.getInt(0);
				ip.ip = c.getString(1);
				ip.port = c.getInt(2);
				ip.passwd = c.getString(3);
			}
		} finally {
			c.close();
		}

		return ip;
	}

	private static IPAdress getCurrentXmlAddress(ContentResolver cr) {
		Cursor c = cr.query(CONTENT_URI, new String[] { _ID, IP, PORT },
				IS_SELECTED + "=1 AND " + IS_CU + "=0", null, null);

		IPAdress ip = new IPAdress();
		try {
			if (c.moveToFirst()) {
				ip = new IPAdress();
				ip.id = c.getInt(0);
				ip.ip = c.getString(1);
				ip.port = c.getInt(2);
			}
		} finally {
			c.close();
		}

		return ip;
	}

	/**
	 * Moves the selection mark within the group of newAddress only when its ip or port differs
	 * from the current selection. The old row is cleared first and then newAddress.id is marked;
	 * when the group had no selection, current.id is -1, so the clear touches no row.
	 */
	public static void updateSelected(ContentResolver cr, IPAdress newAddress) {
		IPAdress current = null;

		if (newAddress.isCu) {
			current = getCurrentCUAddress(cr);
		} else {
			current = getCurrentXmlAddress(cr);
		}

		if (!current.ip.equals(newAddress.ip)
				|| current.port != newAddress.port) {
			selectIp(cr, current.id, false);
			selectIp(cr, newAddress.id, true);
		}
	}

	private static void selectIp(ContentResolver cr, int id, boolean isSelected) {
		ContentValues cv = new ContentValues();
		cv.put(IS_SELECTED, isSelected);
		cr.update(CONTENT_URI, cv, _ID + "=" + id, null);
	}

	public static void delete(ContentResolver cr, int id) {
		cr.delete(CONTENT_URI, _ID + "=" + id, null);
	}

	/**
	 * Returns the _id of the first row with the same ip in the same isCu group, or -1. The ip is
	 * quoted with sqlEscapeString, and a null ip becomes the text null through String.valueOf.
	 */
	public static int exists(ContentResolver cr, IPAdress adress) {
		Cursor c = cr.query(CONTENT_URI, new String[] { _ID, IP, PORT },
				IP + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(adress.ip))
						+ " AND " + IS_CU + "=" + (adress.isCu ? "1" : "0"),
				null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				int id = c.getInt(c.getColumnIndex(_ID));
				c.close();
				return id;
			} else {
				c.close();
			}
		}
		return -1;
	}

	/**
	 * Same lookup as exists, matching on name instead of ip.
	 */
	public static int nameExists(ContentResolver cr, String name, boolean isCu) {
		Cursor c = cr.query(CONTENT_URI, new String[] { _ID, IP, PORT },
				NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(name))
						+ " AND " + IS_CU + "=" + (isCu ? "1" : "0"),
				null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				int id = c.getInt(c.getColumnIndex(_ID));
				c.close();
				return id;
			} else {
				c.close();
			}
		}
		return -1;
	}

	/**
	 * Reads the current row by column name without moving the cursor. The cursor must contain all
	 * seven columns, as those from getLoader do, or getColumnIndex yields -1.
	 */
	public static IPAdress make(Cursor c) {
		IPAdress ip = new IPAdress();
		ip.name = c.getString(c.getColumnIndex(NAME));
		ip.ip = c.getString(c.getColumnIndex(IP));
		ip.isCu = c.getInt(c.getColumnIndex(IS_CU)) > 0;
		ip.isSelected = c.getInt(c.getColumnIndex(IS_SELECTED)) > 0;
		ip.port = c.getInt(c.getColumnIndex(PORT));
		ip.id = c.getInt(c.getColumnIndex(_ID));
		ip.passwd = c.getString(c.getColumnIndex(PASSWD));

		return ip;
	}

	/**
	 * Holder for one row. id and port start at -1 and ip at an empty string, which is what callers
	 * see when a lookup finds no row.
	 */
	public static class IPAdress {
		public String name;
		public String ip;
		public boolean isCu;
		public boolean isSelected;
		public int id = -1;
		public int port = -1;
		public String passwd;

		public IPAdress() {
			ip = "";
		}

		@Override
		public String toString() {
			return name + "\n" + ip + ":" + port;
		}
	}

}
