/*
 * Part of the stand-in controller (see Controller): the configuration: rooms and their
 * devices (getRoomDevices line format), export.pub, the central unit's address, timestamps
 * (the rooms' one is renewed when a test adds a room),
 * the room passwords (checkPassword) and the RF part (data/rf.json): devices, scenes, rooms,
 * and each device's "state", which RFputAction writes and RFgetDevices gives back.
 */
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class ConfigMethods {

	private final Controller c;
	private final double started = System.currentTimeMillis() / 1000.0;
	private volatile double roomsModified = started;
	private final List<Map<String, Object>> rooms;

	/** The central unit's address that getPlcIP gives. */
	public String plcIP = "127.0.0.2";

	private final Map<String, Object> rf;

	ConfigMethods(Controller c) {
		this.c = c;
		rf = c.data("rf");
		rooms = c.dataAll("rooms");
	}

	/** Adds a room with its device lines; lastModified then gives the rooms a new time. */
	public void addRoom(String name, String... devices) {
		rooms.add(Controller.struct("name", name, "devices", Arrays.asList(devices)));
		roomsModified = System.currentTimeMillis() / 1000.0;
	}

	/** {"0": [name, locked], "1": ...} in the configuration's order. */
	public HashMap<String, Object> getOrderedRooms() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		for (int i = 0; i < rooms.size(); i++)
			result.put(String.valueOf(i), new Object[] { rooms.get(i).get("name"), Boolean.TRUE.equals(rooms.get(i).get("locked")) });
		return result;
	}

	/** The room's device lines, joined by "\n". */
	public String getRoomDevices(String room) {
		for (Map<String, Object> r : rooms)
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
		return Controller.struct("rooms", roomsModified, "export", started);
	}

	/** Whether the password is the one data/rooms.json gives the room. */
	public boolean checkPassword(String room, String password) {
		for (Map<String, Object> r : rooms)
			if (r.get("name").equals(room))
				return password.equals(r.get("password"));
		return false;
	}

	/** {any: {"id", "device info": {"label", "type"}, "primary actions", "state"}}. */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> RFgetDevices() {
		// A copy: the reply is written out while RFputAction may change the states.
		return new Gson().fromJson(new Gson().toJson(rfPart("devices")), Map.class);
	}

	/** {any: {"id", "label"}}. */
	public Map<String, Object> RFgetScenes() {
		return rfPart("scenes");
	}

	/** {any: {"room info": {"label"}, "devices": {eID: any}}}. */
	public Map<String, Object> RFgetRooms() {
		return rfPart("rooms");
	}

	/** Stores the action's values into the device's state, which the next RFgetDevices shows. */
	@SuppressWarnings("unchecked")
	public synchronized boolean RFputAction(String eID, Map<String, Object> action) {
		for (Object device : rfPart("devices").values()) {
			Map<String, Object> d = (Map<String, Object>) device;
			if (eID.equals(d.get("id"))) {
				Map<String, Object> state = (Map<String, Object>) d.get("state");
				if (state == null)
					d.put("state", state = new HashMap<String, Object>());
				state.putAll(action);
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> rfPart(String key) {
		return rf == null ? new HashMap<String, Object>() : (Map<String, Object>) rf.get(key);
	}
}
