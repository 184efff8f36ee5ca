/*
 * A checkbox preference that guards its state with a password. Turning it on opens a dialog asking
 * for a new password; a non-empty entry is stored as an MD5 hash under the passKey preference, and
 * only then is the box checked. Turning it off opens showPasswordDialog, and the box is cleared
 * only after the entered text hashes to the saved value. Both dialogs finish by calling setChecked
 * again with a flag set, so that second call goes straight to the parent.
 */
package cz.dratemex.ihcta.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.CryptUtil;

public class PasswordPreference extends CheckBoxPreference {
    /**
     * Set after a new password is saved, so the following setChecked(true) skips the prompt.
     */
    private boolean disable;

    /**
     * True until the first setChecked call, which restores the stored state without any dialog.
     */
    private boolean onCreate = true;
    /**
     * Set after a correct password, so the following setChecked(false) skips the check.
     */
    private boolean allowed;

    public PasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // The first call, or any call with disable or allowed set, goes to super; otherwise
        // checking asks for a new password and unchecking asks to verify the old one. Example: a
        // user tap to check calls setChecked(true) with onCreate false, so the prompt appears and
        // the box stays unchecked for now.
        if (checked && !onCreate && !disable) {
            final AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            final EditText et = new EditText(getContext());
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            b.setTitle(R.string.enter_password);
            b.setView(et);


            b.setCancelable(false);

            b.setNegativeButton(android.R.string.cancel, null);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    String text = et.getText().toString();
                    // With an empty entry nothing is stored and the box stays unchecked, since the
                    // dialog button closes the dialog either way.
                    if (text == null || text.length() == 0) {
                        Toast.makeText(getContext(), R.string.emptyPass, Toast.LENGTH_SHORT).show();

                    } else {
                        e.putString(IHCTAApplication.getApplication().getString(R.string.passKey), CryptUtil.getMD5(text));
                        e.commit();
                        disable = true;
                        setChecked(true);
                    }

                }
            });
            b.show();
        } else if (!checked && !allowed && !onCreate) {
            showPasswordDialog();

        } else {
            super.setChecked(checked);
        }
        // All flags are cleared after every call, so each disable or allowed bypass covers exactly
        // one call.
        disable = false;
        onCreate = false;
        allowed = false;

    }

    private void showPasswordDialog() {
        final Dialog dialog = new Dialog(getContext());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.password);

        final EditText et = (EditText) dialog.findViewById(R.id.passwordEdit);

        dialog.setCancelable(false);
        dialog.findViewById(R.id.passwordBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et.getText().toString();
                if(text == null || text.length() == 0){
                    Toast.makeText(getContext(), R.string.emptyPass, Toast.LENGTH_SHORT).show();
                }else{
                    String hashed = CryptUtil.getMD5(et.getText().toString());
                    String saved = SharedSettingsHelper.INSTANCE.getValueString(getContext().getString(R.string.passKey));
                    // A wrong password shows a toast and leaves this dialog open, so the user can
                    // try again.
                    if (hashed.equals(saved)) {
                        dialog.dismiss();
                        allowed = true;
                        setChecked(false);
                    } else {
                        Toast.makeText(getContext(), R.string.bad_password, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });



        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.show();
    }
}
