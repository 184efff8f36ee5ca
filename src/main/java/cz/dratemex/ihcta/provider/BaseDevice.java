/*
 * Stores home-control devices as rows of one content-provider table and rebuilds typed objects
 * from them. insertDevice packs each subclass's addresses and settings into shared generic
 * columns, and the private getEpsnetDevices reads them back: it picks a subclass from the stored
 * device_type ordinal and parses the same columns again. Most public queries only build a WHERE
 * clause from type ordinals, room id, UI row and read-only flag and hand it to that reader.
 * prepareDevices is a separate pass that fills missing UI rows and writes address types or derived
 * heat-control address lists back into TYPE1 and TYPE2. The prepare*Devices methods turn a room's
 * devices into lists of address names without duplicates. What each generic column holds depends
 * on the device type, so the insert and read branches for a type must change together.
 */
package cz.dratemex.ihcta.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.ClimmType;
import cz.dratemex.ihcta.common.DeviceType;

import java.util.ArrayList;
import java.util.HashMap;

import org.jalrevia.android.EpsnetClient;

/**
 * Data device object that is saved in database
 */
public class BaseDevice implements BaseColumns {
    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://cz.dratemex.ihcta.provider.databaseProvider/epsnet_devices");
    /**
     * The MIME type for a content URI.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elko.devicemeta";

    /**
     * Column names of the device table. NAME, ROW, COLUMN, DEVICE_TYPE, READ_ONLY and ID_ROOM mean
     * the same for every row. The other columns are reused per type: INELS_NAME1 holds a single
     * address for plain devices, a climm id for climms and nilan, and a comma-joined address pair
     * for heatControl4, exactly as insertDevice writes them and getEpsnetDevices reads them.
     */
    public static final String NAME = "name";
    public static final String INELS_NAME1 = "inels_name1";
    public static final String INELS_NAME2 = "inels_name2";
    public static final String ROW = "row";
    public static final String COLUMN = "column";
    /**
     * For plain devices TYPE1 holds the address type that assignInelsType resolves. Heat controls
     * reuse it for comma-separated state address lists, and rgb and shutters_v2 reuse it for a
     * third address.
     */
    public static final String TYPE1 = "type1";
    public static final String TYPE2 = "type2";
    public static final String DEVICE_TYPE = "device_type";
    /**
     * Written from Device.readOnly. getEpsnetDevicesToWrite filters on =0 and
     * getEpsnetDevicesToRead on =1, and both readers treat any value above zero as read-only.
     */
    public static final String READ_ONLY = "read_only";
    /*--------- used for thermo ------*/
    public static final String MIN_DISP = "min_disp";
    public static final String MAX_DISP = "max_disp";
    public static final String KOEF_ADD = "koef_add";
    public static final String KOEF_MULT = "koef_mult";
    public static final String DECIMAL_DIGITS = "decimal_digits";
    public static final String UNIT = "unit";
    /**
     * Id of the parent room. insertDevice writes it for every row, and every room-scoped query
     * compares it with the roomId argument.
     */
    public static final String ID_ROOM = "id_room";
    // for scenes
    public static final String ABS_PATH = "abs_path";
    //placement for controls
    public static final String PLACEMENT = "placement";
    public int roomId; // direct room (which is parent)
    public int id; // device id
    public DeviceType deviceType; // device type
    public boolean tampered;

    /**
     * Stores id i, room id r and type t. Every subclass constructor passes these straight through,
     * and the reader builds a plain Device first only to decode these three values before it swaps
     * in the matching subclass.
     */
    public BaseDevice(int i, int r, DeviceType t) {
        this.roomId = r;
        this.deviceType = t;
        this.id = i;
    }

    /**
     * Builds one ContentValues row from the device and inserts it. The switch writes the
     * type-specific fields first, and the common fields follow. Each case casts without checking,
     * so the object must be the subclass that matches its deviceType; a mismatch throws
     * ClassCastException before anything is inserted. The provider assigns the new row id, and
     * device.id is not updated from it.
     */
    public static void insertDevice(ContentResolver resolver, BaseDevice device) {
        ContentValues values = new ContentValues();
        // Set only by the thermals branch once it has stored a different DEVICE_TYPE, so the
        // common code at the end does not overwrite that value.
        boolean ignoreType = false;
        switch (device.deviceType) {
            case scenes:
                // Scene addresses go into INELS_NAME1 as one string. The path gets its own
                // ABS_PATH column, which the reader takes back from projection index 18.
                values.put(BaseDevice.INELS_NAME1, ((SceneDevice) device).addresses);
                values.put(BaseDevice.ABS_PATH, ((SceneDevice) device).abs_path);
                break;
            case shutters_v2:
                // Five addresses go into generic columns: up and down into the two name columns,
                // the two switch addresses into TYPE1 and TYPE2, and addressTear into UNIT.
                // getEpsnetDevices reads them back from indices 4, 5, 14, 15 and 13.
                values.put(BaseDevice.INELS_NAME1, ((ShutterV2Device) device).addressUp);
                values.put(BaseDevice.INELS_NAME2, ((ShutterV2Device) device).addressDown);
                values.put(BaseDevice.TYPE1, ((ShutterV2Device) device).addressUpSwitch);
                values.put(BaseDevice.TYPE2, ((ShutterV2Device) device).addressDownSwitch);
                values.put(BaseDevice.UNIT, ((ShutterV2Device) device).addressTear);
                break;
            case rgb:
                // Brightness, red, green and blue addresses go into INELS_NAME1, INELS_NAME2,
                // TYPE1 and TYPE2, in that order. The rgb read branch expects this order.
                values.put(BaseDevice.INELS_NAME1, ((RgbDevice) device).addressBrightness);
                values.put(BaseDevice.INELS_NAME2, ((RgbDevice) device).addressRed);
                values.put(BaseDevice.TYPE1, ((RgbDevice) device).addressGreen);
                values.put(BaseDevice.TYPE2, ((RgbDevice) device).addressBlue);
                break;
            case tunableWhite:
                values.put(BaseDevice.INELS_NAME1, ((TunableWhiteDevice) device).addressColour);
                values.put(BaseDevice.INELS_NAME2, ((TunableWhiteDevice) device).addressBrightness);
                // The range goes into MIN_DISP and MAX_DISP as integers. The reader parses each
                // with Integer.valueOf only when the stored text is non-empty.
                values.put(BaseDevice.MIN_DISP, ((TunableWhiteDevice) device).valueMin);
                values.put(BaseDevice.MAX_DISP, ((TunableWhiteDevice) device).valueMax);
                // The six presets become one comma string, for example 10,20,30,40,50,60. The
                // reader splits it on commas and indexes parts 0 to 5, so all six must be present.
                values.put(BaseDevice.TYPE2, ((TunableWhiteDevice) device).valuePreset1 + "," +
                        ((TunableWhiteDevice) device).valuePreset2 + "," +
                        ((TunableWhiteDevice) device).valuePreset3 + "," +
                        ((TunableWhiteDevice) device).valuePreset4 + "," +
                        ((TunableWhiteDevice) device).valuePreset5 + "," +
                        ((TunableWhiteDevice) device).valuePreset6);
                break;
            case iSceneRele:
                // Concatenating with an empty string stores adress as text; a null adress is
                // stored as the four-letter text null.
                values.put(BaseDevice.INELS_NAME1, "" + ((ISceneReleDevice) device).adress);
                // The scene reference reuses PLACEMENT, which the reader restores from index 17
                // into inels_scene.
                values.put(BaseDevice.PLACEMENT, ((ISceneReleDevice) device).inels_scene);
                break;
            case rfDevice:
                // Only eID, firstAction and type are stored, in INELS_NAME1, INELS_NAME2 and
                // TYPE1. secondAction, RGBColors and the on/state fields are not written.
                values.put(BaseDevice.INELS_NAME1, ((RFDevice) device).eID);
                values.put(BaseDevice.INELS_NAME2, ((RFDevice) device).firstAction);
                values.put(BaseDevice.TYPE1, ((RFDevice) device).type);
                break;
            case climms:
                // Only the linked climm's id and the ClimmType ordinal are stored, both as text.
                // Readers resolve the id through ClimmMeta.getClimm and index ClimmType.values()
                // with the ordinal, so reordering ClimmType changes the meaning of existing rows.
                values.put(BaseDevice.INELS_NAME1, ((ClimmDevice) device).climm.id + "");
                values.put(BaseDevice.TYPE1, ((ClimmDevice) device).type.ordinal() + "");
                break;
            case nilan:
                // Same layout as climms, so the nilan read branches decode it with the same column
                // indices.
                values.put(BaseDevice.INELS_NAME1, ((NilanDevice) device).climm.id + "");
                values.put(BaseDevice.TYPE1, ((NilanDevice) device).type.ordinal() + "");
                break;
            case heatControl4:
                // Required heat and cool addresses share INELS_NAME1 as A,B. The reader splits on
                // the comma. An empty cool address leaves the text A, which String.split turns
                // into one element, so the cool field is not set on reading.
                values.put(BaseDevice.INELS_NAME1, ((HeatDevice) device)._RequiredThermAin + "," +
                        ((HeatDevice) device)._RequiredCoolThermAin);
                values.put(BaseDevice.INELS_NAME2, ((HeatDevice) device)._ActualThermAin);
                values.put(BaseDevice.MIN_DISP, ((HeatDevice) device)._RequiredHeatDin);
                values.put(BaseDevice.MAX_DISP, ((HeatDevice) device)._RequiredCoolDin);
                // TYPE1 packs nine values in a fixed order: four addresses, then five booleans
                // written as true or false. The reader takes positions 0 to 2 always and uses
                // length checks before positions 3, 4 and 6. New fields therefore belong at the
                // end.
                values.put(BaseDevice.TYPE1, ((HeatDevice) device)._ModeDin + "," +
                        ((HeatDevice) device)._StatusDin + "," +
                        ((HeatDevice) device)._Controller + "," +
                        ((HeatDevice) device)._ControlTypeAout + "," +
                        ((HeatDevice) device).canControlHeat + "," +
                        ((HeatDevice) device).canControlCool + "," +
                        ((HeatDevice) device).hasNormalPlan + "," +
                        ((HeatDevice) device).hasHolidayPlan + "," +
                        ((HeatDevice) device).hasPublicHolidayPlan);
                // TYPE2 packs six addresses. The reader always takes the first four and reads
                // positions 4 and 5 only when the split gives more than four parts.
                values.put(BaseDevice.TYPE2, ((HeatDevice) device)._ControlOut + "," +
                        ((HeatDevice) device)._ControlHCOut + "," +
                        ((HeatDevice) device)._ControlManualOut + "," +
                        ((HeatDevice) device)._ControlPlanOut + "," +
                        ((HeatDevice) device)._ManualCoolThermAin + "," +
                        ((HeatDevice) device)._ManualThermAin);
                // rele goes to PLACEMENT and _2nd_rele to UNIT for heatControl2, 3 and 4. The
                // plain heatControl branch stores only rele.
                values.put(BaseDevice.PLACEMENT, ((HeatDevice) device).rele);
                values.put(BaseDevice.UNIT, ((HeatDevice) device)._2nd_rele);
                break;
            case heatControl3:
                // The second thermostat's state and thermo addresses reuse MIN_DISP and MAX_DISP.
                // The heatControl3 read branch takes them from indices 8 and 10.
                values.put(BaseDevice.INELS_NAME1, ((HeatDevice) device).stateTH);
                values.put(BaseDevice.INELS_NAME2, ((HeatDevice) device).thermoTH);
                values.put(BaseDevice.MIN_DISP, ((HeatDevice) device)._2nd_stateTH);
                values.put(BaseDevice.MAX_DISP, ((HeatDevice) device)._2nd_thermoTH);
                values.put(BaseDevice.PLACEMENT, ((HeatDevice) device).rele);
                values.put(BaseDevice.UNIT, ((HeatDevice) device)._2nd_rele);
                // heatControlType is saved as its ordinal text in DECIMAL_DIGITS. The reader
                // parses it and indexes TypeOfHeatControl.values(), so that enum's order must stay
                // stable.
                values.put(DECIMAL_DIGITS, ((HeatDevice) device).heatControlType.ordinal() + "");
                break;
            case heatControl2:
                values.put(BaseDevice.INELS_NAME1, ((HeatDevice) device).stateTH);
                values.put(BaseDevice.INELS_NAME2, ((HeatDevice) device).thermoTH);
                values.put(BaseDevice.PLACEMENT, ((HeatDevice) device).rele);
                values.put(BaseDevice.UNIT, ((HeatDevice) device)._2nd_rele);
                values.put(DECIMAL_DIGITS, ((HeatDevice) device).heatControlType.ordinal() + "");
                break;
            case heatControl:
                values.put(BaseDevice.INELS_NAME1, ((HeatDevice) device).stateTH);
                values.put(BaseDevice.INELS_NAME2, ((HeatDevice) device).thermoTH);
                values.put(BaseDevice.PLACEMENT, ((HeatDevice) device).rele);
                values.put(DECIMAL_DIGITS, ((HeatDevice) device).heatControlType.ordinal() + "");
                break;
            case shutters:
                // Up and down addresses go with their address types. assignInelsType later
                // refreshes both types through updateShuttersType.
                values.put(BaseDevice.INELS_NAME1, ((ShutterDevice) device).addressUp);
                values.put(BaseDevice.INELS_NAME2, ((ShutterDevice) device).addressDown);
                values.put(BaseDevice.TYPE1, ((ShutterDevice) device).typeUp);
                values.put(BaseDevice.TYPE2, ((ShutterDevice) device).typeDown);
                break;
            case thermals:
                // An isOut above 1 saves the row as thermalsMeteo instead of thermals, keeps isOut
                // in PLACEMENT and marks the passed object read-only. That flag must be set before
                // the common READ_ONLY put further down reads it. For isOut of 1 or less the row
                // stays thermals and PLACEMENT is not written.
                if (((ThermoDevice) device).isOut > 1) {
                    values.put(BaseDevice.PLACEMENT, ((ThermoDevice) device).isOut);
                    ignoreType = true;
                    values.put(DEVICE_TYPE, DeviceType.thermalsMeteo.ordinal());
                    ((ThermoDevice) device).readOnly = true;
                }
                // These display settings feed ThermoDevice.setState after loading: koefMulti and
                // koefAdd transform a raw value, and minDisp and maxDisp clamp the result.
                values.put(DECIMAL_DIGITS, ((ThermoDevice) device).decimalDigits);
                values.put(MIN_DISP, ((ThermoDevice) device).minDisp);
                values.put(MAX_DISP, ((ThermoDevice) device).maxDisp);
                values.put(KOEF_MULT, ((ThermoDevice) device).koefMulti);
                values.put(KOEF_ADD, ((ThermoDevice) device).koefAdd);
                values.put(UNIT, ((ThermoDevice) device).unit);
                values.put(BaseDevice.INELS_NAME1, ((ThermoDevice) device).adress);
                values.put(BaseDevice.TYPE1, ((ThermoDevice) device).type);
                // customize is kept in TYPE2, and both thermal read branches restore it from index
                // 15.
                values.put(BaseDevice.TYPE2, ((ThermoDevice) device).customize);
                break;
            case meter:
                // Meter rows use the same scaling columns as thermals but no PLACEMENT, customize
                // or type switch.
                values.put(DECIMAL_DIGITS, ((MeteoDevice) device).decimalDigits);
                values.put(MIN_DISP, ((MeteoDevice) device).minDisp);
                values.put(MAX_DISP, ((MeteoDevice) device).maxDisp);
                values.put(KOEF_MULT, ((MeteoDevice) device).koefMulti);
                values.put(KOEF_ADD, ((MeteoDevice) device).koefAdd);
                values.put(UNIT, ((MeteoDevice) device).unit);
                values.put(BaseDevice.INELS_NAME1, ((MeteoDevice) device).adress);
                values.put(BaseDevice.TYPE1, ((MeteoDevice) device).type);
                break;
            default:
                // Every type without its own case is cast to EpsnetDevice and stores one address
                // and its type. An object of another class here throws ClassCastException.
                values.put(BaseDevice.INELS_NAME1, ((EpsnetDevice) device).adress);
                values.put(BaseDevice.TYPE1, ((EpsnetDevice) device).type);
                break;
        }
        // These common fields are written for every type. The casts to Device mean an object that
        // is only a BaseDevice cannot be inserted.
        values.put(BaseDevice.NAME, ((Device) device).name);
        values.put(BaseDevice.ROW, ((Device) device).row);
        values.put(BaseDevice.COLUMN, ((Device) device).column);
        // Skipped when the thermals branch has already stored thermalsMeteo; otherwise the
        // device's own ordinal is stored.
        if (!ignoreType) values.put(DEVICE_TYPE, device.deviceType.ordinal());
        values.put(BaseDevice.READ_ONLY, ((Device) device).readOnly);
        values.put(BaseDevice.ID_ROOM, device.roomId);
        // insert returns the new row's URI, which this method does not use.
        resolver.insert(CONTENT_URI, values);
    }

    /**
     * Returns climm control device for given room
     *
     * @param resolver {@link ContentResolver}
     * @param roomId   device room
     * @return climm control device for given room
     */
    public static ClimmDevice[] getClimmDeviceByRoom(ContentResolver resolver, int roomId) {
        // Matches rows whose device_type equals the climms ordinal in the given room. For room 3
        // this reads device_type=<climms ordinal> AND id_room=3.
        String selection = BaseDevice.DEVICE_TYPE + "=" + DeviceType.climms.ordinal()
                + " AND " + BaseDevice.ID_ROOM + "=" + roomId;
        // The projection order fixes the indices read below: 0 _ID, 1 ID_ROOM, 2 DEVICE_TYPE, 3
        // NAME, 4 INELS_NAME1, 6 ROW, 7 COLUMN, 14 TYPE1 and 16 READ_ONLY. Adding or removing a
        // column in the middle shifts all later indices.
        Cursor cursor = resolver.query(BaseDevice.CONTENT_URI, new String[]{
                        BaseDevice._ID,
                        BaseDevice.ID_ROOM,
                        BaseDevice.DEVICE_TYPE,
                        BaseDevice.NAME,
                        BaseDevice.INELS_NAME1,
                        BaseDevice.INELS_NAME2,
                        BaseDevice.ROW,
                        BaseDevice.COLUMN,
                        BaseDevice.MIN_DISP,
                        BaseDevice.KOEF_MULT,
                        BaseDevice.MAX_DISP,
                        BaseDevice.DECIMAL_DIGITS,
                        BaseDevice.KOEF_ADD,
                        BaseDevice.UNIT,
                        BaseDevice.TYPE1,
                        BaseDevice.TYPE2,
                        BaseDevice.READ_ONLY,
                }, selection,
                null, null
        );
        // The array is sized from getCount before the loop, so the loop fills each slot once. No
        // matching rows give an empty array. getCount runs before the try, so a null cursor from
        // query raises NullPointerException here.
        ClimmDevice[] climms = new ClimmDevice[cursor.getCount()];
        // The finally closes the cursor even when a row fails to parse, for example on an
        // out-of-range ordinal.
        try {
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    ClimmDevice item = new ClimmDevice(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            DeviceType.values()[cursor.getInt(2)]);
                    // TYPE1 holds the ClimmType ordinal as text. getInt converts it, and an
                    // ordinal past the end of the enum throws ArrayIndexOutOfBoundsException.
                    item.type = ClimmType.values()[cursor.getInt(14)];
                    // Each row makes a separate ClimmMeta lookup through the same resolver, using
                    // the climm id kept in INELS_NAME1.
                    item.climm = ClimmMeta.getClimm(resolver, cursor.getInt(4));
                    // The constructor already took this room id; it is assigned again from the
                    // same cursor column.
                    item.roomId = cursor.getInt(1);
                    item.name = cursor.getString(3);
                    item.row = cursor.getInt(6);
                    item.column = cursor.getInt(7);
                    // Any positive READ_ONLY value counts as read-only; 0 and null give false.
                    item.readOnly = cursor.getInt(16) > 0;
                    climms[i] = item;
                    i++;
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return climms;
    }

    /**
     * Returns nilan control device for given room
     *
     * @param resolver {@link ContentResolver}
     * @param roomId   device room
     * @return Nilan control device for given room
     */
    public static NilanDevice[] getNilanDeviceByRoom(ContentResolver resolver, int roomId) {
        // Same query and decoding as getClimmDeviceByRoom, with the nilan ordinal and NilanDevice
        // objects. The projection must keep the same order for the indices to hold.
        String selection = BaseDevice.DEVICE_TYPE + "=" + DeviceType.nilan.ordinal()
                + " AND " + BaseDevice.ID_ROOM + "=" + roomId;
        Cursor cursor = resolver.query(BaseDevice.CONTENT_URI, new String[]{
                        BaseDevice._ID,
                        BaseDevice.ID_ROOM,
                        BaseDevice.DEVICE_TYPE,
                        BaseDevice.NAME,
                        BaseDevice.INELS_NAME1,
                        BaseDevice.INELS_NAME2,
                        BaseDevice.ROW,
                        BaseDevice.COLUMN,
                        BaseDevice.MIN_DISP,
                        BaseDevice.KOEF_MULT,
                        BaseDevice.MAX_DISP,
                        BaseDevice.DECIMAL_DIGITS,
                        BaseDevice.KOEF_ADD,
                        BaseDevice.UNIT,
                        BaseDevice.TYPE1,
                        BaseDevice.TYPE2,
                        BaseDevice.READ_ONLY
                }, selection,
                null, null
        );
        // Sized from getCount like the climm variant; the array holds NilanDevice objects.
        NilanDevice[] climms = new NilanDevice[cursor.getCount()];
        try {
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    NilanDevice item = new NilanDevice(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            DeviceType.values()[cursor.getInt(2)]);
                    item.type = ClimmType.values()[cursor.getInt(14)];
                    item.climm = ClimmMeta.getClimm(resolver, cursor.getInt(4));
                    item.roomId = cursor.getInt(1);
                    item.name = cursor.getString(3);
                    item.row = cursor.getInt(6);
                    item.column = cursor.getInt(7);
                    item.readOnly = cursor.getInt(16) > 0;
                    climms[i] = item;
                    i++;
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return climms;
    }

    /**
     * Returns inels control devices for given row and room
     *
     * @param resolver {@link ContentResolver}
     * @param row      item row in UI
     * @param roomId   room id of this control devices
     * @return inels control device for given room
     */
    public static Device[] getEpsnetDevicesByRowAndRoom(ContentResolver resolver, int row, int roomId) {
        // Excludes thermalsMeteo rows and filters by UI row and room. For row 0 in room 4 this
        // reads device_type!=<thermalsMeteo ordinal> AND row=0 AND id_room=4.
        String selection = BaseDevice.DEVICE_TYPE + "!=" + DeviceType.thermalsMeteo.ordinal() + " AND " +
                BaseDevice.ROW + "=" + row + " AND " +
                BaseDevice.ID_ROOM + "=" + roomId;
        // COLUMN is passed as the sort order, so devices come back ordered by their stored column
        // within the row.
        return getEpsnetDevices(resolver, selection, BaseDevice.COLUMN);
    }

    /**
     * Returns inels control devices for given room. Excludes zone, climm, nilan and scene devices.
     *
     * @param resolver {@link ContentResolver}
     * @param roomId   room id of this control devices
     * @return inels control device for given room
     */
    public static Device[] getEpsnetDevicesByRoom(ContentResolver resolver, int roomId) {
        // No sort order is passed, so the provider's default applies. thermalsMeteo rows are
        // included here, unlike in the row-based query.
        String selection = BaseDevice.DEVICE_TYPE + "!=" + DeviceType.zone.ordinal() + " AND " +
                BaseDevice.DEVICE_TYPE + "!=" + DeviceType.climms.ordinal() + " AND " +
                BaseDevice.DEVICE_TYPE + "!=" + DeviceType.nilan.ordinal() + " AND " +
                BaseDevice.DEVICE_TYPE + "!=" + DeviceType.scenes.ordinal() + " AND " +
                BaseDevice.ID_ROOM + "=" + roomId;
        return getEpsnetDevices(resolver, selection, null);
    }

    /**
     * Returns all inels control devices for given room
     *
     * @param resolver {@link ContentResolver}
     * @param roomId   room id of this control devices
     * @return inels control device for given room
     */
    public static Device[] getEpsnetDevicesByRoomAll(ContentResolver resolver, int roomId) {
        // Only zone rows are excluded. climms, nilan and scenes are returned here, unlike in
        // getEpsnetDevicesByRoom.
        String selection = BaseDevice.DEVICE_TYPE + "!=" + DeviceType.zone.ordinal() + " AND " +
                BaseDevice.ID_ROOM + "=" + roomId;
        return getEpsnetDevices(resolver, selection, null);
    }


    /**
     * Returns all inels control devices
     *
     * @param resolver {@link ContentResolver}
     * @param types    types to skip
     * @return inels control device for given room
     */
    public static Device[] getEpsnetDevices(ContentResolver resolver, DeviceType[] types) {
        // Builds one != clause per type to skip, joined by AND. For two types this gives
        // device_type!=a AND device_type!=b. An empty array leaves the selection null, so every
        // row of every room is returned, which prepareDevices relies on.
        String selection = "";
        for (DeviceType type : types) {
            selection += BaseDevice.DEVICE_TYPE + "!=" + type.ordinal() + " AND ";
        }
        // lastIndexOf finds the separator that the last loop pass appended, so substring cuts
        // exactly that trailing AND.
        if (selection.length() != 0) {
            selection = selection.substring(0, selection
                    .lastIndexOf(" AND "));
        } else {
            selection = null;
        }
        return getEpsnetDevices(resolver, selection, null);
    }

    /**
     * Returns all inels control devices
     *
     * @param resolver {@link ContentResolver}
     * @param types    types to load
     * @return inels control device for given room
     */
    public static Device[] getEpsnetDevicesByType(ContentResolver resolver, DeviceType[] types) {
        // Each type becomes an "=" clause joined with OR, so a row matches when its type is any
        // of the listed types.
        String selection = "";

        for (DeviceType type : types) {
            selection += BaseDevice.DEVICE_TYPE + "=" + type.ordinal() + " OR ";
        }
        // An empty types array gives a null selection, and the query then returns every row rather
        // than none.
        if (selection.length() != 0) {
            selection = selection.substring(0, selection
                    .lastIndexOf(" OR "));
        } else {
            selection = null;
        }
        return getEpsnetDevices(resolver, selection, null);
    }

    /**
     * Returns all inels control devices
     *
     * @param resolver {@link ContentResolver}
     * @param types    types to skip
     * @return inels control device for given room
     */
    public static Device[] getEpsnetDevicesByRoomAndType(ContentResolver resolver, DeviceType[] types, int roomId) {
        // The room clause is added only when at least one type is given. With an empty array the
        // selection is null and rows from every room are returned.
        String selection = "";

        for (DeviceType type : types) {
            selection += BaseDevice.DEVICE_TYPE + "!=" + type.ordinal() + " AND ";
        }
        if (selection.length() != 0) {
            selection = selection.substring(0, selection
                    .lastIndexOf(" AND "));
            // For types a and b in room 2 the result is device_type!=a AND device_type!=b AND
            // id_room=2. Only AND is used, so no parentheses are needed.
            selection = selection.concat(" AND " + BaseDevice.ID_ROOM + "=" + roomId);
        } else {
            selection = null;
        }
        return getEpsnetDevices(resolver, selection, null);
    }

    /**
     * Returns all inels control devices
     *
     * @param resolver {@link ContentResolver}
     * @param types    types to load
     * @return inels control device for given room
     */
    public static Device[] getEpsnetDevicesByRoomAndTypeNegative(ContentResolver resolver, DeviceType[] types, int roomId) {
        // Loads only the listed types in the given room. The = clauses are joined with OR and
        // wrapped in parentheses so the room condition applies to all of them.
        Device[] devices;
        String selection;
        // An empty types array returns an empty result without querying, unlike
        // getEpsnetDevicesByType, which returns every row in that case.
        if (types.length == 0) return new Device[0];
        else {
            selection = "(";
            for (DeviceType type : types) {
                selection += BaseDevice.DEVICE_TYPE + "=" + type.ordinal() + " OR ";
            }
            if (selection.length() != 0) {
                selection = selection.substring(0, selection
                        .lastIndexOf(" OR "));
                // For types a and b in room 5 the selection becomes (device_type=a OR
                // device_type=b) AND id_room=5. Without the parentheses, AND binds tighter than
                // OR, and the room filter would only constrain the last type.
                selection = selection.concat(") AND " + BaseDevice.ID_ROOM + "=" + roomId);
            } else {
                selection = null;
            }
            devices = getEpsnetDevices(resolver, selection, null);
        }
        return devices;
    }

    /**
     * Returns all inels control devices
     *
     * @param resolver {@link ContentResolver}
     * @param types    types to load
     * @param roomId   room in which to search
     * @return inels control device for given room
     */
    public static Device[] getEpsnetDevicesToWrite(ContentResolver resolver, DeviceType[] types, int roomId) {
        // Uses the same parenthesised OR list and room filter as
        // getEpsnetDevicesByRoomAndTypeNegative, plus read_only=0, so only writable devices of the
        // listed types come back. An empty types array returns an empty array.
        Device[] devices;
        String selection;
        if (types.length == 0) return new Device[0];
        else {
            selection = "(";
            for (DeviceType type : types) {
                selection += BaseDevice.DEVICE_TYPE + "=" + type.ordinal() + " OR ";
            }
            if (selection.length() != 0) {
                selection = selection.substring(0, selection
                        .lastIndexOf(" OR "));
                // For types a and b in room 5 the result is (device_type=a OR device_type=b) AND
                // id_room=5 AND read_only=0.
                selection = selection.concat(") AND " + BaseDevice.ID_ROOM + "=" + roomId)
                        .concat(" AND " + BaseDevice.READ_ONLY + "=0");
            } else {
                selection = null;
            }
            devices = getEpsnetDevices(resolver, selection, null);
        }
        return devices;
    }

    /**
     * Returns all inels control devices
     *
     * @param resolver {@link ContentResolver}
     * @param types    types to not load
     * @return inels control device for given room
     */
    public static Device[] getEpsnetDevicesToRead(ContentResolver resolver, DeviceType[] types, int roomId) {
        // Excludes the listed types rather than including them. The != clauses joined by AND sit
        // in parentheses, followed by the room and read_only=1. For types a and b in room 5:
        // (device_type!=a AND device_type!=b) AND id_room=5 AND read_only=1. An empty types array
        // returns no devices.
        Device[] devices;
        String selection;
        if (types.length == 0) return new Device[0];
        else {
            selection = "(";
            for (DeviceType type : types) {
                selection += BaseDevice.DEVICE_TYPE + "!=" + type.ordinal() + " AND ";
            }
            if (selection.length() != 0) {
                selection = selection.substring(0, selection
                        .lastIndexOf(" AND "));
                // The closing parenthesis pairs with the one opened before the loop, and only
                // read-only rows of the room remain.
                selection = selection.concat(") AND " + BaseDevice.ID_ROOM + "=" + roomId)
                        .concat(" AND " + BaseDevice.READ_ONLY + "=1");
            } else {
                selection = null;
            }
            devices = getEpsnetDevices(resolver, selection, null);
        }
        return devices;
    }

    /**
     * Private method (do not use!)
     *
     * @param resolver {@link ContentResolver}
     * @param selection selection query
     * @param orderBy provide for how order results
     * @return inels control device for given room
     */
    private static Device[] getEpsnetDevices(ContentResolver resolver, String selection, String orderBy) {
        // Projection indices used by every branch below: 0 _ID, 1 ID_ROOM, 2 DEVICE_TYPE, 3 NAME,
        // 4 INELS_NAME1, 5 INELS_NAME2, 6 ROW, 7 COLUMN, 8 MIN_DISP, 9 KOEF_MULT, 10 MAX_DISP, 11
        // DECIMAL_DIGITS, 12 KOEF_ADD, 13 UNIT, 14 TYPE1, 15 TYPE2, 16 READ_ONLY, 17 PLACEMENT, 18
        // ABS_PATH. Changing this order breaks every numeric getString call that follows.
        Cursor cursor = resolver.query(BaseDevice.CONTENT_URI, new String[]{
                        BaseDevice._ID,
                        BaseDevice.ID_ROOM,
                        BaseDevice.DEVICE_TYPE,
                        BaseDevice.NAME,
                        BaseDevice.INELS_NAME1,
                        BaseDevice.INELS_NAME2,
                        BaseDevice.ROW,
                        BaseDevice.COLUMN,
                        BaseDevice.MIN_DISP,
                        BaseDevice.KOEF_MULT,
                        BaseDevice.MAX_DISP,
                        BaseDevice.DECIMAL_DIGITS,
                        BaseDevice.KOEF_ADD,
                        BaseDevice.UNIT,
                        BaseDevice.TYPE1,
                        BaseDevice.TYPE2,
                        BaseDevice.READ_ONLY,
                        BaseDevice.PLACEMENT,
                        BaseDevice.ABS_PATH
                }, selection,
                null, orderBy
        );

        // getCount sizes the array, and each row fills one slot. A selection that matches nothing
        // gives an empty array.
        Device[] devices = new Device[cursor.getCount()];
        try {
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    // Each row first becomes a plain Device so id, room and type can be decoded.
                    // The switch then replaces it with the matching subclass and fills the
                    // type-specific fields from the generic columns. DeviceType.values() indexed
                    // by the stored ordinal throws if the ordinal is out of range.
                    Device item = new Device(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            DeviceType.values()[cursor.getInt(2)]);
                    switch (item.deviceType) {
                        // thermalsMeteo rows are thermals that were saved with isOut above 1. They
                        // come back as ThermoDevice with isOut restored from PLACEMENT.
                        case thermalsMeteo:
                            item = new ThermoDevice(item.id, item.roomId, item.deviceType);
                            ((ThermoDevice) item).isOut = cursor.getInt(17);
                            ((ThermoDevice) item).adress = cursor.getString(4);
                            ((ThermoDevice) item).type = cursor.getString(14);
                            // Numeric settings are stored as text, and Double.valueOf and
                            // Integer.valueOf throw on null or non-numeric input. The try keeps
                            // such a row from aborting the read. Fields parsed before the failure
                            // keep their values, later ones keep their defaults, and the error is
                            // only logged.
                            try {
                                ((ThermoDevice) item).minDisp = Double.valueOf(cursor.getString(8));// MIN_DISP
                                ((ThermoDevice) item).maxDisp = Double.valueOf(cursor.getString(10));// MAX_DISP
                                ((ThermoDevice) item).koefAdd = Double.valueOf(cursor.getString(12));// KOEF_ADD
                                ((ThermoDevice) item).koefMulti = Double.valueOf(cursor.getString(9));// KOEF_MULT
                                ((ThermoDevice) item).decimalDigits = Integer.valueOf(cursor.getString(11));// DECIMAL_DIGITS
                                ((ThermoDevice) item).unit = cursor.getString(13);// UNIT
                                ((ThermoDevice) item).customize = cursor.getString(15);// TYPE2
                            } catch (Exception e) {
                                Log.e("thermalsMeteo", e + "");
                            }
                            break;
                        case thermals:
                            // isOut is set to 1 here because plain thermals rows do not store
                            // PLACEMENT.
                            item = new ThermoDevice(item.id, item.roomId, item.deviceType);
                            ((ThermoDevice) item).isOut = 1;
                            ((ThermoDevice) item).adress = cursor.getString(4);
                            ((ThermoDevice) item).type = cursor.getString(14);
                            try {
                                ((ThermoDevice) item).minDisp = Double.valueOf(cursor.getString(8));// MIN_DISP
                                ((ThermoDevice) item).maxDisp = Double.valueOf(cursor.getString(10));// MAX_DISP
                                ((ThermoDevice) item).koefAdd = Double.valueOf(cursor.getString(12));// KOEF_ADD
                                ((ThermoDevice) item).koefMulti = Double.valueOf(cursor.getString(9));// KOEF_MULT
                                ((ThermoDevice) item).decimalDigits = Integer.valueOf(cursor.getString(11));// DECIMAL_DIGITS
                                ((ThermoDevice) item).unit = cursor.getString(13);// UNIT
                                ((ThermoDevice) item).customize = cursor.getString(15);// TYPE2
                            } catch (Exception e) {
                                Log.e("thermals", e + "");
                            }
                            break;
                        // Meter settings are parsed without a surrounding try. An empty or
                        // non-numeric value therefore propagates its exception to the caller,
                        // while the finally below still closes the cursor.
                        case meter:
                            item = new MeteoDevice(item.id, item.roomId, item.deviceType);
                            ((MeteoDevice) item).minDisp = Double.valueOf(cursor.getString(8));// MIN_DISP
                            ((MeteoDevice) item).maxDisp = Double.valueOf(cursor.getString(10));// MAX_DISP
                            ((MeteoDevice) item).koefAdd = Double.valueOf(cursor.getString(12));// KOEF_ADD
                            ((MeteoDevice) item).koefMulti = Double.valueOf(cursor.getString(9));// KOEF_MULT
                            ((MeteoDevice) item).decimalDigits = Integer.valueOf(cursor.getString(11));// DECIMAL_DIGITS
                            ((MeteoDevice) item).unit = cursor.getString(13);// UNIT
                            ((MeteoDevice) item).adress = cursor.getString(4);
                            ((MeteoDevice) item).type = cursor.getString(14);
                            break;
                        // The scene reference comes back from PLACEMENT at index 17, and the
                        // address from INELS_NAME1.
                        case iSceneRele:
                            item = new ISceneReleDevice(item.id, item.roomId, item.deviceType);
                            ((ISceneReleDevice) item).adress = cursor.getString(4);
                            ((ISceneReleDevice) item).type = cursor.getString(14);
                            ((ISceneReleDevice) item).inels_scene = cursor.getString(17);
                            break;
                        case rfDevice:
                            item = new RFDevice(item.id, item.roomId, item.deviceType);
                            ((RFDevice) item).eID = cursor.getString(4);
                            ((RFDevice) item).firstAction = cursor.getString(5);
                            ((RFDevice) item).type = cursor.getString(14);
                            break;
                        // Decoded the same way as in getClimmDeviceByRoom, including one ClimmMeta
                        // lookup per climm row.
                        case climms:
                            item = new ClimmDevice(item.id, item.roomId, item.deviceType);
                            ((ClimmDevice) item).type = ClimmType.values()[cursor.getInt(14)];
                            ((ClimmDevice) item).climm = ClimmMeta.getClimm(resolver, cursor.getInt(4));
                            break;
                        case nilan:
                            item = new NilanDevice(item.id, item.roomId, item.deviceType);
                            ((NilanDevice) item).type = ClimmType.values()[cursor.getInt(14)];
                            ((NilanDevice) item).climm = ClimmMeta.getClimm(resolver, cursor.getInt(4));
                            break;
                        // addressesRead and addressesWrite come from TYPE1 and TYPE2. For heat
                        // controls these hold the comma lists that assignInelsType writes after
                        // the insert.
                        case heatControl:
                            item = new HeatDevice(item.id, item.roomId, item.deviceType);
                            ((HeatDevice) item).stateTH = cursor.getString(4);
                            ((HeatDevice) item).thermoTH = cursor.getString(5);
                            ((HeatDevice) item).addressesRead = cursor.getString(14);
                            ((HeatDevice) item).addressesWrite = cursor.getString(15);
                            ((HeatDevice) item).rele = cursor.getString(17);
                            // DECIMAL_DIGITS holds the TypeOfHeatControl ordinal. When it is null,
                            // the field initializer's classic stays in place.
                            if (cursor.getString(11) != null)
                                ((HeatDevice) item).heatControlType = HeatDevice.TypeOfHeatControl.
                                        values()[Integer.valueOf(cursor.getString(11))];
                            break;
                        case heatControl2:
                            // Same as heatControl, plus the second relay address from UNIT.
                            item = new HeatDevice(item.id, item.roomId, item.deviceType);
                            ((HeatDevice) item).stateTH = cursor.getString(4);
                            ((HeatDevice) item).thermoTH = cursor.getString(5);
                            ((HeatDevice) item).addressesRead = cursor.getString(14);
                            ((HeatDevice) item).addressesWrite = cursor.getString(15);
                            ((HeatDevice) item).rele = cursor.getString(17);
                            ((HeatDevice) item)._2nd_rele = cursor.getString(13);
                            if (cursor.getString(11) != null)
                                ((HeatDevice) item).heatControlType = HeatDevice.TypeOfHeatControl.
                                        values()[Integer.valueOf(cursor.getString(11))];
                            break;
                        case heatControl3:
                            // The second thermostat's addresses are read from MIN_DISP and
                            // MAX_DISP, where insertDevice put them.
                            item = new HeatDevice(item.id, item.roomId, item.deviceType);
                            ((HeatDevice) item).stateTH = cursor.getString(4);
                            ((HeatDevice) item).thermoTH = cursor.getString(5);
                            ((HeatDevice) item)._2nd_stateTH = cursor.getString(8);
                            ((HeatDevice) item)._2nd_thermoTH = cursor.getString(10);
                            ((HeatDevice) item).addressesRead = cursor.getString(14);
                            ((HeatDevice) item).addressesWrite = cursor.getString(15);
                            ((HeatDevice) item).rele = cursor.getString(17);
                            ((HeatDevice) item)._2nd_rele = cursor.getString(13);
                            if (cursor.getString(11) != null)
                                ((HeatDevice) item).heatControlType = HeatDevice.TypeOfHeatControl.
                                        values()[Integer.valueOf(cursor.getString(11))];
                            break;
                        case heatControl4:
                            item = new HeatDevice(item.id, item.roomId, item.deviceType);
                            // INELS_NAME1 must be non-null here. For A,B the split gives {A, B}.
                            // For A alone only the required heat address is set. If the cool
                            // address was stored as the text null, that text comes back.
                            String[] requiredTherm = cursor.getString(4).split(",");
                            ((HeatDevice) item)._RequiredThermAin = requiredTherm[0];
                            if (requiredTherm.length > 1)
                                ((HeatDevice) item)._RequiredCoolThermAin = requiredTherm[1];
                            ((HeatDevice) item)._ActualThermAin = cursor.getString(5);
                            ((HeatDevice) item)._RequiredHeatDin = cursor.getString(8);
                            ((HeatDevice) item)._RequiredCoolDin = cursor.getString(10);
                            // type1 needs at least three parts and type2 at least four; fewer
                            // throw ArrayIndexOutOfBoundsException and abort the whole read.
                            // String.split drops trailing empty strings, so empty addresses at the
                            // end of a list shorten the array.
                            String[] type1 = cursor.getString(14).split(",");
                            String[] type2 = cursor.getString(15).split(",");

                            ((HeatDevice) item)._ModeDin = type1[0];
                            ((HeatDevice) item)._StatusDin = type1[1];
                            ((HeatDevice) item)._Controller = type1[2];
                            // The optional tail fields are guarded by length, so rows written with
                            // fewer fields still load and the capability flags keep their default
                            // true.
                            if (type1.length > 3) ((HeatDevice) item)._ControlTypeAout = type1[3];
                            if (type1.length > 4) {
                                ((HeatDevice) item).canControlHeat = Boolean.parseBoolean(type1[4]);
                                ((HeatDevice) item).canControlCool = Boolean.parseBoolean(type1[5]);
                            }
                            // Boolean.parseBoolean returns true only for the text true, ignoring
                            // case; any other text gives false.
                            if (type1.length > 6) {
                                ((HeatDevice) item).hasNormalPlan = Boolean.parseBoolean(type1[6]);
                                ((HeatDevice) item).hasHolidayPlan = Boolean.parseBoolean(type1[7]);
                                ((HeatDevice) item).hasPublicHolidayPlan = Boolean.parseBoolean(type1[8]);
                            }

                            ((HeatDevice) item)._ControlOut = type2[0];
                            ((HeatDevice) item)._ControlHCOut = type2[1];
                            ((HeatDevice) item)._ControlManualOut = type2[2];
                            ((HeatDevice) item)._ControlPlanOut = type2[3];
                            // The two manual thermostat addresses are optional and read only when
                            // TYPE2 has more than four parts.
                            if (type2.length > 4) {
                                ((HeatDevice) item)._ManualCoolThermAin = type2[4];
                                ((HeatDevice) item)._ManualThermAin = type2[5];
                            }

                            ((HeatDevice) item).rele = cursor.getString(17);
                            ((HeatDevice) item)._2nd_rele = cursor.getString(13);
                            break;
                        case shutters:
                            item = new ShutterDevice(item.id, item.roomId, item.deviceType);
                            ((ShutterDevice) item).addressUp = cursor.getString(4);
                            ((ShutterDevice) item).addressDown = cursor.getString(5);
                            ((ShutterDevice) item).typeUp = cursor.getString(14);
                            ((ShutterDevice) item).typeDown = cursor.getString(15);
                            break;
                        case shutters_v2:
                            // addressTear comes from UNIT at index 13, and the switch addresses
                            // come from TYPE1 and TYPE2, matching insertDevice.
                            item = new ShutterV2Device(item.id, item.roomId, item.deviceType);
                            ((ShutterV2Device) item).addressUp = cursor.getString(4);
                            ((ShutterV2Device) item).addressDown = cursor.getString(5);
                            ((ShutterV2Device) item).addressUpSwitch = cursor.getString(14);
                            ((ShutterV2Device) item).addressDownSwitch = cursor.getString(15);
                            ((ShutterV2Device) item).addressTear = cursor.getString(13);
                            break;
                        case scenes:
                            // abs_path is read from index 18, the only place the reader uses
                            // ABS_PATH.
                            item = new SceneDevice(item.id, item.roomId, item.deviceType);
                            ((SceneDevice) item).addresses = cursor.getString(4);
                            ((SceneDevice) item).abs_path = cursor.getString(18);
                            break;
                        case rgb:
                            item = new RgbDevice(item.id, item.roomId, item.deviceType);
                            ((RgbDevice) item).addressBrightness = cursor.getString(4);
                            ((RgbDevice) item).addressRed = cursor.getString(5);
                            ((RgbDevice) item).addressGreen = cursor.getString(14);
                            ((RgbDevice) item).addressBlue = cursor.getString(15);
                            break;
                        case tunableWhite:
                            // Min and max are parsed only when their columns are non-empty, so
                            // rows without them keep 0.
                            item = new TunableWhiteDevice(item.id, item.roomId, item.deviceType);
                            ((TunableWhiteDevice) item).addressColour = cursor.getString(4);
                            ((TunableWhiteDevice) item).addressBrightness = cursor.getString(5);
                            if (!TextUtils.isEmpty(cursor.getString(8)))
                                ((TunableWhiteDevice) item).valueMin = Integer.valueOf(cursor.getString(8));
                            if (!TextUtils.isEmpty(cursor.getString(10)))
                                ((TunableWhiteDevice) item).valueMax = Integer.valueOf(cursor.getString(10));

                            // predefined values
                            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(BaseDevice.TYPE2)))) {
                                // TYPE2 is looked up by name here instead of index 15; both refer
                                // to the same column. The split must give six numeric parts, or an
                                // ArrayIndexOutOfBoundsException or NumberFormatException escapes.
                                String[] presets = cursor.getString(cursor.getColumnIndex(BaseDevice.TYPE2)).split(",");
                                ((TunableWhiteDevice) item).valuePreset1 = Integer.valueOf(presets[0]);
                                ((TunableWhiteDevice) item).valuePreset2 = Integer.valueOf(presets[1]);
                                ((TunableWhiteDevice) item).valuePreset3 = Integer.valueOf(presets[2]);
                                ((TunableWhiteDevice) item).valuePreset4 = Integer.valueOf(presets[3]);
                                ((TunableWhiteDevice) item).valuePreset5 = Integer.valueOf(presets[4]);
                                ((TunableWhiteDevice) item).valuePreset6 = Integer.valueOf(presets[5]);
                            }
                            break;
                        default:
                            // Every type without its own case becomes an EpsnetDevice carrying its
                            // address and the TYPE1 value.
                            item = new EpsnetDevice(item.id, item.roomId, item.deviceType);
                            ((EpsnetDevice) item).adress = cursor.getString(4);
                            ((EpsnetDevice) item).type = cursor.getString(14);
                            // needBar is set only for lamps, lights and blank whose address type
                            // is exactly REAL. The null check comes first so that an unset TYPE1
                            // skips the test.
                            if (((EpsnetDevice) item).type != null && ((EpsnetDevice) item).type.equals("REAL")) {
                                switch (item.deviceType) {
                                    case lamps:
                                    case lights:
                                    case blank:
                                        ((EpsnetDevice) item).needBar = true;
                                        break;
                                }
                            }
                            break;
                    }
                    // The common fields are set after the switch so every subclass object receives
                    // them. roomId is assigned again with the value the constructor already used.
                    item.roomId = cursor.getInt(1);
                    item.name = cursor.getString(3);
                    item.row = cursor.getInt(6);
                    item.column = cursor.getInt(7);
                    item.readOnly = cursor.getInt(16) > 0;
                    devices[i] = item;
                    i++;
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs even when a branch throws, so the cursor is always closed before the exception
            // leaves.
            cursor.close();
        }
        return devices;
    }

    /**
     * Auto assign ROW to device based on device type
     *
     * @param resolver {@link ContentResolver}
     * @param d        device to be assigned
     */
    private static void assingRow(ContentResolver resolver, Device d) {
        // Only a device whose row is still -1, the Device default, gets a row. Any other value is
        // left alone and nothing is written. Row 0: shutters, shutters_v2, rfDevice, lights,
        // lamps, watering. Row 2: gate, garage. Row 3: on_off. Row 5: scenes, iSceneRele. Every
        // other type, including heatControl2 to 4 through the default, gets row 1.
        if (d.row == -1) {
            switch (d.deviceType) {
                case scenes:
                    d.row = 5;
                    break;
                case iSceneRele:
                    d.row = 5;
                    break;
                case meter:
                    d.row = 1;
                    break;
                case thermals:
                    d.row = 1;
                    break;
                case heatControl:
                    d.row = 1;
                    break;
                case thermalsMeteo:
                    d.row = 1;
                    break;
                case shutters:
                    d.row = 0;
                    break;
                case shutters_v2:
                    d.row = 0;
                    break;
                case airing:
                    d.row = 1;
                    break;
                case conditioning:
                    d.row = 1;
                    break;
                case heating:
                    d.row = 1;
                    break;
                case dehumidify:
                    d.row = 1;
                    break;
                case rfDevice:
                    d.row = 0;
                    break;
                case lights:
                    d.row = 0;
                    break;
                case lamps:
                    d.row = 0;
                    break;
                case watering:
                    d.row = 0;
                    break;
                case gate:
                    d.row = 2;
                    break;
                case garage:
                    d.row = 2;
                    break;
                case on_off:
                    d.row = 3;
                    break;
                default:
                    d.row = 1;
                    break;
            }
            // The new row is written by id right away, so the object and the table agree before
            // the type pass runs.
            updateRow(resolver, d);
        }
    }

    /**
     * Update row for given {@link Device}
     *
     * @param resolver {@link ContentResolver}
     * @param d        device to be updated
     */
    private static void updateRow(ContentResolver resolver, Device d) {
        // Updates only the ROW column of the row whose _ID equals d.id; other columns are left as
        // they are.
        ContentValues params = new ContentValues();
        params.put(ROW, d.row);
        resolver.update(CONTENT_URI, params, _ID + "=" + d.id, null);
    }

    /**
     * Prepare for read/write process, assign inels types, assign place (row) in Inels tab
     *
     * @param resolver {@link ContentResolver}
     */
    public static void prepareDevices(ContentResolver resolver) {
        // loadExportPub runs once before the loop, and assignInelsType then queries the same
        // client for every device.
        EpsnetClient c = new EpsnetClient();
        c.loadExportPub();
        // An empty skip list gives a null selection, so every stored device in every room is
        // processed.
        Device[] devices = getEpsnetDevices(resolver, new DeviceType[0]);
        // The row step runs before the type step. One device can cause up to two updates: one for
        // ROW and one for the type columns.
        for (Device item : devices) {
            assingRow(resolver, item);
            assignInelsType(resolver, item, c);
        }
    }

    /**
     * Assign inels address type to current address
     *
     * @param resolver {@link ContentResolver}
     * @param d        device to be assigned
     * @param c        inels client with loaded devices for given project
     */
    private static void assignInelsType(ContentResolver resolver, Device d, EpsnetClient c) {
        // Writes address types or derived address lists to TYPE1 and TYPE2 according to the device
        // kind. Shutters and the default branch ask the client for the type of each address.
        // heatControl, heatControl2 and heatControl3 build related address names from the stateTH
        // prefix. scenes, shutters_v2, heatControl4, nilan, climms, rgb and rfDevice are left
        // unchanged. Every other type, including meters, thermals and tunableWhite, takes the
        // default branch.
        switch (d.deviceType) {
            case shutters:
                ((ShutterDevice) d).typeUp = c.Type(((ShutterDevice) d).addressUp);
                ((ShutterDevice) d).typeDown = c.Type(((ShutterDevice) d).addressDown);
                updateShuttersType(resolver, d);
                break;
            case scenes:
                break;
            case shutters_v2:
                break;
            case heatControl:
                String s;
                // The base prefix is stateTH with _StateTH removed if it ends with that, and
                // otherwise with every _StateTC removed. For X_StateTH the base is X, and the
                // derived names become X_StateM, X_StateU, X_VM and so on.
                if (((HeatDevice) d).stateTH.endsWith("_StateTH"))
                    s = ((HeatDevice) d).stateTH.replace("_StateTH", "");
                else
                    s = ((HeatDevice) d).stateTH.replace("_StateTC", "");

                ((HeatDevice) d)._StateM = s.concat("_StateM");
                ((HeatDevice) d)._StateU = s.concat("_StateU");
                ((HeatDevice) d)._StateN = s.concat("_StateN");
                ((HeatDevice) d)._StateK = s.concat("_StateK");
                ((HeatDevice) d)._StateVMode = s.concat("_StateVMode");
                ((HeatDevice) d)._VM = s.concat("_VM");
                ((HeatDevice) d)._VU = s.concat("_VU");
                ((HeatDevice) d)._VN = s.concat("_VN");
                ((HeatDevice) d)._VK = s.concat("_VK");
                ((HeatDevice) d).RES = s.concat("_RES");
                // Writes the five state names to TYPE1 and the five value names to TYPE2.
                // getEpsnetDevices later loads these as addressesRead and addressesWrite.
                updateHeatType(resolver, (HeatDevice) d);
                break;
            case heatControl2:
                // Uses the same base prefix as heatControl. Second-circuit names insert _2nd_
                // after the base, for example X_2nd_StateM, and the on/off value is named with
                // _OnOFF.
                if (((HeatDevice) d).stateTH.endsWith("_StateTH"))
                    s = ((HeatDevice) d).stateTH.replace("_StateTH", "");
                else
                    s = ((HeatDevice) d).stateTH.replace("_StateTC", "");

                ((HeatDevice) d)._StateM = s.concat("_StateM");
                ((HeatDevice) d)._StateU = s.concat("_StateU");
                ((HeatDevice) d)._StateN = s.concat("_StateN");
                ((HeatDevice) d)._StateK = s.concat("_StateK");
                ((HeatDevice) d)._StateVMode = s.concat("_StateVMode");
                ((HeatDevice) d)._StateOnOFF = s.concat("_StateOnOFF");

                ((HeatDevice) d)._2nd_StateM = s.concat("_2nd_StateM");
                ((HeatDevice) d)._2nd_StateU = s.concat("_2nd_StateU");
                ((HeatDevice) d)._2nd_StateN = s.concat("_2nd_StateN");
                ((HeatDevice) d)._2nd_StateK = s.concat("_2nd_StateK");
                ((HeatDevice) d)._2nd_StateVMode = s.concat("_2nd_StateVMode");
                ((HeatDevice) d)._2nd_StateOnOFF = s.concat("_2nd_StateOnOFF");

                ((HeatDevice) d)._VM = s.concat("_VM");
                ((HeatDevice) d)._VU = s.concat("_VU");
                ((HeatDevice) d)._VN = s.concat("_VN");
                ((HeatDevice) d)._VK = s.concat("_VK");
                ((HeatDevice) d).RES = s.concat("_RES");
                ((HeatDevice) d).ONOFF = s.concat("_OnOFF");
                ((HeatDevice) d)._2nd_VM = s.concat("_2nd_VM");
                ((HeatDevice) d)._2nd_VU = s.concat("_2nd_VU");
                ((HeatDevice) d)._2nd_VN = s.concat("_2nd_VN");
                ((HeatDevice) d)._2nd_VK = s.concat("_2nd_VK");
                ((HeatDevice) d)._2nd_RES = s.concat("_2nd_RES");
                ((HeatDevice) d)._2nd_ONOFF = s.concat("_2nd_OnOFF");
                // Twelve names per column: six for the first circuit, then six for the second.
                updateHeatType2(resolver, (HeatDevice) d);
                break;
            case heatControl3:
                String stateTH, secondStateTH;
                // Each circuit has its own prefix: the first from stateTH, the second from
                // _2nd_stateTH. Second-circuit names reuse the plain suffixes on the second
                // prefix, so for Y_StateTH the result is Y_StateM, not X_2nd_StateM as in
                // heatControl2.
                if (((HeatDevice) d).stateTH.endsWith("_StateTH"))
                    stateTH = ((HeatDevice) d).stateTH.replace("_StateTH", "");
                else
                    stateTH = ((HeatDevice) d).stateTH.replace("_StateTC", "");

                if (((HeatDevice) d)._2nd_stateTH.endsWith("_StateTH"))
                    secondStateTH = ((HeatDevice) d)._2nd_stateTH.replace("_StateTH", "");
                else
                    secondStateTH = ((HeatDevice) d)._2nd_stateTH.replace("_StateTC", "");
                Log.e(stateTH, secondStateTH);
                // Only circuits enabled by heatControlType get names: both or hc fills the first
                // set, and both or ch fills the second. classic fills neither, so the fields stay
                // null and updateHeatType3 has nothing to put.
                if (((HeatDevice) d).heatControlType.equals(HeatDevice.TypeOfHeatControl.both) ||
                        ((HeatDevice) d).heatControlType.equals(HeatDevice.TypeOfHeatControl.hc)) {
                    ((HeatDevice) d)._StateM = stateTH.concat("_StateM");
                    ((HeatDevice) d)._StateU = stateTH.concat("_StateU");
                    ((HeatDevice) d)._StateN = stateTH.concat("_StateN");
                    ((HeatDevice) d)._StateK = stateTH.concat("_StateK");
                    ((HeatDevice) d)._StateVMode = stateTH.concat("_StateVMode");
                    ((HeatDevice) d)._StateOnOFF = stateTH.concat("_StateOnOFF");
                    ((HeatDevice) d)._VM = stateTH.concat("_VM");
                    ((HeatDevice) d)._VU = stateTH.concat("_VU");
                    ((HeatDevice) d)._VN = stateTH.concat("_VN");
                    ((HeatDevice) d)._VK = stateTH.concat("_VK");
                    ((HeatDevice) d).RES = stateTH.concat("_RES");
                    ((HeatDevice) d).ONOFF = stateTH.concat("_OnOFF");
                }

                if (((HeatDevice) d).heatControlType.equals(HeatDevice.TypeOfHeatControl.both) ||
                        ((HeatDevice) d).heatControlType.equals(HeatDevice.TypeOfHeatControl.ch)) {
                    ((HeatDevice) d)._2nd_StateM = secondStateTH.concat("_StateM");
                    ((HeatDevice) d)._2nd_StateU = secondStateTH.concat("_StateU");
                    ((HeatDevice) d)._2nd_StateN = secondStateTH.concat("_StateN");
                    ((HeatDevice) d)._2nd_StateK = secondStateTH.concat("_StateK");
                    ((HeatDevice) d)._2nd_StateVMode = secondStateTH.concat("_StateVMode");
                    ((HeatDevice) d)._2nd_StateOnOFF = secondStateTH.concat("_StateOnOFF");
                    ((HeatDevice) d)._2nd_VM = secondStateTH.concat("_VM");
                    ((HeatDevice) d)._2nd_VU = secondStateTH.concat("_VU");
                    ((HeatDevice) d)._2nd_VN = secondStateTH.concat("_VN");
                    ((HeatDevice) d)._2nd_VK = secondStateTH.concat("_VK");
                    ((HeatDevice) d)._2nd_RES = secondStateTH.concat("_RES");
                    ((HeatDevice) d)._2nd_ONOFF = secondStateTH.concat("_OnOFF");
                }

                // Writes only the sets that the type enables; see updateHeatType3.
                updateHeatType3(resolver, (HeatDevice) d);
                break;
            case heatControl4:
                break;
            case nilan:
                break;
            case climms:
                break;
            case rgb:
                break;
            case rfDevice:
                break;
            // Any other device is cast to EpsnetDevice. The client's Type result for its address
            // replaces type and is saved to TYPE1 by updateType.
            default:
                ((EpsnetDevice) d).type = c.Type(((EpsnetDevice) d).adress);
                updateType(resolver, d);
                break;
        }
    }

    /**
     * Update shutter type in database
     *
     * @param resolver {@link ContentResolver}
     * @param d        device to be updated
     */
    private static void updateShuttersType(ContentResolver resolver, Device d) {
        // Overwrites TYPE1 and TYPE2 of this shutter's row with the refreshed up and down types,
        // selecting the row by _ID.
        ContentValues values = new ContentValues();
        values.put(TYPE1, ((ShutterDevice) d).typeUp);
        values.put(TYPE2, ((ShutterDevice) d).typeDown);
        resolver.update(CONTENT_URI, values, _ID + "=" + d.id, null);
    }

    /**
     * Update heat type in database
     *
     * @param resolver {@link ContentResolver}
     * @param d        device to be updated
     */
    private static void updateHeatType(ContentResolver resolver, HeatDevice d) {
        // For base X, TYPE1 becomes X_StateM,X_StateU,X_StateN,X_StateK,X_StateVMode and TYPE2
        // becomes X_VM,X_VU,X_VN,X_VK,X_RES. A null field is written as the text null.
        ContentValues values = new ContentValues();
        values.put(TYPE1, d._StateM + "," + d._StateU + "," + d._StateN + "," + d._StateK + "," + d._StateVMode);
        values.put(TYPE2, d._VM + "," + d._VU + "," + d._VN + "," + d._VK + "," + d.RES);
        resolver.update(CONTENT_URI, values, _ID + "=" + d.id, null);
    }

    /**
     * Writes the heatControl2 lists: in each column, the six first-circuit names followed by the
     * six _2nd_ names. State names go to TYPE1 and value names to TYPE2.
     */
    private static void updateHeatType2(ContentResolver resolver, HeatDevice d) {
        ContentValues values = new ContentValues();
        values.put(TYPE1, d._StateM + "," + d._StateU + "," + d._StateN + "," + d._StateK + "," + d._StateVMode + "," + d._StateOnOFF + "," +
                d._2nd_StateM + "," + d._2nd_StateU + "," + d._2nd_StateN + "," + d._2nd_StateK + "," + d._2nd_StateVMode + "," + d._2nd_StateOnOFF);
        values.put(TYPE2, d._VM + "," + d._VU + "," + d._VN + "," + d._VK + "," + d.RES + "," + d.ONOFF + "," +
                d._2nd_VM + "," + d._2nd_VU + "," + d._2nd_VN + "," + d._2nd_VK + "," + d._2nd_RES + "," + d._2nd_ONOFF);
        resolver.update(CONTENT_URI, values, _ID + "=" + d.id, null);
    }

    /**
     * Writes the heatControl3 lists according to heatControlType: both writes twelve names per
     * column, hc the first six and ch the second six. For classic no value is put, and the update
     * runs with an empty ContentValues.
     */
    private static void updateHeatType3(ContentResolver resolver, HeatDevice d) {
        ContentValues values = new ContentValues();
        if (d.heatControlType.equals(HeatDevice.TypeOfHeatControl.both)) {
            values.put(TYPE1, d._StateM + "," + d._StateU + "," + d._StateN + "," + d._StateK + "," + d._StateVMode + "," + d._StateOnOFF + "," +
                    d._2nd_StateM + "," + d._2nd_StateU + "," + d._2nd_StateN + "," + d._2nd_StateK + "," + d._2nd_StateVMode + "," + d._2nd_StateOnOFF);
            values.put(TYPE2, d._VM + "," + d._VU + "," + d._VN + "," + d._VK + "," + d.RES + "," + d.ONOFF + "," +
                    d._2nd_VM + "," + d._2nd_VU + "," + d._2nd_VN + "," + d._2nd_VK + "," + d._2nd_RES + "," + d._2nd_ONOFF);
        } else if (d.heatControlType.equals(HeatDevice.TypeOfHeatControl.hc)) {
            values.put(TYPE1, d._StateM + "," + d._StateU + "," + d._StateN + "," + d._StateK + "," + d._StateVMode + "," + d._StateOnOFF);
            values.put(TYPE2, d._VM + "," + d._VU + "," + d._VN + "," + d._VK + "," + d.RES + "," + d.ONOFF);
        } else if (d.heatControlType.equals(HeatDevice.TypeOfHeatControl.ch)) {
            values.put(TYPE1, d._2nd_StateM + "," + d._2nd_StateU + "," + d._2nd_StateN + "," + d._2nd_StateK + "," + d._2nd_StateVMode + "," + d._2nd_StateOnOFF);
            values.put(TYPE2, d._2nd_VM + "," + d._2nd_VU + "," + d._2nd_VN + "," + d._2nd_VK + "," + d._2nd_RES + "," + d._2nd_ONOFF);

        }
        resolver.update(CONTENT_URI, values, _ID + "=" + d.id, null);
    }

    /**
     * Update inels type in database
     *
     * @param resolver {@link ContentResolver}
     * @param d        device to be updated
     */
    private static void updateType(ContentResolver resolver, Device d) {
        // Stores the resolved address type in TYPE1. The reader loads it as EpsnetDevice.type and
        // sets needBar when it is REAL.
        ContentValues values = new ContentValues();
        values.put(TYPE1, ((EpsnetDevice) d).type);
        resolver.update(CONTENT_URI, values, _ID + "=" + d.id, null);
    }

    /**
     * Delete all {@link Device} from database
     *
     * @param resolver {@link ContentResolver}
     */
    public static void deleteAll(ContentResolver resolver) {
        // A null where clause and null arguments delete every device row, whatever its room or
        // type.
        resolver.delete(CONTENT_URI, null, null);
    }

    /**
     * Prepare list of inels address type that will be readed for devices data loading
     *
     * @param resolver {@link ContentResolver}
     * @param roomId   room id which should be loaded
     * @return complete list of inels addresses for given room id
     */
    public static String[] prepareEpsnetDevices(ContentResolver resolver, int roomId) {
        // Collects the addresses of a room's devices in order of first appearance without
        // duplicates, then removes null and empty entries. It uses getEpsnetDevicesByRoom, so
        // zone, climm, nilan and scene rows never contribute, and rfDevice rows are skipped in the
        // switch.
        Device[] devs = getEpsnetDevicesByRoom(resolver, roomId);
        ArrayList<String> names = new ArrayList<>();
        for (Device d : devs) {
            switch (d.deviceType) {
                case shutters:
                    if (!names.contains(((ShutterDevice) d).addressDown))
                        names.add(((ShutterDevice) d).addressDown);
                    if (!names.contains(((ShutterDevice) d).addressUp))
                        names.add(((ShutterDevice) d).addressUp);
                    break;
                case shutters_v2:
                    if (!names.contains(((ShutterV2Device) d).addressDown))
                        names.add(((ShutterV2Device) d).addressDown);
                    if (!names.contains(((ShutterV2Device) d).addressUp))
                        names.add(((ShutterV2Device) d).addressUp);
                    if (!names.contains(((ShutterV2Device) d).addressDownSwitch))
                        names.add(((ShutterV2Device) d).addressDownSwitch);
                    if (!names.contains(((ShutterV2Device) d).addressUpSwitch))
                        names.add(((ShutterV2Device) d).addressUpSwitch);
                    if (!names.contains(((ShutterV2Device) d).addressTear))
                        names.add(((ShutterV2Device) d).addressTear);
                    break;
                case heatControl:
                    HeatDevice heat = (HeatDevice) d;
                    // A heatControl row adds nothing until assignInelsType has filled
                    // addressesRead. After that, every derived name plus thermoTH, stateTH and
                    // rele is added.
                    if (heat.addressesRead != null) {
                        String[] address = heat.addressesRead.split(",");
                        for (String s : address) {
                            if (!names.contains(s))
                                names.add(s);
                        }
                        if (!names.contains(heat.thermoTH)) names.add(heat.thermoTH);
                        if (!names.contains(heat.stateTH)) names.add(heat.stateTH);
                        if (!names.contains(heat.rele)) names.add(heat.rele);
                    }
                    break;
                case heatControl2:
                    HeatDevice heat2 = (HeatDevice) d;
                    if (heat2.addressesRead != null) {
                        String[] address = heat2.addressesRead.split(",");
                        for (String s : address) {
                            // heatControl2 names get the @!HC2_ prefix, so X_StateM is added as
                            // @!HC2_X_StateM. The duplicate check tests the prefixed name.
                            s = "@!HC2_" + s;
                            if (!names.contains(s))
                                names.add(s);
                        }
                        // The second temperature name replaces _Temperature with _2nd_Temperature,
                        // so X_Temperature also adds X_2nd_Temperature. Both are added together,
                        // guarded only by the check on the first.
                        if (!names.contains(heat2.thermoTH)) {
                            names.add(heat2.thermoTH);
                            names.add(heat2.thermoTH.replace("_Temperature", "_2nd_Temperature"));
                        }
                        // The check tests the stored stateTH, while the names added are stateTH
                        // with _StateTH appended and with _2nd_StateTH appended.
                        if (!names.contains(heat2.stateTH)) {
                            names.add(heat2.stateTH.concat("_StateTH"));
                            names.add(heat2.stateTH.concat("_2nd_StateTH"));
                        }
                        // Both relay addresses are added when the first is new. A null or empty
                        // _2nd_rele is removed by the final filter.
                        if (!names.contains(heat2.rele)) {
                            names.add(heat2.rele);
                            names.add(heat2._2nd_rele);
                        }
                    }
                    break;
                case heatControl3:
                    HeatDevice heat3 = (HeatDevice) d;
                    if (heat3.addressesRead != null) {
                        String[] address = heat3.addressesRead.split(",");
                        for (String s : address) {
                            // heatControl3 derived names get the @!HC3_ prefix in the same way.
                            s = "@!HC3_" + s;
                            if (!names.contains(s))
                                names.add(s);
                        }
                        // A first-circuit address is included only for both or hc, and a
                        // second-circuit address only for both or ch. For a ch device, thermoTH,
                        // stateTH and rele are therefore left out.
                        if (!names.contains(heat3.thermoTH) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.hc))
                            names.add(heat3.thermoTH);
                        if (!names.contains(heat3._2nd_thermoTH) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.ch))
                            names.add(heat3._2nd_thermoTH);
                        // stateTH and _2nd_stateTH are added with _StateTH appended, while the
                        // duplicate check tests the stored value.
                        if (!names.contains(heat3.stateTH) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.hc))
                            names.add(heat3.stateTH.concat("_StateTH"));
                        if (!names.contains(heat3._2nd_stateTH) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.ch))
                            names.add(heat3._2nd_stateTH.concat("_StateTH"));
                        if (!names.contains(heat3.rele) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.hc))
                            names.add(heat3.rele);
                        if (!names.contains(heat3._2nd_rele) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.ch))
                            names.add(heat3._2nd_rele);
                    }
                    break;
                case heatControl4:
                    HeatDevice heat4 = (HeatDevice) d;
                    // All seventeen heatControl4 addresses are added directly, with no read-list
                    // check and no prefix. Unset ones are collected as null, and the final filter
                    // removes them.
                    if (!names.contains(heat4._RequiredThermAin))
                        names.add(heat4._RequiredThermAin);
                    if (!names.contains(heat4._RequiredCoolThermAin))
                        names.add(heat4._RequiredCoolThermAin);
                    if (!names.contains(heat4._ActualThermAin))
                        names.add(heat4._ActualThermAin);
                    if (!names.contains(heat4._RequiredHeatDin))
                        names.add(heat4._RequiredHeatDin);
                    if (!names.contains(heat4._RequiredCoolDin))
                        names.add(heat4._RequiredCoolDin);
                    if (!names.contains(heat4._ModeDin))
                        names.add(heat4._ModeDin);
                    if (!names.contains(heat4._StatusDin))
                        names.add(heat4._StatusDin);
                    if (!names.contains(heat4._Controller))
                        names.add(heat4._Controller);
                    if (!names.contains(heat4._ControlTypeAout))
                        names.add(heat4._ControlTypeAout);
                    if (!names.contains(heat4._ControlOut))
                        names.add(heat4._ControlOut);
                    if (!names.contains(heat4._ControlHCOut))
                        names.add(heat4._ControlHCOut);
                    if (!names.contains(heat4._ControlManualOut))
                        names.add(heat4._ControlManualOut);
                    if (!names.contains(heat4._ControlPlanOut))
                        names.add(heat4._ControlPlanOut);
                    if (!names.contains(heat4._ManualCoolThermAin))
                        names.add(heat4._ManualCoolThermAin);
                    if (!names.contains(heat4._ManualThermAin))
                        names.add(heat4._ManualThermAin);
                    if (!names.contains(heat4.rele))
                        names.add(heat4.rele);
                    if (!names.contains(heat4._2nd_rele))
                        names.add(heat4._2nd_rele);
                    break;
                case rgb:
                    // Four channel addresses. An address shared by several devices is listed once.
                    RgbDevice rgbDev = (RgbDevice) d;
                    if (!names.contains(rgbDev.addressBrightness))
                        names.add(rgbDev.addressBrightness);
                    if (!names.contains(rgbDev.addressRed))
                        names.add(rgbDev.addressRed);
                    if (!names.contains(rgbDev.addressGreen))
                        names.add(rgbDev.addressGreen);
                    if (!names.contains(rgbDev.addressBlue))
                        names.add(rgbDev.addressBlue);
                    break;
                case tunableWhite:
                    TunableWhiteDevice whiteDev = (TunableWhiteDevice) d;
                    if (!names.contains(whiteDev.addressColour))
                        names.add(whiteDev.addressColour);
                    if (!names.contains(whiteDev.addressBrightness))
                        names.add(whiteDev.addressBrightness);
                    break;
                // RF devices contribute nothing here; prepareRFDevices collects their eID values
                // instead.
                case rfDevice:
                    break;
                default:
                    // Any other type is cast to EpsnetDevice and contributes its single address.
                    if (!names.contains(((EpsnetDevice) d).adress))
                        names.add(((EpsnetDevice) d).adress);
                    break;
            }
        }
        // Removes null and empty names, such as unset optional addresses; TextUtils.isEmpty treats
        // null as empty. The relative order of the remaining names is kept.
        ArrayList<String> namesNotClear = new ArrayList<>();
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) namesNotClear.add(name);
        }
        return namesNotClear.toArray(new String[namesNotClear.size()]);
    }

    /**
     * Returns the distinct eID values of the room's rfDevice rows, skipping those whose type is
     * scene. The duplicate check runs before the type check. type must be non-null for every
     * rfDevice row that reaches it, or equals throws.
     */
    public static String[] prepareRFDevices(ContentResolver resolver, int roomId) {
        Device[] devs = getEpsnetDevicesByRoom(resolver, roomId);
        ArrayList<String> names = new ArrayList<>();
        for (Device d : devs) {
            if (d.deviceType != DeviceType.rfDevice) continue;
            // A list keeps the order in which eIDs first appear; contains compares with equals.
            if (names.contains(((RFDevice) d).eID)) continue;
            if (((RFDevice) d).type.equals("scene")) continue;
            names.add(((RFDevice) d).eID);
        }
        return names.toArray(new String[names.size()]);
    }


    /**
     * Like prepareEpsnetDevices, but for the listed types in the room, loaded through
     * getEpsnetDevicesByRoomAndTypeNegative, so an empty types array gives an empty result. The
     * list is returned as collected: null or empty names are not removed, and rfDevice rows reach
     * the default branch.
     */
    public static String[] prepareEpsnetDevicesByType(ContentResolver resolver, DeviceType[] types, int roomId) {
        Device[] devs = getEpsnetDevicesByRoomAndTypeNegative(resolver, types, roomId);
        ArrayList<String> names = new ArrayList<>();
        for (Device d : devs) {
            switch (d.deviceType) {
                case shutters:
                    if (!names.contains(((ShutterDevice) d).addressDown))
                        names.add(((ShutterDevice) d).addressDown);
                    if (!names.contains(((ShutterDevice) d).addressUp))
                        names.add(((ShutterDevice) d).addressUp);
                    break;
                case shutters_v2:
                    if (!names.contains(((ShutterV2Device) d).addressDown))
                        names.add(((ShutterV2Device) d).addressDown);
                    if (!names.contains(((ShutterV2Device) d).addressUp))
                        names.add(((ShutterV2Device) d).addressUp);
                    if (!names.contains(((ShutterV2Device) d).addressDownSwitch))
                        names.add(((ShutterV2Device) d).addressDownSwitch);
                    if (!names.contains(((ShutterV2Device) d).addressUpSwitch))
                        names.add(((ShutterV2Device) d).addressUpSwitch);
                    if (!names.contains(((ShutterV2Device) d).addressTear))
                        names.add(((ShutterV2Device) d).addressTear);
                    break;
                case heatControl:
                    HeatDevice heat = (HeatDevice) d;
                    // addressesRead must already be set, as assignInelsType does. Unlike
                    // prepareEpsnetDevices, rele is not added for heatControl here.
                    String[] address = heat.addressesRead.split(",");
                    for (String s : address) {
                        if (!names.contains(s))
                            names.add(s);
                    }
                    if (!names.contains(heat.thermoTH)) names.add(heat.thermoTH);
                    if (!names.contains(heat.stateTH)) names.add(heat.stateTH);

                    break;
                case heatControl2:
                    HeatDevice heat2 = (HeatDevice) d;
                    if (heat2.addressesRead != null) {
                        // Reuses the address variable declared in the heatControl case, since all
                        // cases of a switch share one scope.
                        address = heat2.addressesRead.split(",");
                        for (String s : address) {
                            s = "@!HC2_" + s;
                            if (!names.contains(s))
                                names.add(s);
                        }
                        if (!names.contains(heat2.thermoTH)) {
                            names.add(heat2.thermoTH);
                            names.add(heat2.thermoTH.replace("_Temperature", "_2nd_Temperature"));
                        }
                        if (!names.contains(heat2.stateTH)) {
                            names.add(heat2.stateTH.concat("_StateTH"));
                            names.add(heat2.stateTH.concat("_2nd_StateTH"));
                        }
                        if (!names.contains(heat2.rele)) {
                            names.add(heat2.rele);
                            names.add(heat2._2nd_rele);
                        }
                    }
                    break;
                case heatControl3:
                    HeatDevice heat3 = (HeatDevice) d;
                    if (heat3.addressesRead != null) {
                        address = heat3.addressesRead.split(",");
                        for (String s : address) {
                            s = "@!HC3_" + s;
                            if (!names.contains(s))
                                names.add(s);
                        }
                        if (!names.contains(heat3.thermoTH) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.hc))
                            names.add(heat3.thermoTH);
                        if (!names.contains(heat3._2nd_thermoTH) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.ch))
                            names.add(heat3._2nd_thermoTH);
                        if (!names.contains(heat3.stateTH) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.hc))
                            names.add(heat3.stateTH.concat("_StateTH"));
                        if (!names.contains(heat3._2nd_stateTH) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.ch))
                            names.add(heat3._2nd_stateTH.concat("_StateTH"));
                        if (!names.contains(heat3.rele) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.hc))
                            names.add(heat3.rele);
                        if (!names.contains(heat3._2nd_rele) && (heat3.heatControlType == HeatDevice.TypeOfHeatControl.both ||
                                heat3.heatControlType == HeatDevice.TypeOfHeatControl.ch))
                            names.add(heat3._2nd_rele);
                    }
                    break;
                case heatControl4:
                    HeatDevice heat4 = (HeatDevice) d;
                    if (!names.contains(heat4._RequiredThermAin))
                        names.add(heat4._RequiredThermAin);
                    if (!names.contains(heat4._RequiredCoolThermAin))
                        names.add(heat4._RequiredCoolThermAin);
                    if (!names.contains(heat4._ActualThermAin))
                        names.add(heat4._ActualThermAin);
                    if (!names.contains(heat4._RequiredHeatDin))
                        names.add(heat4._RequiredHeatDin);
                    if (!names.contains(heat4._RequiredCoolDin))
                        names.add(heat4._RequiredCoolDin);
                    if (!names.contains(heat4._ModeDin))
                        names.add(heat4._ModeDin);
                    if (!names.contains(heat4._StatusDin))
                        names.add(heat4._StatusDin);
                    if (!names.contains(heat4._Controller))
                        names.add(heat4._Controller);
                    if (!names.contains(heat4._ControlTypeAout))
                        names.add(heat4._ControlTypeAout);
                    if (!names.contains(heat4._ControlOut))
                        names.add(heat4._ControlOut);
                    if (!names.contains(heat4._ControlHCOut))
                        names.add(heat4._ControlHCOut);
                    if (!names.contains(heat4._ControlManualOut))
                        names.add(heat4._ControlManualOut);
                    if (!names.contains(heat4._ControlPlanOut))
                        names.add(heat4._ControlPlanOut);
                    if (!names.contains(heat4._ManualCoolThermAin))
                        names.add(heat4._ManualCoolThermAin);
                    if (!names.contains(heat4._ManualThermAin))
                        names.add(heat4._ManualThermAin);
                    if (!names.contains(heat4.rele))
                        names.add(heat4.rele);
                    if (!names.contains(heat4._2nd_rele))
                        names.add(heat4._2nd_rele);
                    break;
                case rgb:
                    if (!names.contains(((RgbDevice) d).addressBrightness))
                        names.add(((RgbDevice) d).addressBrightness);
                    if (!names.contains(((RgbDevice) d).addressRed))
                        names.add(((RgbDevice) d).addressRed);
                    if (!names.contains(((RgbDevice) d).addressGreen))
                        names.add(((RgbDevice) d).addressGreen);
                    if (!names.contains(((RgbDevice) d).addressBlue))
                        names.add(((RgbDevice) d).addressBlue);
                    break;
                case tunableWhite:
                    if (!names.contains(((TunableWhiteDevice) d).addressColour))
                        names.add(((TunableWhiteDevice) d).addressColour);
                    if (!names.contains(((TunableWhiteDevice) d).addressBrightness))
                        names.add(((TunableWhiteDevice) d).addressBrightness);
                    break;
                default:
                    // Objects that are not EpsnetDevice, such as RFDevice, SceneDevice,
                    // ClimmDevice and NilanDevice, are skipped; continue moves on to the next
                    // device.
                    if (!(d instanceof EpsnetDevice)) continue;
                    if (names.contains(((EpsnetDevice) d).adress)) continue;
                    names.add(((EpsnetDevice) d).adress);
                    break;
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Types of RF devices
     */
    public enum RfDeviceType {light, lamp, dimmed, rgb, heating, ventilation, climatization, blinds,
        gate, irrigation, dehumidifier, appliance, thermometer, detector}

    /**
     * Enum for representing state of shutter.
     */
    public enum ShutterState {up, down, initial, goingUp, goingDown}

    /**
     * Enum for representing state of shutter switch.
     */
    public enum ShutterSwitchState {up, down, initial, goingUp, goingDown}

    /**
     * Superclass for all inels and other devices
     */
    public static class Device extends BaseDevice {
        public String name; // display name
        /**
         * -1 marks a device with no UI row yet. assingRow replaces it with a value based on the
         * type and saves it.
         */
        public int row = -1; // row in UI
        public int column;// column in UI

        /**
         * Saved to READ_ONLY. insertDevice forces it to true for thermals stored as thermalsMeteo.
         */
        public boolean readOnly;

        public Device(int i, int r, DeviceType t) {
            super(i, r, t);
        }

        /**
         * Builds a device with id and room id -1 and a display name. MieleDevice uses this
         * constructor.
         */
        public Device(DeviceType t, String name) {
            super(-1, -1, t);
            this.name = name;
        }

        @Override
        public String toString() {
            // Gives the name and the enum constant name separated by a space, for example Kitchen
            // lights. A null name appears as the text null.
            return name + " " + deviceType.name();
        }
    }

    /**
     * Wrapper for EKH BUS devices.
     */
    public static class EpsnetDevice extends Device {
        /**
         * Starts as an empty string. The reader assigns TYPE1 to it, which can be null when that
         * column is unset.
         */
        public String type = "";
        public String adress;
        public double state = 0;
        public boolean needBar; // when address type is REAL, fill color should look
        // differently
        public double oldState = 100;
        public boolean on;

        public EpsnetDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }
    }

    /**
     * Wrapper for meter devices
     */
    public static class MeteoDevice extends EpsnetDevice {

        /**
         * Display range and linear transform, restored from MIN_DISP, MAX_DISP, UNIT, KOEF_ADD,
         * KOEF_MULT and DECIMAL_DIGITS.
         */
        public double minDisp;
        public double maxDisp;
        public String unit;
        public double koefAdd;
        public double koefMulti;
        public int decimalDigits;

        public MeteoDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }

        /**
         * Computes raw times koefMulti plus koefAdd, then clamps it to minDisp..maxDisp. With
         * koefMulti 0.1, koefAdd 0, min 0 and max 50, raw 250 gives 25.0 and raw 600 gives 60,
         * clamped to 50. A freshly built device has all four settings at 0, so every input maps to
         * 0 until they are loaded.
         */
        public void setState(double state) {
            double rawState = state;
            rawState = rawState * koefMulti;
            rawState = rawState + koefAdd;
            if (rawState > maxDisp) {
                rawState = maxDisp;
            } else {
                if (rawState < minDisp) rawState = minDisp;
            }
            this.state = rawState;
        }
    }

    /**
     * Device created through the name-based constructor, so its id and room id are -1. It adds
     * only an on flag.
     */
    public static class MieleDevice extends Device {
        public boolean isOn;

        public MieleDevice(DeviceType t, String name) {
            super(t, name);
        }
    }

    /**
     * Wrapper for scenes
     */
    public static class SceneDevice extends Device {
        /**
         * Stored as one string in INELS_NAME1. Neither prepare method collects it:
         * getEpsnetDevicesByRoom excludes scenes, and the type-based variant skips objects that
         * are not EpsnetDevice.
         */
        public String addresses;
        public String abs_path;

        public SceneDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }
    }

    /**
     * eID, firstAction and type are saved in INELS_NAME1, INELS_NAME2 and TYPE1; the other fields
     * are held only in memory.
     */
    public static class RFDevice extends Device {
        public String eID;
        public String firstAction;
        public String secondAction; // if second action is needed
        /**
         * A type of exactly scene excludes the device from prepareRFDevices.
         */
        public String type;
        public boolean on;
        public double oldState = 100;
        public double state = 0;
        public String RGBColors;

        public RFDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }

    }

    /**
     * EpsnetDevice plus a scene reference saved in PLACEMENT.
     */
    public static class ISceneReleDevice extends EpsnetDevice {
        public String inels_scene;

        public ISceneReleDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }
    }

    /**
     * Wrapper for Thermals and Meteo
     */
    public static class ThermoDevice extends EpsnetDevice {

        public double minDisp;
        public double maxDisp;
        /**
         * 1 for plain thermals rows. A value above 1 is stored in PLACEMENT and makes insertDevice
         * save the row as thermalsMeteo.
         */
        public int isOut;
        public String unit;
        public double koefAdd;
        public double koefMulti;
        public int decimalDigits;
        /**
         * Free text kept in TYPE2.
         */
        public String customize;

        public ThermoDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }

        /**
         * Computes raw times koefMulti plus koefAdd. Any result of 2147483645 or more becomes
         * Integer.MAX_VALUE and is exempt from the upper clamp; other results are clamped to
         * minDisp..maxDisp. With koefMulti 0.1, koefAdd -5, min -20 and max 60, raw 300 gives 25.0
         * and raw 1000 gives 95, clamped to 60.
         */
        public void setState(double state) {
            double rawState = state;
            rawState = rawState * koefMulti;
            rawState = rawState + koefAdd;
            if (rawState >= 2147483645) rawState = Integer.MAX_VALUE;
            if (rawState > maxDisp && rawState != Integer.MAX_VALUE) {
                rawState = maxDisp;
            } else if (rawState < minDisp) rawState = minDisp;
            this.state = rawState;
        }
    }

    /**
     * Wrapper for shutter devices
     */
    public static class ShutterDevice extends Device {
        /**
         * The up and down addresses are saved in INELS_NAME1 and INELS_NAME2 and their address
         * types in TYPE1 and TYPE2. The result flags and state exist only in memory; state starts
         * as initial.
         */
        public String addressUp;
        public String addressDown;
        public String typeUp;
        public String typeDown;
        public boolean resultUpOld;
        public boolean resultDownOld;
        public BaseDevice.ShutterState state = ShutterState.initial;

        /**
         * Default constructor
         *
         * @param i unique id in database
         * @param r id of parent
         * @param t device type
         */
        public ShutterDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }
    }

    /**
     * Wrapper for new shutter device EKH BUS devices.
     */
    public static class ShutterV2Device extends Device {
        /**
         * The five addresses are saved across INELS_NAME1, INELS_NAME2, TYPE1, TYPE2 and UNIT.
         * insertDevice does not write the typeUp and typeDown fields of this class.
         */
        public String addressUp;
        public String addressDown;
        public String addressUpSwitch;
        public String addressDownSwitch;
        public String addressTear;
        public boolean resultUpOld;
        public boolean resultDownOld;
        public boolean resultUpSwitchOld;
        public boolean resultDownSwitchOld;
        public boolean roztrzeni;
        public BaseDevice.ShutterState state = ShutterState.initial;
        public BaseDevice.ShutterSwitchState stateSwitch = ShutterSwitchState.initial;
        public String typeUp;
        public String typeDown;
        public ShutterV2Device(int i, int r, DeviceType t) {
            super(i, r, t);
        }
    }

    /**
     * Wrapper for heat control devices
     */
    public static class HeatDevice extends Device {
        /**
         * Base state address. assignInelsType strips _StateTH or _StateTC from it to derive the
         * other heat-control address names.
         */
        public String stateTH;
        public String thermoTH;
        /**
         * Comma-separated state names loaded from TYPE1 once assignInelsType has written them.
         * Both prepare methods split them on commas.
         */
        public String addressesRead;
        public String addressesWrite;

        /**
         * First-circuit derived names, built by adding suffixes to the base prefix; the _2nd_
         * fields below hold the same for the second circuit.
         */
        public String _StateM, _VM, _StateU, _VU, _StateN, _VN, _StateK, _VK, _StateVMode, RES;
        public String _2nd_StateM, _2nd_VM, _2nd_StateU, _2nd_VU, _2nd_StateN, _2nd_VN, _2nd_StateK, _2nd_VK, _2nd_StateVMode, _2nd_RES;
        public HeatMode actualMode = HeatMode.minimalni;
        public HeatMode actualMode2 = HeatMode.minimalni;
        public StateOfHeatControl isHeating;
        public double actualTemp;
        public double setTemp;
        public double setTempCool;
        public boolean isRunning;
        public String rele;
        public String _StateOnOFF;//for two terms
        public String ONOFF;//for two terms
        public String _2nd_StateOnOFF;
        public String _2nd_ONOFF;
        /**
         * Defaults to classic. Saved as its ordinal in DECIMAL_DIGITS for heatControl to
         * heatControl3, and decides which circuits heatControl3 derives and reads.
         */
        public TypeOfHeatControl heatControlType = TypeOfHeatControl.classic;
        public String _2nd_rele;
        /**
         * Used only by heatControl3 and saved in MIN_DISP and MAX_DISP.
         */
        public String _2nd_stateTH;
        public String _2nd_thermoTH;
        //variables just for heatControl4
        public String _RequiredThermAin, _RequiredCoolThermAin, _ActualThermAin, _RequiredHeatDin, _RequiredCoolDin, _ModeDin, _StatusDin, _Controller, _ControlTypeAout;
        public String _ControlOut, _ControlHCOut, _ControlManualOut, _ControlPlanOut, _ManualCoolThermAin, _ManualThermAin;
        public HeatControlManual controlManual = HeatControlManual.off;
        public HeatControlType controlType = HeatControlType.usercontrol;
        // if particular heat control has it
        public boolean canControlHeat = true;
        public boolean canControlCool = true;
        /**
         * The plan flags default to true and are overwritten only when the stored TYPE1 list has
         * more than six parts.
         */
        public boolean hasNormalPlan = true;
        public boolean hasHolidayPlan = true;
        public boolean hasPublicHolidayPlan = true;
        public boolean heatOn;
        public boolean auto;
        public boolean auto2;


        /**
         * Default constructor
         *
         * @param i unique id in database
         * @param r id of parent
         * @param t device type
         */
        public HeatDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }

        /**
         * Returns heat mode by suffix of the state address.
         *
         * @param mode state address
         * @return matching HeatMode
         */
        public static HeatMode getHeatMode(String mode) {
            // Tests suffixes in order _StateM, _StateU, _StateN. Anything else, including an empty
            // string, is komfort, so X_StateU gives usporny and X_StateK gives komfort.
            return mode.endsWith("_StateM") ? HeatMode.minimalni : mode.endsWith("_StateU") ? HeatMode.usporny : mode.endsWith("_StateN") ?
                    HeatMode.normal : HeatMode.komfort;
        }

        /**
         * Returns heat mode of heatControl4 by mode value.
         *
         * @param mode mode value
         * @return matching HeatMode
         */
        public static HeatMode getHeat4Mode(String mode) {
            // Only the exact texts 64 and 128 map to holiday and feast; any other text, such as 0
            // or 64.0, gives normal.
            return mode.equalsIgnoreCase("64") ? HeatMode.holiday : mode.equalsIgnoreCase("128") ? HeatMode.feast :
                    HeatMode.normal;
        }

        /**
         * Return type of Heat Control.
         *
         * @param mode name with type suffix
         * @return type of heat control
         */
        public static TypeOfHeatControl getTypeOfHC(String mode) {
            // Tests suffixes in order: _& gives both, _HC gives hc, _CH gives ch, and anything
            // else gives classic. X_HC gives hc.
            return mode.endsWith("_&") ? TypeOfHeatControl.both : mode.endsWith("_HC") ? TypeOfHeatControl.hc : mode.endsWith("_CH") ?
                    TypeOfHeatControl.ch : TypeOfHeatControl.classic;
        }

        /**
         * Return type of Heat Control for HC3.
         *
         * @param stateTH
         * @param secondStateTH
         * @return type of heat control
         */
        public static TypeOfHeatControl getTypeOfHC3(String stateTH, String secondStateTH) {
            // An empty second address gives hc; otherwise an empty first address gives ch;
            // otherwise both. With both empty the result is hc, because the second is tested
            // first.
            return secondStateTH.equals("") ? TypeOfHeatControl.hc : stateTH.equals("") ? TypeOfHeatControl.ch : TypeOfHeatControl.both;
        }

        public static HeatControlManual getHeatControlManual(String manual) {
            // The texts 1 to 7 map to manFav1 through manual in the enum's order after off.
            // Anything else, including 0 or 1.0, is off.
            return manual.equalsIgnoreCase("1") ? HeatControlManual.manFav1 : manual.equalsIgnoreCase("2") ? HeatControlManual.manFav2 :
                    manual.equalsIgnoreCase("3") ? HeatControlManual.manFav3 : manual.equalsIgnoreCase("4") ? HeatControlManual.manFav4 :
                            manual.equalsIgnoreCase("5") ? HeatControlManual.manAnti : manual.equalsIgnoreCase("6") ? HeatControlManual.manMax :
                                    manual.equalsIgnoreCase("7") ? HeatControlManual.manual : HeatControlManual.off;
        }

        public static String replacePlanType(String type) {
            // Checks run from most to least specific, because HOLIDAY_HEAT also contains HEAT.
            // FEAST_COOL_X matches FEAST_COOL before COOL. Matching is case-sensitive, and text
            // that matches nothing falls back to the controller string.
            return type.contains("HOLIDAY_HEAT") ? IHCTAApplication.getStringValue(R.string.heat_holiday_plan_type)
                    : type.contains("HOLIDAY_COOL") ? IHCTAApplication.getStringValue(R.string.cool_holiday_plan_type)
                    : type.contains("FEAST_HEAT") ? IHCTAApplication.getStringValue(R.string.heat_feast_plan_type)
                    : type.contains("FEAST_COOL") ? IHCTAApplication.getStringValue(R.string.cool_feast_plan_type)
                    : type.contains("HEAT") ? IHCTAApplication.getStringValue(R.string.heat_plan_type)
                    : type.contains("COOL") ? IHCTAApplication.getStringValue(R.string.cool_plan_type)
                    : IHCTAApplication.getStringValue(R.string.controller);
        }

        /**
         * Return type of Heat Control Type for HC4.
         *
         * @param type control type value
         * @return heat control type
         */
        public static HeatControlType getHeatControlType(String type) {
            // Accepts both integer and decimal forms: 1 and 1.0 give autonomousTwoTemp, and 2 and
            // 2.0 give autonomousOneTemp. Any other value gives usercontrol.
            return type.equalsIgnoreCase("1") || type.equalsIgnoreCase("1.0")
                    ? HeatControlType.autonomousTwoTemp : type.equalsIgnoreCase("2") || type.equalsIgnoreCase("2.0") ? HeatControlType.autonomousOneTemp
                    : HeatControlType.usercontrol;
        }

        public enum HeatControlManual {
            off, manFav1, manFav2, manFav3, manFav4, manAnti, manMax, manual;
        }

        public enum HeatControlType {
            usercontrol, autonomousTwoTemp, autonomousOneTemp;
        }

        public enum HeatMode {
            minimalni, usporny, normal, komfort, holiday, feast;
        }

        /**
         * Saved by ordinal in DECIMAL_DIGITS, so reordering these constants changes the meaning of
         * stored rows.
         */
        public enum TypeOfHeatControl {
            classic, both, hc, ch;
        }

        public enum StateOfHeatControl {
            heating, gooling, off;
        }
    }

    /**
     * Container for Climm control device, note: not epsnet devices
     */
    public static class ClimmDevice extends Device {
        /**
         * Resolved through ClimmMeta.getClimm from the id in INELS_NAME1; equals compares Strings
         * against its name.
         */
        public ClimmMeta.Climm climm;
        /**
         * Saved as its ordinal in TYPE1 and restored through ClimmType.values().
         */
        public ClimmType type;

        public double tempSet;
        public double tempActual;
        public ClimmMode climmMode;
        public CoolmasterModeFan coolFanMode;
        public boolean isOn;
        public boolean statusConnected = false;
        public boolean autoSwingOn;
        public boolean plasmaOn;
        public boolean lockOn;
        /* atrea */
        public boolean airWeeekend;
        public boolean airBypassOnOff;
        public boolean airBypassMan;
        public double airTempIn1;
        public double airTempIn2;
        public double airTempOut1;
        public double airTempOut2;
        public String atreaTempHandling;
        public String atreaVentHandling;
        public boolean atreaVentMode;
        public FanMode fanMode;
        public Integer requestFanSpeed;


        public int errorCode = 0;
        public String errorStatus;
        public int fanSpeed;
        public HashMap<Object, Object> limits = new HashMap<>();

        /**
         * Default constructor
         *
         * @param i unique id in database
         * @param r id of parent
         * @param t device type
         */
        public ClimmDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }

        /**
         * Exact, case-sensitive matches for menu, temp and attrs; any other text gives mode, and
         * null throws.
         */
        public static ClimmType getClimmDeviceType(String type) {
            return type.equals("menu") ? ClimmType.menu : type.equals("temp") ? ClimmType.temp : type.equals("attrs") ? ClimmType.attrs : ClimmType.mode;
        }

        /**
         * A String argument is compared with the linked climm's name, so a device can be matched
         * by name. Any other argument falls back to the inherited equals, which for this hierarchy
         * is Object identity.
         */
        @Override
        public boolean equals(Object device) {
            return device instanceof String ? climm.name.equals(device) : super.equals(device);
        }

        public enum FanMode {low, normal, high, auto}

        public enum ClimmMode {
            klimatizace, odvlhceni, ventilace, auto, topeni
        }

        public enum CoolmasterMode {
            Cool, Dry, Fan, Auto, Heat
        }

        public enum CoolmasterModeFan {
            Low, Med, High, Top, Auto
        }
    }


    /**
     * Container for NILAN control device, note: not epsnet devices
     */
    public static class NilanDevice extends Device {
        /**
         * Loaded and saved exactly like ClimmDevice, with the climm id in INELS_NAME1 and the type
         * ordinal in TYPE1.
         */
        public ClimmMeta.Climm climm;
        public ClimmType type;

        public double tempSet, tempActual, exhaustSpeed, inletSpeed, co2, rh;
        public double T0, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16;
        public String firmware;

        public ClimmMode climmMode;
        public FanMode fanMode;
        public ProgramMode programMode;
        public int boost;
        public boolean isProgram4Active = false;
        public int error = 0;
        public int alarmStatus;
        public String a1Time, a2Time, a3Time, a1Date, a2Date, a3Date;
        public int a1ID, a2ID, a3ID;
        public boolean isOn;
        public int filterNext = 0;
        public int filterLast = 0;
        public int boostRemain = 0;
        public boolean autoSwingOn;
        public boolean plasmaOn;
        public boolean lockOn;
        /* atrea */
        public boolean airWeeekend;
        public boolean airBypassOnOff;
        public boolean airBypassMan;
        public String atreaTempHandling;
        public String atreaVentHandling;
        public boolean atreaVentMode;
        public Integer requestFanSpeed;
        public int fanSpeed;

        public NilanDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }

        public enum FanMode {
            Off, Low, Med, High, Top
        }

        public enum ClimmMode {
            vypnuto, topeni, klimatizace, auto
        }

        public enum ProgramMode {
            Program_off, Program_1, Program_2, Program_3, Program_4
        }

        /**
         * Same mapping as ClimmDevice.getClimmDeviceType: menu, temp, attrs, otherwise mode.
         */
        public static ClimmType getClimmDeviceType(String type) {
            return type.equals("menu")
                    ? ClimmType.menu
                    : type.equals("temp")
                    ? ClimmType.temp
                    : type.equals("attrs")
                    ? ClimmType.attrs
                    : ClimmType.mode;
        }

        /**
         * Same String-name comparison as ClimmDevice.equals, falling back to identity for other
         * arguments.
         */
        @Override
        public boolean equals(Object device) {
            return device instanceof String
                    ? climm.name.equals(device)
                    : super.equals(device);
        }
    }

    /**
     * The colour and brightness addresses are saved in INELS_NAME1 and INELS_NAME2, the range in
     * MIN_DISP and MAX_DISP, and the six presets as one comma list in TYPE2.
     */
    public static class TunableWhiteDevice extends BaseDevice.EpsnetDevice {

        public String addressColour;
        public String addressBrightness;
        public double valueColour;
        public double valueBrightness;
        /**
         * Stays 0 unless the stored column is non-empty when the row is read.
         */
        public int valueMin = 0;
        public int valueMax = 0;
        public int valuePreset1;
        public int valuePreset2;
        public int valuePreset3;
        public int valuePreset4;
        public int valuePreset5;
        public int valuePreset6;


        public TunableWhiteDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }

        /**
         * Clamps to 0..100: -5 gives 0, 120 gives 100, and 40 stays 40.
         */
        public static int checkAndFixValue(int value) {
            if (value < 0) value = 0;
            else if (value > 100) value = 100;
            return value;
        }
    }

    /**
     * Four channel addresses saved in INELS_NAME1, INELS_NAME2, TYPE1 and TYPE2; the value fields
     * exist only in memory.
     */
    public static class RgbDevice extends BaseDevice.EpsnetDevice {
        public String addressRed;
        public String addressGreen;
        public String addressBlue;
        public String addressBrightness;
        public double valueRed;
        public double valueGreen;
        public double valueBlue;
        public double valueBrightness;

        public RgbDevice(int i, int r, DeviceType t) {
            super(i, r, t);
        }
    }
}
