/*
 * Lets the user edit a heating controller's yearly feast dates and manual-mode settings, then
 * sends the edited controller with a password. The controller arrives as a serializable map in the
 * fragment arguments. onCreate decodes its "feast" integers into Calendar objects in
 * mControllerDates and keeps its "manual" entry aside. The list adapter, the date-picker callback
 * and the long-click delete all read or change mControllerDates and then refresh the adapter. A
 * child dialog edits the manual entry and returns the new value through a listener. On save the
 * dates are encoded back into the same map, a password is asked for, and the map goes to
 * DownloadHeatControl with the program name and, in two-temperature mode, the cool temperature.
 */
package cz.dratemex.ihcta.heating;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.async.DownloadHeatControl;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Dialog pro práci s HC4 Controllerem.
 *
 */
public class HeatControllerDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DatePickerDialog.OnDateSetListener {
    private Dialog mDialog;
    private ListView mList;

    public String mProgramName;
    private TempSchedule mSchedule;

    /**
     * Map with the keys "manual" and "feast"; prepareController reads it, and sendData writes the
     * edited values back into this same object.
     */
    private Object mController;
    /**
     * Manual settings entry, passed through unread here and replaced whenever the manual dialog
     * reports a non-null result.
     */
    private Object mControllerManual;
    /**
     * Feast dates as Calendar objects; only month and day matter, because encoding keeps just
     * those two and duplicates are rejected by month and day alone.
     */
    private List<Object> mControllerDates = new ArrayList<Object>();

    /**
     * Assigned in sendData and read later inside the password button's listener.
     */
    private HashMap<Object, Object> data;

    private ControllerDateAdapter mAdapter;
    /**
     * Cleared at the start of each save; afterwards holds the last non-empty password entered.
     */
    private String mPassword = "";
    /**
     * Cool temperature in degrees, handed to the manual dialog and sent only in two-temperature
     * mode.
     */
    private double mSetCoolTemp = 0;
    private boolean mIsTwoTemp = false;

    /**
     * Format for list rows and the delete prompt; 24 December shows as "24.12.".
     */
    private SimpleDateFormat dFormat = new SimpleDateFormat("dd.MM.", Locale.getDefault());

    /**
     * Arguments go into a Bundle so a re-created fragment gets them back in onCreate; the
     * controller must be Serializable or the cast throws ClassCastException.
     */
    public static HeatControllerDialog newInstance(Object controller, String programName, double setCoolTemp, boolean isTwoTemp) {
        HeatControllerDialog dialog = new HeatControllerDialog();
        Bundle args = new Bundle();
        args.putSerializable("controller", (Serializable) controller);
        args.putString("programName", programName);
        args.putDouble("setCoolTemp", setCoolTemp);
        args.putBoolean("isTwoTemp", isTwoTemp);
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressWarnings ("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mController must be set before prepareController runs below.
        mController = getArguments().getSerializable("controller");
        mProgramName = getArguments().getString("programName");
        mSetCoolTemp = getArguments().getDouble("setCoolTemp", 0);
        mIsTwoTemp = getArguments().getBoolean("isTwoTemp", false);
        //připravím data
        prepareController();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), getTheme());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        // Title removal and the transparent background leave the inflated layout to draw the whole
        // dialog; outside touches do not close it, but Back does.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The fragment itself is the dismiss listener, so onDismiss below runs when the dialog
        // closes.
        mDialog.setOnDismissListener(this);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.heat_favourite_dialog, container, false);
        mList = (ListView) view.findViewById(R.id.favouriteList);
        // Created after onCreate has filled mControllerDates, so the first layout already shows
        // the decoded dates.
        mAdapter = new ControllerDateAdapter(getActivity());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);

        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.manual).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    @SuppressWarnings ("unused")
    private View setupFooter() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.heat_favourite_dialog_footer, null, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    @SuppressWarnings ("unchecked")
    private void prepareController() {
        HashMap<Object, Object> data = (HashMap<Object, Object>) mController;
        mControllerManual = data.get("manual");

        //připrava seznamu datumů
        Object feastList[] = (Object[]) data.get("feast");
        for (int i = 0; i < feastList.length; i++) {
            Object value = feastList[i];
            // Year and time of day come from the current moment; only month and day are
            // overwritten, month minus one because Calendar months start at 0.
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            byte[] timeByteArray = ByteBuffer.allocate(4).putInt((Integer)value).array();
            cal.set(Calendar.MONTH, timeByteArray[2] - 1);
            cal.set(Calendar.DAY_OF_MONTH, timeByteArray[3]);
            mControllerDates.add(cal);
        }

        // mAdapter is still null when this runs from onCreate, because onCreateView has not been
        // called yet.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void showMessage(int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Encodes the dates, stores them and the manual entry into the controller map, then shows a
     * password prompt whose button starts the upload.
     */
    private void sendData() {
        mPassword = "";
        data = (HashMap<Object, Object>) mController;
        Object feastList[] = new Object[mControllerDates.size()];
        for (int i = 0; i < feastList.length; i++) {
            Calendar cal = (Calendar) mControllerDates.get(i);
            // Inverse of prepareController: month index 11 and day 24 become {0,0,12,24}, i.e.
            // 0x00000C18 = 3096.
            byte[] timeByteArray = {0, 0, (byte) (cal.get(Calendar.MONTH) + 1), (byte) cal.get(Calendar.DAY_OF_MONTH)};
            feastList[i] = ByteBuffer.wrap(timeByteArray).getInt();
        }
        // These puts change the map held in mController in place.
        data.put("manual", mControllerManual);
        data.put("feast", feastList);
        // Not shown here; it is passed to DownloadHeatControl.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);

        final Dialog passDialog = new Dialog(getActivity());
        passDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        passDialog.setContentView(R.layout.password);
        final EditText et = (EditText) passDialog.findViewById(R.id.passwordEdit);
        // Not cancelable, so the button below is the only way to close the prompt.
        passDialog.setCancelable(false);
        passDialog.findViewById(R.id.passwordBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et.getText().toString();
                // An empty entry closes the prompt with a toast and sends nothing; the user must
                // press save again.
                if(text.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.emptyPass, Toast.LENGTH_SHORT).show();
                    passDialog.dismiss();
                } else {
                    mPassword = text;
                    // The request wraps the password and the controller map under the keys
                    // "password" and "data".
                    HashMap<Object, Object> dataToSendWithPassword = new HashMap<Object, Object>();
                    dataToSendWithPassword.put("password", mPassword);
                    dataToSendWithPassword.put("data", data);
                    // Two-temperature mode adds mSetCoolTemp as a third execute argument;
                    // otherwise only the request and program name are passed.
                    if(mIsTwoTemp) {
                        new DownloadHeatControl(getActivity(), dialog, null, HeatControllerDialog.this, null, DownloadHeatControl.SEND_CONTROLLER)
                                .execute(dataToSendWithPassword, mProgramName, mSetCoolTemp);
                    } else {
                        new DownloadHeatControl(getActivity(), dialog, null, HeatControllerDialog.this, null, DownloadHeatControl.SEND_CONTROLLER)
                                .execute(dataToSendWithPassword, mProgramName);
                    }
                    passDialog.dismiss();
                }
            }
        });

        passDialog.show();
        passDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // At most 20 feast dates; at the limit a toast reports the cap instead of opening
                // the picker.
                if (mControllerDates.size() < 20) {
                    final Calendar actual = Calendar.getInstance(Locale.getDefault());
                    // The picker starts at today and reports back through this fragment's
                    // onDateSet.
                    final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), getTheme(),
                            this, actual.get(Calendar.YEAR), actual.get(Calendar.MONTH), actual.get(Calendar.DAY_OF_MONTH));
                    //trik na zobrazeni pouze dnu a mesicu
                    if (datePickerDialog.getDatePicker().findViewById(getResources().getIdentifier("year", "id", "android")) != null) {
                        // Hides the platform year field by its resource name; when no such view
                        // exists the check above skips this and the picker keeps its year.
                        datePickerDialog.getDatePicker().findViewById(getResources().getIdentifier("year", "id", "android")).setVisibility(View.GONE);
                    }
                    datePickerDialog.show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.feast_date_limit, String.valueOf(20)), Toast.LENGTH_SHORT).show();
                }
                break;

            //NASTAVENI MANUALU
            case R.id.manual:
                // The child gets the current manual entry and cool temperature; nothing here
                // changes until its listener is called on save.
                HeatControllerManualSettingsDialog heatControllerManualSettingsDialog = HeatControllerManualSettingsDialog.newInstance(mControllerManual, mSetCoolTemp, mIsTwoTemp);
                heatControllerManualSettingsDialog.setOnDialogEndListener(new OnDialogEndListener() {
                    @Override
                    public void onDialogEnd(DialogType type, Object result) {
                        // Single-result form, used when only the manual entry comes back.
                        if (result != null) {
                            mControllerManual = result;
                        }
                    }

                    @Override
                    public void onDialogEnd(DialogType type, Object... result) {
                        // Two-result form: index 0 is the manual entry, index 1 the cool
                        // temperature as a Double.
                        if (result != null) {
                            mControllerManual = result[0];
                            mSetCoolTemp = (Double) result[1];
                        }
                    }
                });
                heatControllerManualSettingsDialog.show(getFragmentManager(), "manualSettingsDialog");
                break;
            case R.id.back:
                // Closes without sending; edited dates and manual settings are not uploaded.
                mDialog.dismiss();
                break;
            case R.id.save:
                sendData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Asks before deleting the date at position: OK removes it and refreshes the list, the other
     * button only closes the prompt; returning false leaves the long click unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), getTheme());
        alertDialog.setMessage(getString(R.string.feast_date_delete, dFormat.format(((Calendar) mControllerDates.get(position)).getTime())));
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                mControllerDates.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        alertDialog.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
        return false;
    }

    /**
     * Rows read mControllerDates directly; getItem and getItemId return fixed placeholders.
     */
    public class ControllerDateAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ControllerDateAdapter(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return mControllerDates.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and both texts are rewritten every time so no stale values
            // stay.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_heat_favourite, parent, false);
            }
            final TextView temp = (TextView) convertView.findViewById(R.id.selectTempText);
            final TextView underTitle = (TextView) convertView.findViewById(R.id.textUnder);
            final Calendar date = (Calendar) mControllerDates.get(position);
            temp.setText(dFormat.format(date.getTime()));
            // The label uses the zero-based position, so the first row shows 0.
            underTitle.setText(getString(R.string.controller_date, String.valueOf(position)));
            return convertView;
        }
    }

    /**
     * Adds the picked day unless its month and day are already listed; the year is still stored
     * even when its field is hidden.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar date = Calendar.getInstance(Locale.getDefault());;
        // Time is set to midnight; seconds and milliseconds keep their current values.
        date.set(year, monthOfYear, dayOfMonth, 0, 0);
        if(checkValidDate(date)) {
            mControllerDates.add(date);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false with a toast when an entry with the same month and day exists, whatever its
     * year; an empty list always passes.
     */
    private boolean checkValidDate(Calendar date) {
        boolean alreadyAdd = false;
        for (Object obj : mControllerDates) {
            Calendar cal = (Calendar) obj;
            if (date.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
                    date.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {
                alreadyAdd = true;
                break;
            }
        }
        if(alreadyAdd) {
            Toast.makeText(IHCTAApplication.getApplication(), R.string.feast_date_already_contain, Toast.LENGTH_SHORT).show();
        }
        return !alreadyAdd;
    }
}
