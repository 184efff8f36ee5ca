/*
 * Part of the stand-in controller (see Controller): climate units, ventilation, heating
 * plans, appliances and the weather station.
 *
 * data/clims.json: {unit name: type}. data/climate-stats.json: each unit's state as getStats
 * answers it; setValue changes it the way the unit would (below). data/climate-heating.json:
 * the heating user-data items, their data and the password writeUserData asks for.
 * data/miele.json: {appliance id: info}, action URLs starting with "/" are served by the HTTP
 * side (200, recorded). data/climate-meteo.json: the weather station's values.
 * Numbers in these files keep their kind: 21 is an i4, 21.0 a double.
 */
package standin;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class ClimateMethods {

	private final Controller c;
	private final Map<String, Object> stats;
	private final Map<String, Object> heating;
	private final Map<String, Object> miele;

	ClimateMethods(Controller c) {
		this.c = c;
		stats = load("climate-stats");
		heating = load("climate-heating");
		miele = load("miele");
		if (miele != null)
			for (Object appliance : miele.values())
				for (Object url : ((Map<?, ?>) ((Map<?, ?>) appliance).get("actions")).values())
					c.files.put((String) url, "OK".getBytes());
	}

	/** {climate unit name: type}. */
	public Map<String, Object> getClims() {
		Map<String, Object> clims = c.data("clims");
		return clims == null ? new HashMap<String, Object>() : clims;
	}

	public boolean isMielePlugged() {
		return c.data("miele") != null;
	}

	public synchronized Object getStats(String name) {
		return copy(stats.get(name));
	}

	/** Applies a command as the unit of that type does, so the next getStats shows it. */
	@SuppressWarnings("unchecked")
	public synchronized boolean setValue(String name, String key, Object value) {
		Map<String, Object> s = (Map<String, Object>) stats.get(name);
		String type = (String) getClims().get(name);
		if (type.equals("Nilan")) {
			Map<String, Object> state = (Map<String, Object>) s.get("state");
			if (key.equals("set temperature"))
				state.put(key, ((Integer) value).doubleValue());
			else if (key.equals("reset alarm"))
				for (int i = 1; i <= 3; i++)
					((Map<String, Object>) s.get("diagnostic")).put("alarm" + i + " id", 0);
			else
				state.put(key, value);
		} else if (type.equals("Air")) {
			if (key.equals("bypass"))
				toggle(s, "bypass on/off");
			else if (key.equals("weekend"))
				toggle(s, "weekend");
			else if (key.equals("powerOnOff"))
				toggle(s, "recuperation on/off");
			else if (key.equals("up") || key.equals("down"))
				s.put("performance", String.valueOf(Integer.parseInt((String) s.get("performance")) + (key.equals("up") ? 1 : -1)));
		} else if (type.equals("Universal")) {
			if (key.equals("on/off"))
				s.put(key, value.toString());
			else if (key.equals("heating") || key.equals("cooling"))
				s.put("heating", key.equals("heating") ? "1" : "0");
			else
				s.put(key, value);
		} else if (type.startsWith("atrea_Duplex_180") && key.equals("power") && value instanceof Boolean) {
			s.put(key, (Boolean) value ? s.get("requested power") : 0);
		} else if (!type.equals("Intesis") && !type.equals("lg_pi485") && !type.startsWith("atrea_Duplex_180") && key.equals("SetTemp")) {
			// CoolMaster reports temperatures with their unit.
			s.put(key, value + "C");
		} else {
			s.put(key, value);
		}
		return true;
	}

	/** Changes a reading in a part of the unit's state (such as "overview"), as its sensor would. */
	@SuppressWarnings("unchecked")
	public synchronized void reading(String name, String part, String key, Object value) {
		((Map<String, Object>) ((Map<String, Object>) stats.get(name)).get(part)).put(key, value);
	}

	private static void toggle(Map<String, Object> s, String key) {
		s.put(key, "1".equals(s.get(key)) ? "0" : "1");
	}

	public Object[] getMieleDevices() {
		return miele.keySet().toArray();
	}

	/** {id: info} of the asked appliances; action URLs on the HTTP side are made absolute. */
	@SuppressWarnings("unchecked")
	public synchronized HashMap<String, Object> getMieleInfo(Object[] ids) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		for (Object id : ids) {
			Map<String, Object> info = (Map<String, Object>) copy(miele.get(id));
			Map<String, Object> actions = (Map<String, Object>) info.get("actions");
			for (Map.Entry<String, Object> a : actions.entrySet())
				a.setValue(url((String) a.getValue()));
			result.put((String) id, info);
		}
		return result;
	}

	public boolean setMieleDelayedAction(String url) {
		return delayed(url, url);
	}

	public boolean unsetMieleDelayedAction(String url) {
		return delayed(url, "");
	}

	/** Keeps the delayed action on the appliance that has the action URL. */
	@SuppressWarnings("unchecked")
	private synchronized boolean delayed(String url, String value) {
		for (Object appliance : miele.values())
			for (Object action : ((Map<?, ?>) ((Map<?, ?>) appliance).get("actions")).values())
				if (url((String) action).equals(url))
					((Map<String, Object>) appliance).put("delayedAction", value);
		return true;
	}

	private String url(String v) {
		return v.startsWith("/") ? c.httpBase() + v : v;
	}

	public Map<String, Object> giomGetsStatusAsync() {
		return c.data("climate-meteo");
	}

	/** {name: {"address", "type"}} of the heating plans and controllers. */
	public Object getUserDataItems() {
		return heating.get("items");
	}

	@SuppressWarnings("unchecked")
	public synchronized Object readUserData(String name) {
		return copy(((Map<String, Object>) heating.get("data")).get(name));
	}

	/** Keeps the data when the password is right; false otherwise. */
	@SuppressWarnings("unchecked")
	public synchronized boolean writeUserData(String name, Map<String, Object> written) {
		if (!heating.get("password").equals(written.get("password")))
			return false;
		((Map<String, Object>) heating.get("data")).put(name, written.get("data"));
		return true;
	}

	/** data/<key>.json with maps as HashMap, arrays as Object[], whole numbers as Integer. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> load(String key) {
		java.io.InputStream in = Controller.class.getResourceAsStream("data/" + key + ".json");
		return in == null ? null : (Map<String, Object>) convert(JsonParser.parseReader(new InputStreamReader(in)));
	}

	private static Object convert(JsonElement e) {
		if (e.isJsonObject()) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
				m.put(f.getKey(), convert(f.getValue()));
			return m;
		}
		if (e.isJsonArray()) {
			List<Object> l = new ArrayList<Object>();
			for (JsonElement f : e.getAsJsonArray())
				l.add(convert(f));
			return l.toArray();
		}
		if (e.getAsJsonPrimitive().isBoolean())
			return e.getAsBoolean();
		if (e.getAsJsonPrimitive().isNumber())
			return e.getAsString().matches("-?\\d+") ? (Object) e.getAsInt() : (Object) e.getAsDouble();
		return e.getAsString();
	}

	/** A copy of maps and arrays, so an answer is not changed while it is sent. */
	private static Object copy(Object o) {
		if (o instanceof Map) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				m.put((String) e.getKey(), copy(e.getValue()));
			return m;
		}
		if (o instanceof Object[]) {
			Object[] a = ((Object[]) o).clone();
			for (int i = 0; i < a.length; i++)
				a[i] = copy(a[i]);
			return a;
		}
		return o;
	}
}
