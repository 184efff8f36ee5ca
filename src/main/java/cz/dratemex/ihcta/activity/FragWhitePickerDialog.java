/*
 * Dialog for a tunable-white device with a brightness slider, a white-balance arc and six preset
 * buttons, each of which sends values to the device addresses through the host activity's
 * connection manager. The device arrives as Gson JSON in the arguments and is decoded in onCreate
 * into a static field, which refreshDevice can replace from outside with a newer copy of the same
 * device. While resumed, a handler reruns mStatusChecker every 2000 ms to copy the held device
 * values into the controls. User input is sent only when a drag ends or a preset is tapped, and
 * the host must be an ActivityRoot.
 */
package cz.dratemex.ihcta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.BaseDevice.TunableWhiteDevice;
import cz.dratemex.ihcta.view.WhitePickerView;
import cz.dratemex.ihcta.view.WhitePickerView.OnSeekArcChangeListener;

public class FragWhitePickerDialog extends DialogFragment implements OnSeekBarChangeListener, View.OnClickListener, OnSeekArcChangeListener {

	/**
	 * Set only when the host activity implements the interface. onResume and onPause call it
	 * without a check, so the host must implement it.
	 */
	private FragItemSwitch.DataUpdateListener dataListener;
	private boolean touchOut = false;
	private Handler mHandler;
	/**
	 * Delay in milliseconds between two refreshes of the controls from the device.
	 */
	private int mInterval = 2000;

	private SeekBar mSeekBar;

	private WhitePickerView whiteBar;

	/**
	 * Kept relative to valueMin so it can be used directly as seek bar progress.
	 */
	private int brightness;
	private int whiteBalance;

	private int posuvnikX,posuvnikY;
	/**
	 * Static, so every instance shares it and refreshDevice can reach it without an instance. Each
	 * onCreate overwrites it with the device from that dialog's arguments.
	 */
	private static TunableWhiteDevice whiteDevice;

	private Paint mArcPaint, mProgressPaint;

	/**
	 * The device is passed as a JSON string under "white_device" and decoded in onCreate, so the
	 * dialog works on a newly built object rather than the caller's.
	 */
	public static FragWhitePickerDialog newInstance(TunableWhiteDevice device) {
		FragWhitePickerDialog fragment = new FragWhitePickerDialog();
		Bundle args = new Bundle();
		String whiteDeviceJson = JsonClient.serializeGson(device);
		args.putString("white_device", whiteDeviceJson);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof FragItemSwitch.DataUpdateListener)
		    dataListener = (FragItemSwitch.DataUpdateListener)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String whiteDeviceJson = getArguments().getString("white_device");
		whiteDevice = JsonClient.deserializeGson(whiteDeviceJson, TunableWhiteDevice.class);

		posuvnikX = -1;
		posuvnikY = -1;
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), getTheme());
		// Tapping outside or pressing back cancels the dialog, and dismissal is reported to this
		// fragment.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With a transparent window background and no title bar, only the layout's own drawing
		// shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOnDismissListener(this);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.white_picker_dialog, container, false);
		mSeekBar = (SeekBar)v.findViewById(R.id.whitePickerSeekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		// When a device is held, updateState replaces this maximum with valueMax minus valueMin on
		// the first refresh.
		mSeekBar.setMax(100);

		v.findViewById(R.id.preset1).setOnClickListener(this);
		v.findViewById(R.id.preset2).setOnClickListener(this);
		v.findViewById(R.id.preset3).setOnClickListener(this);
		v.findViewById(R.id.preset4).setOnClickListener(this);
		v.findViewById(R.id.preset5).setOnClickListener(this);
		v.findViewById(R.id.preset6).setOnClickListener(this);

        init(v);
	    return v;
	}

    /**
     * Sets up the arc as a 270-degree sweep rotated by 225 degrees, with a range of 0 to 100,
     * rounded ends and touches accepted inside. The track is a black 15-pixel stroke and the
     * progress stroke is transparent.
     */
    private void init(View view) {
        mArcPaint = new Paint();
        mArcPaint.setColor(getResources().getColor(android.R.color.black));
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(15f);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(getResources().getColor(android.R.color.transparent));
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(15f);

        whiteBar = (WhitePickerView) view.findViewById(R.id.white);
        whiteBar.setStartAngle(0);
        whiteBar.setSweepAngle(270);
        whiteBar.setArcRotation(225);
        whiteBar.setTouchInSide(true);

        whiteBar.setmArcPaint(mArcPaint);
        whiteBar.setmProgressPaint(mProgressPaint);
        whiteBar.setmMax(100);
        whiteBar.setRoundedEdges(true);

        whiteBar.setOnSeekArcChangeListener(this);
    }

	@Override
	public void onResume() {
		super.onResume();
		// A new handler is made on each resume, and the first refresh runs synchronously here, so
		// mSeekBar from onCreateView must already exist. onPause removes the pending repost from
		// this same handler.
		mHandler = new Handler();
		startRepeatingTask();
		dataListener.dataUpdate(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopRepeatingTask();
		dataListener.dataUpdate(false);
	}

	/**
	 * Runs the checker at once on the calling thread. After that it keeps itself going by
	 * reposting.
	 */
	void startRepeatingTask() {
		mStatusChecker.run();
	}

	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
	}

	// Refreshes the controls from the device state and reschedules itself
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			try
			{
				updateState();
			}
			finally
			{
				// Reposting in finally keeps polling even if updateState throws, until
				// stopRepeatingTask removes the callback.
				mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};

	/**
	 * Adopts dev when no device is held, otherwise replaces the held device only when the ids
	 * match. For example, with id 5 held, a dev with id 7 is ignored and one with id 5 replaces
	 * it. The next poll copies the new values into the controls.
	 */
	public static void refreshDevice(TunableWhiteDevice dev) {
		if(whiteDevice == null) {
			whiteDevice = dev;
		}
		if(whiteDevice.id == dev.id) {
			whiteDevice = dev;
		}
	}

	private void updateState() {
		if(whiteDevice != null) {
			whiteBalance = (int)whiteDevice.valueColour;
			// Example: valueMin 10, valueMax 110 and valueBrightness 60 give a seek bar max of 100
			// and progress of 50. The white balance goes to the arc unchanged.
			brightness = (int)whiteDevice.valueBrightness - whiteDevice.valueMin;
			mSeekBar.setMax(whiteDevice.valueMax - whiteDevice.valueMin);
			mSeekBar.setProgress(brightness);
			if(whiteBar !=  null) {
				whiteBar.setProgress(whiteBalance);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		seekBar.setProgress(progress);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

    /**
     * Sends the brightness only when the drag ends, adding valueMin back: progress 50 with
     * valueMin 10 sends 60 to addressBrightness, the value updateState read it from.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
		((ActivityRoot)getActivity()).connectionManager.sendEpsnet(new String[]{whiteDevice.addressBrightness},new String[]{""+(seekBar.getProgress() + whiteDevice.valueMin)});
		Log.e("send", "" + seekBar.getProgress());
    }

    @Override
    public void onClick(View v) {
		// Each preset sends its stored value to the colour address. A negative value marks the
		// preset as unset and shows a toast instead.
		switch (v.getId()) {
			case R.id.preset1:
				if(whiteDevice.valuePreset1 >= 0) {
					((ActivityRoot)getActivity()).connectionManager.sendEpsnet(new String[]{whiteDevice.addressColour}, new String[]{"" + whiteDevice.valuePreset1});
					touchOut = true;
				} else {
					Toast.makeText(getActivity(), R.string.preset_not_defined, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.preset2:
				if(whiteDevice.valuePreset2 >= 0) {
					((ActivityRoot)getActivity()).connectionManager.sendEpsnet(new String[]{whiteDevice.addressColour}, new String[]{"" + whiteDevice.valuePreset2});
					touchOut = true;
				} else {
					Toast.makeText(getActivity(), R.string.preset_not_defined, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.preset3:
				if(whiteDevice.valuePreset3 >= 0) {
					((ActivityRoot)getActivity()).connectionManager.sendEpsnet(new String[]{whiteDevice.addressColour}, new String[]{"" + whiteDevice.valuePreset3});
					touchOut = true;
				} else {
					Toast.makeText(getActivity(), R.string.preset_not_defined, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.preset4:
				if(whiteDevice.valuePreset4 >= 0) {
					((ActivityRoot)getActivity()).connectionManager.sendEpsnet(new String[]{whiteDevice.addressColour}, new String[]{"" + whiteDevice.valuePreset4});
					touchOut = true;
				} else {
					Toast.makeText(getActivity(), R.string.preset_not_defined, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.preset5:
				if(whiteDevice.valuePreset5 >= 0) {
					((ActivityRoot)getActivity()).connectionManager.sendEpsnet(new String[]{whiteDevice.addressColour}, new String[]{"" + whiteDevice.valuePreset5});
					touchOut = true;
				} else {
					Toast.makeText(getActivity(), R.string.preset_not_defined, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.preset6:
				if(whiteDevice.valuePreset6 >= 0) {
					((ActivityRoot)getActivity()).connectionManager.sendEpsnet(new String[]{whiteDevice.addressColour}, new String[]{"" + whiteDevice.valuePreset6});
					touchOut = true;
				} else {
					Toast.makeText(getActivity(), R.string.preset_not_defined, Toast.LENGTH_SHORT).show();
				}
				break;
		}
    }

    @Override
    public void onProgressChanged(WhitePickerView seekArc, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(WhitePickerView seekArc) {

    }

    /**
     * The arc position goes to the colour address as it is, without the valueMin offset used for
     * brightness.
     */
    @Override
    public void onStopTrackingTouch(WhitePickerView seekArc) {
		whiteBalance = seekArc.getmProgress();
		((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[]{whiteDevice.addressColour}, new String[]{"" + whiteBalance});
    }
}
