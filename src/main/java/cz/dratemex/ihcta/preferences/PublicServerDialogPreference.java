/*
 * An edit-text preference for a numeric value. When the dialog closes with OK, the entered value
 * is handed to ParsePublicServerData together with an indeterminate, non-cancelable progress
 * dialog. An empty value only shows a toast.
 */
package cz.dratemex.ihcta.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.async.ParsePublicServerData;

public class PublicServerDialogPreference extends EditTextPreference {

    public PublicServerDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        // The input type is set before the parent builds the dialog view.
        this.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        this.getEditText().setSingleLine();
        return super.onCreateDialogView();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // On a positive result the parent stores the entered text, unless a change listener
        // rejects it, so getText below returns the new value.
        super.onDialogClosed(positiveResult);

        if (positiveResult){
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);

            if(getText().equals("")){
                Toast.makeText(getContext(), R.string.notEmptyField, Toast.LENGTH_SHORT).show();
            }else {
                new ParsePublicServerData(dialog, getText()).execute();
            }
        }
    }
}
