package cz.dratemex.ihcta.common;

public class PlaylistMusicItem {
	public String name;
	public int duration;
	public boolean isPlaying;

	/**
	 * Parses elapsed and total time from a status line and stores the progress in percent.
	 * 
	 * @param d
	 *            status line containing "- mm:ss/mm:ss"
	 */

	public void setDuration(String d) {
		// Same guard as PlaylistItem; these lines keep the previous progress.
		if (!d.contains("-") || d.contains("E:CGL") || d.contains("paused") || !d.contains("/")) {
			return;
		}

		try {

			// Uses the first "- ", unlike PlaylistItem, which uses the last.
			String actual = d.substring(d.indexOf("- ") + 2, d.indexOf("/"));
			String total = d.substring(d.indexOf("/") + 1);

			// Only "mm:ss" is handled; an hour field makes the parse fail and progress drop to 0.
			int actualSeconds = Integer.valueOf(actual.substring(0, actual.indexOf(":"))) * 60
					+ Integer.valueOf(actual.substring(actual.indexOf(":") + 1));

			int totalSecond = (Integer.valueOf(total.substring(0, total.indexOf(":"))) * 60)
					+ Integer.valueOf(total.substring(total.indexOf(":") + 1));

			double percent = (actualSeconds / (double) totalSecond) * 100;
			duration = (int) percent;
		} catch (Exception ex) {
			ex.printStackTrace();
			duration = 0;
		}

	}

}
