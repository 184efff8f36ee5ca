/*
 * Dialog fragment that shows a list of strings and reports the chosen one to an
 * OnDialogEndListener along with its DialogType. newInstance stores the strings and the type in
 * the fragment arguments. onCreate keeps an untouched copy of the strings and a separate array for
 * the labels. onCreateDialog may rewrite the labels for display, and a click always reports the
 * untranslated string at the chosen index. The listener is not kept in the arguments, so the
 * caller must set it, and a recreated fragment has none until it is set again.
 */
package cz.dratemex.ihcta.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.listeners.OnDialogEndListener.DialogType;
import cz.dratemex.ihcta.provider.BaseDevice;

public class FragPicker extends DialogFragment implements DialogInterface.OnClickListener{

	private String[] data;
	private String[] original;
	private OnDialogEndListener mListener;
	private DialogType mType;
	
	public static FragPicker newInstance(String[] data, DialogType type){
		FragPicker fp = new FragPicker();
		Bundle b = new Bundle();
		b.putStringArray("data", data);
		b.putStringArray("originalData", data);
		b.putSerializable("type", type);
		fp.setArguments(b);
		return fp;
	}
	
	public void setOnDialogEndListener(OnDialogEndListener listener){
		this.mListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		this.mType = (DialogType) this.getArguments().getSerializable("type");
		this.data = this.getArguments().getStringArray("data");
		
		// Copying into original and cloning data keeps the arguments array unchanged and lets the
		// labels be rewritten without losing the raw values.
		if(this.data != null){
			this.original = new String[this.data.length];
			for (int i=0; i<this.original.length; i++){
				this.original[i] = this.data[i];
			}
			this.data = this.data.clone();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder =  new AlertDialog.Builder(this.getActivity());
		
		switch(this.mType){
			case days:
				builder.setTitle(R.string.day);
				break;
			// For plan types, each label is the raw value passed through replacePlanType; original
			// keeps the raw value at the same index.
			case hc4planTypes:
				builder.setTitle(R.string.select_plan_type);
				for(int i=0; i<this.original.length; i++){
					this.data[i] = BaseDevice.HeatDevice.replacePlanType(this.original[i]);
				}
				break;
			default:
				builder.setTitle(R.string.day);
				break;
		}
		
		
		builder.setItems(this.data, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(this.mListener != null){
			// which indexes original, so the listener gets the raw value and not the displayed
			// label.
			this.mListener.onDialogEnd(this.mType, this.original[which]);
		}
	}
	
	

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

}
