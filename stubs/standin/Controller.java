/*
 * Stand-in for the home-automation controller (a server that commands other machines, not
 * rebuilt). It answers the app's XML-RPC calls over HTTPS on a free 127.0.0.1 port, from the
 * small configuration in data/ and from what the app wrote, and serves the plain HTTP
 * URLs the configuration names (camera streams and snapshots, PTZ, public-server files,
 * appliance actions), recording every request. The configuration is in data/<key>.json; the
 * methods live in the *Methods classes beside this one, one per area; a method is found by its
 * XML-RPC name (with "_" after it where the name is a Java keyword) and its number of parameters.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Controller {

	/** Bus address to value, as the app writes and reads them. */
	public final Map<String, String> values = new ConcurrentHashMap<String, String>();
	/** Every XML-RPC call, as "method" followed by its parameters. */
	public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
	/** Every plain HTTP request, as path and query. */
	public final List<String> httpRequests = Collections.synchronizedList(new ArrayList<String>());
	/** Bodies served on the HTTP side, by path. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** XML-RPC methods a test makes fail, by name. */
	public final Set<String> refused = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	/** The areas where a test changes the rooms and the units' readings. */
	public final ConfigMethods config = new ConfigMethods(this);
	public final ClimateMethods climate = new ClimateMethods(this);
	private final List<Object> methods = new ArrayList<Object>();
	private WebServer rpc;
	private HttpServer http;

	public Controller() {
		methods.add(new CoreMethods(this));
		methods.add(config);
		methods.add(new MediaMethods(this));
		methods.add(new CameraMethods(this));
		methods.add(new EnergyMethods(this));
		methods.add(climate);
		methods.add(new SipMethods(this));
	}

	/** Starts both sides on free loopback ports. */
	public static Controller start() throws IOException {
		Controller c = new Controller();
		c.startServers();
		return c;
	}

	private void startServers() throws IOException {
		final SSLContext ssl = sslContext();
		rpc = new WebServer(0, InetAddress.getByName("127.0.0.1")) {
			@Override
			protected ServerSocket createServerSocket(int port, int backlog, InetAddress addr) throws IOException {
				return ssl.getServerSocketFactory().createServerSocket(port, backlog, addr);
			}
		};
		XmlRpcServerConfigImpl config = (XmlRpcServerConfigImpl) rpc.getXmlRpcServer().getConfig();
		config.setEnabledForExtensions(true);
		rpc.getXmlRpcServer().setHandlerMapping(new XmlRpcHandlerMapping() {
			@Override
			public XmlRpcHandler getHandler(final String name) {
				return new XmlRpcHandler() {
					@Override
					public Object execute(XmlRpcRequest request) throws XmlRpcException {
						Object[] params = new Object[request.getParameterCount()];
						for (int i = 0; i < params.length; i++)
							params[i] = request.getParameter(i);
						return call(name, params);
					}
				};
			}
		});
		rpc.start();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.start();
	}

	public int port() {
		return rpc.getPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** The HTTP side's server, where an area may add contexts of its own. */
	public HttpServer httpServer() {
		return http;
	}

	/** The base URL of the HTTP side, which the configuration's URLs are relative to. */
	public String httpBase() {
		return "http://127.0.0.1:" + httpPort();
	}

	public void stop() {
		rpc.shutdown();
		http.stop(0);
	}

	/** Answers one XML-RPC call with the method of that name and number of parameters. */
	public Object call(String name, Object[] params) throws XmlRpcException {
		Object[] logged = new Object[params.length + 1];
		logged[0] = name;
		System.arraycopy(params, 0, logged, 1, params.length);
		calls.add(logged);
		if (refused.contains(name))
			throw new XmlRpcException("Refused: " + name);
		for (Object o : methods)
			for (Method m : o.getClass().getMethods())
				if ((m.getName().equals(name) || m.getName().equals(name + "_")) && m.getParameterTypes().length == params.length)
					try {
						return m.invoke(o, params);
					} catch (InvocationTargetException e) {
						throw new XmlRpcException(String.valueOf(e.getCause()), e.getCause());
					} catch (Exception e) {
						throw new XmlRpcException(name + ": " + e, e);
					}
		throw new XmlRpcException("No such method: " + name + "/" + params.length);
	}

	/** The calls of one method, in order. */
	public List<Object[]> callsOf(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		synchronized (calls) {
			for (Object[] c : calls)
				if (c[0].equals(name))
					found.add(c);
		}
		return found;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String request = query == null ? path : path + "?" + query;
		httpRequests.add(request);
		byte[] body = files.get(request);
		if (body == null)
			body = files.get(path);
		int status = body == null ? 404 : 200;
		if (body == null)
			body = "not found".getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static SSLContext sslContext() {
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(Controller.class.getResourceAsStream("standin.p12"), "standin".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, "standin".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The areas whose data files add to the common ones: data/<area>-<key>.json. */
	static final String[] AREAS = { "media", "camera", "energy", "climate", "sip", "cu" };

	/**
	 * data/<key>.json joined with every area's data/<area>-<key>.json: lists are appended, maps
	 * merged. Null when there is none.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> T dataAll(String key) {
		Object all = data(key);
		for (String area : AREAS) {
			Object more = data(area + "-" + key);
			if (all == null)
				all = more;
			else if (more instanceof List)
				((List) all).addAll((List) more);
			else if (more instanceof Map)
				((Map) all).putAll((Map) more);
		}
		return (T) all;
	}

	/** The configuration in data/<key>.json as Gson reads it (maps, lists, strings, doubles), or null. */
	@SuppressWarnings("unchecked")
	public <T> T data(String key) {
		InputStream in = Controller.class.getResourceAsStream("data/" + key + ".json");
		return in == null ? null : (T) new Gson().fromJson(new InputStreamReader(in), Object.class);
	}

	static HashMap<String, Object> struct(Object... keysAndValues) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}
}
