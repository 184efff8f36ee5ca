/*
 * Collects a demo registrant's first and last name, email, phone and country from the form, checks
 * them, and sends them with the device id to the server's registerDemo JSON-RPC call on a
 * background task. The Continue button builds a DemoInfo through buidlDemoInfo, which stops at the
 * first rejected field. Only a complete DemoInfo starts NewLincence. NewLincence hides the
 * keyboard and shows a progress dialog before the call. It then maps the integer reply to an
 * alert, or on success stores the trial flag and starts the trial in the hosting activity. The
 * host must be an ActivityRoot, and an ActivityRegister for the success path, or the casts fail.
 */
package cz.dratemex.ihcta.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.Installation;
import cz.dratemex.ihcta.json.BasicAsyncTask;

import org.alexd.jsonrpc.JSONRPCException;

public class FragDemoReg extends Fragment implements OnClickListener
{
    /**
     * Preferences key that is set to true once the server accepts the demo registration.
     */
    public static final String TRIAL_KEY = "trial";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.demo_reg, container, false);
        v.findViewById(R.id.demoBtnRegBack).setOnClickListener(this);
        v.findViewById(R.id.demoBtnRegContinue).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.demoBtnRegBack:
                // Back returns to the previous fragment on the back stack.
                getFragmentManager().popBackStack();
                break;
            case R.id.demoBtnRegContinue:
                DemoInfo data = buidlDemoInfo();
                // A null result means a field was rejected and a toast was already shown, so no
                // request is sent.
                if (data != null) new NewLincence().execute(data);
                break;
        }
    }

    /**
     * Plain holder for the form values, passed to the background task as its single parameter.
     */
    static class DemoInfo
    {
        public String firstName, lastName, phone, email, coutnry;
    }

    /**
     * Reads the fields in the order first name, last name, email, phone, country and returns null
     * at the first one checkValidText rejects. Only one toast appears per click, even if several
     * fields are wrong.
     */
    private DemoInfo buidlDemoInfo()
    {
        DemoInfo value = new DemoInfo();
        EditText tmp;

        tmp = (EditText) getView().findViewById(R.id.editFirstName);
        value.firstName = tmp.getText().toString();
        if (checkValidText(value.firstName, TextType.plain)) return null;

        tmp = (EditText) getView().findViewById(R.id.editLastName);
        value.lastName = tmp.getText().toString();
        if (checkValidText(value.lastName, TextType.plain)) return null;

        tmp = (EditText) getView().findViewById(R.id.editEmail);
        value.email = tmp.getText().toString();
        if (checkValidText(value.email, TextType.email)) return null;

        tmp = (EditText) getView().findViewById(R.id.editPhone);
        value.phone = tmp.getText().toString();
        if (checkValidText(value.phone, TextType.phone)) return null;

        tmp = (EditText) getView().findViewById(R.id.editState);
        value.coutnry = tmp.getText().toString();
        if (checkValidText(value.coutnry, TextType.plain)) return null;

        return value;
    }

    private static enum TextType
    {
        plain, email, phone
    }

    /**
     * Returns true when the text is rejected, after showing a toast: empty text for any type, or
     * email text without an @. Phone and plain text are only checked for being non-empty, so "x@"
     * passes as an email.
     */
    private boolean checkValidText(String what, TextType type)
    {
        if (what == null || what.length() == 0)
        {
            Toast.makeText(getActivity(), R.string.notEmptyField, Toast.LENGTH_SHORT).show();
            return true;
        }
        else if (type == TextType.email && !what.contains("@"))
        {
            Toast.makeText(getActivity(), R.string.wrongEmail, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    class NewLincence extends BasicAsyncTask
    {
        @Override
        public void onPreExecute()        {
            // Hides the on-screen keyboard left open by the form before the progress dialog covers
            // the screen.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            ((ActivityRoot) getActivity()).showProgressDialog(R.string.waiting_pls, getString(R.string.registerCheckingLicence));
        }

        @Override
        protected Integer doInBackground(Object... params)
        {
            DemoInfo data = (DemoInfo) params[0];
            int result;
            try
            {
                // The server returns an integer status that onPostExecute turns into feedback for
                // the user.
                result = client.callInt("registerDemo", Installation.getDeviceId(), data.firstName, data.lastName, data.email, data.phone, data.coutnry);
            }
            catch (JSONRPCException e)
            {
                // -2 is a local code for a failed call, shown later as a connection failure.
                result = -2;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result)
        {
            ((ActivityRoot) getActivity()).dismissProgressDialog();
            // 1 means success. -1, 2 and 3 show alerts whose messages are named for an already
            // registered demo licence, a database error and an already registered licence. Any
            // other value only dismisses the progress dialog.
            switch ((Integer) result)
            {
                case -2:
                    ((ActivityRoot) getActivity()).showAlertDialog(R.string.error, R.string.connection_failed);
                    break;
                case -1:
                    ((ActivityRoot) getActivity()).showAlertDialog(R.string.error, R.string.demoLicenceRegistred);
                    break;
                case 1:
                    // Stores the trial flag under TRIAL_KEY, then asks the host, cast to
                    // ActivityRegister, to start the trial.
                    SharedSettingsHelper.INSTANCE.saveValueBoolean(TRIAL_KEY, true);
                    ((ActivityRegister) getActivity()).startTrial();
                    break;
                case 2:
                    ((ActivityRoot) getActivity()).showAlertDialog(R.string.error, R.string.registerDBError);
                    break;
                case 3:
                    ((ActivityRoot) getActivity()).showAlertDialog(R.string.error, R.string.registerLicenceRegistred);
                    break;
            }
        }
    }

}
