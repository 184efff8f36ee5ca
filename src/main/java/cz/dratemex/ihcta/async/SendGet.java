/*
 * Runs one XML-RPC call in the background against the currently configured server address and
 * reports to every listener in the given list. The first parameter is the method name, and up to
 * four more are passed as call arguments. Each listener then gets the result together with the
 * code that Constants.checkCommand derives from the method name.
 */
package cz.dratemex.ihcta.async;

import android.os.AsyncTask;

import cz.dratemex.ihcta.Constants;
import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import java.util.ArrayList;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class SendGet extends AsyncTask<Object, Void, Object>{

	private ArrayList<SendGetListener> list;
	private String what;
	
	public SendGet(ArrayList<SendGetListener> list) {
		super();
		this.list = list;
	}
	
	@Override
	protected void onPostExecute(Object res) {
		for(SendGetListener sgl : list){
			sgl.onGet(res, Constants.checkCommand(what));	
		}
		
	}

	@Override
	protected Object doInBackground(Object... params) {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
		Object result = null;
		what = (String) params[0];
		try {
			// With more than five params no branch matches, no call is made and listeners receive
			// null.
			if(params.length == 1){
				result = client.call((String)params[0]);
			}
			else if(params.length == 2){
				result = client.call((String)params[0], params[1]);
			}
			else if(params.length == 3){
				result = client.call((String)params[0], params[1], params[2]);
			}
			else if(params.length == 4){
				result = client.call((String)params[0], params[1], params[2], params[3]);
			}
			else if(params.length == 5){
				result = client.call((String)params[0], params[1], params[2], params[3], params[4]);
			}
		} catch (XMLRPCException e) {
			e.printStackTrace();
			// These callbacks run on the worker thread, and onPostExecute still follows with a
			// null result.
			for(SendGetListener sgl : list){
				sgl.onConnectionError(what);
			}
		}
		
		return result;		
	}	

}
