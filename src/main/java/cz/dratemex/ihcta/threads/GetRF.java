package cz.dratemex.ihcta.threads;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.listeners.RFListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import java.util.Arrays;
import java.util.HashMap;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

/**
 * Polls RFgetDevices and hands the listener the device structs of the watched eIDs, keyed by
 * eID. The caller starts it with startThread, which is made public here as in GetEpsnet.
 */
public class GetRF extends BasicThread {

	private RFListener listener;
	private String[] devices;

	public GetRF(RFListener l, String[] eIDs) {
		listener = l;
		devices = eIDs;
		// Unlike the other pollers, this one does not start itself; startThread must be called.
		setName("RF");
	}

	@Override
	public synchronized void startThread() {
		super.startThread();
	}

	public synchronized void setDevices(String[] eIDs) {
		devices = eIDs;
	}

	@Override
	public void run() {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta
				.formatCurrentXmlAddress(IHCTAApplication
						.getResolver()));

		while (Thread.currentThread() == runner) {
			// A fresh map is made each pass, so the listener may keep the one it was given.
			HashMap<String, Object> result = new HashMap<String, Object>();
			try {
				// The reply is keyed by anything; each device struct carries its eID under "id".
				HashMap<Object, Object> rfDevices = (HashMap<Object, Object>) client.call("RFgetDevices");
				// devices is read once per pass, so a setDevices during a pass takes effect on the
				// next one.
				String[] eIDs = devices;
				for (Object o : rfDevices.values()) {
					Object eID = ((HashMap<Object, Object>) o).get("id");
					// Only structs whose "id" equals a watched eID are kept. A watched eID missing
					// from the reply gets no entry.
					if (Arrays.asList(eIDs).contains(eID)) {
						result.put((String) eID, o);
					}
				}
				fault = false;
			} catch (XMLRPCException e) {
				e.printStackTrace();
				listener.onConnectionError("RFgetDevices");
				fault = true;
			}

			// Only a successful call reaches the listener; an empty map is still delivered.
			if (!fault) {
				listener.onRFReceived(result);
			}
			sleepByFault(fault, 300L);
		}
	}
}
