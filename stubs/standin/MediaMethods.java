/*
 * Part of the stand-in controller (see Controller): multimedia zones and players. Each zone of
 * data/players.json keeps the state the app's commands change (a playlist, position and
 * play/pause/stop per player, volume, shuffle, repeat, sleep, the TV channel playing) and the polls
 * answer from that state. Players are told apart by the code the commands carry: audio 0,
 * squeeze 1, video and TV 2, photo 3 (addToPlaylist and goto send TV as 4). The media file tree
 * with the lengths of the media and the details of the photos is data/media-files.json
 * ({dir: {name or "sub/": seconds or photo details}}); the TV guide is data/media-epg.json
 * ({channel: [[days from today, "HH:mm", title], ...]}).
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class MediaMethods {

	private static final String[] KINDS = { "Music", "Squeezebox", "Video", "Photo" };
	private static final String[][] EXTENSIONS = { { ".mp3", ".flac", ".ogg", ".wav", ".m4a" }, { ".mp3", ".flac", ".ogg", ".wav", ".m4a" },
			{ ".mkv", ".mp4", ".avi", ".mpg" }, { ".jpg", ".png", ".jpeg", ".gif" } };
	private static final String TV = "/home/imm/Television/";
	/** The volume every zone starts with. */
	public static final int START_VOLUME = 40;
	/** The step ff and rw seek by, in seconds. */
	public static final int SEEK = 10;

	/** One player of a zone. */
	public static class Player {
		public final List<String> playlist = new ArrayList<String>();
		public int position = -1;
		/** "play", "pause" or "stop". */
		public String state = "stop";
		public boolean shuffle, repeat;
		private long since;
		private int offset;

		int elapsed() {
			return state.equals("play") ? offset + (int) ((System.currentTimeMillis() - since) / 1000) : offset;
		}

		void play(int from) {
			offset = from;
			since = System.currentTimeMillis();
			state = "play";
		}
	}

	public static class Zone {
		public final String name;
		public final Player[] players = { new Player(), new Player(), new Player(), new Player() };
		/** The player whose media the zone shows, -1 before any. */
		public int active = -1;
		/** The TV channel playing on player 2, or null. */
		public String channel;
		public boolean down;
		/** Volume of the squeeze player (kind 0) and of the others (kind 1). */
		public final int[] volume = { START_VOLUME, START_VOLUME };

		Zone(String name) {
			this.name = name;
		}
	}

	private final Controller c;
	/** Zones by ip. */
	public final Map<String, Zone> zones = new HashMap<String, Zone>();
	/** Recording timers as "channel start". */
	public final Set<String> timers = new HashSet<String>();

	MediaMethods(Controller c) {
		this.c = c;
		for (Map.Entry<String, Object> e : getPlayersList().entrySet())
			zones.put(e.getKey().substring(e.getKey().indexOf("@") + 1), new Zone(e.getValue().toString()));
	}

	/** {"ip" or "giom@ip" or "squeezebox@ip": zone name}. */
	public Map<String, Object> getPlayersList() {
		Map<String, Object> players = c.data("players");
		return players == null ? new HashMap<String, Object>() : players;
	}

	private Zone zone(Object ip) {
		return zones.get(ip);
	}

	/** goto(ip, type, position): plays that playlist entry. */
	public boolean goto_(String ip, Object type, Object position) {
		Player p = player(zone(ip), type);
		p.position = Integer.valueOf(position.toString());
		start(zone(ip), type, p);
		return true;
	}

	private static int code(Object type) {
		int code = ((Number) type).intValue();
		return code == 4 ? 2 : code;
	}

	private Player player(Zone z, Object type) {
		return z.players[code(type)];
	}

	/** Plays the player's current entry from its start and makes it the zone's media. */
	private void start(Zone z, Object type, Player p) {
		z.active = code(type);
		if (z.active == 2)
			z.channel = null;
		p.play(0);
	}

	private Map<String, Object> dir(String path) {
		Map<String, Map<String, Object>> tree = c.data("media-files");
		return tree.get(path);
	}

	/** Seconds of a media file, or the photo details, from the tree. */
	private Object entry(String path) {
		Map<String, Object> dir = dir(path.substring(0, path.lastIndexOf("/") + 1));
		return dir == null ? null : dir.get(path.substring(path.lastIndexOf("/") + 1));
	}

	private static String time(int s) {
		return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("%d:%02d", s / 60, s % 60);
	}

	// Polls.

	/** {zone name: [kind, status]}, or "DNE" for a name that is no zone. */
	public synchronized HashMap<String, Object> getStatusesOf(String names) {
		zone(null);
		HashMap<String, Object> result = new HashMap<String, Object>();
		for (String name : names.split(",")) {
			Object status = "DNE";
			for (Zone z : zones.values())
				if (z.name.equals(name))
					status = status(z);
			result.put(name, status);
		}
		return result;
	}

	private Object status(Zone z) {
		Player p = z.active < 0 ? null : z.players[z.active];
		String kind = p == null ? "" : z.channel != null ? "Television" : KINDS[z.active];
		if (z.down)
			return new Object[] { kind, "DOWN" };
		if (p == null || p.state.equals("stop"))
			return new Object[] { "", "READY" };
		boolean playing = p.state.equals("play");
		if (z.channel != null)
			return new Object[] { kind, z.channel + " - " + (playing ? "live" : "paused") };
		String path = p.playlist.get(p.position);
		if (z.active == 3)
			return new Object[] { kind, path + " - " + (playing ? "show" : "paused") };
		String title = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
		int length = ((Number) entry(path)).intValue();
		String status = title + " - " + (playing ? time(Math.min(p.elapsed(), length)) + "/" + time(length) : "paused");
		return new Object[] { kind, z.active == 1 ? p.state + ": " + status : status };
	}

	/** The player's playlist, "#" before the entry playing or paused. */
	public synchronized Object[] getPlaylist(String ip, Integer type) {
		Player p = player(zone(ip), type);
		Object[] list = p.playlist.toArray();
		if (!p.state.equals("stop") && p.position >= 0)
			list[p.position] = "#" + list[p.position];
		return list;
	}

	public synchronized int getVolume(String ip, Integer kind) {
		return zone(ip).volume[kind];
	}

	public synchronized String getShuffle(String ip, Integer type) {
		return player(zone(ip), type).shuffle ? "1" : "0";
	}

	public synchronized String getRepeat(String ip, Integer type) {
		return player(zone(ip), type).repeat ? "1" : "0";
	}

	// Commands.

	/** A file, or every media file of a folder for "folder/*". */
	public synchronized boolean addToPlaylist(String ip, Integer type, String path) {
		Player p = player(zone(ip), type);
		if (!path.endsWith("*")) {
			p.playlist.add(path);
			return true;
		}
		String folder = path.substring(0, path.length() - 1);
		for (String name : dir(folder).keySet())
			for (String ext : EXTENSIONS[code(type)])
				if (name.toLowerCase().endsWith(ext))
					p.playlist.add(folder + name);
		return true;
	}

	/** "all" or the index of one entry. */
	public synchronized boolean deleteFromPlaylist(String ip, Integer type, String which) {
		Player p = player(zone(ip), type);
		if (which.equals("all")) {
			p.playlist.clear();
			p.position = -1;
			p.state = "stop";
			return true;
		}
		int i = Integer.valueOf(which);
		p.playlist.remove(i);
		if (i < p.position)
			p.position--;
		else if (i == p.position && p.position == p.playlist.size()) {
			p.position = p.playlist.isEmpty() ? -1 : 0;
			p.state = "stop";
		} else if (i == p.position)
			p.play(0);
		return true;
	}

	/** Resumes a paused player, starts a stopped one at its entry (the first one at the start). */
	public synchronized boolean playIfPaused(String ip, Integer type) {
		Zone z = zone(ip);
		Player p = player(z, type);
		if (p.state.equals("pause"))
			p.play(p.offset);
		else if (p.state.equals("stop") && !p.playlist.isEmpty()) {
			p.position = Math.max(p.position, 0);
			start(z, type, p);
		}
		return true;
	}

	public synchronized boolean pause(String ip, Integer type) {
		Player p = player(zone(ip), type);
		if (p.state.equals("play")) {
			p.offset = p.elapsed();
			p.state = "pause";
		}
		return true;
	}

	public synchronized boolean stop(String ip, Integer type) {
		Zone z = zone(ip);
		player(z, type).state = "stop";
		if (code(type) == 2)
			z.channel = null;
		return true;
	}

	public synchronized boolean ff(String ip, Integer type) {
		Player p = player(zone(ip), type);
		if (p.state.equals("play"))
			p.play(p.elapsed() + SEEK);
		return true;
	}

	public synchronized boolean rw(String ip, Integer type) {
		Player p = player(zone(ip), type);
		if (p.state.equals("play"))
			p.play(Math.max(p.elapsed() - SEEK, 0));
		return true;
	}

	/** The next entry, past the last one back to the first with repeat on. */
	public synchronized boolean jumpFf(String ip, Integer type) {
		return jump(ip, type, 1);
	}

	public synchronized boolean jumpRw(String ip, Integer type) {
		return jump(ip, type, -1);
	}

	private boolean jump(String ip, Integer type, int step) {
		Zone z = zone(ip);
		Player p = player(z, type);
		int next = p.position + step;
		if (p.repeat)
			next = (next + p.playlist.size()) % Math.max(p.playlist.size(), 1);
		if (!p.state.equals("stop") && next >= 0 && next < p.playlist.size()) {
			p.position = next;
			start(z, type, p);
		}
		return true;
	}

	public synchronized boolean shuffle(String ip, Integer type, String on) {
		player(zone(ip), type).shuffle = on.equals("1");
		return true;
	}

	public synchronized boolean repeat(String ip, Integer type, String on) {
		player(zone(ip), type).repeat = on.equals("1");
		return true;
	}

	/** The level comes as an int from the buttons and as a string from the bar. */
	public synchronized boolean setVolume(String ip, Integer kind, Object level) {
		zone(ip).volume[kind] = Integer.valueOf(level.toString());
		return true;
	}

	/** A TV channel, or a video file, which is added to the video playlist unless it is there. */
	public synchronized boolean playVideo(String ip, String path) {
		Zone z = zone(ip);
		Player p = z.players[2];
		if (path.startsWith(TV)) {
			z.active = 2;
			p.play(0);
			z.channel = path;
			return true;
		}
		if (!p.playlist.contains(path))
			p.playlist.add(path);
		p.position = p.playlist.indexOf(path);
		start(z, 2, p);
		return true;
	}

	public synchronized boolean sleep(String ip) {
		zone(ip).down = true;
		return true;
	}

	public synchronized boolean wakeUp(String ip) {
		zone(ip).down = false;
		return true;
	}

	// Files.

	/** [[dir names], [file names]] of one folder of the tree; empty for an unknown folder. */
	public Object[] getFilesAndDirs(String path) {
		List<String> dirs = new ArrayList<String>(), files = new ArrayList<String>();
		Map<String, Object> dir = dir(path);
		if (dir != null)
			for (String name : dir.keySet())
				if (name.endsWith("/"))
					dirs.add(name.substring(0, name.length() - 1));
				else
					files.add(name);
		return new Object[] { dirs.toArray(), files.toArray() };
	}

	/**
	 * The photo as a PNG scaled to fit in width x height (its own size from its details, else
	 * 640x480), filled with a colour of its name; a string when there is no such photo.
	 */
	public Object getPhoto(String path, String width, String height) throws IOException {
		Object photo = entry(path);
		if (!(photo instanceof Map))
			return "No such file or directory";
		Map<?, ?> info = (Map<?, ?>) photo;
		double w = info.containsKey("width") ? ((Number) info.get("width")).doubleValue() : 640;
		double h = info.containsKey("height") ? ((Number) info.get("height")).doubleValue() : 480;
		double scale = Math.min(Integer.valueOf(width) / w, Integer.valueOf(height) / h);
		return png((int) Math.round(w * scale), (int) Math.round(h * scale), new Color(path.hashCode()));
	}

	/** Date, model, width, height and type, each between quotes. */
	public String getImageInfo(String path) {
		Object photo = entry(path);
		if (!(photo instanceof Map))
			return "No such file or directory";
		Map<?, ?> info = (Map<?, ?>) photo;
		if (info.isEmpty())
			return "Get metadate: error";
		return "Date: \"" + info.get("date") + "\", Model: \"" + info.get("model") + "\", Width: \"" + ((Number) info.get("width")).intValue()
				+ "\", Height: \"" + ((Number) info.get("height")).intValue() + "\", Type: \"" + info.get("type") + "\"";
	}

	/** A 160x90 frame of a video file; a string for anything else. */
	public Object getVideoScreenshot(String path) throws IOException {
		if (!(entry(path) instanceof Number) || !path.startsWith("/home/imm/Video/"))
			return "No screenshot";
		return png(160, 90, new Color(path.hashCode()));
	}

	static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// TV guide.

	/**
	 * The channel's programme, one group per day: [timer "1"/"0", start in Unix seconds, title].
	 * The days count from today, in local time.
	 */
	public synchronized Object[] getEpg(String channel) {
		Map<String, List<List<Object>>> epg = c.data("media-epg");
		List<List<Object>> programmes = epg.get(channel);
		Map<Integer, List<Object>> days = new TreeMap<Integer, List<Object>>();
		if (programmes != null)
			for (List<Object> p : programmes) {
				int day = ((Number) p.get(0)).intValue();
				String[] hm = p.get(1).toString().split(":");
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, day);
				cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hm[0]));
				cal.set(Calendar.MINUTE, Integer.valueOf(hm[1]));
				cal.set(Calendar.SECOND, 0);
				long start = cal.getTimeInMillis() / 1000;
				if (!days.containsKey(day))
					days.put(day, new ArrayList<Object>());
				days.get(day).add(new Object[] { timers.contains(channel + " " + start) ? "1" : "0", (int) start, p.get(2) });
			}
		Object[] result = new Object[days.size()];
		int i = 0;
		for (List<Object> day : days.values())
			result[i++] = day.toArray();
		return result;
	}

	/** "add" or "delete" the timer of the programme starting then. */
	public synchronized boolean EPGtimer(String action, String channel, String start) {
		if (action.equals("add"))
			timers.add(channel + " " + start);
		else
			timers.remove(channel + " " + start);
		return true;
	}
}
