/*
 * Fires a single XML-RPC call without waiting on its reply. params[0] names the remote method and
 * up to three following params are its arguments. Errors are only printed.
 */
package cz.dratemex.ihcta.async;

import android.os.AsyncTask;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class JustSend extends AsyncTask<Object, Void, Void> {

	@Override
	protected Void doInBackground(Object... params) {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
		try {
			// Only lengths 1 to 4 lead to a call. With no params or more than four, nothing is
			// sent.
			if(params.length == 1) {
				client.call((String)params[0]);
			} else if(params.length == 2) {
				client.call((String)params[0], params[1]);
			} else if(params.length == 3){
				client.call((String)params[0], params[1], params[2]);
			} else if(params.length == 4) {
				client.call((String)params[0], params[1], params[2], params[3]);
			}
			
		} catch (XMLRPCException e) {
			e.printStackTrace();
		}
		return null;
	}
}
