/*
 * Registration screen that either requests a licence by e-mail or activates one by key, and holds
 * a skip button back until a countdown ends. onResume starts a one-second Timer whose ticks run on
 * the UI thread, show 5 down to 0 and then enable registerBtnCancel so it calls
 * ActivityRegister.checkDemo; onPause cancels that timer. Both OK buttons build a JSON body
 * containing the device id and hand it to the NewLincence task. That task POSTs the body to a path
 * on the licence server and reduces the reply to a code from 0 to 4, which onPostExecute turns
 * into a message or, for an accepted key, saved settings.
 */
package cz.dratemex.ihcta.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.Installation;
import cz.dratemex.ihcta.common.LicenceManager;
import cz.dratemex.ihcta.json.BasicAsyncTask;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlrpc.android.HttpClientWrapper;

public class FragRegister extends Fragment implements View.OnClickListener {
	/**
	 * Preference key under which an accepted licence key is stored.
	 */
	public static final String LICENCE_KEY = "licence";

	/**
	 * Countdown timer, created anew on every onResume and cancelled on pause or when the countdown
	 * ends.
	 */
	public Timer T;
	public String reg_email;
	/**
	 * Key typed in the licence field; onPostExecute case 3 reads it again, so it must still hold
	 * the submitted key when the reply arrives.
	 */
	public String licence;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.register, container, false);
		v.findViewById(R.id.registerBtnOk).setOnClickListener(this);
		v.findViewById(R.id.licenseBtnOk).setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		T = new Timer();
		T.scheduleAtFixedRate(new TimerTask() {
			// Each onResume builds a fresh task, so the countdown restarts at 5. Trace: the ticks
			// at 0 ms through 5000 ms show 5, 4, 3, 2, 1, 0 and leave count at -1, and the tick at
			// 6000 ms enables the button.
			int count = 5;

			@SuppressLint("NewApi")
			@Override
			public void run() {
				// TimerTask runs on a background thread, and views may only be touched on the UI
				// thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (count < 0) {
							// Makes the cancel button fully opaque and only now gives it a click
							// listener, so pressing it during the countdown does nothing.
							getView().findViewById(R.id.registerBtnCancel).setAlpha(Float.valueOf("1"));
							getView().findViewById(R.id.registerBtnCancel).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									((ActivityRegister) getActivity()).checkDemo();
								}
							});
							// Stops further ticks once the button is enabled.
							T.cancel();
						} else {
							((TextView) getView().findViewById(R.id.registerTitleTime)).setText(count + "");
							count--;
						}
					}
				});
			}
		}, 0, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (T != null) {
			T.cancel();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.registerBtnOk:
			EditText reg_edit = (EditText) getView().findViewById(R.id.registerEditText);
			reg_email = reg_edit.getText().toString();
			if (!reg_email.equals("")) {
				// A loose check: any text with an '@' and a '.' anywhere passes, even "a.b@c".
				if (reg_email.contains("@") && reg_email.contains(".")) {
					JSONObject registration = new JSONObject();
					try {
						registration.put("email", reg_email);
						registration.put("machineid", Installation.getDeviceId());
						// A new registration is sent marked as not yet registered.
						registration.put("registered", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The first argument 0 marks a registration request, so doInBackground maps
					// the reply to code 1 or 2; params[2] is the API path and params[3] the body.
					new NewLincence().execute(0, reg_email, "/ihc/api/user", registration);
				} else {
					Toast.makeText(getActivity().getApplicationContext(), R.string.wrongEmail, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(), R.string.reg_not_empty, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.licenseBtnOk:
			EditText et = (EditText) getView().findViewById(R.id.licenseEditText);
			licence = et.getText().toString();
			if (!licence.equals("")) {
				JSONObject license = new JSONObject();
				try {
					license.put("key", licence);
					license.put("machineid", Installation.getDeviceId());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Mode 1 marks a licence check, whose reply maps to code 3 or 4; the body sent is
				// params[3].
				new NewLincence().execute(1, license, "/ihc/api/authorize", license);
			} else {
				Toast.makeText(getActivity().getApplicationContext(), R.string.reg_not_empty, Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	class NewLincence extends BasicAsyncTask {

		@Override
		public void onPreExecute() {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard before the progress dialog is shown.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			((ActivityRoot)getActivity()).showProgressDialog( R.string.waiting_pls, getString(R.string.registerCheckingLicence));
		}

		@Override
		protected Integer doInBackground(Object... params) {
			HttpResponse httpResponse = null;
			try {
				// The server base comes from the ihcta.licenceServer system property, with a
				// built-in default, and params[2] is appended to it as the path.
				HttpPost httpPost = new HttpPost(System.getProperty("ihcta.licenceServer", "https://203.0.113.10:4432") + params[2]);

				StringEntity params2;
				// params[3] is the JSONObject, sent as its JSON text encoded in UTF-8.
				params2 = new StringEntity(params[3].toString(), "UTF-8");

				params2.setContentType("application/json");
				httpPost.setEntity(params2);
				new DefaultHttpClient();
				httpResponse = HttpClientWrapper.INSTANCE.getHttpClient().execute(httpPost);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				((ActivityRoot)getActivity()).dismissProgressDialog();
			} catch (IOException e) {
				e.printStackTrace();
				((ActivityRoot)getActivity()).dismissProgressDialog();
			}

			// Result codes: 0 no response (network or protocol error), 1 registration accepted
			// (HTTP 200), 2 registration refused, 3 licence accepted, 4 licence refused. Any
			// status other than 200 counts as a refusal, and an unknown mode also yields 0.
			if (httpResponse != null) {
				if (params[0].equals(0)) {
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						return 1;
					} else {

						return 2;

					}
				} else if (params[0].equals(1)) {
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						return 3;
					} else {
						return 4;
					}
				}
			}
			return 0;
		}

		@Override
		public void onPostExecute(Object result) {
			((ActivityRoot)getActivity()).dismissProgressDialog();
			switch ((Integer)result) {
			case 0:
				((ActivityRoot)getActivity()).showAlertDialog( R.string.error, R.string.internet);

				break;
			case 1:
				Toast.makeText(getActivity(), R.string.reg_license_send, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				((ActivityRoot)getActivity()).showAlertDialog(R.string.error,  R.string.registerDBError);
				break;
			case 3:

				/*
				 * Save flag that licence is checked and accepted
				 */
				SharedSettingsHelper.INSTANCE.saveValueString(LICENCE_KEY, licence);

				// Clearing the trial flag alongside the stored key marks the app as licensed;
				// LicenceManager is then initialised with the same key before checkDemo
				// re-evaluates the mode.
				SharedSettingsHelper.INSTANCE.saveValueBoolean("trial", false);
				
				LicenceManager.INSTANCE.instantiate(licence);

				((ActivityRegister) getActivity()).checkDemo();
				Toast.makeText(getActivity(), R.string.reg_appreg_ok, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				((ActivityRoot)getActivity()).showAlertDialog(R.string.error,  R.string.wrong_licence);
				break;
			}
		}
	}
}
