/*
 * Mutable holder for one entry: an hour label, a name, a recording flag and a long time value.
 */
package cz.dratemex.ihcta.common;

public class EpgItem {

	public String mHour;
	public String mName;
	public boolean mIsRecording;
	public long mTime;
	

	public EpgItem(String hour, String name, boolean isRecording, long time) {
		super();
		this.mHour = hour;
		this.mName = name;
		this.mIsRecording = isRecording;
		this.mTime = time;
	}

}
