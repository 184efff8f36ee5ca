/*
 * Stores player names in the players table and rebuilds Player objects from it. Each rebuilt
 * player gets the result of ZoneMeta.getZone called with that player's name. Only the name column
 * is written; id comes from the row's _id on read.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.Serializable;

public class PlayerMeta implements BaseColumns {

  public static final Uri CONTENT_URI = Uri
      .parse("content://cz.dratemex.ihcta.provider.databaseProvider/players");

  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elko.playerMeta";

  private static final String NAME = "name";

  public enum PlayerType {
    audio, tv, film, foto
  }

  /**
   * Scans the array in order and stops at the first player whose name equals the given one; an
   * empty array gives false.
   */
  public static boolean checkForPresence(Player[] p, String name) {
    boolean result = false;
    for (Player pl : p) {
      if (pl.name.equals(name)) {
        result = true;
        break;
      }
    }
    return result;
  }

  public static void insertPlayer(ContentResolver cr, Player p) {
    ContentValues initialValues = new ContentValues();
    initialValues.put(NAME, p.name);
    cr.insert(CONTENT_URI, initialValues);
  }

  /**
   * Sizes the array from the cursor count and fills it in cursor order, running one
   * ZoneMeta.getZone query per row.
   */
  public static Player[] getAllPlayers(ContentResolver cr) {
    Cursor c = cr.query(CONTENT_URI, new String[] { NAME, _ID }, null, null, null);

    Player[] result = new Player[c.getCount()];

    int count = 0;
    try {
      if (c.moveToFirst()) {
        do {
          Player p = new Player(c.getString(0), ZoneMeta.getZone(cr, c.getString(0)));
          p.id = c.getInt(1);
          result[count] = p;
          count++;
        } while (c.moveToNext());
      }
    } finally {
      c.close();
    }

    return result;
  }

  public static void deleteAllPlayers(ContentResolver cr) {
    cr.delete(CONTENT_URI, null, null);
  }

  public static void deletePlayer(ContentResolver cr, String name) {
    cr.delete(CONTENT_URI, NAME + "=?", new String[]{name});
  }

  /**
   * Only name reaches the table through insertPlayer; zone, type and id are not stored by this
   * class.
   */
  public static class Player implements Serializable {
    private static final long serialVersionUID = 1741707935839017574L;

    public int id;

    public Player(String name, ZoneMeta.Zone z) {
      this.name = name;
      this.zone = z;
    };

    public Player(String name) {
      this(name, null);
    }

    public String name;
    public ZoneMeta.Zone zone;

    public PlayerType type;
  }
}
