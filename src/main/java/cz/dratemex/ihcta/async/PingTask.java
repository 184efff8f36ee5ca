/*
 * Asks the XML-RPC server at the currently configured address, in the background, whether it
 * answers "ping", and hands the Boolean outcome to one listener on the UI thread tagged with
 * Constants.PingCode.
 */
package cz.dratemex.ihcta.async;

import android.os.AsyncTask;

import cz.dratemex.ihcta.Constants;
import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class PingTask extends AsyncTask<String, Void, Boolean> {

	private SendGetListener listener;
	
	public PingTask(SendGetListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		listener.onGet(result, Constants.PingCode);
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
		// Stays false when the call throws XMLRPCException, so an unreachable server reports
		// false.
		boolean result = false;
		try {
			result = (Boolean)client.call("ping");
		} catch (XMLRPCException e) {
			e.printStackTrace();
		}
		return result;
	}

}
