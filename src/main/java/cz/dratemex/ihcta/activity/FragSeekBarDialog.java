/*
 * Dialog that sets a dimmable device's value from 0 to 100, either by dragging a seek bar or by
 * tilting the phone sideways. The device travels into the fragment as Gson JSON in its arguments
 * and is rebuilt in onCreate. Every accepted value goes through handleChangeProgress, which sends
 * it to the device address via the activity's connectionManager and swaps the on/off icon. In
 * onResume the host's dataUpdate flag is set and, when the sensor setting allows, the sensor
 * listeners are registered; onPause undoes both.
 */
package cz.dratemex.ihcta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.DeviceType;
import cz.dratemex.ihcta.common.ResourceManager;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.BaseDevice;

public class FragSeekBarDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener, SensorEventListener {

	/**
	 * Host activity; onAttach sets it only if the activity implements the interface.
	 */
	private FragItemSwitch.DataUpdateListener dataListener;
	private SensorManager manager;
	private BaseDevice.EpsnetDevice device;
	private SeekBar bar;
	private TextView proggress;

	/**
	 * Working buffers for getRotationMatrix and getOrientation, reused on each sensor event.
	 */
	float inR[] = new float[16];
	float I[] = new float[16];
	float gravity[] = new float[3];
	float geomag[] = new float[3];
	float orientVals[] = new float[3];
	/**
	 * Last computed roll, in degrees.
	 */
	double roll = 0;

	public static FragSeekBarDialog newInstance(BaseDevice.EpsnetDevice d) {
		FragSeekBarDialog fsbd = new FragSeekBarDialog();

		Bundle args = new Bundle();
		// The device is passed as JSON so it survives fragment recreation through the arguments
		// Bundle.
		args.putString("device", JsonClient.serializeGson(d));
		fsbd.setArguments(args);

		return fsbd;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof FragItemSwitch.DataUpdateListener) {
			dataListener = (FragItemSwitch.DataUpdateListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		device = JsonClient.deserializeGson(getArguments().getString("device"), BaseDevice.EpsnetDevice.class);
		setStyle(DialogFragment.STYLE_NORMAL, 0);

		manager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), getTheme());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The DialogFragment is itself the dismiss listener, so closing the dialog goes through
		// the fragment's own dismiss handling.
		dialog.setOnDismissListener(this);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.seekbar_dialog, container, false);

		bar = ((SeekBar) v.findViewById(R.id.tileSeekBar));
		bar.setOnSeekBarChangeListener(this);
		// The device state is used directly as the starting progress, truncated to an int.
		bar.setProgress((int) device.state);

		ImageView iv = ((ImageView) v.findViewById(R.id.tileImage));
		if (device.deviceType.equals(DeviceType.blank)) {
			iv.setVisibility(View.INVISIBLE);
		} else {
			iv.setVisibility(View.VISIBLE);
			// Icon index 1 is the on image and 0 the off image; any state above 0 counts as on.
			if (device.state > 0) {
				iv.setImageResource(ResourceManager.getDeviceIcon(device)[1]);
			} else {
				iv.setImageResource(ResourceManager.getDeviceIcon(device)[0]);
			}
		}

		TextView tv = ((TextView) v.findViewById(R.id.tileName));
		tv.setText(device.name);

		proggress = (TextView) v.findViewById(R.id.progres);
		proggress.setText(bar.getProgress() + "");

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		dataListener.dataUpdate(true);

		// Tilt control is on by default when the preference has never been set.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.sensorKey), true)) {
			manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		dataListener.dataUpdate(false);
		manager.unregisterListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		manager.unregisterListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (proggress != null) {
			proggress.setText(progress + "");
		}
		// Programmatic setProgress calls also arrive here, with fromUser false; those are not sent
		// from here, which is why the sensor path sends its value itself.
		if (fromUser) {
			handleChangeProgress(progress);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The final value is sent once more on release, although each drag step was already sent,
		// and then the dialog closes.
		handleChangeProgress(seekBar.getProgress());
		// hide dialog after update
		getDialog().dismiss();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {

		// Readings flagged as unreliable are dropped before they can overwrite the stored vectors.
		if (sensorEvent.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
			return;
		}

		switch (sensorEvent.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Values are cloned because the framework may reuse the event's array.
			gravity = sensorEvent.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			geomag = sensorEvent.values.clone();
			break;
		}

		if (gravity != null && geomag != null) {
			// Combines the latest accelerometer and magnetometer vectors; when it returns false no
			// rotation matrix could be formed and the event is ignored.
			boolean success = SensorManager.getRotationMatrix(inR, I, gravity, geomag);

			if (success) {
				SensorManager.getOrientation(inR, orientVals);
				// orientVals[2] is the roll angle in radians, converted here to degrees.
				roll = Math.toDegrees(orientVals[2]);

				// tilting the device sideways beyond 25 degrees moves the value
				if (roll < 25 && roll > -25) {
				} else {
					// The step grows with the tilt and is truncated toward zero: progress 50 with
					// roll 30 gives 51.5, so 51; roll -30 gives 48.5, so 48; roll 40 adds exactly
					// 2.
					int newProgress = (int) ((double) bar.getProgress() + (roll * 0.05));
					bar.setProgress(newProgress);
					handleChangeProgress(newProgress);

				}
			}
		}
	}

	private void handleChangeProgress(int progress) {
		// Values outside 0 to 100 are neither sent nor reflected in the icon; a valid value is
		// sent as a decimal string to the single device.adress.
		if (progress >= 0 && progress <= 100) {
			((ActivityRoot) getActivity()).connectionManager.sendEpsnet(new String[] { device.adress }, new String[] { progress + "" });
			ImageView iv = ((ImageView) getView().findViewById(R.id.tileImage));
			if (progress > 0) {
				iv.setImageResource(ResourceManager.getDeviceIcon(device)[1]);
			} else {
				iv.setImageResource(ResourceManager.getDeviceIcon(device)[0]);
			}
		}
	}
}
