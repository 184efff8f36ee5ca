/*
 * Stand-in for the android-json-rpc client library, which cannot be had: JSON-RPC 1.0 calls as an
 * HTTP POST of {"id","method","params"}, through the app's HTTP client (self-signed HTTPS accepted).
 * A non-200 answer or an "error" member becomes a JSONRPCException.
 */
package org.alexd.jsonrpc;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlrpc.android.HttpClientWrapper;

public class JSONRPCClient {

	private final String uri;
	private int connectionTimeout = 15000;
	private int soTimeout = 15000;

	private JSONRPCClient(String uri) {
		this.uri = uri;
	}

	public static JSONRPCClient create(String uri) {
		return new JSONRPCClient(uri);
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public Object call(String method, Object... params) throws JSONRPCException {
		try {
			JSONObject request = new JSONObject();
			request.put("id", System.currentTimeMillis());
			request.put("method", method);
			JSONArray array = new JSONArray();
			for (Object p : params)
				array.put(p);
			request.put("params", array);
			HttpPost post = new HttpPost(uri);
			post.setConfig(RequestConfig.custom().setConnectTimeout(connectionTimeout).setSocketTimeout(soTimeout).build());
			StringEntity entity = new StringEntity(request.toString(), "UTF-8");
			entity.setContentType("application/json");
			post.setEntity(entity);
			HttpResponse response = HttpClientWrapper.INSTANCE.getHttpClient().execute(post);
			String body = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != 200)
				throw new JSONRPCException("HTTP " + response.getStatusLine().getStatusCode() + ": " + body);
			JSONObject answer = new JSONObject(body);
			if (!answer.isNull("error"))
				throw new JSONRPCException(answer.get("error").toString());
			return answer.get("result");
		} catch (JSONRPCException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a timeout, an I/O error or an unparsable body, becomes a
			// JSONRPCException that carries only e.toString() and no cause. The library instead
			// passes the original exception on as the cause.
			throw new JSONRPCException(e.toString());
		}
	}

	public int callInt(String method, Object... params) throws JSONRPCException {
		Object result = call(method, params);
		if (result instanceof Number)
			return ((Number) result).intValue();
		throw new JSONRPCException("Not an int: " + result);
	}
}
