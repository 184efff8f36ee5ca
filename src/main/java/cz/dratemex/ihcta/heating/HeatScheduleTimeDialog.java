/*
 * Edits a weekly heating temperature schedule inside a full-screen, untitled dialog fragment. A
 * HeatScheduleTimeView holds the working copy of the schedule, and the buttons in a ViewFlipper
 * act on it. Add opens HeatScheduleEditDialogNew, and its results come back through the
 * IntervalDialogType callback, which adds, deletes or moves modes. Favourite opens
 * HeatFavouriteDialog, whose result replaces the schedule's favourite array. Save prompts for a
 * password and hands the program data to a DownloadHeatControl task.
 */
package cz.dratemex.ihcta.heating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.async.DownloadHeatControl;
import cz.dratemex.ihcta.heating.TempSchedule.TempDayMode;
import cz.dratemex.ihcta.heating.TempSchedule.TempScheduleDay;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.listeners.OnIntervalDialogEndListener;

public class HeatScheduleTimeDialog extends DialogFragment implements OnClickListener,OnIntervalDialogEndListener,OnDialogEndListener {

	private Dialog dialog ;
	private HeatScheduleTimeView mScheduleTimeView;
	private ViewFlipper mFlipper;
	public final static int max_programs=16;
	/**
	 * Starts as the schedule from the fragment arguments; save and favourite refresh it from the
	 * view's copy, because edits live in the view between those points.
	 */
	private TempSchedule mTempSchedule;

	public static HeatScheduleTimeDialog newInstance(TempSchedule schedule) {

		HeatScheduleTimeDialog frag = new HeatScheduleTimeDialog();
		Bundle args = new Bundle();
		// Passing the schedule through the arguments Bundle lets the fragment framework restore it
		// when the fragment is recreated.
		args.putSerializable("schedule", schedule);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey("schedule"))
			mTempSchedule = (TempSchedule) getArguments().getSerializable("schedule");
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Back presses ask for confirmation first: "yes" dismisses this fragment's dialog, and
		// "no" leaves it open.
		dialog = new Dialog(getActivity(), getTheme()){
			@Override
			public void onBackPressed() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getDialog().getContext(),getTheme())
				.setMessage(R.string.backButtonDialog)
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						getDialog().dismiss();
					}
				});
				builder.create().show();
			}
		};
		// Outside touches are ignored, while cancelable stays true so the back key still reaches
		// the onBackPressed override above.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOnDismissListener(this);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		// The layout is inflated without a parent, so the container argument plays no part in its
		// layout params.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.heat_schedule_time_dialog, null,false);
		mScheduleTimeView = (HeatScheduleTimeView) view.findViewById(R.id.time_schedule_view);
		mScheduleTimeView.setCurrentDialog(this);
		if (mTempSchedule != null)
			mScheduleTimeView.setTempSchedule(mTempSchedule);

		mFlipper = (ViewFlipper) view.findViewById(R.id.AddAndSaveAndOk);
		view.findViewById(R.id.add).setOnClickListener(this);
		view.findViewById(R.id.favourite).setOnClickListener(this);
		view.findViewById(R.id.save).setOnClickListener(this);
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.copy).setOnClickListener(this);

		return view;
	}

	/**
	 * Child index 1 shows the second button set and index 0 the first; back, copy and delete all
	 * return to index 0.
	 */
	public void changeFlipper(boolean goNext){
		if(goNext){
			mFlipper.setDisplayedChild(1);
		}else{
			mFlipper.setDisplayedChild(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.add:
			// The editor works on the view's current schedule, and its result arrives in
			// onDialogEnd(IntervalDialogType, ...).
			HeatScheduleEditDialogNew dialog = HeatScheduleEditDialogNew.newInstance(mScheduleTimeView.getTempSchedule(),null,-1,-1,false);
			dialog.setOnIntervalDialogEndListener(this);
			dialog.show(getFragmentManager(), "timeScheduleDialog");
			break;

		case R.id.back:
			mScheduleTimeView.clearGridStates();
			mScheduleTimeView.deselectMode();
			changeFlipper(false);
			break;

		case R.id.save:
			// The view's edited copy is taken before sending, so grid changes are what gets
			// uploaded.
			mTempSchedule = mScheduleTimeView.getTempSchedule();
			sendData();
			break;

		case R.id.favourite:
			HeatFavouriteDialog favDialog = HeatFavouriteDialog.newInstance(mScheduleTimeView.getTempSchedule());
			favDialog.setOnDialogEndListener(this);
			favDialog.show(getFragmentManager(), "favouriteDialog");
			break;
			
		case R.id.copy:
			mScheduleTimeView.copyDayToOthers();
			mScheduleTimeView.deselectMode();
			changeFlipper(false);

		default:
			break;
		}
	}

	@Override
	public void onDialogEnd(IntervalDialogType type, Object... result) {
		switch (type) {
		// Chosen by result count: with 2 items, mode and result[1] go to addMode; with 3, all
		// three do; with 4 or more and result[3] not -1, the mode is added at -1 and the mode at
		// (result[1], result[3]) is deleted 500 ms later; with result[3] equal to -1 nothing
		// changes.
		case addCurrentDaySchedule:
			if(result.length>2){
				if(result.length>3){
					if((Integer)result[3]!=-1){
						// add the edited mode, then remove the original one shortly after
						final int pos=(Integer)result[1];
						final int day=(Integer)result[3];
						mScheduleTimeView.addMode((TempDayMode)result[0],-1,(Integer)result[2]);
						
						// The Handler is created on the calling thread, so the delayed delete runs
						// on that same thread.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mScheduleTimeView.deleteMode(pos, day);
								}
						},500);
						}
					}
				else
					mScheduleTimeView.addMode((TempDayMode)result[0],(Integer)result[1],(Integer)result[2]);
			}
			else
				mScheduleTimeView.addMode((TempDayMode)result[0],(Integer)result[1]);
			break;
		case deleteTimeSchedule:
			mScheduleTimeView.deleteMode((Integer)result[0],(Integer)result[1]);
			changeFlipper(false);
			break;
	
			case addNextDaySchedule:
				// the interval continues into the following day (wrapping from the last day to the first)
				int tempDayPosition=(Integer)result[2]+1;
				if(tempDayPosition==7)
					tempDayPosition=0;
				// The next day is edited in mTempSchedule itself, using result[1] and the
				// schedule's default temperature.
				TempScheduleDay tempScheduleDay=mTempSchedule.getDayByPosition(tempDayPosition);
				tempScheduleDay.editMode((TempDayMode)result[0], (Integer)result[1], mTempSchedule.defaultTemperature);
				break;
			
		default:
			break;
		}
	}
	
	public void showMessage(int message){
		Toast.makeText(getActivity(), message,  Toast.LENGTH_SHORT).show();
	}
	
	private void sendData(){
		// Reset so that only text typed into this prompt ends up in the sent schedule.
		mTempSchedule.password="";
		// The progress dialog is only configured here and passed to the task, which owns showing
		// it.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		Dialog passDialog = new Dialog(getActivity());
		passDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		passDialog.setContentView(R.layout.password);
		final EditText et = (EditText) passDialog.findViewById(R.id.passwordEdit);
		passDialog.setCancelable(false);
		passDialog.findViewById(R.id.passwordBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = et.getText().toString();
				// Empty input shows a toast and closes the prompt without sending; save must be
				// pressed again.
				if (text == null || text.isEmpty()) {
					Toast.makeText(getActivity(), R.string.emptyPass, Toast.LENGTH_SHORT).show();
					passDialog.dismiss();
				} else {
					mTempSchedule.password=text;
					// The task receives the serialized program data and the program name as its
					// execute parameters.
					new DownloadHeatControl(getActivity(), dialog , HeatScheduleTimeDialog.this, null, null, DownloadHeatControl.SEND_PLAN).execute(mTempSchedule.createProgramData(), mTempSchedule.programName);
					passDialog.dismiss();
				}
			}
		});
		passDialog.show();
		// The blur flag is added after show, on the prompt's window.
		passDialog.getWindow().addFlags(LayoutParams.FLAG_BLUR_BEHIND);
	}

	@Override
	public void onDialogEnd(DialogType type, Object result) {
		switch (type) {
			case hc4Favourite:
			{	if(result!=null){
				mTempSchedule=mScheduleTimeView.getTempSchedule();
				mTempSchedule.favourite=(Object[])result;
				mScheduleTimeView.setTempSchedule(mTempSchedule);
			}
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onDialogEnd(DialogType type, Object... result) {
		switch (type) {
		case hc4Favourite:
		{if(result!=null){
			mTempSchedule=mScheduleTimeView.getTempSchedule();
			mTempSchedule.favourite=(Object[])result;
			mScheduleTimeView.setTempSchedule(mTempSchedule);
		}
		break;
	}

	default:
		break;
	}
	}
	
	
}
