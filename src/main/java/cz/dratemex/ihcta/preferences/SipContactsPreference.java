/*
 * Manages the SIP doorbell contacts in a dialog with two pages held by a FixFlipper: page 0 is a
 * drag-sortable list loaded through DoorbellMeta.getAllDoorbell, and page 1 is a form for one
 * doorbell. The dialog's close and confirm buttons change meaning with the page. On the list they
 * cancel or start adding; on the form they go back or save, and their labels are swapped to match.
 * Tapping a row opens it in the form, a long press deletes it, and the three type selectors decide
 * which extra fields the form shows. The handlers share actualDoorbell, the doorbell being edited,
 * and addDoorbell, which tells save whether to insert or update.
 */
package cz.dratemex.ihcta.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.provider.DoorbellMeta;
import cz.dratemex.ihcta.view.DragSortListView;
import cz.dratemex.ihcta.view.FixFlipper;

import java.util.ArrayList;
import java.util.List;

public class SipContactsPreference extends ListPreference implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Moves the item within the adapter's backing list, the same list the click handlers index
     * into, and records the new index on the doorbell. Example: dropping from 2 to 0 in [A,B,C]
     * gives [A,B] and then [C,A,B].
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            DoorbellMeta.Doorbell item = adapter.getItem(from);
            item.position = to;

            adapter.remove(item);
            adapter.insert(item, to);
        }
    };

    private FixFlipper flipper;
    private SipListAdapter adapter;
    /**
     * Loaded on each bind; row clicks, adds and deletes all work on it by position.
     */
    private ArrayList<DoorbellMeta.Doorbell> list;

    /**
     * The doorbell shown in the form. For an edit it is the very object held in list, so writing
     * the form into it also changes the row.
     */
    private DoorbellMeta.Doorbell actualDoorbell;

    /**
     * True when the form was opened by the add button, false when it was opened from a row.
     */
    private boolean addDoorbell;


    public SipContactsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stock buttons are removed because the layout provides its own close and confirm buttons,
     * wired in onBindDialogView.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setTitle(R.string.sipContactsEdit);
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        DragSortListView lv = (DragSortListView) view.findViewById(R.id.sip_Contacts_listView);
        TextView tv = (TextView) view.findViewById(R.id.cameraEmptyView);
        flipper = (FixFlipper) view.findViewById(R.id.ipFlipper);

        view.findViewById(R.id.cam_dialog_close).setOnClickListener(this);
        view.findViewById(R.id.cam_dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.heliosDoorbell).setOnClickListener(onDoorbellTypeClickListener);
        view.findViewById(R.id.elkoDoorbell).setOnClickListener(onDoorbellTypeClickListener);
        view.findViewById(R.id.iHC).setOnClickListener(onDoorbellTypeClickListener);

        // The result is cast to ArrayList, and the adapter is built on this same object, so
        // changes to list appear in the rows after notifyDataSetChanged.
        list = (ArrayList<DoorbellMeta.Doorbell>) DoorbellMeta.getAllDoorbell(getContext().getContentResolver());

        adapter = new SipListAdapter(getContext(), list);

        lv.setEmptyView(tv);
        lv.setAdapter(adapter);
        lv.setDropListener(onDrop);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The button labels change only when coming from the list page.
        if(flipper.getDisplayedChild() == 0){
            ((Button)getDialog().findViewById(R.id.cam_dialog_close)).setText(R.string.back);
            ((Button)getDialog().findViewById(R.id.cam_dialog_confirm)).setText(R.string.save);
        }

        flipper.setDisplayedChild(1);
        // Positions in list and in the adapter match, because the adapter wraps list.
        actualDoorbell = list.get(position);
        addDoorbell = false;
        editDoorbell(actualDoorbell);
    }

    private void editDoorbell(DoorbellMeta.Doorbell doorbell) {
        // All three type selectors are cleared first, so only the doorbell's own type ends up
        // checked with its fields shown.
        uncheckAll();
        setupCheckBox();
        ((EditText)flipper.findViewById(R.id.contactName)).setText(doorbell.name);
        ((EditText)flipper.findViewById(R.id.sipName)).setText(doorbell.sipName);
        ((EditText)flipper.findViewById(R.id.ipAddress)).setText(doorbell.url);
        ((EditText)flipper.findViewById(R.id.switchCode)).setText(doorbell.switchCode);
        ((EditText)flipper.findViewById(R.id.username)).setText(doorbell.username);
        ((EditText)flipper.findViewById(R.id.sipPassword)).setText(doorbell.password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cam_dialog_close:
                // On the form page, close returns to the list and empties the fields without
                // saving anything.
                if(flipper.getDisplayedChild() == 0){
                    if(getDialog() != null) getDialog().dismiss();
                }else{
                    ((Button)getDialog().findViewById(R.id.cam_dialog_close)).setText(R.string.cancel);
                    ((Button)getDialog().findViewById(R.id.cam_dialog_confirm)).setText(R.string.add);
                    flipper.setDisplayedChild(0);
                    clearEditableText();
                }

                break;
            case R.id.cam_dialog_confirm:
                if(flipper.getDisplayedChild() == 0){
                    ((Button)getDialog().findViewById(R.id.cam_dialog_close)).setText(R.string.back);
                    ((Button)getDialog().findViewById(R.id.cam_dialog_confirm)).setText(R.string.save);
                    flipper.setDisplayedChild(1);
                    // A new doorbell starts as iHC, so the URL, username, password and switch code
                    // fields stay hidden until another type is chosen.
                    actualDoorbell = new DoorbellMeta.Doorbell();
                    actualDoorbell.type = DoorbellMeta.DoorbellType.iHC;
                    uncheckAll();
                    setupCheckBox();
                    addDoorbell = true;
                }else{
                    // Copies all six fields into actualDoorbell before validation, including the
                    // fields hidden for iHC.
                    getDoorbell();
                    if(addDoorbell) {
                        // Checks run in order: name, then SIP name, then URL, which only non-iHC
                        // types need. The first failure shows a toast and keeps the form open.
                        // Example: an iHC doorbell with a name and a SIP name but an empty URL
                        // passes.
                        if (actualDoorbell.name == null || actualDoorbell.name.equals("")) {
                            Toast.makeText(getContext(), R.string.errorName, Toast.LENGTH_SHORT).show();
                        } else if (actualDoorbell.sipName == null || actualDoorbell.sipName.equals("")) {
                            Toast.makeText(getContext(), R.string.errorSipName, Toast.LENGTH_SHORT).show();
                        } else if ((actualDoorbell.type != DoorbellMeta.DoorbellType.iHC && (actualDoorbell.url == null || actualDoorbell.url.equals("")))) {
                            Toast.makeText(getContext(), R.string.errorUrl, Toast.LENGTH_SHORT).show();
                        } else {
                            // A null result from saveDoorbell is reported as a duplicate name. The
                            // doorbell is added to list only after a successful save.
                            if (DoorbellMeta.saveDoorbell(actualDoorbell) != null) {
                                list.add(actualDoorbell);
                                adapter.notifyDataSetChanged();
                                clearEditableText();
                                ((Button) getDialog().findViewById(R.id.cam_dialog_close)).setText(R.string.cancel);
                                ((Button) getDialog().findViewById(R.id.cam_dialog_confirm)).setText(R.string.add);
                                flipper.setDisplayedChild(0);
                            } else {
                                Toast.makeText(getContext(), R.string.errorNameDuplicate, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{


                        // The same checks as for adding.
                        if (actualDoorbell.name == null || actualDoorbell.name.equals("")) {
                            Toast.makeText(getContext(), R.string.errorName, Toast.LENGTH_SHORT).show();
                        } else if (actualDoorbell.sipName == null || actualDoorbell.sipName.equals("")) {
                            Toast.makeText(getContext(), R.string.errorSipName, Toast.LENGTH_SHORT).show();
                        } else if ((actualDoorbell.type != DoorbellMeta.DoorbellType.iHC && (actualDoorbell.url == null || actualDoorbell.url.equals("")))) {
                            Toast.makeText(getContext(), R.string.errorUrl, Toast.LENGTH_SHORT).show();
                        } else {
                            // Updates by the id the doorbell carried when loaded, and a false
                            // result is reported as a duplicate name. On success the row is
                            // redrawn from the edited object.
                            if (DoorbellMeta.updateDoorbellByID(actualDoorbell, actualDoorbell.id)) {
                                ((Button) getDialog().findViewById(R.id.cam_dialog_close)).setText(R.string.cancel);
                                ((Button) getDialog().findViewById(R.id.cam_dialog_confirm)).setText(R.string.add);
                                adapter.notifyDataSetChanged();
                                clearEditableText();
                                flipper.setDisplayedChild(0);
                            } else {
                                Toast.makeText(getContext(), R.string.errorNameDuplicate, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Creates a doorbell if none is set yet, then overwrites all six text fields from the form.
     */
    private void getDoorbell(){
        if(actualDoorbell == null){
            actualDoorbell = new DoorbellMeta.Doorbell();
        }
        actualDoorbell.name = ((EditText)flipper.findViewById(R.id.contactName)).getText().toString();
        actualDoorbell.sipName = ((EditText)flipper.findViewById(R.id.sipName)).getText().toString();
        actualDoorbell.url = ((EditText)flipper.findViewById(R.id.ipAddress)).getText().toString();
        actualDoorbell.switchCode = ((EditText)flipper.findViewById(R.id.switchCode)).getText().toString();
        actualDoorbell.username = ((EditText)flipper.findViewById(R.id.username)).getText().toString();
        actualDoorbell.password = ((EditText)flipper.findViewById(R.id.sipPassword)).getText().toString();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Deletes by SIP name from storage, then removes the row at the same position from list.
        DoorbellMeta.delete(adapter.getItem(position).sipName);
        list.remove(position);
        adapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Adapter over the doorbell list. Each row shows a numbered name, the type and a fixed icon.
     */
    class SipListAdapter extends ArrayAdapter<DoorbellMeta.Doorbell> {

        public SipListAdapter(Context context, List<DoorbellMeta.Doorbell> items) {
            super(context, 0, 0, items);
            mInflater = LayoutInflater.from(context);
        }

        private LayoutInflater mInflater;
        private ViewHolder mHolder;

        private class ViewHolder {
            public TextView text;
            public TextView type;
            public ImageView image;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the handlers rely on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sip_contact_item, parent, false);

                mHolder = new ViewHolder();
                mHolder.text = (TextView) convertView.findViewById(R.id.overViewItemCheck);
                mHolder.type = (TextView) convertView.findViewById(R.id.overViewSipItemType);
                mHolder.image = (ImageView) convertView.findViewById(R.id.drag);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Numbering starts at 1 and follows list order, so it changes after a drag.
            mHolder.text.setText((position + 1) + ". " + getItem(position).name);
            mHolder.text.setTag(getItem(position));
            // The type label comes from the type value's toString.
            mHolder.type.setText(getItem(position).type.toString());
            mHolder.image.setImageResource(R.drawable.item_sip_list_icon);

            return convertView;
        }


    }

    /**
     * Checks the selector for actualDoorbell's type and sets field visibility. elko and helios
     * show URL, username, password and switch code, while iHC and any other type hide them. It
     * reads views through getDialog(), so it needs the dialog to be showing.
     */
    private void setupCheckBox(){
        switch (actualDoorbell.type){
            case elko:
                ((CheckedTextView) getDialog().findViewById(R.id.elkoDoorbell)).setChecked(true);
                getDialog().findViewById(R.id.sipUrl).setVisibility(View.VISIBLE);
                getDialog().findViewById(R.id.sipUsername).setVisibility(View.VISIBLE);
                getDialog().findViewById(R.id.sipUserPassword).setVisibility(View.VISIBLE);
                getDialog().findViewById(R.id.sipSwitchCode).setVisibility(View.VISIBLE);
                break;
            case helios:
                ((CheckedTextView) getDialog().findViewById(R.id.heliosDoorbell)).setChecked(true);
                getDialog().findViewById(R.id.sipUrl).setVisibility(View.VISIBLE);
                getDialog().findViewById(R.id.sipUsername).setVisibility(View.VISIBLE);
                getDialog().findViewById(R.id.sipUserPassword).setVisibility(View.VISIBLE);
                getDialog().findViewById(R.id.sipSwitchCode).setVisibility(View.VISIBLE);
                break;
            default:
                ((CheckedTextView) getDialog().findViewById(R.id.iHC)).setChecked(true);
                getDialog().findViewById(R.id.sipUrl).setVisibility(View.GONE);
                getDialog().findViewById(R.id.sipUsername).setVisibility(View.GONE);
                getDialog().findViewById(R.id.sipUserPassword).setVisibility(View.GONE);
                getDialog().findViewById(R.id.sipSwitchCode).setVisibility(View.GONE);

                break;
        }
    }

    /**
     * Clears all three selectors; callers follow it with setupCheckBox so that the right one is
     * checked.
     */
    private void uncheckAll(){
        ((CheckedTextView) getDialog().findViewById(R.id.iHC)).setChecked(false);
        ((CheckedTextView) getDialog().findViewById(R.id.elkoDoorbell)).setChecked(false);
        ((CheckedTextView) getDialog().findViewById(R.id.heliosDoorbell)).setChecked(false);
    }

    /**
     * Clears only the selector of the current type, before the handler checks the newly tapped
     * one.
     */
    private void uncheckLast(){
        switch (actualDoorbell.type){
            case elko:
                ((CheckedTextView) getDialog().findViewById(R.id.elkoDoorbell)).setChecked(false);
                break;
            case helios:
                ((CheckedTextView) getDialog().findViewById(R.id.heliosDoorbell)).setChecked(false);
                break;
            default:
                ((CheckedTextView) getDialog().findViewById(R.id.iHC)).setChecked(false);
                break;
        }
    }

    /**
     * Switches the form's doorbell type. Example: with elko selected, tapping helios unchecks
     * elko, checks helios, sets the type to helios and keeps the extra fields shown. Tapping the
     * type that is already selected unchecks it and then checks it again.
     */
    private View.OnClickListener onDoorbellTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sipAddBtn) {
                return;
            }
            uncheckLast();
            CheckedTextView temp = (CheckedTextView) v;
            temp.setChecked(!temp.isChecked());

            switch (v.getId()){
                case R.id.elkoDoorbell:
                    actualDoorbell.type = DoorbellMeta.DoorbellType.elko;
                    break;
                case R.id.heliosDoorbell:
                    actualDoorbell.type = DoorbellMeta.DoorbellType.helios;
                    break;
                case R.id.iHC:
                    actualDoorbell.type = DoorbellMeta.DoorbellType.iHC;
                    break;
            }
            // Reapplies the check and field visibility for the type; the type is unchanged if the
            // view's id matches none of the cases.
            setupCheckBox();

        }
    };

    /**
     * Empties the six form fields so the next add starts with blank inputs, while actualDoorbell
     * itself keeps its values.
     */
    private void clearEditableText(){
        ((EditText)flipper.findViewById(R.id.contactName)).getEditableText().clear();
        ((EditText)flipper.findViewById(R.id.sipName)).getEditableText().clear();
        ((EditText)flipper.findViewById(R.id.ipAddress)).getEditableText().clear();
        ((EditText)flipper.findViewById(R.id.switchCode)).getEditableText().clear();
        ((EditText)flipper.findViewById(R.id.username)).getEditableText().clear();
        ((EditText)flipper.findViewById(R.id.sipPassword)).getEditableText().clear();
    }
}
