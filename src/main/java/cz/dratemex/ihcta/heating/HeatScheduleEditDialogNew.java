/*
 * Creates or edits one temperature interval of a weekly or single-day schedule and reports the
 * result through an OnIntervalDialogEndListener. Day, start, end and temperature are each chosen
 * in a child picker, and this class receives the picked value in onDialogEnd and stores it in its
 * fields. Save runs checkValues and then saveSchedule, which converts the picker seconds into
 * minutes since midnight. Depending on the times, saveSchedule sends one interval or an interval
 * split across midnight, and Delete sends a removal request instead. The arguments from
 * newInstance decide whether the dialog is editing an existing interval or creating a new one, and
 * whether a day can be chosen.
 */
package cz.dratemex.ihcta.heating;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.listeners.OnIntervalDialogEndListener;
import cz.dratemex.ihcta.listeners.OnIntervalDialogEndListener.IntervalDialogType;
import cz.dratemex.ihcta.view.FragPicker;
import cz.dratemex.ihcta.view.TempPickerDialog;
import cz.dratemex.ihcta.view.TimePickerDialog;

import java.util.Locale;

public class HeatScheduleEditDialogNew extends DialogFragment implements View.OnClickListener, OnDialogEndListener {
    private OnIntervalDialogEndListener mListener;

    /**
     * Indexed by day position, 0 to 6. The same indexes are used for labels, for matching the day
     * picker's result and for mDayPosition.
     */
    private final static int[] res = new int[]{
            R.string.temp_schedule_monday,
            R.string.temp_schedule_tuesday,
            R.string.temp_schedule_wednesday,
            R.string.temp_schedule_thursday,
            R.string.temp_schedule_friday,
            R.string.temp_schedule_saturday,
            R.string.temp_schedule_sunday
    };
    
    private TextView day;
    private TextView temp;
    private int mDayPosition = 0;
    private int mDayPositionOldValue = 0;
    /**
     * Times are held in seconds because the time pickers work in seconds, and they are converted
     * to minutes since midnight only when saving.
     */
    private int secondsFrom = 0;
    private int secondsTo = 0;
    private double temperature = 0;
    /**
     * Stays false for a new interval until a temperature is picked, and saveSchedule refuses to
     * save without one.
     */
    private boolean isTempSet = false;
    
    /**
     * Set only when an existing interval is moved to a day other than the one it was opened with.
     */
    private boolean isDayChanged = false;
    
    private TempSchedule mTempSchedule;
    private TempSchedule.TempDayMode mMode;
    private int mModePosition;
    private int mModeId;
    private boolean isNew = false;
    private boolean isDayType = false;

    public static HeatScheduleEditDialogNew newInstance(TempSchedule schedule, TempSchedule.TempDayMode mode, int dayPosition, int position, boolean limitEditing){
        HeatScheduleEditDialogNew f = new HeatScheduleEditDialogNew();
        Bundle args = new Bundle();
        args.putSerializable("schedule", schedule);
        args.putSerializable("mode", mode);
        args.putInt("dayPosition", dayPosition);
        args.putInt("position", position);
        args.putBoolean("limitEditing", limitEditing);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTempSchedule = (TempSchedule) getArguments().getSerializable("schedule");
        mMode = (TempSchedule.TempDayMode) getArguments().getSerializable("mode");
        mDayPosition = getArguments().getInt("dayPosition");
        mModePosition = getArguments().getInt("position");
        // -1 means no interval was passed, and the id is then assigned later by assignModeId.
        mModeId = mMode == null ? -1 : mMode.mode;
        mDayPositionOldValue = getArguments().getInt("dayPosition");
        
        // A position of -1 marks a new interval. isNew is used to apply the 16-interval limit and
        // to skip day-change tracking.
        if (mModePosition == -1){
            isNew = true;
        }
        
        // A schedule of type "DAY" (ignoring case) has a single day, so the day selector is hidden
        // and checkValues forces day 0.
        isDayType = mTempSchedule.type.equalsIgnoreCase("DAY");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog f = new Dialog(getActivity(), getTheme());
        f.setCanceledOnTouchOutside(true);
        f.setCancelable(true);
        f.requestWindowFeature(Window.FEATURE_NO_TITLE);
        f.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        f.setOnDismissListener(this);
        f.setContentView(setupContentView());
        return f;
    }

    private View setupContentView(){
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.heat_schedule_edit_dialog_new, null, false);
        setupHeader(root);
        setupFooter(root);
        return root;
    }
    
    private void setupHeader(View v){
        v.findViewById(R.id.selectDay).setOnClickListener(this);
        v.findViewById(R.id.selectFrom).setOnClickListener(this);
        v.findViewById(R.id.selectTo).setOnClickListener(this);
        v.findViewById(R.id.selectTemp).setOnClickListener(this);
        day = (TextView) v.findViewById(R.id.selectDayText);
        temp = (TextView) v.findViewById(R.id.selectTempText);
        if (mDayPosition != -1){
            day.setText(res[mDayPosition]);
        }
        if (isDayType){
        	v.findViewById(R.id.selectDay).setVisibility(View.GONE);
        }
        
        // With no interval the time and temperature fields keep their defaults of 0 and isTempSet
        // stays false.
        if (mMode == null)return;
        // startTime is in minutes, so it is scaled to seconds for the picker: for example, 450
        // becomes 27000 seconds, which is shown as 07:30.
        secondsFrom = mMode.startTime * 60;
        int fromHours = secondsFrom / 3600;
        int fromMinutes = (secondsFrom - fromHours * 3600) / 60;
        ((TextView) v.findViewById(R.id.selectFromText)).setText(String.format("%02d", fromHours) + ":" + String.format("%02d", fromMinutes));

        secondsTo = mMode.endTime * 60;
        int toHours = secondsTo / 3600;
        int toMinutes = (secondsTo - toHours * 3600) / 60;
        ((TextView) v.findViewById(R.id.selectToText)).setText(String.format("%02d", toHours) + ":" + String.format("%02d", toMinutes));

        temperature = mMode.temp;
        isTempSet = true;
        temp.setText(String.format(Locale.getDefault(), "%.1f °C", temperature));
    }
    
    private void setupFooter(View v){
        v.findViewById(R.id.delete).setOnClickListener(this);
        v.findViewById(R.id.save).setOnClickListener(this);
        if (mMode == null){
            // A new interval has nothing to delete, so the Delete button is hidden.
            v.findViewById(R.id.delete).setVisibility(View.GONE);
        }
    }
    
    private void addSingleInterval(int fromHours, int fromMinutes, int toHours, int toMinutes, double temperature){
        // A fresh object is sent each time, reusing the existing id so the listener can match it
        // to the edited interval.
        mMode = new TempSchedule.TempDayMode();

        if (mModeId == -1){
            mModeId = assignModeId();
        }

        mMode.mode = mModeId;
        mMode.temp = temperature;
        // The result is in minutes since midnight: 07:30 becomes 450.
        mMode.startTime = (fromHours * 60) + fromMinutes;
        mMode.endTime = (toHours * 60) + toMinutes;
        mMode.duration = mMode.endTime - mMode.startTime;

        if (mListener != null){
            if (isDayChanged){
                // The extra old-day argument lets the listener move the interval away from the day
                // it was opened on.
                mListener.onDialogEnd(IntervalDialogType.addCurrentDaySchedule, mMode, mModePosition, mDayPosition, mDayPositionOldValue);
            } else {
                mListener.onDialogEnd(IntervalDialogType.addCurrentDaySchedule, mMode, mModePosition, mDayPosition);
            }
        }
    }

    // Interval past midnight: the rest of this day plus the start of the next day
    private void addSplitInterval(int fromHours, int fromMinutes, int toHours, int toMinutes, double temperature){
        // Example: 22:00 to 06:00 becomes 1320 to 1440 (120 minutes) on the chosen day, and then 0
        // to 360 sent as a next-day interval.
        mMode = new TempSchedule.TempDayMode();

        if (mModeId == -1){
            mModeId = assignModeId();
        }

        mMode.mode = mModeId;
        mMode.startTime = (fromHours * 60) + fromMinutes;
        mMode.endTime = 1440;
        mMode.duration = mMode.endTime - mMode.startTime;
        mMode.temp = temperature;

        if (mListener != null){
            if (isDayChanged){
                mListener.onDialogEnd(IntervalDialogType.addCurrentDaySchedule, mMode, mModePosition, mDayPosition, mDayPositionOldValue);
            } else {
                mListener.onDialogEnd(IntervalDialogType.addCurrentDaySchedule, mMode, mModePosition, mDayPosition);
            }
        }

        mMode = new TempSchedule.TempDayMode();

        if (mModeId == -1){
            mModeId = assignModeId();
        }

        mMode.mode = mModeId;
        mMode.startTime = 0;
        mMode.endTime = (toHours * 60) + toMinutes;
        mMode.duration = mMode.endTime - mMode.startTime;
        mMode.temp = temperature;

        // An end time of 00:00 gives a zero-length second part, and no next-day interval is sent
        // for it.
        if (mListener != null && mMode.duration != 0){
            // A position of -1 makes the next-day part a new interval.
            mListener.onDialogEnd(IntervalDialogType.addNextDaySchedule, mMode, -1, mDayPosition);
        }
    }

    public void setOnIntervalDialogEndListener(OnIntervalDialogEndListener mListener) {
        this.mListener = mListener;
    }

    private boolean checkValues(){
    	
    	// Single-day schedules always use day 0, even if no day was picked.
    	if (isDayType) mDayPosition = 0;
    	
    	if (mDayPosition == -1){
            Toast.makeText(getActivity(), R.string.selectDay, Toast.LENGTH_SHORT).show();
        } else if (mTempSchedule.getDayByPosition(mDayPosition).modes.size() >= 16 && isNew){
            Toast.makeText(getActivity(), getString(R.string.maxIntervals, "16"), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }

        return false;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectDay:
                String[] days = new String[res.length];
                for (int x = 0; x < res.length; x++){
                    days[x] = getString(res[x]);
                }
                FragPicker mPicker = FragPicker.newInstance(days, DialogType.days);
                mPicker.setOnDialogEndListener(this);
                mPicker.show(getFragmentManager(), "dayPicker");
                break;
            case R.id.selectFrom:
                TimePickerDialog from = TimePickerDialog.newInstance(DialogType.fromTime, secondsFrom);
                from.setOnDialogEndListener(this);
                from.show(getFragmentManager(), "fromPicker");
                break;
            case R.id.selectTo:
                TimePickerDialog to = TimePickerDialog.newInstance(DialogType.toTime, secondsTo);
                to.setOnDialogEndListener(this);
                to.show(getFragmentManager(), "toPicker");
                break;
            case R.id.selectTemp:
                TempPickerDialog mTemp = TempPickerDialog.newInstance(DialogType.temperature, temperature, 200d, -40d, 0.5);
                mTemp.setOnDialogEndListener(this);
                mTemp.show(getFragmentManager(), "tempPicker");
                break;
            case R.id.save:
            	// A NumberFormatException raised while saving is reported as a wrong-time message
            	// instead of propagating.
            	try{
	            	if (checkValues()){
		                saveSchedule();
		            }
            	} catch (NumberFormatException e){
            		Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
            	}
                break;
            case R.id.delete:
                if (mListener != null){
                    // Deleting is refused once the day has been changed, because the position only
                    // identifies the interval on its original day. The dialog is closed in every
                    // case.
                    if (isDayChanged){
                        Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_day_changed, Toast.LENGTH_SHORT).show();
                    } else {
                        mListener.onDialogEnd(IntervalDialogType.deleteTimeSchedule, mModePosition, mDayPosition);
                    }
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDialogEnd(DialogType dialog, Object result) {
        switch (dialog) {
            case days:
                if (result == null) return;
                // The picker returns a day name, which is matched against the localized names to
                // recover its index. If nothing matches, mDayPosition keeps its previous value.
                for (int x = 0; x < res.length; x++){
                    if (((String) result).equalsIgnoreCase(getString(res[x]))){
                        // For a new interval there is no original day, so isDayChanged stays
                        // false.
                        if (!isNew){
                            if (mDayPositionOldValue != x){
                                isDayChanged = true;
                            } else {
                                isDayChanged = false;
                            }
                        }
                        mDayPosition = x;
                        break;
                    }
                }
                day.setText(getString(res[mDayPosition]));
                break;
            case fromTime:
                if (result == null) return;
                secondsFrom = (Integer) result;
                // Seconds are split into hours and minutes: for example, 27000 gives 7 and 30.
                int fromHoursSet = secondsFrom / 3600;
                int fromMinutesSet = (secondsFrom - fromHoursSet * 3600) / 60;
                ((TextView) getDialog().findViewById(R.id.selectFromText)).setText(String.format("%02d", fromHoursSet) + ":" + String.format("%02d", fromMinutesSet));
                break;
            case toTime:
                if (result == null) return;
                secondsTo = (Integer) result;
                int toHoursSet = secondsTo / 3600;
                int toMinutesSet = (secondsTo - toHoursSet * 3600) / 60;
                ((TextView) getDialog().findViewById(R.id.selectToText)).setText(String.format("%02d", toHoursSet) + ":" + String.format("%02d", toMinutesSet));
                break;
            case temperature:
                if (result == null) return;
                temperature = (Double) result;
                isTempSet = true;
                temp.setText(String.format(Locale.getDefault(), "%.1f °C", temperature));
                break;
        }
    }

    @Override
    public void onDialogEnd(DialogType dialog, Object... result) {

    }

    private void saveSchedule() throws NumberFormatException {
        if (mDayPosition == -1){
            Toast.makeText(getActivity(), R.string.setDay, Toast.LENGTH_SHORT).show();
            return;
        }

        int fromHours = secondsFrom / 3600;
        int fromMinutes = (secondsFrom - fromHours * 3600) / 60;

        // Times up to and including 1440 minutes (24:00) are accepted.
        if ((fromHours * 60) + fromMinutes > 1440){
            Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
            return;
        }

        int toHours = secondsTo / 3600;
        int toMinutes = (secondsTo - toHours * 3600) / 60;

        if ((toHours * 60) + toMinutes > 1440){
            Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isTempSet){
            Toast.makeText(getActivity(), R.string.temp_schedule_dialog_error_temp, Toast.LENGTH_SHORT).show();
            return;
        }

        // An end time at or before the start is treated as running past midnight, so equal times
        // such as 08:00 to 08:00 become a full 24 hours across two days.
        if ((toHours * 60) + toMinutes <= (fromHours * 60) + fromMinutes){
            addSplitInterval(fromHours, fromMinutes, toHours, toMinutes, temperature);
        } else {
            // A new interval lying strictly inside an existing one cuts that interval into two
            // pieces and adds itself, so the day gains two entries and the limit is checked with
            // +2.
            if (checkIfIntervalWillBeSplited(fromHours, fromMinutes, toHours, toMinutes)){
                if (mTempSchedule.getDayByPosition(mDayPosition).modes.size() + 2 > 16 && isNew){
                    Toast.makeText(getActivity(), getString(R.string.maxIntervals, "16"), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            addSingleInterval(fromHours, fromMinutes, toHours, toMinutes, temperature);
        }

        dismissAllowingStateLoss();
    }

    private boolean checkIfIntervalWillBeSplited(int fromHours, int fromMinutes, int toHours, int toMinutes){
        TempSchedule.TempDayMode tdm = new TempSchedule.TempDayMode();
        tdm.startTime = (fromHours * 60) + fromMinutes;
        tdm.endTime = (toHours * 60) + toMinutes;
        tdm.duration = tdm.endTime - tdm.startTime;

        for (TempSchedule.TempDayMode mode : mTempSchedule.getDayByPosition(mDayPosition).modes){
            // Example: with an existing 06:00 to 22:00 interval, a new 10:00 to 12:00 interval
            // returns true.
            if (tdm.startTime > mode.startTime && tdm.startTime < mode.endTime && tdm.endTime < mode.endTime) return true;
        }

        return false;
    }
    
    /**
     * Returns the lowest id from 0 to 6 that no interval on the chosen day uses. If all seven are
     * taken, it falls back to the day's interval count.
     */
    private int assignModeId(){
        boolean hasId;

        for (int x = 0; x < 7; x++){
            hasId = false;
            for (TempSchedule.TempDayMode tdm : mTempSchedule.days[mDayPosition].modes){
                if (tdm.mode == x){
                    hasId = true;
                }
            }

            if (!hasId){
                return x;
            }
        }

        return mTempSchedule.days[mDayPosition].modes.size();
    }
}
