/*
 * Checks the app's licence or demo status on each start and lets the user continue or register.
 * onStart picks "checkDemo" when no licence is stored or the trial flag is set, and "checkLicence"
 * otherwise, then runs CheckLicenceTask with the device id and the licence's MD5 hash. The task's
 * result sets valid and shows either the expiry date or an error. Continue opens ActivityMain only
 * when valid is true.
 */
package cz.dratemex.ihcta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.CryptUtil;
import cz.dratemex.ihcta.common.Installation;
import cz.dratemex.ihcta.json.BasicAsyncTask;
import cz.dratemex.ihcta.json.CheckLicence;
import cz.dratemex.ihcta.network.JsonClient;

import java.text.SimpleDateFormat;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONObject;

public class FragDemo extends Fragment implements View.OnClickListener {
	
	/**
	 * False until a check reports a valid licence; a failed call or an expired licence also sets
	 * it false.
	 */
	private boolean valid;
	/**
	 * Formats validTo, which the result carries as milliseconds in a string.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Chosen in onStart and read by the task's background call.
	 */
	private String command = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.demo, container, false);
		v.findViewById(R.id.demoBtnContinue).setOnClickListener(this);
		v.findViewById(R.id.demoBtnRegister).setOnClickListener(this);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		String licence = SharedSettingsHelper.INSTANCE.getValueString("licence"); 
		// The stored licence must not be null, because equals is called on it.
		if(licence.equals("") || SharedSettingsHelper.INSTANCE.getValueBoolean("trial"))
			command = "checkDemo";
		else
			command = "checkLicence";
		// The hash is computed and sent for both commands.
		new CheckLicenceTask().execute(Installation.getDeviceId(), CryptUtil.getMD5(licence));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.demoBtnContinue:
			// Without a valid result the activity is simply finished, so the user leaves the app.
			if(valid){
				getActivity().startActivity(new Intent(getActivity(), ActivityMain.class));
			}
			getActivity().finish();
			break;
		// Requires the host to be an ActivityRegister.
		case R.id.demoBtnRegister:
			((ActivityRegister)getActivity()).startRegister();
			break;

		default:
			break;
		}
	}
	
	class CheckLicenceTask extends BasicAsyncTask{
		
		@Override
		public void onPreExecute() {
			((ActivityRoot)getActivity()).showProgressDialog(R.string.waiting_pls, getString(R.string.demoCheckingLicence));
		}
		
		/**
		 * client comes from BasicAsyncTask. A JSONRPCException is only printed, and null is
		 * returned, which onPostExecute reports as a wrong licence.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			CheckLicence.CheckLicenceCall checkLicence = null;
			try {
				JSONObject json = (JSONObject) client.call(command, params);
				checkLicence = JsonClient.deserializeGson(json.toString(), CheckLicence.CheckLicenceCall.class);
			} catch (JSONRPCException e) {
				e.printStackTrace();
			}
			return checkLicence;
		}
		
		@Override
        public void onPostExecute(Object result) {
			// The fragment may have been detached while the call ran; then the result is dropped.
			if(getActivity() != null){
				((ActivityRoot)getActivity()).dismissProgressDialog();
				if(result == null){
					((ActivityRoot)getActivity()).showAlertDialog(R.string.error, R.string.wrong_licence);
					valid = false;
				} else {
					CheckLicence.CheckLicenceCall res = (CheckLicence.CheckLicenceCall)result;
					valid = res.valid;
					TextView tv = (TextView) getView().findViewById(R.id.demoInfo);
					// DateFormat.format accepts a Long as milliseconds, so validTo must parse as a
					// long.
					if(res.valid)
						tv.setText(sdf.format(Long.valueOf(res.validTo)));
					else {
						((ActivityRoot)getActivity()).showAlertDialog(R.string.error, R.string.demoLicenceExpired);
						// On expiry the Continue button is relabelled as cancel, but it still just
						// finishes the activity.
						tv.setText(R.string.demoLicenceExpired);
						((Button)getView().findViewById(R.id.demoBtnContinue)).setText(android.R.string.cancel);
					}
				}
			}
        }
	}

}
