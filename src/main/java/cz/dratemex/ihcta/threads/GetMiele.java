/*
 * Works in two phases. Until it has a device list it calls getMieleDevices; once it has one, it
 * calls getMieleInfo with those devices every 100 ms and passes each non-null reply to the
 * MieleListener. Errors stretch the wait to 5 s, and a failed info call clears the list, so the
 * next pass fetches devices again.
 */
package cz.dratemex.ihcta.threads;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.listeners.MieleListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class GetMiele extends BasicThread {
	private MieleListener listener;
	private Object[] devices = null;
	private static final String GET_MIELE_DEVICES = "getMieleDevices";
	private static final String GET_MIELE_INFO = "getMieleInfo";

	public GetMiele(MieleListener l){	
		listener = l;
		setName("Miele");
		startThread();
	}

	@Override
	public void run() {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta
				.formatCurrentXmlAddress(IHCTAApplication
						.getResolver()));

		while (Thread.currentThread() == runner) {
			if (devices == null) {
				fault = downloadDevices(client, listener);
			} else {
				fault = downloadData(client, listener);
			}
			sleepByFault(fault, 100L);	
		}
	}

	private boolean downloadDevices(XMLRPCClient client, MieleListener listener) {
		boolean fault;
		try {
			devices = (Object[]) client.call(GET_MIELE_DEVICES);
			fault = false;
		} catch (XMLRPCException e) {
			e.printStackTrace();
			listener.onConnectionError("miele");
			return true;
		}
		// A null list is reported as an error and leaves devices null, so the next pass asks for
		// the list again.
		if (devices == null) {
			fault = true;
			listener.onConnectionError("miele");
		}
		return fault;
	}

	private boolean downloadData(XMLRPCClient client, MieleListener listener) {
		boolean fault;
		Object result;
		try {
			// Reuses the cached device list from downloadDevices until an error clears it.
			result = client.call(GET_MIELE_INFO, (Object[]) devices);
			fault = false;
		} catch (XMLRPCException e) {
			e.printStackTrace();
			// Clearing the list forces a new device fetch, so the poller picks up a changed device
			// set after an error.
			devices = null;
			listener.onConnectionError("miele");
			return true;
		}

		if (result != null) {
			listener.onDataReceived(result);
		}
		return fault;
	}

}
