/*
 * Lists the IP addresses stored through IPAddressMeta for the current mode and keeps the row
 * marked as selected in storage. The layout holds a FixFlipper whose child 0 is the address list
 * and child 1 is an entry form, and the close and confirm buttons act on whichever child is
 * showing. Confirm on the list stores the checked row through updateSelected and dismisses.
 * Confirm on the form validates the fields into newAddress, saves it and appends it to the same
 * ArrayList the adapter shows. A long press deletes a row, and both dismissal and destruction
 * report to the listener given to setOnDialogEndListener.
 */
package cz.dratemex.ihcta.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.util.SparseBooleanArray;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.listeners.OnDialogEndListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;
import cz.dratemex.ihcta.view.FixFlipper;

import java.util.ArrayList;

public class FragIpMenuDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    private OnDialogEndListener mListener;
    private FixFlipper flipper;
    private IPAddressMeta.IPAdress newAddress;
    private boolean isCu;

    private ArrayList<IPAddressMeta.IPAdress> list;
    private ArrayAdapter<IPAddressMeta.IPAdress> listAdp;

    public static FragIpMenuDialog newInstance() {
        return new FragIpMenuDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = new Dialog(getActivity(), getTheme());
        // Touching outside or pressing back closes the dialog, and closing reaches onDismiss
        // through the listener set below.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fragment registers itself as the dismiss listener, so its onDismiss override runs
        // and calls mListener.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.ip_preference, container, false);

        // isCu is reset on each view creation, and it picks both the stored address set and
        // whether the password field is shown.
        isCu = false;

        flipper = (FixFlipper) layout.findViewById(R.id.ipFlipper);
        layout.findViewById(R.id.ipNewButton).setOnClickListener(this);
        layout.findViewById(R.id.cam_dialog_close).setOnClickListener(this);
        layout.findViewById(R.id.cam_dialog_confirm).setOnClickListener(this);

        // The password field and its label use INVISIBLE rather than GONE, so the form keeps their
        // space when they are hidden.
        if(isCu){
            layout.findViewById(R.id.ipPasswd).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.ipPasswdTxt).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.ipPasswd).setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.ipPasswdTxt).setVisibility(View.INVISIBLE);
        }

        layout.findViewById(R.id.ipNewButton).setVisibility(View.GONE);
        // The adapter wraps this very ArrayList, so later list.add and list.remove calls, each
        // followed by notifyDataSetChanged, are enough to update the view.
        list = IPAddressMeta.getAllAddress(cz.dratemex.ihcta.IHCTAApplication.getResolver(), isCu);
        ListView lv = (ListView) layout.findViewById(R.id.ipList);
        listAdp = new ArrayAdapter<IPAddressMeta.IPAdress>(getActivity(), R.layout.cam_dialog_item, list);
        lv.setEmptyView(layout.findViewById(R.id.cameraEmptyView));
        lv.setAdapter(listAdp);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        // The checked state comes from each address's isSelected flag, and list indices match
        // ListView positions.
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).isSelected)
                lv.setItemChecked(i, true);
        }

        return layout;
    }

    public void setOnDialogEndListener(OnDialogEndListener listener){
        this.mListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both onDestroy and onDismiss call the listener with nulls, so a dismiss that also
        // destroys the fragment can reach it twice.
        if(mListener != null){
            mListener.onDialogEnd(null, null);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mListener != null){
            mListener.onDialogEnd(null, null);
        }
    }

    /**
     * Checks name, address, port and password in that order and stops at the first failure,
     * returning that message's string id, or 0 on success. Each call starts a fresh newAddress, so
     * after a failure it is only partly filled. For example, a name and address followed by port
     * "80a" make Integer.valueOf throw, and the result is portErrorNumber.
     */
    private int checkValidField(){
        int errorCode = 0;
        newAddress = new IPAddressMeta.IPAdress();
        EditText et = (EditText) getDialog().findViewById(R.id.ipName);
        if(et.getText() == null || et.getText().toString().length() == 0){
            errorCode = R.string.nameError;
        } else {
            newAddress.name = et.getText().toString();
            EditText et1 = (EditText) getDialog().findViewById(R.id.ipAddress);
            // Empty values and values that contain a space are rejected. No other format check is
            // made on the address.
            if(et1.getText() == null || et1.getText().toString().length() == 0 || et1.getText().toString().contains(" ")){
                errorCode = R.string.ipError;
            } else {
                newAddress.ip = et1.getText().toString();
                EditText et2 = (EditText) getDialog().findViewById(R.id.ipPort);
                if(et2.getText() == null || et2.getText().toString().length() == 0 || et2.getText().toString().contains(" ")){
                    errorCode = R.string.portError;
                } else {
                    // The result is preset so that the NumberFormatException path returns
                    // portErrorNumber. It is reset to 0 only after every assignment succeeds.
                    errorCode = R.string.portErrorNumber;
                    try{
                        newAddress.port = Integer.valueOf(et2.getText().toString());
                        newAddress.isCu = isCu;
                        EditText et3 = (EditText) getDialog().findViewById(R.id.ipPasswd);
                        // An empty or space-containing password is not an error; it is stored as
                        // an empty string.
                        if(et3.getText() == null || et3.getText().toString().length() == 0 || et3.getText().toString().contains(" "))
                            newAddress.passwd = "";
                        else
                            newAddress.passwd = et3.getText().toString();
                        errorCode = 0;
                    } catch (NumberFormatException e){
                        // keeps portErrorNumber as the result
                    }
                }
            }
        }

        return errorCode;
    }

    /**
     * Empties the form before it is shown and fills the port with the default for the mode: 61682
     * when isCu is set, 8000 otherwise.
     */
    private void clearView(){

        ((EditText) getDialog().findViewById(R.id.ipName)).setText(null);
        ((EditText) getDialog().findViewById(R.id.ipAddress)).setText(null);

        if(isCu){
            ((EditText) flipper.findViewById(R.id.ipPort)).setText("61682");
            ((EditText) getDialog().findViewById(R.id.ipPasswd)).setText(null);
            ((EditText) getDialog().findViewById(R.id.ipPasswd)).setVisibility(View.VISIBLE);
            flipper.findViewById(R.id.ipPasswdTxt).setVisibility(View.VISIBLE);
        } else {
            ((EditText) flipper.findViewById(R.id.ipPort)).setText("8000");
            ((EditText) getDialog().findViewById(R.id.ipPasswd)).setText(null);
            ((EditText) getDialog().findViewById(R.id.ipPasswd)).setVisibility(View.INVISIBLE);
            flipper.findViewById(R.id.ipPasswdTxt).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cam_dialog_close:
                // On the list this closes the dialog. On the form it only flips back to the list,
                // and nothing typed is saved.
                if(flipper.getDisplayedChild() == 0){
                    if(getDialog() != null)
                        getDialog().dismiss();
                } else{
                    flipper.setDisplayedChild(0);
                }
                break;
            case R.id.cam_dialog_confirm:
                if(flipper.getDisplayedChild() == 0){
                    // performSave runs before dismiss because it reads the ListView through
                    // getDialog().
                    performSave();
                    getDialog().dismiss();
                } else {
                    // On failure the check runs a second time only to get the message id. It reads
                    // the same fields, so it gives the same code.
                    if (checkValidField() == 0) {
                        ((Button) getDialog().findViewById(R.id.cam_dialog_confirm)).setText(android.R.string.ok);
                        // An id of -1 from save is treated as a rejected entry. The changeName
                        // message appears and the form stays open for editing.
                        newAddress.id = IPAddressMeta.save(cz.dratemex.ihcta.IHCTAApplication.getResolver(), newAddress);
                        if(newAddress.id == -1){
                            Toast.makeText(getActivity(), R.string.changeName, Toast.LENGTH_SHORT).show();
                        } else {
                            list.add(newAddress);
                            listAdp.notifyDataSetChanged();
                            flipper.setDisplayedChild(0);
                        }
                    } else {
                        Toast.makeText(getActivity(), checkValidField(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.ipNewButton:
                clearView();
                ((Button) getDialog().findViewById(R.id.cam_dialog_confirm)).setText(R.string.save);
                flipper.setDisplayedChild(1);
                break;
        }
    }

    /**
     * ArrayAdapter uses each row's position as its id, so these ids are list indices. Only the
     * first checked one is stored, and the size check keeps a stale id from indexing past the
     * list.
     */
    private void performSave(){
        long[] selected = ((ListView) getDialog().findViewById(R.id.ipList)).getCheckItemIds();
        // When nothing is checked, storage is left unchanged and the dialog still closes.
        if(!(selected.length == 0) && selected[0] < list.size()){
            newAddress = list.get((int)selected[0]);
            IPAddressMeta.updateSelected(cz.dratemex.ihcta.IHCTAApplication.getResolver(), newAddress);
        }
    }

    /**
     * Deletes the pressed row and keeps the other checked rows checked, shifting the positions
     * after it down by one. For example, with rows 1 and 4 checked, a long press on 2 gives keep =
     * [1, 3]. If the pressed row was itself checked, it is dropped.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ListView lv = (ListView) parent;
        SparseBooleanArray checked = lv.getCheckedItemPositions();
        ArrayList<Integer> keep = new ArrayList<Integer>();
        if(checked != null){
            for(int k = 0; k < checked.size(); k++){
                int p = checked.keyAt(k);
                if(checked.valueAt(k) && p != position)
                    keep.add(p > position ? p - 1 : p);
            }
        }
        // The stored row is deleted by its id before the in-memory list loses it.
        IPAddressMeta.delete(cz.dratemex.ihcta.IHCTAApplication.getResolver(), list.get(position).id);
        list.remove(position);
        listAdp.notifyDataSetChanged();
        // ListView keys check states by position and does not shift them when the adapter changes,
        // so they are cleared and set again from keep.
        lv.clearChoices();
        for(int p : keep)
            lv.setItemChecked(p, true);
        // Returning true consumes the long click so the normal item click does not also run.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // If the clicked row ends up unchecked, every address of this mode is marked not selected
        // and the cuRead setting is written: false when isCu is set, true otherwise.
        if(!((ListView) parent).isItemChecked(i)) {
            ((ListView) parent).setItemChecked(i, false);
            IPAddressMeta.setAllNotSelected(cz.dratemex.ihcta.IHCTAApplication.getResolver(), isCu);
            if(isCu){
                SharedSettingsHelper.INSTANCE.saveValueBoolean("cuRead", false);
            } else {
                SharedSettingsHelper.INSTANCE.saveValueBoolean("cuRead", true);
            }
        }
        else {
            ((ListView) parent).clearChoices();
            ((ListView) parent).setItemChecked(i, true);
        }
    }
}
