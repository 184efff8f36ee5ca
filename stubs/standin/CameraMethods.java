/*
 * Part of the stand-in controller (see Controller): cameras. The camera URLs of data/cameras.json
 * that start with "/" are served by the controller's HTTP side: the MJPEG stream (a multipart
 * body of JPEG frames), and 200 for the pan/tilt/zoom URLs. A camera with a user and password
 * answers its URLs only to requests carrying them (Basic); requests without them get a 401
 * challenge and are not recorded. Recording is kept per stream URL from camRec/camKill;
 * data/camera-recording.json ({stream: seconds}) gives streams already recording at the start.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CameraMethods {

	/** Size of the JPEG frame the cameras send. */
	public static final int FRAME_WIDTH = 160, FRAME_HEIGHT = 120;
	private static final String BOUNDARY = "frame";

	private final Controller c;
	/** Stream URL to the time its recording started (ms). */
	private final Map<String, Long> recording = new ConcurrentHashMap<String, Long>();
	private boolean started;

	CameraMethods(Controller c) {
		this.c = c;
		byte[] jpeg = frame();
		Map<String, Map<String, Object>> cameras = cameras();
		for (Map<String, Object> camera : cameras.values())
			for (Map.Entry<String, Object> e : camera.entrySet()) {
				String v = e.getValue().toString();
				if (!v.startsWith("/"))
					continue;
				if (e.getKey().equals("mjpg"))
					c.files.put(v, multipart(jpeg, jpeg));
				else if (!e.getKey().equals("stream"))
					c.files.put(v, "OK".getBytes());
			}
	}

	private Map<String, Map<String, Object>> cameras() {
		Map<String, Map<String, Object>> cameras = c.data("cameras");
		return cameras == null ? new HashMap<String, Map<String, Object>>() : cameras;
	}

	private String url(String v) {
		return v.startsWith("/") ? c.httpBase() + v : v;
	}

	public Object[] getCameras() {
		start();
		return cameras().keySet().toArray();
	}

	/** The camera's URLs and credentials; a URL starting with "/" is on the HTTP side. */
	public HashMap<String, Object> getCameraInfo(String name) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : cameras().get(name).entrySet())
			info.put(e.getKey(), url(e.getValue().toString()));
		return info;
	}

	/** {stream URL: seconds it has been recording}, for the streams recording now. */
	public HashMap<String, Integer> camGetRecStreamsInfo() {
		HashMap<String, Integer> info = new HashMap<String, Integer>();
		for (Map.Entry<String, Long> e : recording.entrySet())
			info.put(e.getKey(), (int) ((System.currentTimeMillis() - e.getValue()) / 1000));
		return info;
	}

	public boolean camRec(String stream, String name) {
		recording.put(stream, System.currentTimeMillis());
		return true;
	}

	public boolean camKill(String stream) {
		recording.remove(stream);
		return true;
	}

	/**
	 * Once the servers run: the recordings of data/camera-recording.json, and the URLs of the
	 * cameras that have credentials behind a Basic check, on the controller's HTTP side (a context
	 * of its server).
	 */
	private synchronized void start() {
		if (started)
			return;
		started = true;
		Map<String, Object> recorded = c.data("camera-recording");
		if (recorded != null)
			for (Map.Entry<String, Object> e : recorded.entrySet())
				recording.put(url(e.getKey()), System.currentTimeMillis() - 1000L * ((Number) e.getValue()).longValue());
		HttpServer http = c.httpServer();
		Set<String> served = new HashSet<String>();
		for (Map<String, Object> camera : cameras().values()) {
			if (camera.get("user") == null)
				continue;
			final String auth = "Basic " + Base64.getEncoder().encodeToString(
					(camera.get("user") + ":" + camera.get("password")).getBytes());
			for (Object v : camera.values()) {
				String path = v.toString().split("\\?")[0];
				if (path.startsWith("/") && served.add(path))
					http.createContext(path, new HttpHandler() {
						@Override
						public void handle(HttpExchange exchange) throws IOException {
							serve(exchange, auth);
						}
					});
			}
		}
	}

	private void serve(HttpExchange exchange, String auth) throws IOException {
		if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"camera\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String request = query == null ? path : path + "?" + query;
		c.httpRequests.add(request);
		byte[] body = c.files.get(request);
		if (body == null)
			body = c.files.get(path);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		if (path.endsWith("mjpg"))
			exchange.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A small JPEG picture. */
	public static byte[] frame() {
		BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x336699));
		g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		g.setColor(Color.WHITE);
		g.drawString("CAM", 60, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** An MJPEG body: the frames as multipart/x-mixed-replace parts. */
	static byte[] multipart(byte[]... frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (byte[] frame : frames) {
				out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes());
				out.write(frame);
				out.write("\r\n".getBytes());
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
