package cz.dratemex.ihcta.json;

import android.os.AsyncTask;

import org.alexd.jsonrpc.JSONRPCClient;

/**
 * Base for JSON-RPC tasks; each instance builds its own client for the licence server.
 */
public abstract class BasicAsyncTask extends AsyncTask<Object, Object, Object> {

	private final String url = System.getProperty("ihcta.licenceServer", "https://203.0.113.10:4432") + "/ihc/api/user";

	protected JSONRPCClient client = JSONRPCClient.create(url);
				
	public BasicAsyncTask() {
		// Both timeouts are in milliseconds, so 25000 gives 25 seconds for connect and for socket
		// reads.
		client.setConnectionTimeout(25000);
		client.setSoTimeout(25000);
	}
	
}
