/*
 * Downloads the home configuration from the control server over XML-RPC on a background thread and
 * rebuilds the local content-provider tables from it. doInBackground pings the server and then
 * clears the stored devices, cameras, climate units, players, rooms, zones and shared settings. It
 * then fetches cameras, player zones, climate units, ordered rooms with their device text, the
 * getPlcIP address, the getExportPub list and the last-modified timestamps, in that order. Each
 * room's device text is parsed by ReadDevices, which shares the field line with cutString so
 * attributes are consumed one after another. Progress strings reach the dialog through
 * publishProgress, and onPostExecute hands the final DataErrors value to the listener and a toast.
 */
package cz.dratemex.ihcta.async;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.BaseDevice.ClimmDevice;
import cz.dratemex.ihcta.provider.BaseDevice.EpsnetDevice;
import cz.dratemex.ihcta.provider.BaseDevice.HeatDevice;
import cz.dratemex.ihcta.provider.BaseDevice.ISceneReleDevice;
import cz.dratemex.ihcta.provider.BaseDevice.MeteoDevice;
import cz.dratemex.ihcta.provider.BaseDevice.SceneDevice;
import cz.dratemex.ihcta.provider.BaseDevice.ShutterDevice;
import cz.dratemex.ihcta.provider.BaseDevice.ThermoDevice;
import cz.dratemex.ihcta.provider.CameraDeviceMeta;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.provider.CameraMeta.Camera;
import cz.dratemex.ihcta.provider.ClimmMeta;
import cz.dratemex.ihcta.provider.ClimmMeta.Climm;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.provider.PlayerMeta;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.RoomMeta.Room;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta.ZoneDevice;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta.ZoneType;
import cz.dratemex.ihcta.provider.ZoneMeta;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

/**
 * Takes no meaningful input parameters, publishes localized status strings as progress, and
 * reports its outcome as a single DataErrors value rather than throwing.
 */
public class CopyOfDownloadData extends AsyncTask<String, String, DataErrors> {
	/**
	 * Must be non-null while doInBackground runs, because every step takes its Context from it to
	 * look up progress strings; a null dialog makes the first lookup throw, and the outer catch
	 * turns that into connection.
	 */
	private ProgressDialog progressDialog;
    /**
     * Resolver of the application, used for every delete and insert except the address table,
     * which goes through IHCTAApplication.getResolver().
     */
    private final ContentResolver cr;
    /**
     * May be null, in which case the result is only shown as a toast.
     */
    private final SendGetListener listener;

	public CopyOfDownloadData(ProgressDialog d, SendGetListener listen) {
		this.progressDialog = d;
        // The resolver is taken from the application rather than from the dialog, so storage does
        // not depend on the dialog's Context.
        this.cr = IHCTAApplication.getApplication().getContentResolver();
        this.listener = listen;
	}

    @Override
    protected void onPostExecute(final DataErrors state) {
    	// With no dialog, nothing is reported at all: the listener is not called and no toast is
    	// shown.
    	if (progressDialog != null) {
    		if (listener != null)
                listener.onGet(state, 150);
            // empty, notFound and any other value fall through to default, which shows no toast.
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
                default:
                    break;
            }
    		// Dismissing last keeps the dialog visible until the result has been delivered.
    		progressDialog.dismiss();
    	}	
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (progressDialog != null) {
            // Only the first string of each publishProgress call is shown; every call in this
            // class passes exactly one.
            progressDialog.setMessage(values[0]);
            // The first progress update is what shows the dialog if the caller has not shown it
            // yet.
            if (!progressDialog.isShowing()) {
                try {
                    // Any exception from show() is swallowed, so a failed show leaves the download
                    // running with the dialog hidden.
                    progressDialog.show();
                }
                catch (Exception i) {

                }
            }
        }
    }

    @Override
    protected DataErrors doInBackground(String... params) {
        // The client address is built from the currently selected address entry, before that entry
        // is replaced further down by the getPlcIP address.
        XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
        try {
            // Every step below returns at its first failure, leaving whatever was stored up to
            // that point in place.
            publishProgress(progressDialog.getContext().getString(R.string.download_ping));
            try {
                // The ping comes before any deletion, so an unreachable server returns connection
                // with the existing stored data still intact.
                client.call("ping");
            } catch (Exception e1) {
                e1.printStackTrace();
                return DataErrors.connection;
            }
            // Everything is wiped before downloading, so the tables end up holding only what this
            // run inserts.
            BaseDevice.deleteAll(cr);
            CameraDeviceMeta.deleteAllCameraDevices(cr);
            CameraMeta.deleteAll(cr);
            ClimmMeta.deleteAll(cr);
            PlayerMeta.deleteAllPlayers(cr);
            RoomMeta.deleteAll(cr);
            ZoneDeviceMeta.deleteAll(cr);
            ZoneMeta.deleteAll(cr);
            SharedSettingsHelper.INSTANCE.clear();
            publishProgress(progressDialog.getContext().getString(R.string.download_cameras));
            Object[] result0;
            try {
                // The server returns an array of camera names; each name is then used as the key
                // for a separate getCameraInfo call.
                result0 = (Object[]) client.call("getCameras");
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }
            for (Object s : result0) {
                HashMap<String, String> cam_infos;
                try {
                    cam_infos = (HashMap<String, String>) client.call("getCameraInfo", (String) s);
                } catch (XMLRPCException e) {
                    e.printStackTrace();
                    return DataErrors.connection;
                }
                // Fields are filled from the info map by key; a key the server leaves out gives a
                // null field, because HashMap.get returns null for it.
                Camera c = new CameraMeta.Camera();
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
            HashMap<String, String> zone_list;
            try {
                // The map goes from a player key to a zone name; the value becomes the zone's name
                // and the key its address.
                zone_list = (HashMap<String, String>) client.call("getPlayersList");
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }
            for (Map.Entry<String, String> s : zone_list.entrySet()) {
                ZoneMeta.Zone z = new ZoneMeta.Zone(s.getValue());
                z.ip = s.getKey();
                // A key may carry a type prefix before "@": "giom@host1" gives type "giom" and ip
                // "host1", and sets giom. An unknown prefix is stripped but sets neither flag, and
                // a key without "@" is kept as it is.
                if (z.ip.contains("@")) {
                    String type = z.ip.substring(0, z.ip.indexOf("@"));
                    z.ip = z.ip.substring(z.ip.indexOf("@") + 1, z.ip.length());
                    if (type.equals("giom"))
                        z.giom = true;
                    else if (type.equals("squeezebox"))
                        z.squeeze = true;
                }
                ZoneMeta.insertZone(cr, z);
            }
            try {
                // Each entry maps a climate unit's name to its type and becomes one Climm row;
                // zones and climate units must be stored before rooms, because ReadDevices looks
                // them up by name.
                HashMap<String, String> climm_list = (HashMap<String, String>) client.call("getClims");
                for (Map.Entry<String, String> c : climm_list.entrySet()) {
                    Climm jc = new ClimmMeta.Climm();
                    jc.name = c.getKey();
                    jc.type = c.getValue();
                    ClimmMeta.insertClimm(cr, jc);
                }
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }
            publishProgress(progressDialog.getContext().getString(R.string.download_rooms));
            HashMap<String, Object[]> rooms;
                try {
                    // Keys are room positions as decimal strings; each value is an array holding
                    // the name at index 0 and the locked flag at index 1.
                    rooms = (HashMap<String, Object[]>) client
                            .call("getOrderedRooms");
                } catch (XMLRPCException e) {
                    e.printStackTrace();
                    return DataErrors.connection;
                }
                publishProgress(progressDialog.getContext().getString(R.string.setting_rooms));
                // For each index from 0 to size-1 the loop finds the entry whose key equals that
                // index as text, so rooms are inserted in position order. With keys "0", "1" and
                // "2" all three are processed, while a key outside that range is never matched and
                // is skipped.
                for (int i =0; i< rooms.size(); i++) {
                    for (Map.Entry<String, Object[]> s : rooms.entrySet()) {
                        if (s.getKey() != null && s.getKey() != "" && s.getKey().equals(i + "")){
                            Room r = new RoomMeta.Room();
                        r.locked = (Boolean) s.getValue()[1];
                        r.name = (String) s.getValue()[0];
                        // The returned row id is stored on the room before ReadDevices runs,
                        // because every device built there takes r.id as its room reference.
                        r.id =  RoomMeta.insertRoom(cr, r);
                        String devices;
                        try {
                            devices = (String) client
                                    .call("getRoomDevices", r.name);
                        } catch (XMLRPCException e) {
                            e.printStackTrace();
                            return DataErrors.connection;
                        }
                        try {
                            // Any exception thrown while parsing, including a number format or
                            // index error, ends the whole download with parse.
                            ReadDevices(devices.split("\\n"), r);
                        } catch (Exception p) {
                            return DataErrors.parse;
                        }
                      }
                    }
                }
            publishProgress(progressDialog.getContext().getString(R.string.setting_exportpub));
            String z;
            try {
                z = (String) client.call("getPlcIP");
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }
            IPAddressMeta.IPAdress ip = new IPAddressMeta.IPAdress();
            // Single quotes are stripped from the returned address, so a value of 'host1' is saved
            // as host1.
            ip.ip = z.replace("'", "");
            ip.port = 9999;
            ip.isCu = true;
            ip.name = "CU";
            // The saved entry is then selected, so later connections go to this address on port
            // 9999 rather than to the one used for this download.
            ip.id = IPAddressMeta.save(IHCTAApplication.getResolver(), ip);
            IPAddressMeta.updateSelected(IHCTAApplication.getResolver(), ip);
            Object[] nazvyProjekci;
            try {
                nazvyProjekci = (Object[]) client.call("getExportPub");
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }
            try {
                // Mode 0 opens the private file for overwriting, so the file holds only this
                // download's list.
                FileOutputStream fos = IHCTAApplication.getApplication().openFileOutput(IHCTAApplication
                        .getStringValue(R.string.pubFile), 0);
                DataOutputStream dstream = new DataOutputStream(fos);
                BufferedWriter bwriter = new BufferedWriter(new OutputStreamWriter(dstream));
                // Each export name is written on its own line; an element that is not a String
                // throws ClassCastException, which only the outer catch handles, returning
                // connection.
                for (Object n : nazvyProjekci) {
                    bwriter.write((String) n);
                    bwriter.newLine();
                }
                // Closing the outermost writer first flushes the buffered text before the
                // underlying streams close.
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
                // the reported value is not used; Miele support is always stored as enabled
                ((Boolean) client.call("isMielePlugged")).booleanValue();
                SharedSettingsHelper.INSTANCE.saveValueBoolean("miele", true);
            } catch (XMLRPCException e) {
                e.printStackTrace();
                return DataErrors.connection;
            }
            publishProgress(progressDialog.getContext().getResources().getString(R.string.settings_inels));
            try {
                // Runs only after every room's devices have been inserted, and a failure is
                // reported as prepare rather than connection.
                BaseDevice.prepareDevices(cr);
            } catch (Exception p) {
                return DataErrors.prepare;
            }
            OverviewGrup.fillDefaults();
            //ulozeni timestamp.
            try{
                // Numeric timestamps arrive as Doubles; String.valueOf stores a missing key as the
                // text "null".
                HashMap<String,Double> timestamp = (HashMap<String,Double>) client.call("lastModified");
                SharedSettingsHelper.INSTANCE.saveValueString("timestamp_rooms", String.valueOf(timestamp.get("rooms")));
                SharedSettingsHelper.INSTANCE.saveValueString("timestamp_export",String.valueOf(timestamp.get("export")));
                // This flag is written only after both timestamps have been saved.
                SharedSettingsHelper.INSTANCE.saveValueBoolean("timestamp_chceck", true);
            }catch (Exception e){
                e.printStackTrace();
                return DataErrors.connection;
            }
            return DataErrors.noerror;
        } catch (Exception e) {
            e.printStackTrace();
            // Catches anything the narrower handlers miss, such as cast errors or a null dialog,
            // and reports it as connection.
            return DataErrors.connection;
        }
    }
    /**
     * Shared cursor between ReadDevices and cutString: each cutString call cuts the consumed part
     * off this field, so attributes are read strictly left to right.
     */
    private String line;

    /**
     * Parses one room's device text, stores a row for each device line, and throws on malformed
     * input. A header line such as "lights:", which has a colon but no "=", selects the device
     * type. Each following line names one device in its first quoted value, followed by
     * key="value" attributes. The single object d is reused and inserted once per device line, so
     * an attribute a line leaves out keeps the value from the previous line under the same header.
     */
    private void ReadDevices(String[] devices, Room r) {
        String pom = new String();
        String dev_ = new String();
        BaseDevice d = null;
        for (String str : devices) {
            line = str;
            // Blank lines, including the empty string left by a trailing newline, are skipped.
            if (!line.equals("")) {
                // A header with an unknown name leaves d unchanged, so the lines after it are read
                // as more devices of the previous type.
                if (line.contains(":") && !line.contains("=")) {
                    pom = line.replace(":", "");
                    if (pom.equals("zones")) {
                        d = new ZoneDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.zone);
                    } else if (pom.equals("scenes")) {
                        d = new SceneDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.scenes);
                    } else if (pom.equals("meter")) {
                        d = new MeteoDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.meter);
                    } else if (pom.equals("clims")) {
                        d = new ClimmDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.climms);
                    } else if (pom.equals("heat-control")) {
                        d = new HeatDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.heatControl);
                    } else if (pom.equals("shutters")) {
                        d = new ShutterDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.shutters);
                    } else if (pom.equals("thermals")) {
                        d = new ThermoDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.thermals);
                    } else if (pom.equals("lamps")) {
                        d = new EpsnetDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.lamps);
                    } else if (pom.equals("lights")) {
                        d = new EpsnetDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.lights);
                    } else if (pom.equals("watering")) {
                        d = new EpsnetDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.watering);
                    } else if (pom.equals("airing")) {
                        d = new EpsnetDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.airing);
                    } else if (pom.equals("conditioning")) {
                        d = new EpsnetDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.conditioning);
                    } else if (pom.equals("heating")) {
                        d = new EpsnetDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.heating);
                    } else if (pom.equals("dehumidify")) {
                        d = new EpsnetDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.dehumidify);
                    } else if (pom.equals("gate")) {
                        d = new EpsnetDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.gate);
                    } else if (pom.equals("on_off")) {
                        d = new EpsnetDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.on_off);
                    } else if (pom.equals("garage")) {
                        d = new EpsnetDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.garage);
                    } else if (pom.equals("iscene-rele")) {
                        d = new ISceneReleDevice(-1, r.id, cz.dratemex.ihcta.common.DeviceType.iSceneRele);
                    }
                }
                else {
                    // The text up to and including the first quote is dropped, and pom becomes the
                    // quoted name: from "Lamp" inels="A1" column="2", pom is Lamp and line begins
                    // with Lamp".
                    line = line.substring(line.indexOf("\"", 0) + 1);
                    pom = line.substring(0, line.indexOf("\""));
                    // A device line that comes before any recognized header leaves d null, and the
                    // exception thrown here reaches doInBackground as parse.
                    switch (d.deviceType) {
                        case zone:
                            ((ZoneDevice) d).zone = ZoneMeta.getZone(cr, pom);
                            break;
                        case climms:
                            ((ClimmDevice) d).climm = ClimmMeta.getClimm(cr, pom);
                            break;
                        default:
                            ((BaseDevice.Device) d).name = pom;
                            break;
                    }
                    // Each line starts writable, so a read-only flag from the previous device does
                    // not carry over.
                    if (d instanceof BaseDevice.Device)
                        ((BaseDevice.Device) d).readOnly = false;
                    // Every read_only form is removed from the line before the attributes are
                    // read, because cutString takes values from the next "=" in order and would
                    // otherwise consume this one.
                    if (line.contains("read_only=\"no\"")) {
                        line = line.replace("read_only=\"no\"", "");
                    }
                    if (line.contains("read_only=\"yes\"")) {
                        line = line.replace("read_only=\"yes\"", "");
                        ((BaseDevice.Device) d).readOnly = true;
                    }
                    if (line.contains("read_only=\"0\"")) {
                        line = line.replace("read_only=\"0\"", "");
                    }
                    if (line.contains("read_only=\"1\"")) {
                        line = line.replace("read_only=\"1\"", "");
                        ((BaseDevice.Device) d).readOnly = true;
                    }
                    switch (d.deviceType) {
                        case zone:
                            // Only audio="1" with video="1" gives both, and audio="1" with
                            // video="0" gives audio; every other combination, including lines with
                            // no such attributes, gives video.
                            if (line.contains("audio=\"1\"") && line.contains("video=\"1\""))
                                ((ZoneDevice) d).type = ZoneType.both;
                            else if (line.contains("audio=\"1\"") && line.contains("video=\"0\""))
                                ((ZoneDevice) d).type = ZoneType.audio;
                            else
                                ((ZoneDevice) d).type = ZoneType.video;
                            break;
                        case climms:
                            // Each cutString call takes the next value in the line whatever key
                            // was tested, so attributes must appear in the same order as these
                            // checks. For 'column="2" type="x" row="1"' the three calls return 2,
                            // x and 1.
                            if (line.contains("column"))
                                ((ClimmDevice) d).column = Integer.valueOf(cutString());
                            if (line.contains("type"))
                                ((ClimmDevice) d).type = ClimmDevice.getClimmDeviceType(cutString());
                            if (line.contains("row"))
                                ((ClimmDevice) d).row = Integer.valueOf(cutString());
                            break;
                        case scenes:
                            // Skips the closing quote of the name and the character after it, so
                            // line begins at the first attribute.
                            line = line.substring(line.indexOf("\"") + 2);
                            dev_ = "";
                            while (line.length() != 0) {
                                int lenBefore = line.length();
                                if (line.contains("row")) {
                                    // The offsets 5, 8 and 10 are the lengths of row=", column="
                                    // and abs_path=", so each substring starts at the value and
                                    // ends at its closing quote; replace then removes the whole
                                    // attribute.
                                    pom = line.substring(line.indexOf("row") + 5, line.indexOf("\"", line.indexOf("row") + 5));
                                    line = line.replace("row=\"" + pom + "\"", "");
                                    ((SceneDevice) d).row = Integer.valueOf(pom);
                                }
                                if (line.contains("column")) {
                                    pom = line.substring(line.indexOf("column") + 8, line.indexOf("\"", line.indexOf("column") + 8));
                                    line = line.replace("column=\"" + pom + "\"", "");
                                    ((SceneDevice) d).column = Integer.valueOf(pom);
                                }
                                if (line.contains("abs_path")) {
                                    pom = line.substring(line.indexOf("abs_path") + 10, line.indexOf("\"", line.indexOf("abs_path") + 10));
                                    line = line.replace("abs_path=\"" + pom + "\"", "");
                                    ((SceneDevice) d).abs_path = pom;
                                }
                                if (line.contains("dev_")) {
                                    // Each dev_ value is added to a comma list, for example
                                    // "a,b,". The loop stops when the line is only whitespace
                                    // or did not shrink in a pass.
                                    dev_ = dev_.concat(line.substring(line.indexOf("=") + 2, line.indexOf("\"", line.indexOf("=") + 2))).concat(",");
                                    // The line is cut just past the closing quote of the value
                                    // that was read, so the next pass reads the following dev_
                                    // attribute.
                                    line = line.substring(line.indexOf("\"", line.indexOf("=") + 2) + 1);
                                }
                                if (line.trim().length() == 0 || line.length() == lenBefore) {
                                    line = "";
                                }
                            }
                            ((SceneDevice) d).addresses = dev_;
                            break;
                        case meter:
                            // Values are taken in the order inels, min_disp, column, koef_mult,
                            // max_disp, decimal_digits, koef_add, units, row, and the text must
                            // list them that way for each value to reach its field.
                            if (line.contains("inels"))
                                ((MeteoDevice) d).adress = cutString();
                            if (line.contains("min_disp"))
                                ((MeteoDevice) d).minDisp = Float.valueOf(cutString());
                            if (line.contains("column"))
                                ((MeteoDevice) d).column = Integer.valueOf(cutString());
                            if (line.contains("koef_mult"))
                                ((MeteoDevice) d).koefMulti = Float.valueOf(cutString());
                            if (line.contains("max_disp"))
                                ((MeteoDevice) d).maxDisp = Float.valueOf(cutString());
                            if (line.contains("decimal_digits"))
                                ((MeteoDevice) d).decimalDigits = Integer.valueOf(cutString());
                            if (line.contains("koef_add"))
                                ((MeteoDevice) d).koefAdd = Float.valueOf(cutString());
                            if (line.contains("units"))
                                ((MeteoDevice) d).unit = cutString();
                            if (line.contains("row"))
                                ((MeteoDevice) d).row = Integer.valueOf(cutString());
                            break;
                        case heatControl:
                            // Values are taken in the order therm, column, stateth, rele, row;
                            // each test only decides whether one more value is consumed.
                            if (line.contains("therm"))
                                ((HeatDevice) d).thermoTH = cutString();
                            if (line.contains("column"))
                                ((HeatDevice) d).column = Integer.valueOf(cutString());
                            if (line.contains("stateth"))
                                ((HeatDevice) d).stateTH = cutString();
                            if (line.contains("rele"))
                                ((HeatDevice) d).rele = cutString();
                            if (line.contains("row"))
                                ((HeatDevice) d).row = Integer.valueOf(cutString());
                            break;
                        case shutters:
                            // Values are taken in the order column, down, up, row.
                            if (line.contains("column"))
                                ((ShutterDevice) d).column = Integer.valueOf(cutString());
                            if (line.contains("down"))
                                ((ShutterDevice) d).addressDown = cutString();
                            if (line.contains("up"))
                                ((ShutterDevice) d).addressUp = cutString();
                            if (line.contains("row"))
                                ((ShutterDevice) d).row = Integer.valueOf(cutString());
                            break;
                        case thermals:
                            if (line.contains("column"))
                                ((ThermoDevice) d).column = Integer.valueOf(cutString());
                            if (line.contains("inels"))
                                ((ThermoDevice) d).adress = cutString();
                            if (line.contains("placement"))
                                ((ThermoDevice) d).isOut = cutString().equals("indoor") ? 2 : 3;
                            if (line.contains("row"))
                                ((ThermoDevice) d).row = Integer.valueOf(cutString());
                            break;
                        case iSceneRele:
                            // Values are taken in the order column, inels_scene, rele, row.
                            if(line.contains("column"))
                                ((ISceneReleDevice) d).column = Integer.valueOf(cutString());
                            if(line.contains("inels_scene"))
                                ((ISceneReleDevice) d).inels_scene = cutString();
                            if(line.contains("rele"))
                                ((ISceneReleDevice) d).adress = cutString();
                            if (line.contains("row"))
                                ((ISceneReleDevice) d).row = Integer.valueOf(cutString());
                            break;
                        default:
                            // Covers every on/off type created as EpsnetDevice, reading column,
                            // inels and row in that order.
                            if (line.contains("column"))
                                ((EpsnetDevice) d).column = Integer.valueOf(cutString());
                            if (line.contains("inels"))
                                ((EpsnetDevice) d).adress = cutString();
                            if (line.contains("row"))
                                ((EpsnetDevice) d).row = Integer.valueOf(cutString());
                            break;
                    }
                    // Every device line is stored right after it is parsed, zones in their own
                    // table and all other types through BaseDevice.
                    switch (d.deviceType) {
                        case zone:
                            ZoneDeviceMeta.insertZoneDevice(cr, ((ZoneDevice) d));
                            break;
                        default:
                            BaseDevice.insertDevice(cr, d);
                            break;
                    }
                }
            }
        }
    }

    //odstrihne retazec v pointri line od "=" po "\""
    private String cutString() {
        // Skips past the next "=" and its opening quote, then returns the text up to the closing
        // quote. From 'column="2" row="1"' it returns 2 and leaves '2" row="1"' in line for the
        // next call.
        line = line.substring(line.indexOf("=", 0) +2);
        return line.substring(0, line.indexOf("\""));
    }
}
