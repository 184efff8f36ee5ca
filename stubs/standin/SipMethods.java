/*
 * Part of the stand-in controller (see Controller): intercom accounts. The accounts are in
 * data/sip-accounts.json (sipName -> struct of strings, as allIntercomAccounts returns them); a
 * "stream" or "doorlock" starting with "/" is on the HTTP side, which serves each such stream:
 * a multipart MJPEG body for a path ending in .mjpg, a single JPEG otherwise.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class SipMethods {

	private final Controller c;

	SipMethods(Controller c) {
		this.c = c;
		for (Map<String, String> account : accounts().values()) {
			String stream = account.get("stream");
			if (stream != null && stream.startsWith("/"))
				c.files.put(stream, stream.endsWith(".mjpg") ? CameraMethods.multipart(CameraMethods.frame(), CameraMethods.frame()) : CameraMethods.frame());
		}
	}

	private Map<String, Map<String, String>> accounts() {
		Map<String, Map<String, String>> accounts = c.data("sip-accounts");
		return accounts == null ? new HashMap<String, Map<String, String>>() : accounts;
	}

	/** sipName -> {"contact name", and for a door station "device", "stream", ...}, all strings. */
	public HashMap<String, Object> allIntercomAccounts() {
		HashMap<String, Object> all = new HashMap<String, Object>();
		for (Map.Entry<String, Map<String, String>> e : accounts().entrySet()) {
			HashMap<String, String> account = new HashMap<String, String>();
			for (Map.Entry<String, String> f : e.getValue().entrySet())
				account.put(f.getKey(), f.getValue().startsWith("/") ? c.httpBase() + f.getValue() : f.getValue());
			all.put(e.getKey(), account);
		}
		return all;
	}
}
