/*
 * Lets the user set a duration in hours, minutes and seconds with up and down buttons and keeps
 * the total between a minimum and a maximum in seconds. A short tap moves one step, and holding a
 * button repeats the step every 300 ms until release. Each step goes through testMaxMin, which
 * clamps the value to the nearest limit instead of leaving the range. setTime shows the values and
 * reports them to the listener.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihcta.R;

import java.text.DecimalFormat;

public class NumberPicker extends LinearLayout implements View.OnTouchListener {

	public interface OnSecondsChangeListener {
		void onSecondsChange(int hour, int minute, int second);
	}

	/**
	 * Pads to at least two digits, so 5 shows as 05.
	 */
	public static DecimalFormat nft = new DecimalFormat("#00");
	private static final int TOUCH_TIME = 300;

	private TextView etHour, etMinute, etSeconds;
	private boolean hasHours = true, startPressed;
	/**
	 * maxSeconds starts at 0, so until setMaxSeconds is called any step that reaches a positive
	 * total is clamped back to zero.
	 */
	private int maxSeconds, minSeconds, hour, minute, second, touchedId;
	private Handler mHandler = new Handler();
	private OnSecondsChangeListener mListener;
	private long pressTime;
	
	private boolean isWhiteEnabled = false;

	public void setOnSecondsChangeListener(
			OnSecondsChangeListener onSecondsChangeListener) {
		mListener = onSecondsChangeListener;
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		etHour = (TextView) findViewById(R.id.pickerHour);
		etMinute = (TextView) findViewById(R.id.pickerMinute);
		etSeconds = (TextView) findViewById(R.id.pickerSecond);

		// poslucharce
		findViewById(R.id.pickerHourTop).setOnTouchListener(this);
		findViewById(R.id.pickerHourBot).setOnTouchListener(this);
		findViewById(R.id.pickerMinuteTop).setOnTouchListener(this);
		findViewById(R.id.pickerMinuteBot).setOnTouchListener(this);
		findViewById(R.id.pickerSecondsTop).setOnTouchListener(this);
		findViewById(R.id.pickerSecondsBot).setOnTouchListener(this);
	}

	public void setMaxSeconds(int maxSeconds) {
		this.maxSeconds = maxSeconds;

		// Below 3600 the hour field is switched off: it shows --, a zero-length animation that
		// keeps its end state holds it at 30% opacity, and its buttons lose their touch listener.
		// This needs the inflated views, so call it after onFinishInflate.
		if (maxSeconds / 3600 == 0) {
			hasHours = false;
			etHour.setText("--");
			AlphaAnimation a = new AlphaAnimation(0.3f, 0.3f);
			a.setDuration(0);
			a.setFillAfter(true);
			etHour.startAnimation(a);
			
			View v;
			
			v = findViewById(R.id.pickerHourTop);
			v.setOnTouchListener(null);
			v.startAnimation(a);
			
			v = findViewById(R.id.pickerHourBot);
			v.setOnTouchListener(null);
			a.setDuration(0);
			a.setFillAfter(true);
			v.startAnimation(a);
		}
	}

	public void setMinSeconds(int minSeconds) {
		this.minSeconds = minSeconds;

		testMaxMin(hour, minute, second);
	}

	public int getSeconds() {
		return (hour * 3600 + minute * 60 + second);
	}

	public int getMinutes() {
		return (hour * 60 + minute);
	}

	private void setTime() {
		if (hasHours) etHour.setText(nft.format(hour));
		etMinute.setText(nft.format(minute));
		etSeconds.setText(nft.format(second));
		if (mListener != null) mListener.onSecondsChange(hour, minute, second);
	}

	/**
	 * Returns true when the candidate total is out of range, after it has already clamped the
	 * value and published the limit; callers then skip their own step. With a maximum of 5400,
	 * 1:25:00 plus ten minutes is 5700, so the fields become 1, (5400-3600)/60 = 30 and 0.
	 */
	private boolean testMaxMin(int hour, int minute, int second) {
		boolean res = false;

		if (hour * 3600 + minute * 60 + second > maxSeconds) {
			this.hour = maxSeconds / 3600;
			this.minute = (maxSeconds - this.hour * 3600) / 60;
			this.second = maxSeconds % 60;
			setTime();
			res = true;
		} else if (hour * 3600 + minute * 60 + second < minSeconds) {
			this.hour = minSeconds / 3600;
			this.minute = (minSeconds - this.hour * 3600) / 60;
			this.second = minSeconds % 60;
			setTime();
			res = true;
		}

		return res;
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		if(isEnabled()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Only the first DOWN or MOVE of a gesture starts a press; later MOVE events are
				// ignored until release.
				if (!startPressed) {
					touchedId = v.getId();
					pressTime = System.currentTimeMillis();
					startPressed = true;
					mHandler.postDelayed(timeTick, TOUCH_TIME);
					post(new Runnable() {
						public void run() {
							switch(v.getId()) {
							case R.id.pickerHourTop:
							case R.id.pickerMinuteTop:
							case R.id.pickerSecondsTop:
								((ImageButton) v).setImageResource(R.drawable.arrow_up_button_2);
								break;
							default:
								((ImageButton) v).setImageResource(R.drawable.arrow_down_button_2);
								break;
							}
						};
					});
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancels the pending tick. A press shorter than 300 ms gets its one step here,
				// while a longer hold was already stepped by the ticks: 1000 ms gives steps at
				// 300, 600 and 900 ms and none on release.
				mHandler.removeCallbacksAndMessages(null);
				pressTime = System.currentTimeMillis() - pressTime;
	
				startPressed = false;
				if (pressTime < TOUCH_TIME) changeTime(v.getId());
				post(new Runnable() {
					public void run() {
						switch(v.getId()) {
						case R.id.pickerHourTop:
						case R.id.pickerMinuteTop:
						case R.id.pickerSecondsTop:
							((ImageButton) v).setImageResource(R.drawable.arrow_up_button_2);
							break;
						default:
							((ImageButton) v).setImageResource(R.drawable.arrow_down_button_2);
							break;
						}					}
				});
				break;
			}
		}

		// Consumes every event, even when disabled, so the buttons get no other touch handling.
		return true;
	}

	private Runnable timeTick = new Runnable() {
		public void run() {
			if (startPressed) {
				changeTime(touchedId);
				mHandler.postDelayed(timeTick, TOUCH_TIME);
			}
		}
	};

	private void changeTime(int id) {
		switch (id) {
		case R.id.pickerHourTop:
			if (!testMaxMin(hour + 1, minute, second)) hour++;
			else return;
			break;
		case R.id.pickerHourBot:
			if (!testMaxMin(hour - 1, minute, second)) hour--;
			else return;
			break;
		case R.id.pickerMinuteTop:
			if (!testMaxMin(hour, minute + 10, second)) {
				minute += 10;
				// Minutes move in steps of ten and roll into the hour: 0:50 plus ten gives 1:00.
				if (minute >= 60) {
					hour++;
					minute = 0;
				}
			} else return;
			break;
		case R.id.pickerMinuteBot:
			if (!testMaxMin(hour, minute - 10, second)) {
				minute -= 10;
				// Going below zero borrows an hour: 1:00 minus ten gives 0:50.
				if (minute < 0) {
					hour--;
					minute = 50;
				}
			} else return;
			break;
		case R.id.pickerSecondsTop:
			if (!testMaxMin(hour, minute, second + 1)) {
				second++;
				// Seconds carry into minutes and minutes into hours: 0:59:59 plus one gives
				// 1:00:00.
				if (second >= 60) {
					minute++;
					second = 0;
					if (minute >= 60) {
						hour++;
						minute = 0;
					}
				}
			} else return;
			break;
		case R.id.pickerSecondsBot:
			if (!testMaxMin(hour, minute, second - 1)) {
				second--;
				if (second < 0) {
					minute--;
					second = 59;
					if (minute < 0) {
						hour--;
						minute = 59;
					}
				}
			} else return;
			break;
		}

		setTime();
	}

	public void setSeconds(Integer secondsEdit) {
		// Splits a total without any range check: 3725 gives 1 h, (3725-3600)/60 = 2 min and 3725
		// % 60 = 5 s.
		hour = secondsEdit / 3600;
		minute = (secondsEdit - hour * 3600) / 60;
		second = secondsEdit % 60;
		setTime();
	}
}
