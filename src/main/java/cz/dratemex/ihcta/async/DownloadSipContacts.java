/*
 * Replaces the stored intercom contacts with the accounts the server lists, and reports the
 * outcome as a DataErrors value. doInBackground pings the server, fetches allIntercomAccounts and
 * rewrites the doorbell table through DoorbellMeta. onPostExecute passes the state to the listener
 * and shows the matching toast. The two steps share the progress dialog for messages.
 */
package cz.dratemex.ihcta.async;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.provider.DoorbellMeta;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import java.util.HashMap;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class DownloadSipContacts extends AsyncTask<String, String, DataErrors> {
	
	private ProgressDialog progressDialog;
	private final ContentResolver cr;
	private final SendGetListener listener;
	private String line;

	public DownloadSipContacts(ProgressDialog d, SendGetListener l) {
		progressDialog = d;
		cr = IHCTAApplication.getApplication().getContentResolver();
		listener = l;
	}

	@Override
	protected void onPostExecute(final DataErrors state) {
		// The listener and the toast are reached only when a progress dialog was given. A null
		// dialog also makes the first publishProgress in doInBackground throw, so that run ends as
		// connection.
		if (progressDialog != null) {
			if (listener != null)
				listener.onGet(state, 150);
			switch (state) {
			case noerror:
				Toast.makeText(IHCTAApplication.getApplication(), R.string.contacts_ok, Toast.LENGTH_SHORT).show();
				break;
			case connection:
				Toast.makeText(IHCTAApplication.getApplication(), R.string.connection_failed, Toast.LENGTH_SHORT).show();
				break;
			case exportpub:
				Toast.makeText(IHCTAApplication.getApplication(), R.string.exportpubError, Toast.LENGTH_SHORT).show();
				break;
			case general:
				Toast.makeText(IHCTAApplication.getApplication(), R.string.generalError, Toast.LENGTH_SHORT).show();
				break;
			case parse:
				Toast.makeText(IHCTAApplication.getApplication(), R.string.parseError, Toast.LENGTH_SHORT).show();
				break;
			case prepare:
				Toast.makeText(IHCTAApplication.getApplication(), R.string.prepareError, Toast.LENGTH_SHORT).show();
				break;
			case empty:
				Toast.makeText(IHCTAApplication.getApplication(), R.string.emptyError, Toast.LENGTH_SHORT).show();
				break;
			}

			progressDialog.dismiss();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// show() can throw if the dialog's window is gone. The error is ignored, and only the
		// message is updated.
		if (progressDialog != null) {
			progressDialog.setMessage(values[0]);
			if (!progressDialog.isShowing())
				try {
					progressDialog.show();
				} catch (Exception e) {
				}
		}
	}

	@Override
	protected DataErrors doInBackground(String... params) {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
		// Every unexpected failure is mapped to connection. This includes a null reply from
		// allIntercomAccounts and a wrong map shape.
		try {
			// check connection/network state
			publishProgress(progressDialog.getContext().getString(R.string.download_ping));
			try {
				client.call("ping");
			} catch (Exception e) {
				e.printStackTrace();
				return DataErrors.connection;
			}
			publishProgress(progressDialog.getContext().getString(R.string.download_sip_contacts));
			HashMap<String, Object> contacts;
			try {
				contacts = (HashMap<String, Object>) client.call("allIntercomAccounts");
			} catch (XMLRPCException e) {
				e.printStackTrace();
				return DataErrors.connection;
			}
			// An empty list returns before deleteAll, so existing contacts are kept.
			if (contacts.size() == 0)
				return DataErrors.empty;
			// delete old contacts, only once the new accounts have come, so a failed or empty
			// list leaves them in place
			DoorbellMeta.deleteAll(cr);
			for (String sipName : contacts.keySet()) {
				DoorbellMeta.Doorbell d = new DoorbellMeta.Doorbell();
				d.sipName = sipName;
				HashMap<String, String> sipDetails = (HashMap<String, String>) contacts.get(sipName);
				d.name = sipDetails.get("contact name");
				// An account with a "device" key is treated as a helios doorbell. Missing
				// username, password and lockcode become "", but url and doorlock may stay null.
				// Any other account is stored as an iHC mobile contact with empty credentials.
				if(sipDetails.containsKey("device")) {
					d.type = DoorbellMeta.DoorbellType.helios;
					d.username = sipDetails.get("username") == null ? "" : sipDetails.get("username");
					d.password = sipDetails.get("password") == null ? "" : sipDetails.get("password");
					d.switchCode = sipDetails.get("lockcode") == null ? "" : sipDetails.get("lockcode");
					d.url = sipDetails.get("stream");
					d.deviceType = DoorbellMeta.DoorbellDeviceType.getDoorbellDeviceType(sipDetails.get("device"));
					if(sipDetails.containsKey("doorlock")) {
						d.doorlock = sipDetails.get("doorlock");
					}
				} else {
					d.type = DoorbellMeta.DoorbellType.iHC;
					d.username = "";
					d.password = "";
					d.switchCode = "";
					d.url = "";
					d.deviceType = DoorbellMeta.DoorbellDeviceType.mobile;					
				}
				DoorbellMeta.saveDoorbell(d);
			}
			return DataErrors.noerror;
		} catch (Exception e) {
			e.printStackTrace();
			return DataErrors.connection;
		}
	}
}
