/*
 * Dialog fragment wrapping a TempPicker. newInstance stores the type, start temperature, bounds
 * and step in the arguments, and onCreate reads them back. setupContentView applies them to the
 * picker. The save button passes the picked temperature to the OnDialogEndListener, then closes. A
 * back press or outside touch closes without calling the listener.
 */
package cz.dratemex.ihcta.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.listeners.OnDialogEndListener.DialogType;

public class TempPickerDialog extends DialogFragment implements OnClickListener {

	private boolean isWhiteEnabled = false;
	private TempPicker tempPicker;
	private OnDialogEndListener mListener;
	private DialogType mType;
	private double mTemperature;
	private double mMaxTemp;
	private double mMinTemp;
	private double mStep;

	public static TempPickerDialog newInstance(DialogType type, double temperature, double maxTemp, double minTemp, double step) {
		TempPickerDialog dialog = new TempPickerDialog();
		Bundle b = new Bundle();
		b.putSerializable("type", type);
		b.putDouble("temperature", temperature);
		b.putDouble("maxTemp", maxTemp);
		b.putDouble("minTemp", minTemp);
		b.putDouble("step", step);

		dialog.setArguments(b);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The type goes to the listener as stored; a null type is passed on as null.
		mType  = (DialogType) getArguments().getSerializable("type");
		mTemperature = getArguments().getDouble("temperature");
		mMaxTemp = getArguments().getDouble("maxTemp");
		mMinTemp  = getArguments().getDouble("minTemp");
		mStep  = getArguments().getDouble("step");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), getTheme());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setOnDismissListener(this);
		dialog.setContentView(setupContentView());
		return dialog;
	}

	public View setupContentView() {
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.temp_picker_dialog, null, false);
		tempPicker = (TempPicker) root.findViewById(R.id.tempPicker);	
		// Bounds and step must precede setTemperature, which clamps right away; with both bounds
		// still 0, a start of 21 would be clamped to 0.
		tempPicker.setMaxTemp(mMaxTemp);
		tempPicker.setMinTemp(mMinTemp);
		tempPicker.setStep(mStep);
		tempPicker.setTemperature(mTemperature);
		root.findViewById(R.id.save).setOnClickListener(this);
		return root;
	}

	public void setOnDialogEndListener(OnDialogEndListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			if (mListener != null) {
				// The reported value is the picker's normalized one, rounded to two decimals and
				// within the bounds.
				mListener.onDialogEnd(mType,tempPicker.getTemperature());
			}
			dismiss();
			break;
		}
	}
}
