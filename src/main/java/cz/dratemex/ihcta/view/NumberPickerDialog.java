/*
 * Shows a borderless, cancellable dialog holding one NumberPicker and reports the picked value to
 * an OnDialogEndListener when save is pressed. newInstance packs the type, start value, bounds and
 * button label into the fragment arguments. onCreate reads them back, and onCreateDialog builds
 * the window and calls setupContentView, which pushes them into the picker. Keeping the settings
 * in arguments lets the framework recreate the fragment with the same values. The listener is set
 * separately through setOnDialogEndListener; a back press or outside touch closes the dialog
 * without calling it.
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
import android.widget.Button;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.listeners.OnDialogEndListener.DialogType;

public class NumberPickerDialog extends DialogFragment implements OnClickListener {

	private boolean isWhiteEnabled = false;
	private NumberPicker mPicker;
	private OnDialogEndListener mListener;
	private DialogType mType;
	private int mValue;
	private int mMax;
	private int mMin;
	private String saveBtnTxt;

	public static NumberPickerDialog newInstance(DialogType type, int value, int max, int min, String saveBtnTxt) {
		NumberPickerDialog dialog = new NumberPickerDialog();
		Bundle b = new Bundle();
		b.putSerializable("type", type);
		b.putInt("value", value);
		b.putInt("max", max);
		b.putInt("min", min);
		b.putString("saveBtnTxt", saveBtnTxt);
		dialog.setArguments(b);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Type is null when newInstance got null; onClick then infers it from mMax.
		mType  = (DialogType) getArguments().getSerializable("type");
		mValue = getArguments().getInt("value");
		mMax   = getArguments().getInt("max");
		mMin   = getArguments().getInt("min");
		saveBtnTxt = getArguments().getString("saveBtnTxt");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), getTheme());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// requestWindowFeature must run before setContentView below, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the inflated layout's own shape show instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setOnDismissListener(this);
		dialog.setContentView(setupContentView());
		return dialog;
	}

	public View setupContentView() {
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.number_picker_dialog, null, false);
		mPicker = (NumberPicker) root.findViewById(R.id.numberPicker);
		// The picker's seconds setters take any integer here; value and bounds are passed through
		// unchanged.
		mPicker.setMaxSeconds(mMax);
		mPicker.setMinSeconds(mMin);
		mPicker.setSeconds(mValue);
		((Button) root.findViewById(R.id.save)).setText(saveBtnTxt);		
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
				
				// When no type was given, the picker type is derived from its maximum value
				if (mType == null) {
					// Example: a max of 31 gives dayPicker, 24 gives hourPicker and 60 gives
					// minutePicker; any other max, such as 12, leaves monthPicker.
					mType = DialogType.monthPicker;
					if (mMax == 31) {
						mType = DialogType.dayPicker;
					}
					if (mMax == 24) {
						mType = DialogType.hourPicker;
					}
					if (mMax == 60) {
						mType = DialogType.minutePicker;
					}
				}
				
				mListener.onDialogEnd(mType, mPicker.getSeconds());
			}
			// Runs whether or not a listener is set, so save always closes the dialog.
			dismiss();
			break;
		}
	}
}
