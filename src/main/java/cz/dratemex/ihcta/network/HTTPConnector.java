/*
 * Wraps one Apache DefaultHttpClient for GET requests, with optional credentials set once at
 * construction. read applies 5-second timeouts, aborts the previous request, and returns the new
 * response body as a stream; shutDown releases the client's connections.
 */
package cz.dratemex.ihcta.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HTTPConnector {
	
	DefaultHttpClient httpclient;
	private HttpGet last;
		
	public HTTPConnector(String username, String password){
		
		httpclient = new DefaultHttpClient();
		
		// Credentials apply to any host and port; if either value is null, the client sends none.
		if (username != null && password != null) {
			httpclient.getCredentialsProvider().setCredentials(
					new AuthScope(null, AuthScope.ANY_PORT),
					new UsernamePasswordCredentials(username, password));
		}
	  
	}
	
	public InputStream read(String url) {
		InputStream is = null;
		
		// Timeouts are written into the client's own parameters, so they persist and are simply
		// set again on each read.
		HttpParams httpParameters = httpclient.getParams();
		
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		try {
			// A stream the caller left open still holds the client's one connection: as Android's
			// client did, a new read takes the connection from it.
			if (last != null)
				last.abort();
			last = new HttpGet(URI.create(url));
			HttpResponse res = httpclient.execute(last);
			if (res.getEntity() != null)
				is = res.getEntity().getContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when the request failed or the response had no body; otherwise the caller receives
		// an open stream to read.
		return is;
	}
	
	
	public void shutDown(){
			
		// Releases every connection held by the client's manager, including one behind a stream
		// still being read.
		if(httpclient!= null && httpclient.getConnectionManager()!= null)
			httpclient.getConnectionManager().shutdown();
		
	}


}
