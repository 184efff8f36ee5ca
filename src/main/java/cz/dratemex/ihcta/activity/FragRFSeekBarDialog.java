/*
 * Dialog that sets the brightness of one RF light, either with a seek bar or, when the sensor
 * preference is on, by tilting the phone left or right. The device arrives as JSON in the
 * arguments and is restored in onCreate. Each accepted value is range-checked, sent as an
 * "RFputAction" with the brightness (plus the stored color for rgb lights), and reflected in the
 * on/off icon. While resumed the dialog calls dataUpdate(true) on the host activity's listener,
 * and dataUpdate(false) when it pauses.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.ResourceManager;
import cz.dratemex.ihcta.network.JsonClient;
import cz.dratemex.ihcta.provider.BaseDevice;

import java.util.HashMap;
import java.util.Map;

public class FragRFSeekBarDialog extends DialogFragment implements  SeekBar.OnSeekBarChangeListener,SensorEventListener {

    private BaseDevice.RFDevice device;
    private SeekBar bar;
    private FragItemSwitch.DataUpdateListener dataListener;
    private SensorManager manager;

    /**
     * Work arrays for SensorManager: a 4x4 rotation matrix, the inclination matrix, the latest
     * accelerometer and magnetometer readings, and the azimuth, pitch and roll angles in radians.
     */
    float[] inR = new float[16];
    float[] I = new float[16];
    float[] gravity = new float[3];
    float[] geomag = new float[3];
    float[] orientVals = new float[3];
    double roll = 0;

    /**
     * Keeping the device in the arguments lets the framework recreate the dialog with the same
     * device.
     */
    public static FragRFSeekBarDialog newInstance(BaseDevice.RFDevice device){
        FragRFSeekBarDialog fsbd=new FragRFSeekBarDialog();
        Bundle args = new Bundle();
        args.putString("rf_device", JsonClient.serializeGson(device));
        fsbd.setArguments(args);
        return fsbd;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // dataListener stays null when the activity does not implement the interface.
        if (activity instanceof FragItemSwitch.DataUpdateListener) {
            dataListener = (FragItemSwitch.DataUpdateListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = JsonClient.deserializeGson(getArguments().getString("rf_device"), BaseDevice.RFDevice.class);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
        manager=(SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), getTheme());
        // Touching outside or pressing back cancels the dialog; dismissal is reported to this
        // fragment.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.seekbar_dialog, container, false);

        // rgb lights take brightness 0 to 255, while other lights keep the layout's maximum. The
        // local bar finds the same view that the field takes below.
        if(device.type.equals("rgb light")){
            SeekBar bar=(SeekBar)v.findViewById(R.id.tileSeekBar);
            bar.setMax(255);
        }

        bar=(SeekBar)v.findViewById(R.id.tileSeekBar);
        bar.setOnSeekBarChangeListener(this);
        // device.state is truncated to an int. A state above 0 shows the on icon at index 1,
        // otherwise the off icon at index 0.
        bar.setProgress((int) device.state);

        ImageView iv=(ImageView)v.findViewById(R.id.tileImage);
        if(device.state > 0.0)
            iv.setImageResource(ResourceManager.getRFDeviceIcon(device)[1]);
        else
            iv.setImageResource(ResourceManager.getRFDeviceIcon(device)[0]);

        TextView tv=(TextView)v.findViewById(R.id.tileName);

        tv.setText(device.name);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        dataListener.dataUpdate(true);
        // Tilt control is on unless the setting turns it off. Orientation needs both sensors, so
        // both are registered.
        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.sensorKey),true)){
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
        // Only user drags are sent here; tilt changes are sent by onSensorChanged itself.
        if(fromUser)
            handleChangeProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // On release the final value is sent once more and the dialog closes.
        int progress=seekBar.getProgress();

        handleChangeProgress(progress);

        this.getDialog().dismiss();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Unreliable readings are ignored. Each event updates only its own sensor's array, which
        // is then combined with the other sensor's latest values.
        if(sensorEvent.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
            return;

        switch(sensorEvent.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomag = sensorEvent.values.clone();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                gravity = sensorEvent.values.clone();
                break;
        }

        if(gravity != null && geomag != null){
            boolean success = SensorManager.getRotationMatrix(inR,I,gravity,geomag);
            if(success){
                SensorManager.getOrientation(inR,orientVals);
                //ignore tilt within <-25;25> degrees
                roll = Math.toDegrees(orientVals[2]);
                if(roll < 25 && roll > -25)
                    return;
                // The step is 5% of the roll in degrees, truncated toward zero. At progress 50, a
                // tilt of 30 gives 51.5, so 51, and a tilt of -30 gives 48.5, so 48. setProgress
                // clamps the bar, but the unclamped value (such as 101) goes to
                // handleChangeProgress, which drops it.
                int newProgress = (int) (bar.getProgress()+roll*0.05);
                bar.setProgress(newProgress);
                handleChangeProgress(newProgress);
            }
        }
    }

    private void handleChangeProgress(int progress){
        Log.e("progress",""+progress);
        // Values outside 0 to 255 for rgb lights, or 0 to 100 for other lights, are ignored
        // without sending anything.
        if(device.type.equals("rgb light")){
            if(progress<0 || progress >255)
                return;
        }
        else if(progress <0 || progress > 100)
            return;

        Map<String,Object> myMap=new HashMap<>();
        myMap.put("brightness",progress);

        if(device.type.equals("rgb light")) {
            // RGBColors must hold three comma-separated integers; the stored color is resent
            // unchanged with each brightness.
            String[] parseRGB = device.RGBColors.split(",");
            myMap.put("red",Integer.valueOf(parseRGB[0]));
            myMap.put("green",Integer.valueOf(parseRGB[1]));
            myMap.put("blue",Integer.valueOf(parseRGB[2]));
        }

        Log.e("send",""+myMap);

        ((ActivityRoot)getActivity()).connectionManager.justSend("RFputAction",device.eID,myMap);

        ImageView iv=(ImageView)getView().findViewById(R.id.tileImage);
        if(progress > 0)
            iv.setImageResource(ResourceManager.getRFDeviceIcon(device)[1]);
        else
            iv.setImageResource(ResourceManager.getRFDeviceIcon(device)[0]);

    }
}
