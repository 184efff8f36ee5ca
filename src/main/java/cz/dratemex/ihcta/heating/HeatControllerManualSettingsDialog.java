/*
 * Edits a heating controller's manual-mode entry: an end time made of month, day, hour and minute,
 * a temperature, and in two-temperature mode a cool temperature. The entry arrives as a map in the
 * fragment arguments; onCreate unpacks its "time" integer into mManualValues and its "temp" into
 * mTemp before any view exists. Each row opens a number or temperature picker whose result updates
 * one field and its text. Save repacks the fields into the same map and hands it, plus the cool
 * temperature in two-temperature mode, to the listener set with setOnDialogEndListener, then
 * closes.
 */
package cz.dratemex.ihcta.heating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.view.NumberPickerDialog;
import cz.dratemex.ihcta.view.TempPickerDialog;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Dialog pro nastavení HC4 Manuálu.
 *
 */
public class HeatControllerManualSettingsDialog extends DialogFragment implements View.OnClickListener, OnDialogEndListener {
    private Dialog mDialog;

    private TextView mMonthTxt;
    private TextView mDayTxt;
    private TextView mHourTxt;
    private TextView mMinuteTxt;
    private TextView mTempTxt;
    private TextView mCoolTempTxt;
    /**
     * Month, day, hour and minute in this order, matching the bytes of the "time" integer from
     * most to least significant.
     */
    private int mManualValues[] = new int[4];
    /**
     * Temperature in hundredths of a degree: 2150 means 21.5 °C.
     */
    private int mTemp;
    /**
     * Cool temperature in plain degrees as a double, unlike mTemp.
     */
    private double mSetCoolTemp = 0;
    private boolean mIsTwoTemp = false;

    private Object mManual;
    /**
     * May stay null; save then only closes the dialog.
     */
    private OnDialogEndListener mListener;

    /**
     * The manual object must be Serializable, and prepareManualValues expects it to be a map with
     * Integer values under "time" and "temp".
     */
    public static HeatControllerManualSettingsDialog newInstance(Object manual, double setCoolTemp, boolean isTwoTemp) {
        HeatControllerManualSettingsDialog dialog = new HeatControllerManualSettingsDialog();
        Bundle args = new Bundle();
        args.putSerializable("manual", (Serializable) manual);
        args.putDouble("setCoolTemp", setCoolTemp);
        args.putBoolean("isTwoTemp", isTwoTemp);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManual = getArguments().getSerializable("manual");
        mSetCoolTemp = getArguments().getDouble("setCoolTemp", 0);
        mIsTwoTemp = getArguments().getBoolean("isTwoTemp", false);
        //připravím data
        prepareManualValues();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), getTheme());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setOnDismissListener(this);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.heat_controller_manual_settings, container, false);
        mMonthTxt = (TextView) view.findViewById(R.id.selectToMonthsText);
        mDayTxt = (TextView) view.findViewById(R.id.selectToDaysText);
        mHourTxt = (TextView) view.findViewById(R.id.selectToHoursText);
        mMinuteTxt = (TextView) view.findViewById(R.id.selectToMinutesText);
        mTempTxt = (TextView) view.findViewById(R.id.selectTempText);
        mCoolTempTxt = (TextView) view.findViewById(R.id.selectCoolTempText);
        // Filled from values decoded in onCreate, before any picker has run.
        mMonthTxt.setText(String.valueOf(mManualValues[0]));
        mDayTxt.setText(String.valueOf(mManualValues[1]));
        mHourTxt.setText(String.valueOf(mManualValues[2]));
        mMinuteTxt.setText(String.valueOf(mManualValues[3]));
        // Divides by 100.0 to show degrees: 2150 shows "21.5 °C".
        mTempTxt.setText(String.valueOf((mTemp / 100.0) + " °C"));

        view.findViewById(R.id.upperButtons).setVisibility(View.GONE);
        view.findViewById(R.id.selectToMonths).setOnClickListener(this);
        view.findViewById(R.id.selectToDays).setOnClickListener(this);
        view.findViewById(R.id.selectToHours).setOnClickListener(this);
        view.findViewById(R.id.selectToMinutes).setOnClickListener(this);
        view.findViewById(R.id.selectTemp).setOnClickListener(this);
        view.findViewById(R.id.selectCoolTemp).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);

        // The cool temperature row is made visible and filled only in two-temperature mode;
        // otherwise it keeps the layout's own visibility.
        if (mIsTwoTemp) {
            view.findViewById(R.id.selectCoolTemp).setVisibility(View.VISIBLE);
            mCoolTempTxt.setText(String.valueOf((mSetCoolTemp + " °C")));
        }

        return view;
    }

    /**
     * Must be set before save is pressed for the result to reach the caller.
     */
    public void setOnDialogEndListener(OnDialogEndListener listener) {
        this.mListener = listener;
    }

    @SuppressWarnings ("unchecked")
    private void prepareManualValues() {
        HashMap<String, Integer> data = (HashMap<String, Integer>) mManual;
        // Splits "time" big-endian into four bytes: 0x030F071E gives month 3, day 15, hour 7,
        // minute 30; both keys must be present, as a null would fail when unboxed.
        byte[] timeByteArray = ByteBuffer.allocate(4).putInt(data.get("time")).array();
        mManualValues[0] = timeByteArray[0];
        mManualValues[1] = timeByteArray[1];
        mManualValues[2] = timeByteArray[2];
        mManualValues[3] = timeByteArray[3];
        mTemp = data.get("temp");
    }

    @SuppressWarnings ("unchecked")
    private Object createManualValues() {
        HashMap<String, Integer> data = (HashMap<String, Integer>) mManual;
        // Reverses prepareManualValues, putting the month in the highest byte.
        byte[] timeByteArray = {(byte) mManualValues[0], (byte) mManualValues[1], (byte) mManualValues[2], (byte) mManualValues[3]};
        // Writes into the map received in the arguments and returns that same map.
        data.put("time", ByteBuffer.wrap(timeByteArray).getInt());
        data.put("temp", mTemp);
        return data;
    }

    /**
     * max chooses which field's current value opens the picker: 12 month, 31 day, 24 hour, 60
     * minute.
     */
    private void openNumberDialog(int max) {
        // Any other max leaves the start value at 0.
        int actualValue = 0;
        if (max == 12) {
            actualValue = mManualValues[0];
        }
        if (max == 31) {
            actualValue = mManualValues[1];
        }
        if (max == 24) {
            actualValue = mManualValues[2];
        }
        if (max == 60) {
            actualValue = mManualValues[3];
        }

        // Each picker is opened with the type of its field, so onDialogEnd can tell month, day,
        // hour and minute apart.
        NumberPickerDialog monthPickerDialog = NumberPickerDialog.newInstance(
                max == 12 ? DialogType.monthPicker : max == 31 ? DialogType.dayPicker
                        : max == 24 ? DialogType.hourPicker : max == 60 ? DialogType.minutePicker
                        : DialogType.numberPicker, actualValue, max, 0, getString(R.string.save));
        // Results come back through this class's onDialogEnd, which routes them by type.
        monthPickerDialog.setOnDialogEndListener(this);
        monthPickerDialog.show(getFragmentManager(), "numberPicker");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectToMonths:
                openNumberDialog(12);
                break;

            case R.id.selectToDays:
                openNumberDialog(31);
                break;

            case R.id.selectToHours:
                openNumberDialog(24);
                break;

            case R.id.selectToMinutes:
                openNumberDialog(60);
                break;

            case R.id.selectTemp:
                // The picker gets the temperature in degrees, converted from hundredths.
                TempPickerDialog tempPicker = TempPickerDialog.newInstance(
                        DialogType.hc4Favourite, (mTemp / 100.0), 200.0, -40.0, 0.5);
                tempPicker.setOnDialogEndListener(new OnDialogEndListener() {
                    @Override
                    public void onDialogEnd(DialogType type, Object result) {
                        if (result != null) {
                            // Degrees back to hundredths, truncated by the int cast: 21.5 gives
                            // 2150.
                            mTemp = (int) ((double) result * 100.0);
                            mTempTxt.setText(String.valueOf((result + " °C")));
                        }
                    }

                    @Override
                    public void onDialogEnd(DialogType type, Object... result) {

                    }
                });

                tempPicker.show(getFragmentManager(), "tempPicker");
                break;

            case R.id.selectCoolTemp:
                TempPickerDialog coolTempPicker = TempPickerDialog.newInstance(
                        DialogType.hc4Favourite, mSetCoolTemp, 200.0, -40.0, 0.5);
                coolTempPicker.setOnDialogEndListener(new OnDialogEndListener() {
                    @Override
                    public void onDialogEnd(DialogType type, Object result) {
                        if (result != null) {
                            // The cool value is stored as picked, with no scaling.
                            mSetCoolTemp = (double) result;
                            mCoolTempTxt.setText(String.valueOf((mSetCoolTemp + " °C")));
                        }
                    }

                    @Override
                    public void onDialogEnd(DialogType type, Object... result) {

                    }
                });

                coolTempPicker.show(getFragmentManager(), "coolTempPicker");
                break;
            case R.id.back:
                mDialog.dismiss();
                break;

            case R.id.save:
                if (mListener != null) {
                    // Two-temperature mode uses the two-result listener form with the cool
                    // temperature second, matching the parent's reading of index 0 and 1.
                    if (mIsTwoTemp) {
                        // The type passed is numberPicker whatever field was edited.
                        mListener.onDialogEnd(DialogType.numberPicker, createManualValues(), mSetCoolTemp);
                    } else {
                        mListener.onDialogEnd(DialogType.numberPicker, createManualValues());
                    }
                }
                // Dismissed after the listener runs, and also when no listener is set.
                mDialog.dismiss();
                break;
        }
    }

    /**
     * Routes a number-picker result to its field by the type chosen in openNumberDialog; null
     * results and other types, including numberPicker, change nothing.
     */
    @Override
    public void onDialogEnd(DialogType type, Object result) {
        switch (type) {
            case monthPicker:
                if (result != null) {
                    // The cast expects the number picker to return an Integer.
                    mManualValues[0] = (int) result;
                    mMonthTxt.setText(String.valueOf(mManualValues[0]));
                }
                break;

            case dayPicker:
                if (result != null) {
                    mManualValues[1] = (int) result;
                    mDayTxt.setText(String.valueOf(mManualValues[1]));
                }
                break;

            case hourPicker:
                if (result != null) {
                    mManualValues[2] = (int) result;
                    mHourTxt.setText(String.valueOf(mManualValues[2]));
                }
                break;

            case minutePicker:
                if (result != null) {
                    mManualValues[3] = (int) result;
                    mMinuteTxt.setText(String.valueOf(mManualValues[3]));
                }
                break;
        }
    }

    @Override
    public void onDialogEnd(DialogType type, Object... result) {

    }
}
