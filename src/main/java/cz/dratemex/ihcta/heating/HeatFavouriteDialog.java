/*
 * Shows a schedule's favourite temperatures as a list and lets the user edit them one at a time
 * before handing the whole set back. newInstance stores the schedule in the arguments, onCreate
 * reads it back, and onCreateView builds the list and calls prepareData to fill the working array
 * mFavouriteTemp. The adapter and the item-click callback both read and write that shared array,
 * where values are kept in hundredths of a degree. Save passes the array to the listener
 * registered through setOnDialogEndListener and Back closes without reporting anything.
 */
package cz.dratemex.ihcta.heating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.view.TempPickerDialog;

public class HeatFavouriteDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Dialog mDialog;
    private OnDialogEndListener mListener;
    private FavouriteAdapter mAdapter;
    private Object[] mFavouriteTemp;
    private ListView mList;

    private TempSchedule mSchedule;

    public static HeatFavouriteDialog newInstance(TempSchedule schedule){
        HeatFavouriteDialog f = new HeatFavouriteDialog();
        Bundle args = new Bundle();
        args.putSerializable("schedule", schedule);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the argument here means it is available before onCreateView calls prepareData,
        // which dereferences mSchedule.
        mSchedule = (TempSchedule) getArguments().getSerializable("schedule");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), getTheme());
        // Touching outside does not close the dialog, but the back key still cancels it, and in
        // that case the listener is never called.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setOnDismissListener(this);

        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.heat_favourite_dialog, null, false);

        mList = (ListView) mView.findViewById(R.id.favouriteList);
        mAdapter = new FavouriteAdapter(getActivity());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        // The shared layout's add control and upper rows are hidden, leaving just the list and the
        // Back and Save buttons.
        mView.findViewById(R.id.add).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.upperTitles).setVisibility(View.GONE);
        mView.findViewById(R.id.upperButtons).setVisibility(View.GONE);
        mView.findViewById(R.id.back).setOnClickListener(this);
        mView.findViewById(R.id.save).setOnClickListener(this);

        prepareData();

        return mView;
    }

    private View setupFooter(){
        View mFooter = LayoutInflater.from(getActivity()).inflate(R.layout.heat_favourite_dialog_footer, null, false);
        mFooter.findViewById(R.id.back).setOnClickListener(this);
        mFooter.findViewById(R.id.save).setOnClickListener(this);

        return mFooter;
    }

    /**
     * Copies each favourite into a separate array, so picker edits change only mFavouriteTemp
     * until Save hands that array to the listener. The adapter's count is taken from this array,
     * so the list shows nothing until this has run.
     */
    private void prepareData(){
        mFavouriteTemp = new Object[mSchedule.favourite.length];
        for (int x = 0; x < mSchedule.favourite.length; x++){
            mFavouriteTemp[x] = mSchedule.favourite[x];
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setOnDialogEndListener(OnDialogEndListener listener){
        this.mListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                mDialog.dismiss();
                break;
            case R.id.save:
                if (mListener != null){
                    // The listener receives the edited array itself, so it must read values as
                    // Integer hundredths, matching how getView and the picker callback treat them.
                    mListener.onDialogEnd(OnDialogEndListener.DialogType.hc4Favourite, mFavouriteTemp);
                }
                mDialog.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The stored hundredths are turned into degrees for the picker: for example, 2150 opens
        // the picker at 21.5.
        TempPickerDialog mTempPicker = TempPickerDialog.newInstance(OnDialogEndListener.DialogType.hc4Favourite, ((Integer) mFavouriteTemp[position]).intValue() / 100d, 200d, -40d, 0.5);
        mTempPicker.setOnDialogEndListener(new OnDialogEndListener() {
            @Override
            public void onDialogEnd(DialogType dialog, Object result) {
                // A null result leaves the entry unchanged.
                if (result == null) return;

                // stored in hundredths of a degree
                int temp = (int) ((double) (Double) result * 100);

                // position is final so the callback, which runs later, writes to the row that was
                // clicked.
                mFavouriteTemp[position] = temp;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDialogEnd(DialogType dialog, Object... values) {}
        });
        mTempPicker.show(getFragmentManager(), "tempPicker");
    }

    public class FavouriteAdapter extends BaseAdapter{
        private LayoutInflater mInflater;

        public FavouriteAdapter(Context c){
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return mFavouriteTemp != null ? mFavouriteTemp.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry no data, because clicks are resolved by position
            // directly against mFavouriteTemp.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the list has no recycled view to reuse.
            if (convertView == null){
                convertView = mInflater.inflate(R.layout.item_heat_favourite, parent, false);
            }

            TextView temp = (TextView) convertView.findViewById(R.id.selectTempText);
            TextView underTitle = (TextView) convertView.findViewById(R.id.textUnder);

            Object favourite = mFavouriteTemp[position];
            // Hundredths are shown as degrees: 2150 is displayed as "21.5 °C".
            temp.setText(String.valueOf(((Integer)favourite).intValue() / 100d + " °C"));
            underTitle.setText(getString(R.string.favourite_temp_default));
            // Row 0 keeps the default label, and every later row gets a numbered label built from
            // its position.
            if (position > 0) underTitle.setText(getString(R.string.favourite_temp, String.valueOf(position)));

            return convertView;
        }
    }
}
