/*
 * Base playlist entry whose progress percentage is derived from a status line, keeping the elapsed
 * and total time texts alongside it.
 */
package cz.dratemex.ihcta.common;

public class PlaylistItem {
	public String name;
	public int duration;
	public boolean isPlaying;
	
	public String actualTime,maxTime;
	
	/**
	 * Parses elapsed and total time from a status line and stores the progress in percent.
	 * 
	 * @param d
	 *            status line containing "- elapsed/total"
	 */

	public void setDuration(String d) {
		// Lines lacking a dash or slash, or containing "paused" or "E:CGL", leave all fields
		// unchanged.
		if (!d.contains("-") || d.contains("E:CGL") || d.contains("paused") || !d.contains("/")) {
			return;
		}

		try {

			// For "x - 1:30/3:00", the times are "1:30" and "3:00", so 90 of 180 seconds gives 50;
			// any parse error sets 0.
			actualTime = d.substring(d.lastIndexOf("- ") + 2, d.indexOf("/"));
			maxTime = d.substring(d.indexOf("/") + 1);
			int actualSeconds = getSecondFromString(actualTime);
			int totalSecond = getSecondFromString(maxTime);

			double percent = (actualSeconds / (double) totalSecond) * 100;
			duration = (int) percent;
		} catch (Exception ex) {
			ex.printStackTrace();
			duration = 0;
		}
	}

	/**
	 * Two parts are read as m:ss; otherwise h:mm:ss, so "1:02:03" gives 3723.
	 */
	private int getSecondFromString(String seconds) {
		String[] temp = seconds.split(":");
		int result = 0;
		if (temp.length == 2) {
			result = Integer.valueOf(temp[0]) * 60 + Integer.valueOf(temp[1]);
		} else{
			result = Integer.valueOf(temp[0]) * 3600 + Integer.valueOf(temp[1]) * 60 + Integer.valueOf(temp[2]) ;
		}
		
		return result;
	}

}
