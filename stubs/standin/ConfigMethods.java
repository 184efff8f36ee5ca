/*
 * Part of the stand-in controller (see Controller): the configuration: rooms and their
 * devices (getRoomDevices line format), export.pub, the central unit's address, timestamps.
 */
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigMethods {

	private final Controller c;
	private final double started = System.currentTimeMillis() / 1000.0;

	/** The central unit's address that getPlcIP gives. */
	public String plcIP = "127.0.0.2";

	ConfigMethods(Controller c) {
		this.c = c;
	}

	private List<Map<String, Object>> rooms() {
		return c.dataAll("rooms");
	}

	/** {"0": [name, locked], "1": ...} in the configuration's order. */
	public HashMap<String, Object> getOrderedRooms() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> rooms = rooms();
		for (int i = 0; i < rooms.size(); i++)
			result.put(String.valueOf(i), new Object[] { rooms.get(i).get("name"), Boolean.TRUE.equals(rooms.get(i).get("locked")) });
		return result;
	}

	/** The room's device lines, joined by "\n". */
	public String getRoomDevices(String room) {
		for (Map<String, Object> r : rooms())
			if (r.get("name").equals(room)) {
				StringBuilder sb = new StringBuilder();
				for (Object line : (List<?>) r.get("devices"))
					sb.append(line).append("\n");
				return sb.toString();
			}
		return "";
	}

	public Object[] getExportPub() {
		return ((List<?>) c.dataAll("exportpub")).toArray();
	}

	public String getPlcIP() {
		return plcIP;
	}

	public HashMap<String, Object> lastModified() {
		return Controller.struct("rooms", started, "export", started);
	}
}
