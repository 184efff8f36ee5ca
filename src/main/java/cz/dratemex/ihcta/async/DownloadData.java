/*
 * Downloads a whole home-automation configuration over XML-RPC on a background thread and rebuilds
 * the local content-provider tables from it. doInBackground pings the server, deletes the stored
 * devices, cameras, climms, players, rooms, zones and shared settings, and then refills them one
 * remote call at a time, in a fixed order. It also writes the export list to a private file and
 * records the controller address in the address table. Room device lists arrive as
 * newline-separated text parsed by ReadDevices, while RF rooms arrive as nested maps parsed by
 * ReadRFDevices; both insert rows through the one ContentResolver held in cr. Progress strings
 * pass through publishProgress into the dialog, and the resulting DataErrors code goes to the
 * listener and a toast in onPostExecute.
 */
package cz.dratemex.ihcta.async;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihcta.Constants;
import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.DeviceType;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.CameraDeviceMeta;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.provider.ClimmMeta;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.provider.PlayerMeta;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.provider.ZoneMeta;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

/**
 * Reports progress as one String message per update and finishes with a DataErrors code. The first
 * failing step decides that code and ends the run, so later steps are not attempted.
 */
public class DownloadData extends AsyncTask<String, String, DataErrors> {
    /**
     * Shows progress and supplies the Context from which every progress string is resolved. When
     * it is null, the first publishProgress call in doInBackground throws, the outer catch returns
     * connection, and onPostExecute then does nothing at all.
     */
    private ProgressDialog progressDialog;
    /**
     * Taken from the application rather than from the dialog's context, and used for every delete
     * and insert that ReadDevices and ReadRFDevices perform.
     */
    private final ContentResolver cr;
    /**
     * May be null; it is told the outcome in onPostExecute, and only when a dialog was also given.
     */
    private final SendGetListener listener;

    /**
     * The resolver is captured once here, so the background work and both parsing methods write
     * through the same instance.
     */
    public DownloadData(ProgressDialog d, SendGetListener l) {
        this.progressDialog = d;
        cr = IHCTAApplication.getApplication().getContentResolver();
        listener = l;
    }

    /**
     * Runs on the UI thread with the code returned by doInBackground, after all database writes of
     * this run have finished or stopped.
     */
    @Override
    protected void onPostExecute(DataErrors state) {
        // Without a dialog, neither the listener nor any toast is triggered, so a caller that
        // passes null gets no feedback at all.
        if (progressDialog != null) {
            if (listener != null) {
                // The listener always receives downloadDataCode as its second argument, whatever the outcome.
                listener.onGet(state, Constants.downloadDataCode);
            }

            // Each listed DataErrors value maps to its own short toast. A value without a case
            // here shows no toast, but the dialog is still dismissed below.
            switch (state) {
                case noerror:
                    Toast.makeText(IHCTAApplication.getApplication(), R.string.connection_ok, Toast.LENGTH_SHORT).show();
                    break;
                case connection:
                    Toast.makeText(IHCTAApplication.getApplication(), R.string.connection_failed, Toast.LENGTH_SHORT).show();
                    break;
                case exportpub:
                    Toast.makeText(IHCTAApplication.getApplication(), R.string.exportpubError, Toast.LENGTH_SHORT).show();
                    break;
                case general:
                    Toast.makeText(IHCTAApplication.getApplication(), R.string.generalError, Toast.LENGTH_SHORT).show();
                    break;
                case parse:
                    Toast.makeText(IHCTAApplication.getApplication(), R.string.parseError, Toast.LENGTH_SHORT).show();
                    break;
                case prepare:
                    Toast.makeText(IHCTAApplication.getApplication(), R.string.prepareError, Toast.LENGTH_SHORT).show();
                    break;
            }

            // Dismissal comes last, after the listener call and the toast, so the listener runs
            // while the dialog is still on screen.
            progressDialog.dismiss();
        }
    }

    /**
     * Receives the strings passed to publishProgress; only values[0] is read, and every call in
     * doInBackground passes exactly one string.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (progressDialog != null) {
            progressDialog.setMessage(values[0]);
            // The dialog is shown lazily, on the first message that arrives. Any exception from
            // show() is ignored, so a failing progress update can never stop the download itself.
            if (!progressDialog.isShowing()) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                }
            }
        }
    }

    // TODO split in parts
    @Override
    protected DataErrors doInBackground(String... params) {
        // create rpc communication
        XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
        // Any exception that no inner catch handles lands in the outer catch and is reported as
        // connection. This includes ClassCastException from an unexpected reply shape and
        // NullPointerException from a null reply or a null dialog.
        try {
            // ping machine
            publishProgress(progressDialog.getContext().getString(R.string.download_ping));
            try {
                // The ping gates the run. If it fails, nothing has been deleted yet, so the
                // previously stored configuration stays intact.
                client.call("ping");
            } catch (Exception e) {
                e.printStackTrace();
                return DataErrors.connection;
            }

            // delete all records in the database
            BaseDevice.deleteAll(cr);
            // From the first delete onward, the old data is gone. Any later return leaves the
            // tables holding only what was inserted before the failing step.
            CameraDeviceMeta.deleteAllCameraDevices(cr);
            CameraMeta.deleteAll(cr);
            ClimmMeta.deleteAll(cr);
            PlayerMeta.deleteAllPlayers(cr);
            RoomMeta.deleteAll(cr);
            ZoneDeviceMeta.deleteAll(cr);
            ZoneMeta.deleteAll(cr);
            // Shared settings are cleared as well, before anything is saved by the steps below, so
            // the flags this run saves start from an empty store.
            SharedSettingsHelper.INSTANCE.clear();

            // fill cameras
            publishProgress(progressDialog.getContext().getString(R.string.download_cameras));
            Object[] cams;
            try {
                // A reply that cannot be cast to an array is treated as a server without cameras
                // and gives an empty list. A transport failure, by contrast, aborts the run with
                // connection.
                cams = (Object[]) client.call("getCameras");
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            } catch (ClassCastException cce) {
                // server doesn't provide for cameras
                cce.printStackTrace();
                cams = new Object[0];
            }
            // Each camera name costs one more getCameraInfo call for its details. A single failed
            // call aborts the whole run, leaving the cameras stored before it.
            for (Object s : cams) {
                HashMap<String, String> cam_infos;
                try {
                    cam_infos = (HashMap<String, String>) client.call("getCameraInfo", (String) s);
                } catch (XMLRPCException e) {
                    e.printStackTrace();
                    return DataErrors.connection;
                }

                // Values from the detail map are copied onto the camera fields by key. A key the
                // server does not send leaves its field null, because HashMap.get returns null for
                // it.
                CameraMeta.Camera c = new CameraMeta.Camera();
                c.name = (String) s;
                c.username = cam_infos.get("user");
                c.password = cam_infos.get("password");
                c.recordUrl = cam_infos.get("stream");
                c.video = cam_infos.get("mjpg");
                c.left = cam_infos.get("left");
                c.right = cam_infos.get("right");
                c.up = cam_infos.get("up");
                c.down = cam_infos.get("down");
                c.zoomIn = cam_infos.get("zoomOut");
                c.zoomOut = cam_infos.get("zoomIn");
                CameraMeta.insertCamera(cr, c);
            }

            publishProgress(progressDialog.getContext().getResources().getString(R.string.download_zones));

            // Zones are optional: a failed call is only logged, zones stays null, and the zone
            // table stays empty without aborting the run.
            HashMap<String, String> zones = null;
            try {
                zones = (HashMap<String, String>) client.call("getPlayersList");
            } catch (XMLRPCException e) {
                e.printStackTrace();
            }

            // fill zones
            if (zones != null) {
                // Each key is a zone address, optionally prefixed by a player type and an @ sign;
                // the value is the zone name. For example, the key giom@host gives ip host and
                // giom true, and squeezebox@host sets squeeze. Any other prefix is stripped
                // without setting either flag.
                for (Map.Entry<String, String> s : zones.entrySet()) {
                    ZoneMeta.Zone z = new ZoneMeta.Zone(s.getValue());
                    z.ip = s.getKey();
                    if (z.ip.contains("@")) {
                        String type = z.ip.substring(0, z.ip.indexOf("@"));
                        z.ip = z.ip.substring(z.ip.indexOf("@") + 1, z.ip.length());

                        if (type.equals("giom")) {
                            z.giom = true;
                        } else if (type.equals("squeezebox")) {
                            z.squeeze = true;
                        }
                    }

                    // Zones must be stored before rooms are parsed, because ReadDevices links each
                    // zone device row to a zone looked up by name with ZoneMeta.getZone.
                    ZoneMeta.insertZone(cr, z);
                }
            }

            // fill climms
            try {
                // Climms map name to type. They must exist before rooms are parsed, because
                // ReadDevices resolves climm rows by name and reads the stored type to detect
                // Nilan units.
                HashMap<String, String> climms = (HashMap<String, String>) client.call("getClims");

                for (Map.Entry<String, String> s : climms.entrySet()) {
                    ClimmMeta.Climm c = new ClimmMeta.Climm();
                    c.name = s.getKey();
                    c.type = s.getValue();
                    ClimmMeta.insertClimm(cr, c);
                }
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }

            try {
                // Labels are copied into shared settings under the server's own keys. A failure of
                // this call is logged and ignored, and the run goes on.
                HashMap<String, String> labels = (HashMap<String, String>) client.call("eManGetLabels");
                for (Map.Entry<String, String> s : labels.entrySet()) {
                    Log.e(s.getKey(), SharedSettingsHelper.INSTANCE.getValueString(s.getKey()));
                    // An empty label is stored as the empty string rather than skipped, so the key
                    // still exists in settings.
                    SharedSettingsHelper.INSTANCE.saveValueString(s.getKey(), s.getValue().isEmpty() ? "" : s.getValue());
                }
            } catch (XMLRPCException e) {
                e.printStackTrace();
            }

            publishProgress(progressDialog.getContext().getString(R.string.download_rooms));
            // get information from machine about rooms
            HashMap<String, Object[]> rooms;
            try {
                // Rooms arrive as a map keyed by position strings. Each value is an array holding
                // the name at index 0 and the locked flag at index 1.
                rooms = (HashMap<String, Object[]>) client.call("getOrderedRooms");
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }

            publishProgress(progressDialog.getContext().getString(R.string.setting_rooms));

            // fill rooms
            for (int i = 0; i < rooms.size(); i++) {
                Object[] s = rooms.get(i + "");
                if (s == null || s.length == 0)
                    continue;
                RoomMeta.Room r = new RoomMeta.Room();
                r.locked = (boolean) s[1];
                r.name = (String) s[0];
                // The inserted room's id is needed by every device row that ReadDevices creates
                // for this room, so the insert must happen before parsing.
                r.id = RoomMeta.insertRoom(cr, r);

                String rooms_devices;
                try {
                    // The device text is fetched per room, by room name, with one call each; a
                    // failed call aborts the run.
                    rooms_devices = (String) client.call("getRoomDevices", r.name);
                } catch (XMLRPCException e) {
                    e.printStackTrace();
                    return DataErrors.connection;
                }

                try {
                    // The text is split on newlines. Any exception while parsing ends the run with
                    // parse. This covers an unquoted value, a non-numeric number, or a device row
                    // that comes before its first section header.
                    ReadDevices(rooms_devices.split("\\n"), r);
                } catch (Exception e) {
                    return DataErrors.parse;
                }
            }

            publishProgress(progressDialog.getContext().getString(R.string.setting_exportpub));

            String plc;
            try {
                // The controller address reply may carry quotes and a port. Both are stripped, and
                // port 9999 is always used instead. For example, 'host:1234' becomes ip host, port
                // 9999 and name CU - host:9999.
                plc = (String) client.call("getPlcIP");
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }
            if (plc != null) {
                IPAddressMeta.IPAdress ip = new IPAddressMeta.IPAdress();
                ip.ip = plc.replace("'", "");
                if (ip.ip.contains(":"))
                    ip.ip = ip.ip.substring(0, ip.ip.indexOf(":"));
                ip.port = 9999;
                ip.isCu = true;
                ip.name = "CU - " + ip.ip + ":" + ip.port;
                // An existing entry is matched first by address and then by name. A match is
                // updated, otherwise a new row is saved, and in every branch the entry is then
                // made the selected one.
                ip.id = IPAddressMeta.exists(IHCTAApplication.getResolver(), ip);
                if (ip.id > 0) {
                    IPAddressMeta.update(IHCTAApplication.getResolver(), ip);
                    IPAddressMeta.updateSelected(IHCTAApplication.getResolver(), ip);
                } else {
                    ip.id = IPAddressMeta.nameExists(IHCTAApplication.getResolver(), ip.name, ip.isCu);
                    if (ip.id > 0) {
                        IPAddressMeta.update(IHCTAApplication.getResolver(), ip);
                        IPAddressMeta.updateSelected(IHCTAApplication.getResolver(), ip);
                    } else {
                        ip.id = IPAddressMeta.save(IHCTAApplication.getResolver(), ip);
                        IPAddressMeta.updateSelected(IHCTAApplication.getResolver(), ip);
                    }
                }
            }

            // get the export_pub file contents
            Object[] export;
            try {
                // Each element of the export reply is expected to be a string and is written as
                // one line of the file.
                export = (Object[]) client.call("getExportPub");
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }

            // write contents of exportpub to internal storage
            try {
                // MODE_PRIVATE replaces any earlier file of the same name, so the file holds only
                // this run's export lines. Open or write failures end the run with exportpub.
                FileOutputStream fos = IHCTAApplication.getApplication().openFileOutput(IHCTAApplication.getStringValue(R.string.pubFile), Context.MODE_PRIVATE);
                DataOutputStream dstream = new DataOutputStream(fos);
                BufferedWriter bwriter = new BufferedWriter(new OutputStreamWriter(dstream));
                for (Object s : export) {
                    bwriter.write((String) s);
                    bwriter.newLine();
                }
                // Closing the BufferedWriter flushes its buffered lines; without that, the last
                // lines would not reach the file.
                bwriter.close();
                dstream.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return DataErrors.exportpub;
            } catch (IOException e) {
                e.printStackTrace();
                return DataErrors.exportpub;
            }

            try {
                // The reply is unboxed to boolean. A non-boolean reply throws ClassCastException,
                // which the outer catch reports as connection.
                boolean isMBW = (boolean) client.call("isMielePlugged");
                SharedSettingsHelper.INSTANCE.saveValueBoolean("miele", isMBW);
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }

            publishProgress(progressDialog.getContext().getResources().getString(R.string.settings_inels));

            try{
                // prepareDevices runs after all text-described room devices are inserted and
                // before any RF devices are added. Any exception from it is reported as prepare.
                BaseDevice.prepareDevices(cr);
            } catch (Exception e){
                return DataErrors.prepare;
            }

            // RF rooms, devices and scenes are downloaded only when the RFkey setting reads true
            // at this point.
            if(SharedSettingsHelper.INSTANCE.getValueBoolean("RFkey")){
                publishProgress(progressDialog.getContext().getResources().getString(R.string.setRFdevices));
                try {
                    // All three RF maps are fetched before any RF insert, so a failure of one of
                    // these calls leaves no RF rows behind.
                    HashMap<Object, HashMap<Object, Object>> rf_devices = (HashMap<Object, HashMap<Object, Object>>) client.call("RFgetDevices");
                    HashMap<Object, Object> rf_scenes = (HashMap<Object, Object>) client.call("RFgetScenes");
                    HashMap<Object, HashMap<Object, Object>> rf_rooms = (HashMap<Object, HashMap<Object, Object>>) client.call("RFgetRooms");

                    for (Object o : rf_rooms.keySet()) {
                        HashMap<Object, Object> info = rf_rooms.get(o);
                        // Copying into a TreeMap sorts the string keys, so "devices" is visited
                        // before "room info". That order sets device before ReadRFDevices needs
                        // it; with a HashMap the order would not be fixed.
                        TreeMap<Object, Object> info2 = new TreeMap<>();
                        info2.putAll(info);
                        Object[] device = null;
                        for (Object i : info2.keySet()) {
                            if(i.equals("devices")){
                                device = ((HashMap<Object, Object>)info2.get("devices")).keySet().toArray();
                            }

                            if (i.equals("room info")) {
                                HashMap<Object, Object> room_label = (HashMap<Object, Object>) info2.get(i);
                                // Each RF room becomes a new unlocked room row named by its label.
                                // Its id is then passed on to the RF device rows.
                                RoomMeta.Room r = new RoomMeta.Room();
                                r.locked = false;
                                r.name = (String) room_label.get("label");
                                r.id = RoomMeta.insertRoom(cr, r);

                                try{
                                    // Parse problems inside an RF room end the run with parse, as
                                    // they do for text-described rooms.
                                    ReadRFDevices(rf_scenes,rf_devices,device, r);
                                } catch (Exception e) {
                                    return DataErrors.parse;
                                }
                            }
                        }
                    }
                } catch (XMLRPCException e) {
                    e.printStackTrace();
                    return DataErrors.connection;
                }
            }

            OverviewGrup.fillDefaults();

            try {
                // The server's rooms and export timestamps are stored as strings. A missing key is
                // stored as the text null, because String.valueOf turns a null Double into that
                // word.
                HashMap<String, Double> timestamps = (HashMap<String, Double>) client.call("lastModified");
                SharedSettingsHelper.INSTANCE.saveValueString("timestamp_rooms", String.valueOf(timestamps.get("rooms")));
                SharedSettingsHelper.INSTANCE.saveValueString("timestamp_export", String.valueOf(timestamps.get("export")));
                SharedSettingsHelper.INSTANCE.saveValueBoolean("timestamp_chceck", true);
            }catch (Exception e){
                e.printStackTrace();
                return DataErrors.connection;
            }

            // Saved only after every earlier step has succeeded. Settings were cleared at the
            // start, so an aborted run leaves this flag unset.
            SharedSettingsHelper.INSTANCE.saveValueBoolean("not_run_first", true);

            return DataErrors.noerror;
        } catch (Exception e) {
            e.printStackTrace();
            return DataErrors.connection;
        }
    }

    /**
     * Inserts one RF room's devices, picked from all RF devices by the id list in device, and then
     * inserts the scenes from rf_scenes for the same room.
     */
    private void ReadRFDevices(HashMap<Object, Object> rf_scenes, HashMap<Object, HashMap<Object, Object>> rf_devices,  Object[] device, RoomMeta.Room r){
        HashMap<Object, Object> info;
        BaseDevice d = null;

        for (Object o : rf_devices.keySet()) {
            info = rf_devices.get(o);
            // Devices whose id is not in this room's list are skipped. device must be non-null
            // here, or Arrays.asList throws and the caller reports parse.
            if (!Arrays.asList(device).contains(info.get("id"))) continue;

            d = new BaseDevice.RFDevice(-1, r.id, DeviceType.rfDevice);
            HashMap<Object, Object> dev_info = (HashMap<Object, Object>) info.get("device info");

            ((BaseDevice.Device) d).name = (String) dev_info.get("label");
            ((BaseDevice.RFDevice)d).type = (String) dev_info.get("type");

            // The row is the device's position in the room's id list, grouped by six and capped at
            // 4. Positions 0 to 5 give row 0, position 13 gives row 2, and position 30 gives row
            // 4.
            if(Arrays.asList(device).indexOf(info.get("id")) < 6){
                ((BaseDevice.Device) d).row = 0;
            }else if(Arrays.asList(device).indexOf(info.get("id")) < 12){
                ((BaseDevice.Device) d).row = 1;
            }else if(Arrays.asList(device).indexOf(info.get("id")) < 18){
                ((BaseDevice.Device) d).row = 2;
            }else if(Arrays.asList(device).indexOf(info.get("id")) < 24){
                ((BaseDevice.Device) d).row = 3;
            }else{
                ((BaseDevice.Device) d).row = 4;
            }

            ((BaseDevice.RFDevice)d).eID = (String) info.get("id");
            // The first primary action decides firstAction. A nested array containing brightness
            // gives brightness with RGB 0,0,0, a nested array without it leaves firstAction unset,
            // a plain entry is used as its text, and an empty list stores the text null.
            Object[] actions_info = ((Object[])info.get("primary actions"));

            if(actions_info.length > 0){
                if(actions_info[0] instanceof Object[]) {
                    Object[] rgb = (Object[]) actions_info[0];

                    if (Arrays.asList(rgb).contains("brightness")) {
                        ((BaseDevice.RFDevice) d).firstAction = "brightness";
                        ((BaseDevice.RFDevice) d).RGBColors = "0,0,0";
                    }
                }else {
                    ((BaseDevice.RFDevice) d).firstAction = actions_info[0].toString();
                }
            }else{
                ((BaseDevice.RFDevice) d).firstAction = "null";
            }

            // Each matching device is a fresh object, so no field carries over from one RF device
            // to the next.
            BaseDevice.insertDevice(cr, d);
        }

        // Scenes are written into the same object d that was filled for the last device, and
        // inserted again. If no device matched, a new RF device object is used instead.
        if (d == null)
            d = new BaseDevice.RFDevice(-1, r.id, DeviceType.rfDevice);
        // rf_scenes is not narrowed to the current room, so every RF room receives every scene,
        // each in row 4 with an empty first action.
        HashMap<String, Object> scene_map;
        for (Object scene : rf_scenes.keySet()) {
            // Each scene value is read as a map holding a label and an id; those become the name
            // and eID of the scene row.
            scene_map = (HashMap<String, Object>)rf_scenes.get(scene);
            ((BaseDevice.Device) d).name = (String)scene_map.get("label");
            ((BaseDevice.RFDevice)d).type = "scene";
            ((BaseDevice.RFDevice)d).eID = (String)scene_map.get("id");
            ((BaseDevice.RFDevice)d).row = 4;
            ((BaseDevice.RFDevice)d).firstAction = "";

            BaseDevice.insertDevice(cr, d);
        }
    }

    /**
     * Holds the row that ReadDevices is parsing, trimmed in place as values are consumed. The
     * no-argument cutString also reads and shortens it, so both must see the same row.
     */
    private String line;

    // TODO split into functions
    private void ReadDevices(String[] rows, RoomMeta.Room r) {
        String pom, type;
        BaseDevice d = null;
        String[] linesArr;

        // Each row is copied into the field, which the steps below trim in place; the loop
        // variable itself is never changed.
        for (String line : rows) {
            // create line
            this.line = line;

            // prevents empty lines
            if (this.line.equals(""))
                continue;

            // check for any tags of devices
            // if found , create appropriate type of
            if (this.line.contains(":") && !this.line.contains("=")) {
                // A header not listed here leaves d as it was, so its rows are stored with the
                // previous section's type. A device row before any header finds d null and throws,
                // which the caller reports as parse.
                switch (type = this.line.replace(":", "")) {
                    case "zones":
                        d = new ZoneDeviceMeta.ZoneDevice(-1, r.id, DeviceType.zone);
                        break;
                    case "scenes":
                        d = new BaseDevice.SceneDevice(-1, r.id, DeviceType.scenes);
                        break;
                    case "meter":
                        d = new BaseDevice.MeteoDevice(-1, r.id, DeviceType.meter);
                        break;
                    case "clims":
                        d = new BaseDevice.ClimmDevice(-1, r.id, DeviceType.climms);
                        break;
                    case "heat-control":
                        d = new BaseDevice.HeatDevice(-1, r.id, DeviceType.heatControl);
                        break;
                    case "hc2":
                        d = new BaseDevice.HeatDevice(-1, r.id, DeviceType.heatControl2);
                        break;
                    case "hc3":
                        d = new BaseDevice.HeatDevice(-1, r.id, DeviceType.heatControl3);
                        break;
                    case "hc4":
                        d = new BaseDevice.HeatDevice(-1, r.id, DeviceType.heatControl4);
                        break;
                    case "shutters":
                        d = new BaseDevice.ShutterDevice(-1, r.id, DeviceType.shutters);
                        break;
                    case "thermals":
                        d = new BaseDevice.ThermoDevice(-1, r.id, DeviceType.thermals);
                        break;
                    case "lamps":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.lamps);
                        break;
                    case "lights":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.lights);
                        break;
                    case "watering":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.watering);
                        break;
                    case "airing":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.airing);
                        break;
                    case "conditioning":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.conditioning);
                        break;
                    case "heating":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.heating);
                        break;
                    case "dehumidify":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.dehumidify);
                        break;
                    case "gate":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.gate);
                        break;
                    case "on_off":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.on_off);
                        break;
                    case "garage":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.garage);
                        break;
                    case "iscene-rele":
                        d = new BaseDevice.ISceneReleDevice(-1, r.id, DeviceType.iSceneRele);
                        break;
                    case "blank":
                        d = new BaseDevice.EpsnetDevice(-1, r.id, DeviceType.blank);
                        break;
                    case "rgb":
                        d = new BaseDevice.RgbDevice(-1, r.id, DeviceType.rgb);
                        break;
                    case "shutters_v2":
                        d = new BaseDevice.ShutterV2Device(-1, r.id, DeviceType.shutters_v2);
                        break;
                    case "tunable_white":
                        d = new BaseDevice.TunableWhiteDevice(-1,r.id, DeviceType.tunableWhite);
                        break;
                }

            } else {
                // Everything up to and including the first quote is dropped, and pom takes the
                // text up to the next quote. For name="Hall" row="1", line becomes Hall" row="1"
                // and pom becomes Hall; the name stays at the front of line.
                this.line = this.line.substring(this.line.indexOf("\"", 0) + 1);
                pom = this.line.substring(0, this.line.indexOf("\""));

                // The same d object is filled and inserted for every line in a section. Fields set
                // by an earlier line and not repeated carry over into the next device, except the
                // read-only flag, which is reset below.
                switch (d.deviceType) {
                    // A zone row links to the zone stored earlier in this run under the same name,
                    // which is why zones are downloaded before rooms.
                    case zone:
                        ((ZoneDeviceMeta.ZoneDevice) d).zone = ZoneMeta.getZone(cr, pom);
                        break;
                    case nilan:
                    case climms:
                        // A climm of type "Nilan" replaces d with a NilanDevice. A following
                        // climm that is not a Nilan gets a new ClimmDevice again. getClimm must
                        // find pom, or .type throws.
                        if (ClimmMeta.getClimm(cr, pom).type != null && ClimmMeta.getClimm(cr, pom).type.equals("Nilan")) {
                            d = new BaseDevice.NilanDevice(-1, r.id, DeviceType.nilan);
                            ((BaseDevice.NilanDevice) d).climm = ClimmMeta.getClimm(cr, pom);
                            break;
                        }

                        // A Nilan row earlier in the section replaced d, so an ordinary climm
                        // after it gets a fresh ClimmDevice and is stored with type climms again.
                        if (d.deviceType == DeviceType.nilan)
                            d = new BaseDevice.ClimmDevice(-1, r.id, DeviceType.climms);
                        ((BaseDevice.ClimmDevice) d).climm = ClimmMeta.getClimm(cr, pom);
                        break;
                    default:
                        ((BaseDevice.Device) d).name = pom;
                        break;
                }

                // read only tag
                if (d instanceof BaseDevice.Device)
                    ((BaseDevice.Device) d).readOnly = false;
                // Both spellings of the flag are accepted. The checks run in order, so a row
                // carrying a yes or 1 form ends up read-only even if a no or 0 form is also
                // present. Each match is cut out of line before the token checks below see it.
                if (this.line.contains("read_only=\"no\"")) {
                    this.line = this.line.replace("read_only=\"no\"", "");
                    ((BaseDevice.Device) d).readOnly = false;
                }
                if (this.line.contains("read_only=\"yes\"")){
                    this.line = this.line.replace("read_only=\"yes\"", "");
                    ((BaseDevice.Device) d).readOnly = true;
                }
                if (this.line.contains("read_only=\"0\"")) {
                    this.line = this.line.replace("read_only=\"0\"", "");
                    ((BaseDevice.Device) d).readOnly = false;
                }
                if (this.line.contains("read_only=\"1\"")){
                    this.line = this.line.replace("read_only=\"1\"", "");
                    ((BaseDevice.Device) d).readOnly = true;
                }

                // The type-specific fields come from space-separated tokens. Every check is a
                // substring test on the token, and cutString takes the quoted value after that
                // token's equals sign.
                switch (d.deviceType) {
                    case zone:
                        // Audio and video both 1 gives both; audio 1 with video 0 gives audio.
                        // Anything else, including rows where the attributes are missing, gives
                        // video.
                        if (this.line.contains("audio=\"1\"") && this.line.contains("video=\"1\"")) {
                            ((ZoneDeviceMeta.ZoneDevice) d).type = ZoneDeviceMeta.ZoneType.both;
                        } else if (this.line.contains("audio=\"1\"") && this.line.contains("video=\"0\"")) {
                            ((ZoneDeviceMeta.ZoneDevice) d).type = ZoneDeviceMeta.ZoneType.audio;
                        } else {
                            ((ZoneDeviceMeta.ZoneDevice) d).type = ZoneDeviceMeta.ZoneType.video;
                        }
                        break;
                    case climms:
                        // The column, type and row tokens set those fields, and the type text is
                        // mapped through getClimmDeviceType.
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            if (str.contains("column"))
                                ((BaseDevice.ClimmDevice) d).column = Integer.valueOf(cutString(str));
                            if (str.contains("type"))
                                ((BaseDevice.ClimmDevice) d).type = BaseDevice.ClimmDevice.getClimmDeviceType(cutString(str));
                            if (str.contains("row"))
                                ((BaseDevice.ClimmDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        break;
                    case shutters_v2:
                        // Each tilt, scene and full-travel key fills its own address field, and
                        // tokens matching no key are ignored.
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            if(str.contains("Tilt_Up"))
                                ((BaseDevice.ShutterV2Device) d).addressUpSwitch = cutString(str);
                            if(str.contains("Tilt_Down"))
                                ((BaseDevice.ShutterV2Device) d).addressDownSwitch = cutString(str);
                            if(str.contains("column"))
                                ((BaseDevice.ShutterV2Device) d).column = Integer.valueOf(cutString(str));
                            if(str.contains("Scene"))
                                ((BaseDevice.ShutterV2Device) d).addressTear = cutString(str);
                            if(str.contains("Fully_Down"))
                                ((BaseDevice.ShutterV2Device) d).addressDown = cutString(str);
                            if(str.contains("Fully_Up"))
                                ((BaseDevice.ShutterV2Device) d).addressUp = cutString(str);
                            if(str.contains("row"))
                                ((BaseDevice.ShutterV2Device) d).row = Integer.valueOf(cutString(str));
                        }
                        break;
                    case scenes:
                        // The closing quote of the name and the space after it are skipped, so the
                        // loop below starts at the first attribute.
                        this.line = this.line.substring(this.line.indexOf("\"") + 2);
                        String dev_ = new String();
                        // Each pass takes row, column and abs_path by exact key and removes them,
                        // then consumes the first remaining key="value" pair as one address. For
                        // dev_1="A1" dev_2="B2", the passes yield A1,B2, with a trailing comma.
                        while (this.line.length() != 0) {
                            int lenBefore = this.line.length();
                            if (this.line.contains("row")) {
                                // The offset 5 skips the text row=" so pom is just the value; the
                                // offsets 8 and 10 below do the same for column and abs_path. For
                                // row="2", pom is 2, and the whole pair is then removed from line.
                                pom = this.line.substring(this.line.indexOf("row") + 5, this.line.indexOf("\"", this.line.indexOf("row") + 5));
                                this.line = this.line.replace("row=\"" + pom + "\"", "");
                                ((BaseDevice.SceneDevice) d).row = Integer.valueOf(pom);
                            }

                            if (this.line.contains("column")) {
                                pom = this.line.substring(this.line.indexOf("column") + 8, this.line.indexOf("\"", this.line.indexOf("column") + 8));
                                this.line = this.line.replace("column=\"" + pom + "\"", "");
                                ((BaseDevice.SceneDevice) d).column = Integer.valueOf(pom);
                            }

                            if (this.line.contains("abs_path")) {
                                pom = this.line.substring(this.line.indexOf("abs_path") + 10, this.line.indexOf("\"", this.line.indexOf("abs_path") + 10));
                                this.line = this.line.replace("abs_path=\"" + pom + "\"", "");
                                ((BaseDevice.SceneDevice) d).abs_path = pom;
                            }

                            if (this.line.contains("dev_")) {
                                // The value runs from two characters after the first equals sign
                                // up to the next quote. line is then cut just past that quote, so
                                // the next pass starts at the following pair.
                                dev_ = dev_.concat(this.line.substring(this.line.indexOf("=") + 2, this.line.indexOf("\"", (this.line.indexOf("=") + 2))));
                                dev_ = dev_.concat(",");
                                this.line = this.line.substring(this.line.indexOf("\"", (this.line.indexOf("=") + 2)) + 1);
                            }

                            // A line that did not shrink in this pass is dropped, so leftover
                            // text that none of the checks above recognise ends the loop.
                            if ((this.line.length() <= 2 && this.line.indexOf(" ") == 0) || this.line.length() == lenBefore) this.line = "";
                        }

                        if (dev_ == null) dev_ = "";
                        ((BaseDevice.SceneDevice) d).addresses = dev_;
                        break;
                    case meter:
                        // Each numeric key uses a default when its quoted value is empty: min_disp
                        // 0.0, koef_mult 0.02, max_disp 40.0, decimal_digits 1 and koef_add 0.0. A
                        // non-numeric value throws and ends the run with parse.
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            if (str.contains("inels"))
                                ((BaseDevice.MeteoDevice) d).adress = cutString(str);
                            if (str.contains("min_disp")) {
                                if (TextUtils.isEmpty(cutString(str)))
                                    ((BaseDevice.MeteoDevice) d).minDisp = 0.0;
                                else
                                    ((BaseDevice.MeteoDevice) d).minDisp = Float.valueOf(cutString(str));
                            }

                            //0.02
                            if (str.contains("koef_mult")) {
                                if (TextUtils.isEmpty(cutString(str)))
                                    ((BaseDevice.MeteoDevice) d).koefMulti = 0.02;
                                else
                                    ((BaseDevice.MeteoDevice) d).koefMulti = Float.valueOf(cutString(str));
                            }

                            //40.0
                            if (str.contains("max_disp")) {
                                if (TextUtils.isEmpty(cutString(str)))
                                    ((BaseDevice.MeteoDevice) d).maxDisp = 40.0;
                                else
                                    ((BaseDevice.MeteoDevice) d).maxDisp = Float.valueOf(cutString(str));
                            }

                            //1
                            if (str.contains("decimal_digits")) {
                                if (TextUtils.isEmpty(cutString(str)))
                                    ((BaseDevice.MeteoDevice) d).decimalDigits = 1;
                                else
                                    ((BaseDevice.MeteoDevice) d).decimalDigits = Integer.valueOf(cutString(str));
                            }
                            
                            if (str.contains("units"))
                                ((BaseDevice.MeteoDevice) d).unit = cutString(str);
                            
                            //0.0
                            if (str.contains("koef_add")) {
                                if (TextUtils.isEmpty(cutString(str)))
                                    ((BaseDevice.MeteoDevice) d).koefAdd = 0.0;
                                else
                                    ((BaseDevice.MeteoDevice) d).koefAdd = Float.valueOf(cutString(str));
                            }
                            if (str.contains("column"))
                                ((BaseDevice.MeteoDevice) d).column = Integer.valueOf(cutString(str));
                            if (str.contains("row"))
                                ((BaseDevice.MeteoDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        break;
                    case heatControl:
                        // A classic heat control takes its addresses from the therm, stateth and
                        // rele tokens, and its control type is always set to classic after the
                        // loop.
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            if (str.contains("therm"))
                                ((BaseDevice.HeatDevice) d).thermoTH = cutString(str);
                            if (str.contains("column"))
                                ((BaseDevice.HeatDevice) d).column = Integer.valueOf(cutString(str));
                            if (str.contains("stateth"))
                                ((BaseDevice.HeatDevice) d).stateTH = cutString(str);
                            if (str.contains("rele"))
                                ((BaseDevice.HeatDevice) d).rele = cutString(str);
                            if (str.contains("row"))
                                ((BaseDevice.HeatDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        ((BaseDevice.HeatDevice) d).heatControlType = BaseDevice.HeatDevice.TypeOfHeatControl.classic;
                        break;
                    case heatControl2:
                        Log.e("heat control 2", this.line);
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            if (str.contains("therm"))
                                ((BaseDevice.HeatDevice) d).thermoTH = cutString(str);
                            if (str.contains("column"))
                                ((BaseDevice.HeatDevice) d).column = Integer.valueOf(cutString(str));
                            // The hca value ends either in _& or in a three-character suffix, and
                            // that ending is removed to get the state address. For x_& the state
                            // is x, and for y_ab it is y. getTypeOfHC receives the full,
                            // unstripped value.
                            if (str.contains("hca")) {
                                String deviceHC = cutString(str);
                                ((BaseDevice.HeatDevice) d).heatControlType = BaseDevice.HeatDevice.getTypeOfHC(deviceHC);
                                ((BaseDevice.HeatDevice) d).stateTH = deviceHC.endsWith("_&") ? deviceHC.substring(0, deviceHC.length() - 2) : deviceHC.substring(0, deviceHC.length() - 3);
                            }
                            if (str.contains("rele_c"))
                                ((BaseDevice.HeatDevice) d)._2nd_rele = cutString(str);
                            if (str.contains("rele_h"))
                                ((BaseDevice.HeatDevice) d).rele = cutString(str);
                            if (str.contains("rele"))
                                cutString(str);
                            if (str.contains("row"))
                                ((BaseDevice.HeatDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        break;
                    case heatControl3:
                        Log.e("heat control 3", this.line);
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            // The last two characters of hca_h are removed, then every trailing
                            // underscore, to get the heating state address. For abc__h1 this gives
                            // abc; an empty value stays empty.
                            if (str.contains("hca_h")) {
                                String deviceHC = cutString(str);
                                BaseDevice.HeatDevice device = (BaseDevice.HeatDevice) d;
                                if (deviceHC.length() > 0)
                                    deviceHC = deviceHC.substring(0, deviceHC.length() - 2);
                                device.stateTH = deviceHC;
                                // strip trailing underscores
                                while (device.stateTH.endsWith("_"))
                                    device.stateTH = device.stateTH.substring(0, device.stateTH.length() - 1);
                            }

                            if (str.contains("therm_c"))
                                ((BaseDevice.HeatDevice) d)._2nd_thermoTH = cutString(str);
                            if (str.contains("column"))
                                ((BaseDevice.HeatDevice) d).column = Integer.valueOf(cutString(str));
                            // The same stripping as for hca_h gives the second, cooling-side state
                            // address, which is stored in _2nd_stateTH.
                            if (str.contains("hca_c")) {
                                String deviceHC = cutString(str);
                                BaseDevice.HeatDevice device = (BaseDevice.HeatDevice) d;
                                if (deviceHC.length() > 0)
                                    deviceHC = deviceHC.substring(0, deviceHC.length() - 2);
                                device._2nd_stateTH = deviceHC;
                                // strip trailing underscores
                                while (device._2nd_stateTH.endsWith("_"))
                                    device._2nd_stateTH = device._2nd_stateTH.substring(0, device._2nd_stateTH.length() - 1);
                            }

                            if (str.contains("therm_h"))
                                ((BaseDevice.HeatDevice) d).thermoTH = cutString(str);
                            if (str.contains("rele_c"))
                                ((BaseDevice.HeatDevice) d)._2nd_rele = cutString(str);
                            if (str.contains("rele_h"))
                                ((BaseDevice.HeatDevice) d).rele = cutString(str);

                            if (str.contains("row"))
                                ((BaseDevice.HeatDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        ((BaseDevice.HeatDevice) d).heatControlType = BaseDevice.HeatDevice.getTypeOfHC3(((BaseDevice.HeatDevice) d).stateTH, ((BaseDevice.HeatDevice) d)._2nd_stateTH);
                        break;
                    case heatControl4:
                        Log.e("heat control 4", this.line);

                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            // Each heat-control-4 field accepts both an input spelling and an
                            // output spelling of its key, and each token fills every field whose
                            // key it contains.
                            if (str.contains("control_in") || str.contains("control_out"))
                                ((BaseDevice.HeatDevice) d)._ControlOut = cutString(str);

                            if (str.contains("required_therm_aout") || str.contains("required_therm_ain"))
                                ((BaseDevice.HeatDevice) d)._RequiredThermAin = cutString(str);

                            if (str.contains("required_cool_therm_aout") || str.contains("required_cool_therm_ain"))
                                ((BaseDevice.HeatDevice) d)._RequiredCoolThermAin = cutString(str);

                            if (str.contains("column"))
                                ((BaseDevice.HeatDevice) d).column = Integer.valueOf(cutString(str));

                            if (str.contains("status_dout") || str.contains("status_din"))
                                ((BaseDevice.HeatDevice) d)._StatusDin = cutString(str);

                            if (str.contains("controller"))
                                ((BaseDevice.HeatDevice) d)._Controller = cutString(str);

                            if (str.contains("control_type_aout"))
                                ((BaseDevice.HeatDevice) d)._ControlTypeAout = cutString(str);

                            if (str.contains("required_heat_dout") || str.contains("required_heat_din"))
                                ((BaseDevice.HeatDevice) d)._RequiredHeatDin = cutString(str);

                            if (str.contains("actual_therm_aout") || str.contains("actual_therm_ain"))
                                ((BaseDevice.HeatDevice) d)._ActualThermAin = cutString(str);

                            if (str.contains("control_manual_in") || str.contains("control_manual_out"))
                                ((BaseDevice.HeatDevice) d)._ControlManualOut = cutString(str);

                            if (str.contains("control_hc_in") || str.contains("control_hc_out"))
                                ((BaseDevice.HeatDevice) d)._ControlHCOut = cutString(str);

                            if (str.contains("mode_dout") || str.contains("mode_din"))
                                ((BaseDevice.HeatDevice) d)._ModeDin = cutString(str);

                            if (str.contains("control_plan_in") || str.contains("control_plan_iout"))
                                ((BaseDevice.HeatDevice) d)._ControlPlanOut = cutString(str);

                            if (str.contains("required_cool_dout") || str.contains("required_cool_din"))
                                ((BaseDevice.HeatDevice) d)._RequiredCoolDin = cutString(str);

                            if (str.contains("manual_cool_therm_aout") || str.contains("manual_cool_therm_ain"))
                                ((BaseDevice.HeatDevice) d)._ManualCoolThermAin = cutString(str);

                            if (str.contains("manual_therm_aout") || str.contains("manual_therm_ain"))
                                ((BaseDevice.HeatDevice) d)._ManualThermAin = cutString(str);

                            if (str.contains("row"))
                                ((BaseDevice.HeatDevice) d).row = Integer.valueOf(cutString(str));

                            if (str.contains("rele_c"))
                                ((BaseDevice.HeatDevice) d)._2nd_rele = cutString(str);
                            if (str.contains("rele_h"))
                                ((BaseDevice.HeatDevice) d).rele = cutString(str);
                        }

                        // A fresh client reads the controller's plans once per heat-control-4 row,
                        // during parsing. A failure is only logged, and the row is still inserted
                        // with the flags as they stand at that point.
                        XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
                        try {
                            Object result = client.call("read", new String[]{((BaseDevice.HeatDevice) d)._Controller});

                            if (result != null) {
                                ((BaseDevice.HeatDevice) d).canControlHeat = false;
                                ((BaseDevice.HeatDevice) d).canControlCool = false;

                                ((BaseDevice.HeatDevice) d).hasNormalPlan = false;
                                ((BaseDevice.HeatDevice) d).hasHolidayPlan = false;
                                ((BaseDevice.HeatDevice) d).hasPublicHolidayPlan = false;

                                boolean hasNormalPlanHeat = false;
                                boolean hasHolidayPlanHeat = false;
                                boolean hasPublicHolidayPlanHeat = false;

                                boolean hasNormalPlanCool = false;
                                boolean hasHolidayPlanCool = false;
                                boolean hasPublicHolidayPlanCool = false;

                                String typeVal;
                                HashMap dataOfResult = (HashMap) result;
                                // The reply is walked three map levels deep, and only entries
                                // keyed type, in any letter case, count. COOL and HEAT enable
                                // cooling or heating and imply a normal plan; the HOLIDAY_ and
                                // FEAST_ values mark holiday and public-holiday plans.
                                for (Object key : dataOfResult.keySet()) {
                                    HashMap<Object, HashMap<Object, Object>> mainKeyData = (HashMap) dataOfResult.get(key);
                                    for (Object keyInner1 : mainKeyData.keySet()) {
                                        HashMap<Object, Object> mainKeyDataInner1 = (HashMap) mainKeyData.get(keyInner1);
                                        for (Object keyInner2 : mainKeyDataInner1.keySet()) {
                                            Object value = mainKeyDataInner1.get(keyInner2);

                                            if (((String) keyInner2).equalsIgnoreCase("type")) {
                                                // check type
                                                typeVal = value + "";

                                                // Holiday plans count only together with the normal
                                                // plan of the same mode. HEAT with HOLIDAY_COOL
                                                // gives hasNormalPlan true but hasHolidayPlan false,
                                                // while HEAT with HOLIDAY_HEAT sets both to true.
                                                if(typeVal.equalsIgnoreCase("COOL")) {
                                                    ((BaseDevice.HeatDevice) d).canControlCool = true;
                                                    hasNormalPlanCool = true;
                                                }

                                                if(typeVal.equalsIgnoreCase("HEAT")) {
                                                    ((BaseDevice.HeatDevice) d).canControlHeat = true;
                                                    hasNormalPlanHeat = true;
                                                }

                                                if(typeVal.equalsIgnoreCase("HOLIDAY_COOL")) {
                                                    hasHolidayPlanCool = true;
                                                }

                                                if(typeVal.equalsIgnoreCase("FEAST_COOL")) {
                                                    hasPublicHolidayPlanCool = true;
                                                }

                                                if(typeVal.equalsIgnoreCase("HOLIDAY_HEAT")) {
                                                    hasHolidayPlanHeat = true;
                                                }

                                                if (typeVal.equalsIgnoreCase("FEAST_HEAT")) {
                                                    hasPublicHolidayPlanHeat = true;
                                                }
                                            }
                                        }
                                    }
                                }

                                ((BaseDevice.HeatDevice) d).hasNormalPlan = hasNormalPlanHeat || hasNormalPlanCool;
                                ((BaseDevice.HeatDevice) d).hasHolidayPlan = (hasNormalPlanHeat && hasHolidayPlanHeat) || (hasNormalPlanCool && hasHolidayPlanCool);
                                ((BaseDevice.HeatDevice) d).hasPublicHolidayPlan = (hasNormalPlanHeat && hasPublicHolidayPlanHeat) || (hasNormalPlanCool && hasPublicHolidayPlanCool);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case nilan:
                        // A Nilan row reads the same keys as an ordinary climm, and its type text
                        // is mapped with the ClimmDevice helper.
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            if (str.contains("column"))
                                ((BaseDevice.NilanDevice) d).column = Integer.valueOf(cutString(str));
                            if (str.contains("type"))
                                ((BaseDevice.NilanDevice) d).type = BaseDevice.ClimmDevice.getClimmDeviceType(cutString(str));
                            if (str.contains("row"))
                                ((BaseDevice.NilanDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        break;
                    // The column, down, up and row tokens fill their matching fields; a token
                    // containing none of these keys is ignored.
                    case shutters:
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            if (str.contains("column"))
                                ((BaseDevice.ShutterDevice) d).column = Integer.valueOf(cutString(str));
                            if (str.contains("down"))
                                ((BaseDevice.ShutterDevice) d).addressDown = cutString(str);
                            if (str.contains("up"))
                                ((BaseDevice.ShutterDevice) d).addressUp = cutString(str);
                            if (str.contains("row"))
                                ((BaseDevice.ShutterDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        break;
                    case thermals:
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            if (str.contains("inels"))
                                ((BaseDevice.ThermoDevice) d).adress = cutString(str);
                            if (str.contains("min_disp")) {
                                if (TextUtils.isEmpty(cutString(str)))
                                    ((BaseDevice.ThermoDevice) d).minDisp = 0.0;
                                else
                                    ((BaseDevice.ThermoDevice) d).minDisp = Float.valueOf(cutString(str));
                            }
                            // A placement of indoor gives isOut 2, and any other placement value
                            // gives 3.
                            if (str.contains("placement")) {
                                ((BaseDevice.ThermoDevice) d).isOut = cutString(str).equals("indoor") ? 2 : 3;
                            }
                            if (str.contains("koef_mult")) {
                                if (TextUtils.isEmpty(cutString(str)))
                                    ((BaseDevice.ThermoDevice) d).koefMulti = 0.02;
                                else
                                    ((BaseDevice.ThermoDevice) d).koefMulti = Float.valueOf(cutString(str));
                            }
                            if (str.contains("max_disp")) {
                                if (TextUtils.isEmpty(cutString(str)))
                                    ((BaseDevice.ThermoDevice) d).maxDisp = 40.0;
                                else
                                    ((BaseDevice.ThermoDevice) d).maxDisp = Float.valueOf(cutString(str));
                            }
                            if (str.contains("decimal_digits")) {
                                if (TextUtils.isEmpty(cutString(str)))
                                    ((BaseDevice.ThermoDevice) d).decimalDigits = 1;
                                else
                                    ((BaseDevice.ThermoDevice) d).decimalDigits = Integer.valueOf(cutString(str));
                            }
                            // customise and units are stored as the raw quoted text, with no
                            // default applied when the value is empty.
                            if (str.contains("customise")) {
                                ((BaseDevice.ThermoDevice) d).customize = cutString(str);
                            }
                            if (str.contains("units")) {
                                ((BaseDevice.ThermoDevice) d).unit = cutString(str);
                            }
                            if (str.contains("koef_add")) {
                                if (TextUtils.isEmpty(cutString(str)))
                                    ((BaseDevice.ThermoDevice) d).koefAdd = 0.0;
                                else
                                    ((BaseDevice.ThermoDevice) d).koefAdd = Float.valueOf(cutString(str));
                            }

                            if (str.contains("column"))
                                ((BaseDevice.ThermoDevice) d).column = Integer.valueOf(cutString(str));
                            if (str.contains("row"))
                                ((BaseDevice.ThermoDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        break;
                    // An iscene-rele row stores its rele value as the device address and its
                    // inels_scene value separately.
                    case iSceneRele:
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            if (str.contains("column"))
                                ((BaseDevice.EpsnetDevice) d).column = Integer.valueOf(cutString(str));
                            if (str.contains("inels_scene"))
                                ((BaseDevice.ISceneReleDevice) d).inels_scene = cutString(str);
                            if (str.contains("rele"))
                                ((BaseDevice.EpsnetDevice) d).adress = cutString(str);
                            if (str.contains("row"))
                                ((BaseDevice.EpsnetDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        break;
                    case rgb:
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            // Each colour channel and the brightness control have their own
                            // address key on the row.
                            if (str.contains("blue"))
                                ((BaseDevice.RgbDevice) d).addressBlue = cutString(str);
                            if (str.contains("brightness"))
                                ((BaseDevice.RgbDevice) d).addressBrightness = cutString(str);
                            if (str.contains("column"))
                                ((BaseDevice.RgbDevice) d).column = Integer.valueOf(cutString(str));
                            if (str.contains("green"))
                                ((BaseDevice.RgbDevice) d).addressGreen = cutString(str);
                            if (str.contains("red"))
                                ((BaseDevice.RgbDevice) d).addressRed = cutString(str);
                            if (str.contains("row"))
                                ((BaseDevice.RgbDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        break;
                    case tunableWhite:
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            // The min, max and preset values are parsed as integers and passed
                            // through checkAndFixValue before they are stored.
                            if(str.contains("min"))
                                ((BaseDevice.TunableWhiteDevice) d).valueMin = BaseDevice.TunableWhiteDevice.checkAndFixValue(Integer.valueOf(cutString(str)));
                            if (str.contains("column"))
                                ((BaseDevice.TunableWhiteDevice) d).column = Integer.valueOf(cutString(str));
                            if(str.contains("max"))
                                ((BaseDevice.TunableWhiteDevice) d).valueMax = BaseDevice.TunableWhiteDevice.checkAndFixValue(Integer.valueOf(cutString(str)));
                            if (str.contains("colour"))
                                ((BaseDevice.TunableWhiteDevice) d).addressColour = cutString(str);
                            if (str.contains("intensity"))
                                ((BaseDevice.TunableWhiteDevice) d).addressBrightness = cutString(str);
                            if (str.contains("preset_1"))
                                ((BaseDevice.TunableWhiteDevice) d).valuePreset1 = BaseDevice.TunableWhiteDevice.checkAndFixValue(Integer.valueOf(cutString(str)));
                            if (str.contains("preset_2"))
                                ((BaseDevice.TunableWhiteDevice) d).valuePreset2 = BaseDevice.TunableWhiteDevice.checkAndFixValue(Integer.valueOf(cutString(str)));
                            if (str.contains("preset_3"))
                                ((BaseDevice.TunableWhiteDevice) d).valuePreset3 = BaseDevice.TunableWhiteDevice.checkAndFixValue(Integer.valueOf(cutString(str)));
                            if (str.contains("preset_4"))
                                ((BaseDevice.TunableWhiteDevice) d).valuePreset4 = BaseDevice.TunableWhiteDevice.checkAndFixValue(Integer.valueOf(cutString(str)));
                            if (str.contains("preset_5"))
                                ((BaseDevice.TunableWhiteDevice) d).valuePreset5 = BaseDevice.TunableWhiteDevice.checkAndFixValue(Integer.valueOf(cutString(str)));
                            if (str.contains("preset_6"))
                                ((BaseDevice.TunableWhiteDevice) d).valuePreset6 = BaseDevice.TunableWhiteDevice.checkAndFixValue(Integer.valueOf(cutString(str)));
                            if (str.contains("row"))
                                ((BaseDevice.TunableWhiteDevice) d).row = Integer.valueOf(cutString(str));
                        }

                        // If min is greater than max, the two are swapped, so min 6500 with max
                        // 2700 ends as min 2700 and max 6500.
                        if(((BaseDevice.TunableWhiteDevice) d).valueMin > ((BaseDevice.TunableWhiteDevice) d).valueMax){
                            int maxVal = ((BaseDevice.TunableWhiteDevice) d).valueMax;
                            ((BaseDevice.TunableWhiteDevice) d).valueMax = ((BaseDevice.TunableWhiteDevice) d).valueMin;
                            ((BaseDevice.TunableWhiteDevice) d).valueMin = maxVal;
                        }

                        break;
                    default:
                        // Every section without its own case shares these keys: column, an inels
                        // address, a type text and row.
                        linesArr = this.line.split(" ");
                        for (String str : linesArr) {
                            if (str.contains("column"))
                                ((BaseDevice.EpsnetDevice) d).column = Integer.valueOf(cutString(str));
                            if (str.contains("inels"))
                                ((BaseDevice.EpsnetDevice) d).adress = cutString(str);
                            if (str.contains("type"))
                                ((BaseDevice.EpsnetDevice) d).type = cutString(str);
                            if (str.contains("row"))
                                ((BaseDevice.EpsnetDevice) d).row = Integer.valueOf(cutString(str));
                        }
                        break;
                }

                // Zone rows go to the zone-device table, and all other rows go through
                // BaseDevice.insertDevice. The same d object is then refilled by the next row of
                // the section.
                switch (d.deviceType) {
                    case zone:
                        ZoneDeviceMeta.insertZoneDevice(cr, (ZoneDeviceMeta.ZoneDevice) d);
                        break;
                    default:
                        BaseDevice.insertDevice(cr, d);
                        break;
                }
            }
        }
    }

    // cut string of member, parses current line
    private String cutString() {
        // Moves line past the first =" and returns the value up to the next quote. For row="3"
        // column="1" it returns 3 and leaves line as 3" column="1".
        line = line.substring(line.indexOf("=", 0) + 2);
        return line.substring(0, line.indexOf("\""));
    }

    // cut string in parameter
    private String cutString(String val) {
        // Does the same extraction on a single token without changing line. For row="3", the value
        // starts two characters after the equals sign and ends at the next quote, giving 3. A
        // token with no quote after that point throws StringIndexOutOfBoundsException, and row=""
        // yields an empty string that Integer.valueOf rejects.
        val = val.substring(val.indexOf("=", 0) + 2);
        return val.substring(0, val.indexOf("\""));
    }
}
