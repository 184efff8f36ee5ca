/*
 * Reads an XML description of rooms, their device groups and cameras through SAX callbacks, and
 * stores each room, device and camera through the given ContentResolver. A non-item start tag sets
 * the current group in node. A room tag inserts a Room row at once and keeps its id. An item tag
 * builds a device or camera for the current group from its attributes, character data gives it a
 * name, and the item's end tag inserts it. The fields carry this state between callbacks, so a
 * room must open before its items, and each item's start, text and end must arrive in that order.
 */
package cz.dratemex.ihcta.common;

import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.Log;

import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.BaseDevice.Device;
import cz.dratemex.ihcta.provider.BaseDevice.EpsnetDevice;
import cz.dratemex.ihcta.provider.BaseDevice.HeatDevice;
import cz.dratemex.ihcta.provider.BaseDevice.ISceneReleDevice;
import cz.dratemex.ihcta.provider.BaseDevice.MeteoDevice;
import cz.dratemex.ihcta.provider.BaseDevice.RgbDevice;
import cz.dratemex.ihcta.provider.BaseDevice.SceneDevice;
import cz.dratemex.ihcta.provider.BaseDevice.ShutterDevice;
import cz.dratemex.ihcta.provider.BaseDevice.ShutterV2Device;
import cz.dratemex.ihcta.provider.BaseDevice.ThermoDevice;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.provider.CameraMeta.Camera;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.RoomMeta.Room;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * The callbacks below share the fields, so the text and end tag of an item work on the same device
 * or camera object that its start tag created.
 */
public class RoomsParser implements ContentHandler {
	/**
	 * Matches the names of non-item elements: the room element and each device group element.
	 * Matching is exact and case-sensitive.
	 */
	private enum Node {
		room("room"), scenes("scenes"), meter("meter"), heat_control("heat-control"), heat_control2("hc2"), heat_control3(
				"hc3"), heat_control4("hc4"), shutters("shutters"), thermals("thermals"), lamps("lamps"), lights(
				"lights"), watering("watering"), airing("airing"), conditiooning("conditioning"), heating("heating"), dehumidify(
				"dehumidify"), gate("gate"), on_off("on_off"), garage("garage"), iSceneRele("iscene-rele"), cameras(
				"cameras"), blank("blank"), undefined(""), rgb("rgb"), shutters_v2("shutters_v2");

		/**
		 * Exact element name that selects this constant.
		 */
		private String value;

		private Node(String s) {
			value = s;
		}

		/**
		 * The argument must be non-null, because equals is called on it rather than on value.
		 */
		private boolean isNode(String s) {
			return s.equals(value);
		}

		/**
		 * Scans the constants in declaration order and returns the first match. For example, "hc2"
		 * gives heat_control2, while "HC2" or any unknown name gives undefined.
		 */
		public static Node getNode(String s) {
			for (Node n : Node.values()) {
				if (n.isNode(s)) {
					return n;
				}
			}
			return undefined;
		}
	}

	/**
	 * Matches the type attribute of a camera item; the result chooses which URL templates
	 * startElement fills in.
	 */
	private enum CameraTypes {
		axis_v2("axis_v2"), axis_v3("axis_v3"), airlive_aircam_OD_325HD("airlive_aircam_OD-325HD"), airlive_aircam_OD_600HD(
				"airlive_aircam_OD-600HD"), airlive_WL2600("airlive_WL2600"), IPC92MOPT("IPC92MOPT"), planet_ICA_M220(
				"planet_ICA-M220"), vivotek_FD_7132("vivotek_FD_7132"), vivotek_FD_8134("vivotek_FD_8134"), vivotek_PZ_7132(
				"vivotek_PZ_7132"), undefined("");

		private String value;

		private CameraTypes(String s) {
			value = s;
		}

		private boolean isCameraType(String s) {
			return s.equals(value);
		}

		/**
		 * Same linear scan as Node.getNode. An unknown type gives undefined, which startElement
		 * handles in its default camera branch.
		 */
		public static CameraTypes getCameraType(String s) {
			for (CameraTypes n : CameraTypes.values()) {
				if (n.isCameraType(s)) {
					return n;
				}
			}
			return undefined;
		}
	}

	/**
	 * Created at the start tag of an item in a cameras group, named in characters, and inserted in
	 * endElement.
	 */
	private Camera camera;
	/**
	 * Device of the current item, held as BaseDevice and cast to the concrete subclass for each
	 * group.
	 */
	private BaseDevice device;
	/**
	 * Room whose id every device built after its start tag is given, until the next room starts.
	 */
	private Room mRoom;
	/**
	 * Set from the start of a room with an empty name until that room's end tag; while set, every
	 * non-item element gets the node undefined.
	 */
	private boolean mSkipRoom;
	/**
	 * Current group; only non-item start tags change it, so every item is read as a member of the
	 * last group opened.
	 */
	private Node node;
	/**
	 * Resolver passed to every insert call.
	 */
	private ContentResolver mCr;

	public RoomsParser(ContentResolver cr) {
		mCr = cr;
	}

	/**
	 * No setup is needed, because all state is built per element.
	 */
	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {

	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {

	}

	/**
	 * Dispatches on the element. Group and room tags update node, a room also inserts its row, and
	 * an item builds the device or camera object that endElement later stores.
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		// Item tags must not touch node, or the group type would be lost for the items that
		// follow.
		if (!localName.equals("item")) {
			node = mSkipRoom ? Node.undefined : Node.getNode(localName);
		}

		if (node == Node.room) {
			// A room with an empty name switches the node to undefined, which stops items from
			// being attached to it. Group elements inside it keep the node undefined until the room closes.
			if (atts.getValue("name").equals("")) {
				mSkipRoom = true;
				node = Node.undefined;
				return;
			}
			// The room row is inserted at its start tag rather than its end, so its id exists
			// before any item inside it builds a device.
			mRoom = new Room();
			mRoom.name = atts.getValue("name");
			// Only the presence of passwd marks the room as locked, so an empty passwd still sets
			// locked to true.
			mRoom.locked = atts.getValue("passwd") != null;
			mRoom.password = atts.getValue("passwd");
			if (mRoom.name == null || mRoom.name.length() == 0)
				return;
			// The id returned by insertRoom becomes the room id of every device created until the
			// next room.
			mRoom.id = RoomMeta.insertRoom(mCr, mRoom);
		}
		if (localName.equals("item")) {
			// Logs the current group name at error level for every item, including items that are
			// then skipped.
			Log.e("node", node.toString());
			// Each branch creates the object for one group type. The undefined case returns early,
			// and the cameras case builds a Camera instead of a device.
			switch (node) {
			case heat_control:
				// The plain heat-control item copies its three addresses verbatim.
				device = new HeatDevice(-1, mRoom.id, DeviceType.heatControl);
				((HeatDevice) device).thermoTH = atts.getValue("therm");
				((HeatDevice) device).stateTH = atts.getValue("stateth");
				((HeatDevice) device).rele = atts.getValue("rele");
				break;
			case heat_control2:
				device = new HeatDevice(-1, mRoom.id, DeviceType.heatControl2);
				((HeatDevice) device).thermoTH = atts.getValue("therm");
				// The state address is hca with its suffix cut off: two characters if it ends in
				// "_&", otherwise three. For example, "abc_&" gives "abc" and "abc_12" gives
				// "abc". The control type is read from the untrimmed value.
				String deviceHC = atts.getValue("hca");
				((HeatDevice) device).heatControlType = HeatDevice.getTypeOfHC(deviceHC);
				((HeatDevice) device).stateTH = deviceHC.endsWith("_&") ? deviceHC.substring(0,
						deviceHC.length() - 2) : deviceHC.substring(0, deviceHC.length() - 3);
				((HeatDevice) device)._2nd_rele = atts.getValue("rele_c");
				((HeatDevice) device).rele = atts.getValue("rele_h");
				break;
			case heat_control3:
				device = new HeatDevice(-1, mRoom.id, DeviceType.heatControl3);
				// Each state address drops its last two characters unless the value is empty. For
				// example, "ab_1" gives "ab". Heating values go to the primary fields, and cooling
				// values go to the _2nd fields.
				String deviceHC3 = atts.getValue("hca_h");
				((HeatDevice) device).stateTH = deviceHC3.length() > 0 ? deviceHC3.substring(0, deviceHC3.length() - 2)
						: deviceHC3;
				((HeatDevice) device)._2nd_thermoTH = atts.getValue("therm_c");
				// The variable is reused for the cooling state.
				deviceHC3 = atts.getValue("hca_c");
				((HeatDevice) device)._2nd_stateTH = deviceHC3.length() > 0 ? deviceHC3.substring(0,
						deviceHC3.length() - 2) : deviceHC3;
				((HeatDevice) device).thermoTH = atts.getValue("therm_h");
				((HeatDevice) device)._2nd_rele = atts.getValue("rele_c");
				((HeatDevice) device).rele = atts.getValue("rele_h");
				((HeatDevice) device).heatControlType = HeatDevice.getTypeOfHC3(((HeatDevice) device).stateTH,
						((HeatDevice) device)._2nd_stateTH);
				break;
			case heat_control4:
				// The hc4 item copies every attribute unchanged into its matching field, with no
				// trimming or parsing.
				device = new HeatDevice(-1, mRoom.id, DeviceType.heatControl4);
				((HeatDevice) device)._ActualThermAin = atts.getValue("actual_therm_ain");
				((HeatDevice) device)._RequiredThermAin = atts.getValue("required_therm_ain");
				((HeatDevice) device)._RequiredCoolThermAin = atts.getValue("required_therm_cool_ain");
				((HeatDevice) device)._RequiredHeatDin = atts.getValue("required_heat_din");
				((HeatDevice) device)._RequiredCoolDin = atts.getValue("required_cool_din");
				((HeatDevice) device)._ModeDin = atts.getValue("mode_din");
				((HeatDevice) device)._StatusDin = atts.getValue("status_din");
				((HeatDevice) device)._Controller = atts.getValue("controller");
				((HeatDevice) device)._ControlTypeAout = atts.getValue("control_type_aout");
				((HeatDevice) device)._ControlOut = atts.getValue("control_out");
				((HeatDevice) device)._ControlHCOut = atts.getValue("control_hc_out");
				((HeatDevice) device)._ControlManualOut = atts.getValue("control_manual_out");
				((HeatDevice) device)._ControlPlanOut = atts.getValue("control_plan_out");
				((HeatDevice) device)._ManualCoolThermAin = atts.getValue("manual_cool_therm_ain");
				((HeatDevice) device)._ManualThermAin = atts.getValue("manual_therm_ain");
				((HeatDevice) device)._2nd_rele = atts.getValue("rele_c");
				((HeatDevice) device).rele = atts.getValue("rele_h");
				break;
			case meter:
				// Each numeric attribute is parsed with valueOf. A missing or non-numeric value
				// throws, and the exception leaves startElement and ends the parse.
				device = new MeteoDevice(-1, mRoom.id, DeviceType.meter);
				((MeteoDevice) device).adress = atts.getValue("inels");
				((MeteoDevice) device).minDisp = Float.valueOf(atts.getValue("min_disp"));
				((MeteoDevice) device).koefMulti = Float.valueOf(atts.getValue("koef_mult"));
				((MeteoDevice) device).maxDisp = Float.valueOf(atts.getValue("max_disp"));
				((MeteoDevice) device).decimalDigits = Integer.valueOf(atts.getValue("decimal_digits"));
				((MeteoDevice) device).koefAdd = Float.valueOf(atts.getValue("koef_add"));
				((MeteoDevice) device).unit = atts.getValue("units");
				break;
			// The RGB item stores four separate addresses: brightness, red, green and blue.
			case rgb:
				device = new RgbDevice(-1, mRoom.id, DeviceType.rgb);
				((RgbDevice) device).addressBrightness = atts.getValue("brightness");
				((RgbDevice) device).addressRed = atts.getValue("red");
				((RgbDevice) device).addressGreen = atts.getValue("green");
				((RgbDevice) device).addressBlue = atts.getValue("blue");
				break;
			// Scene addresses are joined into a single comma-separated string built from the
			// numbered dev attributes.
			case scenes:
				device = new SceneDevice(-1, mRoom.id, DeviceType.scenes);
				String addr = "";
				// Every attribute except the dev_N entries has to be counted here. That is two by
				// default (row and column), plus one each for abs_path and read_only when present. For example, five attributes
				// including abs_path give dev_0 and dev_1, so the addresses become "a,b," with a
				// trailing comma.
				int x = 2;
				if (atts.getValue("abs_path") != null)
					x++;
				if (atts.getValue("read_only") != null)
					x++;
				// The loop reads dev_0 upward by index, so the numbered attributes must be
				// contiguous from zero.
				for (int i = 0; i < atts.getLength() - x; i++) {
					addr = addr.concat(atts.getValue("dev_" + i)).concat(",");
				}
				((SceneDevice) device).addresses = addr;
				((SceneDevice) device).abs_path = "";
				break;
			// Maps five attributes of the second shutter variant onto its address fields.
			case shutters_v2:
				device = new ShutterV2Device(-1, mRoom.id, DeviceType.shutters_v2);
				((ShutterV2Device) device).addressDown = atts.getValue("Fully_Down");
				((ShutterV2Device) device).addressUp = atts.getValue("Fully_Up");
				((ShutterV2Device) device).addressUpSwitch = atts.getValue("Tilt_Up");
				((ShutterV2Device) device).addressDownSwitch = atts.getValue("Tilt_Down");
				((ShutterV2Device) device).addressTear = atts.getValue("Scene");
				break;
			// The older shutter item has only up and down addresses.
			case shutters:
				device = new ShutterDevice(-1, mRoom.id, DeviceType.shutters);
				((ShutterDevice) device).addressDown = atts.getValue("down");
				((ShutterDevice) device).addressUp = atts.getValue("up");
				break;
			// Thermal sensor item. Its placement attribute becomes a numeric isOut value.
			case thermals:
				device = new ThermoDevice(-1, mRoom.id, DeviceType.thermals);
				((ThermoDevice) device).adress = atts.getValue("inels");
				((ThermoDevice) device).isOut = atts.getValue("placement").equals("indoor") ? 2 : 3;
				((ThermoDevice) device).customize = atts.getValue("customise");
				// Scaling values are read only when customise is present. Each numeric one is set
				// only when non-empty, so an empty or missing value leaves the field as the
				// constructor set it.
				if (((ThermoDevice) device).customize != null) {
					if (!TextUtils.isEmpty(atts.getValue("min_disp")))
						((ThermoDevice) device).minDisp = Float.valueOf(atts.getValue("min_disp"));
					if (!TextUtils.isEmpty(atts.getValue("koef_mult")))
						((ThermoDevice) device).koefMulti = Float.valueOf(atts.getValue("koef_mult"));
					if (!TextUtils.isEmpty(atts.getValue("max_disp")))
						((ThermoDevice) device).maxDisp = Float.valueOf(atts.getValue("max_disp"));
					if (!TextUtils.isEmpty(atts.getValue("decimal_digits")))
						((ThermoDevice) device).decimalDigits = Integer.valueOf(atts.getValue("decimal_digits"));
					if (!TextUtils.isEmpty(atts.getValue("koef_add")))
						((ThermoDevice) device).koefAdd = Float.valueOf(atts.getValue("koef_add"));
					((ThermoDevice) device).unit = atts.getValue("units");
				}
				break;
			// Returns before the read_only, column and row handling. endElement also skips
			// insertion for undefined, so items in skipped rooms or unknown groups are dropped.
			case undefined:
				return;
			case cameras:
				camera = new Camera();
				camera.username = atts.getValue("user");
				camera.password = atts.getValue("pass");
				switch (CameraTypes.getCameraType(atts.getValue("type"))) {
				case axis_v2:
					camera.video = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort") + "/mjpg/video.mjpg";
					camera.left = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=left";
					camera.right = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=right";
					camera.up = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=up";
					camera.down = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=down";
					camera.zoomIn = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?rzoom=-300";
					camera.zoomOut = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?rzoom=+300";
					break;
				// axis_v3 uses exactly the same URLs as axis_v2.
				case axis_v3:
					camera.video = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort") + "/mjpg/video.mjpg";
					camera.left = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=left";
					camera.right = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=right";
					camera.up = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=up";
					camera.down = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=down";
					camera.zoomIn = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?rzoom=-300";
					camera.zoomOut = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?rzoom=+300";
					break;
				// This model has its own video path but uses the same pan, tilt and zoom paths as
				// the axis types.
				case airlive_aircam_OD_325HD:
					camera.video = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/video.cgi?videocodec=jpeg&resolution=sxga";
					camera.left = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=left";
					camera.right = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=right";
					camera.up = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=up";
					camera.down = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?move=down";
					camera.zoomIn = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?rzoom=-300";
					camera.zoomOut = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/axis-cgi/com/ptz.cgi?rzoom=+300";
					break;
				// This type and the next set no URLs, so those fields stay as the new Camera has
				// them.
				case airlive_aircam_OD_600HD:
					break;
				case airlive_WL2600:
					break;
				// Pan and tilt requests for this model carry speed=20.
				case IPC92MOPT:
					camera.video = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/mjpg/video.mjpg?resolution=sxga";
					camera.left = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/ptz.cgi?move=left&speed=20";
					camera.right = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/ptz.cgi?move=right&speed=20";
					camera.up = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/ptz.cgi?move=up&speed=20";
					camera.down = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/ptz.cgi?move=down&speed=20";
					camera.zoomIn = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort") + "null";
					camera.zoomOut = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort") + "null";
					break;
				// This model uses camera-cgi paths with speed=2.
				case planet_ICA_M220:
					camera.video = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort") + "/mjpg/video.mjpg";
					camera.left = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/camera-cgi/com/ptz.cgi?move=left&speed=2";
					camera.right = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/camera-cgi/com/ptz.cgi?move=right&speed=2";
					camera.up = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/camera-cgi/com/ptz.cgi?move=up&speed=2";
					camera.down = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/camera-cgi/com/ptz.cgi?move=down&speed=2";
					camera.zoomIn = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/camera-cgi/com/ptz.cgi?null&speed=2";
					camera.zoomOut = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/camera-cgi/com/ptz.cgi?null&speed=2";
					break;
				// The three models from here on share the same templates. Movement goes through
				// the viewer camctrl path, and zoom goes through a separate camctrl path with tele
				// or wide.
				case vivotek_FD_7132:
					camera.video = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort") + "/video.mjpg";
					camera.left = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=left";
					camera.right = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=right";
					camera.up = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=up";
					camera.down = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=down";
					camera.zoomIn = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/camctrl/camctrl.cgi?zoom=tele";
					camera.zoomOut = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/camctrl/camctrl.cgi?zoom=wide";
					break;
				case vivotek_FD_8134:
					camera.video = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort") + "/video.mjpg";
					camera.left = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=left";
					camera.right = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=right";
					camera.up = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=up";
					camera.down = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=down";
					camera.zoomIn = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/camctrl/camctrl.cgi?zoom=tele";
					camera.zoomOut = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/camctrl/camctrl.cgi?zoom=wide";
					break;
				case vivotek_PZ_7132:
					camera.video = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort") + "/video.mjpg";
					camera.left = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=left";
					camera.right = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=right";
					camera.up = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=up";
					camera.down = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/viewer/camctrl.cgi?camera=1&move=down";
					camera.zoomIn = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/camctrl/camctrl.cgi?zoom=tele";
					camera.zoomOut = "http://" + atts.getValue("ip") + ":" + atts.getValue("httpPort")
							+ "/cgi-bin/camctrl/camctrl.cgi?zoom=wide";
					break;
				// Unknown types, including undefined, only log the attributes. The camera is still
				// named and inserted, without URLs.
				default:
					Log.e("defaultCAm", atts.toString());
				}
				break;
			// The device type comes from typeNodeToDeviceType; the relay address and scene are
			// copied from the rele and inels_scene attributes.
			case iSceneRele:
				device = new ISceneReleDevice(-1, mRoom.id, typeNodeToDeviceType(node));
				((ISceneReleDevice) device).adress = atts.getValue("rele");
				((ISceneReleDevice) device).inels_scene = atts.getValue("inels_scene");
				break;
			// All remaining groups become an EpsnetDevice. Their type comes from
			// typeNodeToDeviceType and their address from the inels attribute.
			default:
				device = new EpsnetDevice(-1, mRoom.id, typeNodeToDeviceType(node));
				((EpsnetDevice) device).adress = atts.getValue("inels");
			}
			// Only "yes" or "1" set readOnly to true. Any other present value sets it to false,
			// and an absent attribute leaves the default.
			if (atts.getValue("read_only") != null) {
				((Device) device).readOnly = atts.getValue("read_only").equals("yes") || atts.getValue("read_only").equals("1");
			}
			// column and row are parsed as integers when present; a non-numeric value throws out
			// of startElement.
			if (atts.getValue("column") != null) {
				((Device) device).column = Integer.valueOf(atts.getValue("column"));
			}
			if (atts.getValue("row") != null) {
				((Device) device).row = Integer.valueOf(atts.getValue("row"));
			}
		}
	}

	/**
	 * Maps group constants to device types for the branches that build devices generically. The
	 * conditiooning constant maps to DeviceType.conditioning, and any constant not listed returns
	 * null.
	 */
	private DeviceType typeNodeToDeviceType(Node node) {
		switch (node) {
		case airing:
			return DeviceType.airing;
		case conditiooning:
			return DeviceType.conditioning;
		case dehumidify:
			return DeviceType.dehumidify;
		case garage:
			return DeviceType.garage;
		case gate:
			return DeviceType.gate;
		case heating:
			return DeviceType.heating;
		case lamps:
			return DeviceType.lamps;
		case lights:
			return DeviceType.lights;
		case on_off:
			return DeviceType.on_off;
		case watering:
			return DeviceType.watering;
		case cameras:
			return DeviceType.camera;
		case iSceneRele:
			return DeviceType.iSceneRele;
		case blank:
			return DeviceType.blank;
		}
		return null;
	}

	/**
	 * The room end tag clears the skip flag, so the next room is read normally. An item end tag
	 * stores the object built at its start.
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if (localName.equals("room")) {
			mSkipRoom = false;
		}
		// Insertion waits for the end tag so that the name set in characters is included. Cameras
		// go to CameraMeta and everything else to BaseDevice.
		if (localName.equals("item") && node != Node.undefined) {
			if (node == Node.cameras) {
				CameraMeta.insertCamera(mCr, camera);
			} else {
				BaseDevice.insertDevice(mCr, device);
			}
		}
	}

	/**
	 * Each call replaces the current object's name with this chunk of text. The value last set
	 * before the item's end tag is what gets inserted.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		switch (node) {
		// With no known group there is no object to name, so the text is ignored.
		case undefined:
			break;
		case cameras:
			camera.name = new String(ch, start, length);
			break;
		default:
			((Device) device).name = new String(ch, start, length);
		}

	}

	/**
	 * Ignorable whitespace is dropped.
	 */
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	/**
	 * Processing instructions carry nothing this parser uses.
	 */
	@Override
	public void processingInstruction(String target, String data) throws SAXException {
	}

	/**
	 * Location data is not used, so the locator is not kept.
	 */
	@Override
	public void setDocumentLocator(Locator locator) {
	}

	/**
	 * Skipped entities are ignored.
	 */
	@Override
	public void skippedEntity(String name) throws SAXException {

	}

}
