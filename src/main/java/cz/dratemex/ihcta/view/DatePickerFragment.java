/*
 * A dialog fragment that opens a DatePickerDialog at a millisecond time passed in through its
 * arguments. newInstance stores the arguments, onCreate reads them into fields, and onCreateDialog
 * builds the dialog with the listener given through setOnDateSetListener.
 */
package cz.dratemex.ihcta.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    
    private DatePickerDialog.OnDateSetListener listener;
    
    private boolean isCurrent;
    
    private long milis;
    
    /**
     * A milis of -1 means the current time. When isCurrent is false, the dialog opens about a
     * month earlier.
     */
    public static DatePickerFragment newInstance(boolean isCurrent, long milis) {
        DatePickerFragment frag = new DatePickerFragment();
        Bundle b = new Bundle();
        b.putBoolean("isCurrent",isCurrent);
        b.putLong("milis",milis);
        frag.setArguments(b);
        return frag;
      }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	isCurrent = getArguments().getBoolean("isCurrent");
        milis = getArguments().getLong("milis");
    }
    
    /**
     * Returns this so the call can be chained after newInstance.
     */
    public DatePickerFragment setOnDateSetListener(DatePickerDialog.OnDateSetListener _listener) {
    	listener = _listener;
    	return this;
    }
    
    public boolean isCurrent() {
		return isCurrent;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance();
       
        // Replacing -1 also overwrites the field, so later dialogs from this fragment start from
        // that same moment.
        if (milis == -1) {
        	milis = c.getTimeInMillis();
        }
        // 2628000000 ms divided by 86400000 ms per day is about 30.4 days, roughly a twelfth of a
        // year.
        if (!isCurrent) {
        	// last month
        	c.setTimeInMillis(milis - 2628000000L);
        }
        else {
        	c.setTimeInMillis(milis);
        }
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), listener, year, month, day);
    }
}
