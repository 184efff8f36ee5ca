/*
 * Sends one HTTP request off the UI thread. args[0] and args[1] build the connector, args[2] goes
 * to read, and the outcome is dropped.
 */
package cz.dratemex.ihcta.async;

import android.os.AsyncTask;

import cz.dratemex.ihcta.network.HTTPConnector;

public class HTTPrequest extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... args) {
		HTTPConnector post = new HTTPConnector(args[0], args[1]);
		post.read(args[2]);
		return null;
	}
}
