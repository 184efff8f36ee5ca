/*
 * Stand-in for the licence server (not rebuilt): HTTPS on a free 127.0.0.1 port, refusing every
 * request. The registration and key POSTs get 403; JSON-RPC calls get 403 with an error member.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class LicenceServer {

	/** Every request, as path. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpsServer server;

	public static LicenceServer start() throws IOException {
		final LicenceServer l = new LicenceServer();
		l.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		l.server.setHttpsConfigurator(new HttpsConfigurator(Controller.sslContext()));
		l.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				l.requests.add(exchange.getRequestURI().getPath());
				byte[] body = "{\"result\":null,\"error\":\"refused\"}".getBytes("UTF-8");
				exchange.sendResponseHeaders(403, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		l.server.start();
		return l;
	}

	/** The base URL the app's licence-server setting is given. */
	public String url() {
		return "https://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
