/*
 * Shows the current time and date in two child text views and refreshes them every five seconds
 * through a Handler loop. startTimerCallBack must be called once the children exist, because it
 * looks them up before the first update. removeTimerCallback stops the loop.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihcta.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduledTime extends RelativeLayout {

	private TextView cas, den;
	private Date date;

	private static final SimpleDateFormat format_cas = new SimpleDateFormat("HH:mm");
	/**
	 * Full weekday name, two spaces, then day.month.year.
	 */
	private static final SimpleDateFormat format_den = new SimpleDateFormat("EEEE  dd.MM.yyyy");

	public ScheduledTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Handler timer = new Handler();

	private Runnable updateTime = new Runnable() {
		
		@Override
		public void run() {
			SetDateAndTime();
		}
	};
	
	public void removeTimerCallback() {
		timer.removeCallbacks(updateTime);
	}
	
	private void SetDateAndTime() {
		date = new Date(System.currentTimeMillis());
		cas.setText(format_cas.format(date));
		den.setText(format_den.format(date));
		// Clearing pending callbacks before posting keeps at most one update queued, so repeated
		// startTimerCallBack calls do not stack loops.
		removeTimerCallback();
		timer.postDelayed(updateTime, 5000);
	}
	
	public void startTimerCallBack() {
		// cas and den stay null until this runs, so SetDateAndTime needs this call first.
		cas = (TextView) findViewById(R.id.timeRight);
		den = (TextView) findViewById(R.id.timeLeft);
		SetDateAndTime();

	}
}
