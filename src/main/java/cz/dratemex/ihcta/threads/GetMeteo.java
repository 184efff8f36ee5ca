/*
 * Polls giomGetsStatusAsync about every 100 ms and passes each non-null status map to the
 * MeteoListener. After an XML-RPC error the wait grows to 5 s.
 */
package cz.dratemex.ihcta.threads;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.listeners.MeteoListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import java.util.HashMap;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class GetMeteo extends BasicThread {
	private MeteoListener listener;
	private static final String GET_METEO_INFO = "giomGetsStatusAsync";


	public GetMeteo(MeteoListener l){	
		listener = l;
		setName("Meteo");
		startThread();
	}

	@Override
	public void run() {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta
				.formatCurrentXmlAddress(IHCTAApplication
						.getResolver()));

		while (Thread.currentThread() == runner) {
			fault = downloadData(client, listener);
			sleepByFault(fault, 100L);
		}
	}


	/**
	 * Returns true only when the call throws; a null reply is skipped but still counts as success.
	 */
	private boolean downloadData(XMLRPCClient client, MeteoListener listener) {
		boolean fault;
		HashMap<String, String> result;
		try {
			result = (HashMap<String, String>) client.call(GET_METEO_INFO);
			fault = false;
		} catch (XMLRPCException e) {
			e.printStackTrace();
			listener.onConnectionError("meteo");
			return true;
		}

		if (result != null) {                                                     
			listener.onMeteoReceived(result);
		}
		return fault;
	}


}
