/*
 * Temperature picker with four arrow buttons: one pair changes the whole part by 1 and the decimal
 * pair by step. A tap changes the value once on release. Holding a button starts a Handler loop
 * that repeats the change every TOUCH_TIME ms until release or cancel. Each change is rounded to
 * two decimals, clamped between minTemp and maxTemp, and shown as a whole part and one decimal
 * digit. Set bounds and step before setTemperature, because that call clamps against the current
 * bounds.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihcta.R;

import java.util.Locale;

public class TempPicker extends LinearLayout implements OnTouchListener {

	/**
	 * Serves as both the repeat interval of a held button and the tap threshold, in milliseconds.
	 */
	private static final int TOUCH_TIME = 300;
	private OnSecondsChangeListener mListener;
	private double maxTemp;
	private double minTemp;
	private double temperature;
	private double step;

	/**
	 * startPressed marks an active press; touchedId records which button the repeat loop changes.
	 */
	private boolean startPressed;
	private long pressTime;
	private int touchedId;
	private TextView etTemp;
	private TextView etTempDec;

	private Handler mHandler = new Handler();
	private Runnable timeTick = new Runnable() {
		@Override
		public void run() {
			if (startPressed) {
				changeTemperature(touchedId);
				// Reposts itself only while startPressed is true; ACTION_UP or ACTION_CANCEL
				// clears the flag and removes the pending post.
				mHandler.postDelayed(timeTick, TOUCH_TIME);
			}
		}
	};

	public TempPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSecondsChangeListener(OnSecondsChangeListener listener) {
		mListener = listener;
	}

	public interface OnSecondsChangeListener {
		void onSecondsChange(int h, int m, int s);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		etTemp = (TextView) findViewById(R.id.pickerTemp);
		etTempDec =  (TextView) findViewById(R.id.pickerTempDec);
		findViewById(R.id.pickerTempTop).setOnTouchListener(this);
		findViewById(R.id.pickerTempBot).setOnTouchListener(this);
		findViewById(R.id.pickerTempDecTop).setOnTouchListener(this);
		findViewById(R.id.pickerTempDecBot).setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		
		// A disabled picker still consumes touches but never changes the value.
		if (!isEnabled()) {
			return true;
		}
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// MOVE events repeat during a press, so the flag lets only the first DOWN or MOVE
			// start timing and the loop.
			if (!startPressed) {
				touchedId = v.getId();
				pressTime = System.currentTimeMillis();
				startPressed = true;
				mHandler.postDelayed(timeTick, TOUCH_TIME);

				// Posted to run on a later UI pass; pressed and released states use the same
				// drawable for each direction.
				post(new Runnable() {
					@Override
					public void run() {
						switch (v.getId()) {
						case R.id.pickerTempTop:
						case R.id.pickerTempDecTop:
							((ImageButton) v).setImageResource(R.drawable.arrow_up_button_2);
							break;
						default:
							((ImageButton) v).setImageResource(R.drawable.arrow_down_button_2);
							break;
						}
					}
				});

			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Passing null removes every pending post on this handler, which stops the repeat
			// loop.
			mHandler.removeCallbacksAndMessages(null);
			// pressTime becomes the press duration. Example: release after 200 ms gives one change
			// here; after 700 ms timeTick already fired at 300 and 600 ms, and release adds none.
			pressTime = System.currentTimeMillis() - pressTime;
			startPressed = false;
			// A short tap changes the value once; long presses are handled by timeTick
			if (pressTime < TOUCH_TIME) {
				changeTemperature(v.getId());
			}

			post(new Runnable() {
				@Override
				public void run() {
					switch (v.getId()) {
					case R.id.pickerTempTop:
					case R.id.pickerTempDecTop:
						((ImageButton) v).setImageResource(R.drawable.arrow_up_button_2);
						break;
					default:
						((ImageButton) v).setImageResource(R.drawable.arrow_down_button_2);
						break;
					}
				}
			});

			break;
		default:
			break;
		}
		return true;
	}

	private void changeTemperature(int id) {
		switch (id) {
		case R.id.pickerTempTop:
			temperature = temperature + 1.0;
			break;
		case R.id.pickerTempBot:
			temperature = temperature - 1.0;
			break;
		case R.id.pickerTempDecTop:
			temperature = temperature + step;
			break;
		case R.id.pickerTempDecBot:
			temperature = temperature - step;
		}
		normalizeTemp();
		setText();
	}

	// Rounds to two decimals and clamps to the allowed range
	private void normalizeTemp() {
		// Example: 21.456 becomes 2145.6, rounds to 2146, then 21.46.
		temperature = (double) Math.round(temperature * 100) / 100;
		if (temperature > maxTemp) {
			temperature = maxTemp;
		} else if (temperature < minTemp) {
			temperature = minTemp;
		}
	}
	
	public void setMaxTemp(double maxTemp) {
		// Bounds get the same rounding, so clamping compares two-decimal values.
		this.maxTemp = (double) Math.round(maxTemp * 100) / 100;
	}
	
	public void setMinTemp(double minTemp) {
		this.minTemp = (double) Math.round(minTemp * 100) / 100;
	}

	public void setStep(double step) {
		this.step = step;
	}

	public double getTemperature() {
		return temperature;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
		normalizeTemp();
		setText();
	}

	private void setText() {
		// Values between -1 and 0 cast to int 0 and would lose their sign; -0.5 shows "-0".
		if (temperature < 0 && temperature > -1) {
			etTemp.setText("-0");
		} else {
			// Appends a space after the whole part.
			etTemp.setText((int) temperature + " ");
		}
		
		// Fraction in hundredths: 21.46 gives 46, and -3.5 gives -50, made 50 below.
		long tmp =  Math.round((temperature - (int) temperature) * 100);
		
		if (tmp < 0) {
			tmp = Math.abs(tmp);
		}
		
		// Only the tenths digit is shown: 46 shows 4, 50 shows 5, and 5 shows 0.
		etTempDec.setText(String.format(Locale.getDefault(), "%01d", tmp > 0 ? (int) tmp / 10 : (int) tmp));
	}
}
