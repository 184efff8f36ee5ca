/*
 * Part of the stand-in controller (see Controller): reachability and the bus values that
 * devices are read and written through.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class CoreMethods {

	private final Controller c;

	CoreMethods(Controller c) {
		this.c = c;
		Map<String, Object> initial = c.dataAll("values");
		if (initial != null)
			for (Map.Entry<String, Object> e : initial.entrySet())
				c.values.put(e.getKey(), busValue(e.getValue()));
	}

	public boolean ping() {
		return true;
	}

	/**
	 * Each address's value as a float string, "-1.0" where the bus has no such address; a heat
	 * controller's address (data/*-controllers.json) answers with its plans' struct.
	 */
	public HashMap<String, Object> read(Object[] addresses) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		Map<String, Object> controllers = c.dataAll("controllers");
		for (Object a : addresses) {
			String v = c.values.get(a.toString());
			if (controllers != null && controllers.containsKey(a.toString()))
				result.put(a.toString(), controllers.get(a.toString()));
			else
				result.put(a.toString(), v == null ? "-1.0" : v);
		}
		return result;
	}

	public boolean writeValues(Map<String, Object> written) {
		for (Map.Entry<String, Object> e : written.entrySet())
			c.values.put(e.getKey(), busValue(e.getValue()));
		return true;
	}

	/** The bus keeps numbers as floats: "1" is read back as "1.0". */
	static String busValue(Object value) {
		try {
			return Double.valueOf(value.toString()).toString();
		} catch (NumberFormatException e) {
			return value.toString();
		}
	}
}
