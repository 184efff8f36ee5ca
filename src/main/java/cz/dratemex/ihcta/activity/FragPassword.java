/*
 * Dialog that asks for a password, hashes the typed text with CryptUtil.getMD5 and compares it
 * with the value stored under the passKey setting, closing only on a match and otherwise showing a
 * toast.
 */
package cz.dratemex.ihcta.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.CryptUtil;

public class FragPassword extends DialogFragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.password, container, false);
		// The fragment itself receives the button click, so onClick runs the check.
		v.findViewById(R.id.passwordBtn).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		EditText et = (EditText) getView().findViewById(R.id.passwordEdit);
		String text = et.getText().toString();
		// Empty input is rejected here and never hashed or compared.
		if (text == null || text.length() == 0) {
			Toast.makeText(getActivity(), R.string.emptyPass, Toast.LENGTH_SHORT).show();
			return;
		}
		String hashed = CryptUtil.getMD5(et.getText().toString());
		String saved = SharedSettingsHelper.INSTANCE.getValueString(getString(R.string.passKey));
		// If no value is stored and saved is null, equals returns false, so the dialog stays open.
		if (!hashed.equals(saved)) {
			Toast.makeText(getActivity(), R.string.bad_password, Toast.LENGTH_SHORT).show();
		} else {
			dismiss();
		}
	}
}
