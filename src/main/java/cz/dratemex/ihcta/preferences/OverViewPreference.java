/*
 * Shows the overview groups from OverviewGrup in a dialog as a numbered, drag-sortable list, where
 * each row's check state maps to the group's enabled flag. onBindDialogView fetches the group
 * list, filling defaults first when none exist, wraps it in OverViewItemAdapter and hooks up the
 * drop listener. Dragging and tapping both change that same list. The layout's own Save button
 * passes the list, in its current order, to OverviewGrup.saveGrups and closes the dialog, while
 * Cancel only closes it.
 */
package cz.dratemex.ihcta.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.OverviewGrup;
import cz.dratemex.ihcta.view.DragSortListView;

import java.util.ArrayList;

public class OverViewPreference extends ListPreference {
    /**
     * The dragged item stores its new index, then is removed and reinserted. Because ArrayAdapter
     * edits the list it was built with, the saved order follows the drag. Example: dragging from 0
     * to 2 in [A,B,C] gives [B,C] after removal and [B,C,A] after insertion.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            OverviewGrup.GrupWrapper item = adapter.getItem(from);
            item.position = to;

            adapter.remove(item);
            adapter.insert(item, to);
        }
    };


    /**
     * Created anew on each dialog bind and read by the drop listener.
     */
    private OverViewItemAdapter adapter;

    public OverViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clearing both stock buttons leaves only the Save and Cancel buttons from the dialog layout.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setTitle(R.string.overviewItem);
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        DragSortListView lv = (DragSortListView) view.findViewById(R.id.overview_dialog_listView);
        lv.setDropListener(onDrop);
        TextView tv = (TextView) view.findViewById(R.id.cameraEmptyView);

        // Defaults are filled in when getGrups returns null, before the list is read again below.
        if(OverviewGrup.getGrups() == null){
            OverviewGrup.fillDefaults();
        }

        final ArrayList<OverviewGrup.GrupWrapper> list = OverviewGrup.getGrups();

        adapter = new OverViewItemAdapter(getContext(), list);

        lv.setEmptyView(tv);
        lv.setAdapter(adapter);

        Button positive = (Button) view.findViewById(R.id.cam_dialog_confirm);
        positive.setText(R.string.save);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array is built from the live list, so it carries both the drag order and the
                // toggled enabled flags.
                OverviewGrup.saveGrups(list.toArray(new OverviewGrup.GrupWrapper[list.size()]));
                getDialog().dismiss();
            }
        });
        Button negative = (Button) view.findViewById(R.id.cam_dialog_close);
        negative.setText(android.R.string.cancel);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }


    /**
     * Also serves as the click listener for every row's CheckedTextView, finding the row through
     * the position stored in the view's tag.
     */
    private class OverViewItemAdapter extends ArrayAdapter<OverviewGrup.GrupWrapper> implements View.OnClickListener{

        public OverViewItemAdapter(Context context, ArrayList<OverviewGrup.GrupWrapper> items) {
            super(context, 0, 0, items);
            mInflater = LayoutInflater.from(context);
        }

        private LayoutInflater mInflater;
        private ViewHolder mHolder;

        private class ViewHolder {
            public CheckedTextView text;
            public ImageView image;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated once and its views are cached in a ViewHolder tag, which
            // recycled rows reuse. The text listener is attached only at inflation.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.overview_item, parent, false);

                mHolder = new ViewHolder();
                mHolder.text = (CheckedTextView) convertView.findViewById(R.id.overViewItemCheck);
                mHolder.image = (ImageView) convertView.findViewById(R.id.drag);


                mHolder.text.setOnClickListener(this);


                convertView.setTag(mHolder);
            }else{
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Index 2 of the mapped array is a string resource for the label and index 1 an image
            // resource for the icon. The label is numbered from 1, e.g. "1. " for position 0.
            int[] res = OverviewGrup.mapOverViewItemToRes(getItem(position));
            mHolder.text.setText((position+1)+". "+getContext().getString(res[2]));
            // The tag is rewritten on every bind because a recycled view may now show a different
            // position.
            mHolder.text.setTag(position);
            mHolder.text.setChecked(getItem(position).enabled);
            mHolder.image.setImageResource(res[1]);

            return convertView;
        }


        @Override
        public void onClick(View v) {
            CheckedTextView ctv = (CheckedTextView) v;
            int position = (Integer) ctv.getTag();
            // Toggles the visible check first, then copies the new state into the item's enabled
            // flag so that Save stores it.
            ctv.setChecked(!ctv.isChecked());
            getItem(position).enabled = ctv.isChecked();

        }
    }

}
