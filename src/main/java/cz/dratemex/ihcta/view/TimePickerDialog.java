/*
 * Dialog fragment for picking a time of day as seconds through a NumberPicker bounded from 0 to 24
 * hours; save hands the chosen seconds to the OnDialogEndListener and closes. The type and start
 * seconds travel in the fragment arguments, so a recreated fragment keeps them.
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

public class TimePickerDialog extends DialogFragment implements OnClickListener {

	private boolean isWhiteEnabled = false;
	private NumberPicker fromPicker;
	private OnDialogEndListener mListener;
	private DialogType mType;
	private int mSeconds;

	private String resultTime = "";

	public static TimePickerDialog newInstance(DialogType type,int seconds) {
		TimePickerDialog dialog = new TimePickerDialog();
		Bundle b = new Bundle();
		b.putSerializable("type", type);
		b.putInt("seconds", seconds);

		dialog.setArguments(b);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mType  = (DialogType) getArguments().getSerializable("type");
		mSeconds = getArguments().getInt("seconds");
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
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.time_picker_dialog, null, false);
		fromPicker = (NumberPicker) root.findViewById(R.id.numberPicker);
		fromPicker.setMinSeconds(0);
		// 24 * 60 * 60 = 86400 seconds.
		fromPicker.setMaxSeconds(24 * 60 * 60);
		fromPicker.setSeconds(mSeconds);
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
				// Example: 45300 s gives 12 hours, then (45300 - 43200) / 60 = 35 minutes.
				int fromHours = fromPicker.getSeconds() / (60 * 60);
				int fromMinutes = (fromPicker.getSeconds() - fromHours * 3600) / 60;

				// resultTime becomes text such as "12:35"; minutes are not zero-padded, so 32700 s
				// gives "9:5".
				resultTime = String.format(fromHours + ":" + fromMinutes);
				// The listener receives the raw seconds, not the formatted text.
				mListener.onDialogEnd(mType,fromPicker.getSeconds());
			}
			dismiss();
			break;
		}
	}
}
