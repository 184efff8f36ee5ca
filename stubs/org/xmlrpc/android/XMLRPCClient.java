/*
 * Stand-in for the android-xmlrpc client library, which cannot be had. It keeps the library's
 * fixed-arity call(...) overloads (an array argument goes as ONE XML-RPC parameter) and hands the
 * work to Apache XML-RPC (struct <-> HashMap, array <-> Object[], Long <-> i8, base64 <-> byte[]).
 * Like the app's wrapper, it accepts the controller's self-signed HTTPS certificate.
 */
package org.xmlrpc.android;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcSun15HttpTransport;
import org.apache.xmlrpc.client.XmlRpcSun15HttpTransportFactory;
import org.apache.xmlrpc.client.XmlRpcTransport;

public class XMLRPCClient {

	private final XmlRpcClient client = new XmlRpcClient();
	private final String url;

	public XMLRPCClient(String url) {
		this.url = url;
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			config.setServerURL(new URL(url));
		} catch (MalformedURLException e) {
			config.setServerURL(null);
		}
		config.setEnabledForExtensions(true);
		config.setConnectionTimeout(10000);
		config.setReplyTimeout(20000);
		client.setConfig(config);
		client.setTransportFactory(new XmlRpcSun15HttpTransportFactory(client) {
			@Override
			public XmlRpcTransport getTransport() {
				return new XmlRpcSun15HttpTransport(client) {
					@Override
					protected URLConnection newURLConnection(URL pURL) throws IOException {
						URLConnection c = super.newURLConnection(pURL);
						if (c instanceof HttpsURLConnection) {
							((HttpsURLConnection) c).setSSLSocketFactory(HttpClientWrapper.trustAll().getSocketFactory());
							((HttpsURLConnection) c).setHostnameVerifier(HttpClientWrapper.ANY_HOST);
						}
						return c;
					}
				};
			}
		});
	}

	public Object call(String method) throws XMLRPCException {
		return callEx(method, new Object[] {});
	}

	public Object call(String method, Object p0) throws XMLRPCException {
		return callEx(method, new Object[] { p0 });
	}

	public Object call(String method, Object p0, Object p1) throws XMLRPCException {
		return callEx(method, new Object[] { p0, p1 });
	}

	public Object call(String method, Object p0, Object p1, Object p2) throws XMLRPCException {
		return callEx(method, new Object[] { p0, p1, p2 });
	}

	public Object call(String method, Object p0, Object p1, Object p2, Object p3) throws XMLRPCException {
		return callEx(method, new Object[] { p0, p1, p2, p3 });
	}

	/**
	 * callEx is private in this stub, so callers can only reach it through the fixed call
	 * overloads of up to four parameters. The library makes callEx public, so a caller can pass a
	 * whole parameter array of any length.
	 */
	private Object callEx(String method, Object[] params) throws XMLRPCException {
		if (((XmlRpcClientConfigImpl) client.getClientConfig()).getServerURL() == null)
			throw new XMLRPCException("Bad URL " + url);
		try {
			return client.execute(method, params);
		} catch (XmlRpcException e) {
			throw new XMLRPCException(e);
		} catch (RuntimeException e) {
			throw new XMLRPCException(e);
		}
	}
}
