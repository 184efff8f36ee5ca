/*
 * Lets the user pick the time range of the energy view with checkable buttons for day, week,
 * month, year and a custom span, plus two buttons that open date pickers for the span's start and
 * end. Only one range button is checked at a time. lastCheckedId remembers it across view
 * recreation, and each change is reported to the hosting activity through
 * OnEnergySettinsChangeListener. onDateSet fills the from and to calendars, which must both exist,
 * with from not after to, before the span button is accepted. The host activity must implement the
 * listener interface.
 */
package cz.dratemex.ihcta.activity;

import android.app.Activity;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.view.DatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fragment with the time range settings of the energy view.
 * Lets the user pick a day, week, month, year or a custom date span.
 */
public class FragEnergySettings extends Fragment implements OnClickListener, OnDateSetListener
{
    public static enum DataMode
    {
        day, week, month, year, timespan;
        /**
         * Maps a range button id to its mode; any id other than week, month, year or span,
         * including the day button, yields day.
         */
        public static DataMode assignMode(int id)
        {
            switch (id)
            {
                case R.id.energyWeek:return week;
                case R.id.energyMonth:return month;
                case R.id.energyYear:return year;
                case R.id.energyTimeSpan:return timespan;
            }
            return day;
        }
    }
    /**
     * Formats the chosen dates for the from and to labels as a two-digit day and month and a
     * four-digit year, separated by dots.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Start and end of the custom span, null until picked; from is set to 00:00 and to is set to
     * 23:59 of the chosen day.
     */
    public Calendar from,to;
    private OnEnergySettinsChangeListener mListener;
    /**
     * Id of the currently checked range button; onResume checks it again after the view is
     * rebuilt.
     */
    public int lastCheckedId = R.id.energyDay;

    /**
     * Interface to communicate with parent activity
     */
    public interface OnEnergySettinsChangeListener
    {
        public void onZoneChange(int zoneId, boolean active);
        public void onTimeChange(int timeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.energy_settings, container, false);
        // add listeners to all buttons
        vg.findViewById(R.id.energyDay).setOnClickListener(this);
        vg.findViewById(R.id.energyWeek).setOnClickListener(this);
        vg.findViewById(R.id.energyMonth).setOnClickListener(this);
        vg.findViewById(R.id.energyYear).setOnClickListener(this);
        vg.findViewById(R.id.energyTimeSpan).setOnClickListener(this);
        vg.findViewById(R.id.energyFrom).setOnClickListener(this);
        vg.findViewById(R.id.energyTo).setOnClickListener(this);
        lastCheckedId = R.id.energyDay; // first button gets checked in onResume
        return vg;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must implement OnEnergySettinsChangeListener, otherwise this cast throws when
        // the fragment attaches.
        mListener = (OnEnergySettinsChangeListener) activity;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((CheckedTextView) getView().findViewById(lastCheckedId)).setChecked(true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.energyFrom:
                // The boolean passed to the picker marks whether it edits the end date, and
                // onDateSet reads it back through isCurrent. -1 is passed when no date has been
                // chosen yet.
                DatePickerFragment.newInstance(false, (from != null ? from.getTimeInMillis():-1)).setOnDateSetListener(this).show(getFragmentManager(), "datePicker");
                break;
            case R.id.energyTo:
                DatePickerFragment.newInstance(true, (to != null ? to.getTimeInMillis():-1)).setOnDateSetListener(this).show(getFragmentManager(), "datePicker");
                break;
            default:
                CheckedTextView ctv = (CheckedTextView)v;
                // A click on the already checked button is ignored, except for the span button, so
                // the span can be applied again after its dates change.
                if (!ctv.isChecked()||v.getId()==R.id.energyTimeSpan)
                {
                    if (v.getId() == R.id.energyTimeSpan)
                    {
                        if (to == null || from == null)
                        {
                            Toast.makeText(getActivity(), R.string.energyTimeSetFault, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (from.after(to))
                        {
                            Toast.makeText(getActivity(), "Datum od nesmi byt po datu do", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    ctv.setChecked(true);
                    mListener.onTimeChange(v.getId());
                    // Unchecks the previous button only when a different one was chosen, so
                    // applying the span again keeps it checked.
                    if (lastCheckedId != v.getId()) ((CheckedTextView) getView().findViewById(lastCheckedId)).setChecked(false);
                    lastCheckedId = v.getId();
                }
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // Finds the open picker by its tag to learn whether the end date or the start date was
        // picked.
        boolean isCurrent = ((DatePickerFragment) getFragmentManager().findFragmentByTag("datePicker")).isCurrent();
        // Starts from the current time and replaces only the date, so the time of day stays the
        // current one until it is set below. Picking today therefore passes the future check,
        // because this instance is created before the later now it is compared with.
        Calendar temp = Calendar.getInstance();
        temp.set(Calendar.YEAR, year);
        temp.set(Calendar.MONTH, monthOfYear);
        temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (isCurrent)
        {
            if (temp.after(Calendar.getInstance()))
            {
                Toast.makeText(IHCTAApplication.getApplication(), "Nelze jit do budoucna", Toast.LENGTH_SHORT).show();
                return;
            }
            // The end date covers the whole chosen day up to 23:59. It is not compared with from
            // here; that check happens when the span button is pressed.
            temp.set(Calendar.HOUR_OF_DAY, 23);
            temp.set(Calendar.MINUTE, 59);
            to = temp;
        }
        else
        {
            if (temp.after(Calendar.getInstance()))
            {
                Toast.makeText(IHCTAApplication.getApplication(), "Nelze jit do budoucna", Toast.LENGTH_SHORT).show();
                return;
            }
            // A start date is rejected when it falls after an end date that was already chosen.
            if (to != null && temp.after(to))
            {
                Toast.makeText(IHCTAApplication.getApplication(), "Datum od nesmi byt po datu do", Toast.LENGTH_SHORT).show();
                return;
            }
            temp.set(Calendar.HOUR_OF_DAY, 0);
            temp.set(Calendar.MINUTE, 0);
            from=temp;
        }
        // Updates the label of whichever button opened the picker.
        TextView tv = (TextView) getView().findViewById((isCurrent ? R.id.energyTo : R.id.energyFrom));
        tv.setText(isCurrent ? sdf.format(to.getTime()) : sdf.format(from.getTime()));
    }
}
