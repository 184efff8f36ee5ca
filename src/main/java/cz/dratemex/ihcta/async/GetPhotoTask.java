/*
 * Downloads a photo through the XML-RPC "getPhoto" call behind a modal, non-cancelable progress
 * dialog. The reply goes to every listener in the list. A failure shows a toast.
 */
package cz.dratemex.ihcta.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cz.dratemex.ihcta.Constants;
import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import java.util.ArrayList;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class GetPhotoTask extends AsyncTask<String, Void, Object> {

	private final ProgressDialog dialog;
	private ArrayList<SendGetListener> list;

	public GetPhotoTask(ProgressDialog d, ArrayList<SendGetListener> list) {
		this.dialog = d;
		this.list = list;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage(IHCTAApplication.getApplication().getString(R.string.waiting_pls));
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.show();
	}

	@Override
	protected void onPostExecute(Object res) {
		dialog.dismiss();
		if (res != null) {
			for (SendGetListener sgl : list) {
				// Each listener gets the same raw reply, tagged with the code that Constants
				// returns for "getPhoto".
				sgl.onGet(res, Constants.checkCommand("getPhoto"));
			}
		} else
			Toast.makeText(dialog.getContext(), "Unable download image", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Object doInBackground(String... params) {
		XMLRPCClient client = new XMLRPCClient(IPAddressMeta.formatCurrentXmlAddress(IHCTAApplication.getResolver()));
		Object result = null;
		try {
			// params[0] is not sent, so the task needs at least four strings. An XMLRPCException
			// leaves result null, which onPostExecute reports as a failure.
			result = client.call("getPhoto", params[1], params[2], params[3]);
		} catch (XMLRPCException e) {
			e.printStackTrace();
		}
		return result;
	}
}
