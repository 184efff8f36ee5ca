/*
 * Dialog that shows and sets the colour and brightness of one light. The "isRFdevice" argument
 * selects how commands go out: RF devices get justSend("RFputAction") with brightness scaled to
 * 0–255, and "rgb light" types also get red, green and blue; other devices get string values
 * written to their addresses through sendEpsnet. The device travels as Gson JSON in the arguments
 * and is deserialized once in onCreate. Between onResume and onPause a ContentObserver on
 * BaseDevice.CONTENT_URI reruns updateState, which copies the device values into the fields and
 * the views.
 */
package cz.dratemex.ihcta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.RFListener;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.view.ColorPickerView;
import cz.dratemex.ihcta.view.RoundRect;

import java.util.HashMap;
import java.util.Map;

public class FragColorPickerDialog extends DialogFragment implements ColorPickerView.OnColorChangedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, RFListener {
	/**
	 * Set only if the activity implements the interface; told true on resume and false on pause.
	 */
	private FragItemSwitch.DataUpdateListener dataListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof FragItemSwitch.DataUpdateListener)
			dataListener = (FragItemSwitch.DataUpdateListener)activity;
	}
	
	/**
	 * Both factories store the device as JSON under "rgb_device"; the boolean tells onCreate which
	 * class to deserialize.
	 */
	public static FragColorPickerDialog newInstance(BaseDevice.RFDevice rgbDevice) {
		FragColorPickerDialog frag = new FragColorPickerDialog();
		Bundle args = new Bundle();
		args.putString("rgb_device", JsonClient.serializeGson(rgbDevice));
		args.putBoolean("isRFdevice", true);
		frag.setArguments(args);
        return frag;
    }
	
	public static FragColorPickerDialog newInstance(BaseDevice.RgbDevice rgbDevice) {
		FragColorPickerDialog frag = new FragColorPickerDialog();
		Bundle args = new Bundle();
		args.putString("rgb_device", JsonClient.serializeGson(rgbDevice));
		args.putBoolean("isRFdevice", false);
		frag.setArguments(args);
        return frag;
    }
	    
    private RoundRect selectedColor;
    private ColorPickerView picker;
    private SeekBar mSeekBar;
    private TextView brightnessProgress;
    private BaseDevice.RgbDevice rgbDevice;
    private BaseDevice.RFDevice device;
    
    /**
     * red, green and blue hold 0–255 channel values, and brightness is a 0–100 percentage.
     * lastBrightness holds the brightness from before the last on/off click and starts at 0.
     */
    private int red, green, blue, brightness, lastBrightness;
    private boolean demo;
    
    private DeviceObserver mDeviceObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only one of device and rgbDevice is set, and each later branch tests the same flag
		// before using it.
		if(getArguments().getBoolean("isRFdevice"))
			device = JsonClient.deserializeGson(getArguments().getString("rgb_device"), BaseDevice.RFDevice.class);
		else
			rgbDevice = JsonClient.deserializeGson(getArguments().getString("rgb_device"), BaseDevice.RgbDevice.class);
	    int style = DialogFragment.STYLE_NORMAL;

	    // A theme of 0 lets DialogFragment pick the theme that matches the style.
	    setStyle(style, 0);
	    
	    // Created on the main thread, so observer callbacks arrive there.
	    mDeviceObserver = new DeviceObserver(new Handler());
	}
	
	/**
	 * Needs the views from onCreateView, which is why it runs from onResume. A null or empty
	 * RGBColors, or a null rgbDevice, returns before any field or view changes.
	 */
	private void updateState(){
		if(getArguments().getBoolean("isRFdevice")){
			if(device.RGBColors == null || device.RGBColors.equals(""))
				return;
			String []parseRGB = device.RGBColors.split(",");
			// RGBColors is split on commas and must hold at least three integers; otherwise an
			// indexing or number-format exception is thrown.
			red = Integer.valueOf(parseRGB[0]);
			green = Integer.valueOf(parseRGB[1]);
			blue = Integer.valueOf(parseRGB[2]);
			// Maps the 0–255 state to a percentage; state 128 gives 0.502, which becomes 50.
			double percent = ((double)device.state / (double)255);
			brightness = (int)(100*percent);
		}
		else{
			if(rgbDevice == null)
				return;
			// Channel values are truncated to ints, and valueBrightness is used directly as the
			// percentage.
			red = (int)(float)rgbDevice.valueRed;
			green = (int)(float)rgbDevice.valueGreen;
			blue = (int)(float)rgbDevice.valueBlue;
			double percent = rgbDevice.valueBrightness;
			brightness = (int) percent;
		}
		
		demo = false;

		picker.setColor(Color.argb(255, red, green, blue));
		selectedColor.changeColor(Color.argb(255, red, green, blue));

		mSeekBar.setProgress(brightness);
		// The label is taken from the seek bar's progress after setProgress, not from brightness.
		brightnessProgress.setText("" + mSeekBar.getProgress());
		
		if(demo){
			getView().findViewById(R.id.colorPickerCirkus).setBackgroundResource(R.drawable.dialog_tile_on);
			((ImageView)getView().findViewById(R.id.colorPickerCirkusIcon)).setImageResource(R.drawable.rgb_cirkus_on);
		} else {
			getView().findViewById(R.id.colorPickerCirkus).setBackgroundResource(R.drawable.dialog_tile);
			((ImageView)getView().findViewById(R.id.colorPickerCirkusIcon)).setImageResource(R.drawable.rgb_cirkus);			
		}

		// The on/off tile is lit whenever brightness is nonzero.
		if(brightness != 0){
			getView().findViewById(R.id.colorPickerOnOff).setBackgroundResource(R.drawable.dialog_tile_on);
			((ImageView)getView().findViewById(R.id.colorPickerOnOffIcon)).setImageResource(R.drawable.rgb_on_off_on);
		} else {
			getView().findViewById(R.id.colorPickerOnOff).setBackgroundResource(R.drawable.dialog_tile);
			((ImageView)getView().findViewById(R.id.colorPickerOnOffIcon)).setImageResource(R.drawable.rgb_on_off);			
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Create the dialog object and set some properties
		Dialog mDialog = new Dialog(getActivity(), getTheme());
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the inflated layout visible.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setOnDismissListener(this);
		return mDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.color_picker_dialog, container, false);

		selectedColor = (RoundRect)v.findViewById(R.id.colorPickerSelected);
		picker = (ColorPickerView) v.findViewById(R.id.colorPicker);
		picker.setOnColorChangeListner(this);
		mSeekBar = (SeekBar) v.findViewById(R.id.colorPickerSeekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		brightnessProgress = (TextView) v.findViewById(R.id.brightnessProgress);
		v.findViewById(R.id.colorPickerCirkus).setOnClickListener(this);
		v.findViewById(R.id.colorPickerOnOff).setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		dataListener.dataUpdate(true);
		// With descendants included, a change to any URI under CONTENT_URI triggers a refresh;
		// onPause removes the registration.
		getActivity().getContentResolver().registerContentObserver(BaseDevice.CONTENT_URI, true, mDeviceObserver);
		// Runs after registration, so the views reflect the device values each time the dialog
		// resumes.
		updateState();
	}

	@Override
	public void onPause() {
		super.onPause();
		dataListener.dataUpdate(false);
		getActivity().getContentResolver().unregisterContentObserver(mDeviceObserver);
	}

	/**
	 * Updates the preview only; nothing is sent until colorSend.
	 */
	@Override
	public void colorChanged(int color) {
		selectedColor.changeColor(color);
		picker.setColor(color);
	}

	/**
	 * RF brightness is brightness% of 255, rounded and then cut down to a multiple of 5.
	 */
	@Override
	public void colorSend(int color) {
		red = Color.red(color);
		blue = Color.blue(color);
		green = Color.green(color);
		double result = Math.round( 255 * (brightness / (double)100));
		// For example, brightness 50 gives 127.5, which rounds to 128; 128 % 5 = 3, so 125 is
		// sent.
		int value = (int) (result - (result % 5));
		if(getArguments().getBoolean("isRFdevice")){
			Map<String, Object> myMap = new HashMap<String, Object>();
	        myMap.put("brightness", value);
			// Only the "rgb light" type receives colour channels; other RF types receive
			// brightness alone.
			if(device.type.equals("rgb light")){
		        myMap.put("red", red);
		        myMap.put("green", green);
		        myMap.put("blue", blue);
			}
            ((ActivityRoot)getActivity()).connectionManager.justSend("RFputAction", device.eID, myMap);
		} else {
			// Converts channels to percentages, so 255 becomes 100 and 128 becomes 50. The fields
			// keep these percentages until updateState reloads them. Addresses and values are
			// paired by index, and brightness comes from the seek bar.
			red = (int) Math.round(((double)red/(double)2.55));
			green = (int) Math.round(((double)green/(double)2.55));
			blue = (int) Math.round(((double)blue/(double)2.55));
			((ActivityRoot)getActivity()).connectionManager.sendEpsnet(new String []{
					rgbDevice.addressBrightness, rgbDevice.addressRed, rgbDevice.addressGreen, rgbDevice.addressBlue}, new String []{
					"" + mSeekBar.getProgress(), ""+red, ""+green, ""+blue});
			Log.e("result", mSeekBar.getProgress() + " " +red + " " + green + " " + blue);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The Cirkus tile has no action.
		case R.id.colorPickerCirkus:
			break;
		// Toggles the light: zero brightness restores lastBrightness, and any other brightness
		// sends 0.
		case R.id.colorPickerOnOff:
			if(getArguments().getBoolean("isRFdevice")){
				Map<String, Object> myMap = new HashMap<String, Object>();
		        // Same scaling as colorSend; lastBrightness 80 gives 204, which is cut down to
		        // 200.
		        double lastResult = Math.round( 255 * (lastBrightness / (double)100));
		        myMap.put("brightness", (brightness == 0 ? (int) (lastResult - (lastResult % 5)) : 0));
				if(device.type.equals("rgb light")){
			        myMap.put("red", red);
			        myMap.put("green", green);
			        myMap.put("blue", blue);
				}
				Log.e("click", ""+myMap);
	            ((ActivityRoot)getActivity()).connectionManager.justSend("RFputAction", device.eID, myMap);
			} else {
				// Non-RF devices receive the percentage itself.
				int targetBrightness = (brightness == 0 ? lastBrightness : 0);
				((ActivityRoot)getActivity()).connectionManager.sendEpsnet(new String []{
						rgbDevice.addressBrightness}, new String []{
						"" + targetBrightness});
			}
			// brightness itself is not changed here; it changes through updateState or an RF
			// seek-bar release.
			lastBrightness = brightness;
			break;
		default:
			break;
		}
		
	}

	/**
	 * Only the label follows the drag; the value is sent when the finger lifts.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(brightnessProgress != null)
			brightnessProgress.setText("" + progress);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress 100 gives 255, and 255 % 5 is 0, so 255 is sent unchanged.
		double result = Math.round( 255 * (seekBar.getProgress() / (double)100));
		int value = (int) (result - (result % 5));
		if(getArguments().getBoolean("isRFdevice")){
			Map<String, Object> myMap = new HashMap<String, Object>();
	        myMap.put("brightness", value);
			if(device.type.equals("rgb light")){
		        myMap.put("red", red);
		        myMap.put("green", green);
		        myMap.put("blue", blue);
			}
			// Only the RF branch stores the new brightness; the other branch just sends the
			// progress.
			brightness = seekBar.getProgress();
			Log.e("send", ""+myMap);
            ((ActivityRoot)getActivity()).connectionManager.justSend("RFputAction", device.eID, myMap);
		} else {
			((ActivityRoot)getActivity()).connectionManager.sendEpsnet(new String []{
					rgbDevice.addressBrightness}, new String []{
					"" + seekBar.getProgress()});
			Log.e("send", "" + seekBar.getProgress());
		}
		
	}

	/**
	 * Reruns updateState on each change. deliverSelfNotifications returning true means it also
	 * receives changes it caused itself.
	 */
	class DeviceObserver extends ContentObserver{

		public DeviceObserver(Handler handler) {
			super(handler);
		}
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}
		
		@Override
		public void onChange(boolean selfChange) {
			updateState();
		}
	}
	
	@Override
	public void onConnectionError(String what) {
		
	}
	
	/**
	 * A non-null result calls onChange directly, not through the Handler, so updateState runs on
	 * whatever thread delivers the result.
	 */
	@Override
	public void onRFReceived(HashMap<String, Object> result) {
		if(result!=null){
			mDeviceObserver.onChange(true);
		}
	}
}
