/*
 * Rebuilds the app's device database from files downloaded over HTTP for one user id, off the UI
 * thread. doInBackground wipes the provider tables and the shared settings, downloads rooms.cfg
 * and parses it into the provider through RoomsParser. It then downloads export.pub into
 * app-private storage and asks BaseDevice to prepare devices. Both requests share one HttpClient
 * and a base URL that the ihcta.publicServer system property can override. Progress goes to the
 * optional ProgressDialog, onPostExecute shows one toast for the DataErrors result, and only a run
 * that reaches the end saves the first-run flag.
 */
package cz.dratemex.ihcta.async;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.common.RoomsParser;
import cz.dratemex.ihcta.provider.BaseDevice;
import cz.dratemex.ihcta.provider.CameraDeviceMeta;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.provider.ClimmMeta;
import cz.dratemex.ihcta.provider.PlayerMeta;
import cz.dratemex.ihcta.provider.RoomMeta;
import cz.dratemex.ihcta.provider.ZoneDeviceMeta;
import cz.dratemex.ihcta.provider.ZoneMeta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ParsePublicServerData extends AsyncTask<Void, String, DataErrors> {

	private ProgressDialog progressDialog;
	private final ContentResolver cr;
	/**
	 * Path segment placed between the server base and each file name.
	 */
	private String user_id;

	public ParsePublicServerData(ProgressDialog pd, String user_id) {
		progressDialog = pd;
		cr = IHCTAApplication.getApplication().getContentResolver();
		this.user_id = user_id;
	}

	@Override
	protected void onPostExecute(DataErrors result) {
		if(progressDialog != null){
			progressDialog.dismiss();
			switch(result){
				case noerror:
					Toast.makeText(IHCTAApplication.getApplication(), R.string.data_ok, Toast.LENGTH_SHORT).show();
					break;		
				case parse:
					Toast.makeText(IHCTAApplication.getApplication(), R.string.parseError, Toast.LENGTH_SHORT).show();
					break;
				case prepare:
					Toast.makeText(IHCTAApplication.getApplication(), R.string.prepareError, Toast.LENGTH_SHORT).show();
					break;
				case general:		
					Toast.makeText(IHCTAApplication.getApplication(), R.string.generalError, Toast.LENGTH_SHORT).show();
					break;
				case exportpub:
					Toast.makeText(IHCTAApplication.getApplication(), R.string.exportpubError, Toast.LENGTH_SHORT).show();
					break;
				// The one result specific to this task, returned when either download answers 404
				// or has no status line.
				case notFound:
					Toast.makeText(IHCTAApplication.getApplication(), R.string.userIdFileNotFound, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	}


	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if(progressDialog != null){
			// Only values[0] is used; each update replaces the message and reshows a hidden
			// dialog.
			progressDialog.setMessage(values[0]);
			if(!progressDialog.isShowing()){
				try{
					progressDialog.show();
				}
				catch(Exception ex){
				}
			}
		}
	}

	/**
	 * Replaces the dialog used by later progress updates and by onPostExecute; null silences both.
	 */
	public final void setDialog(ProgressDialog pd){ progressDialog = pd; }

	@Override
	protected DataErrors doInBackground(Void... params) {		

		// Deletion happens before any network call, so a failed download leaves the tables empty
		// and the first-run flag unsaved.
		BaseDevice.deleteAll(cr);
		CameraDeviceMeta.deleteAllCameraDevices(cr);
		CameraMeta.deleteAll(cr);
		ClimmMeta.deleteAll(cr);
		PlayerMeta.deleteAllPlayers(cr);
		RoomMeta.deleteAll(cr);
		ZoneDeviceMeta.deleteAll(cr);
		ZoneMeta.deleteAll(cr);

		SharedSettingsHelper.INSTANCE.clear();

		//download rooms.cfg				
		publishProgress(IHCTAApplication.getStringValue(R.string.download_rooms));

		try{					

			HttpClient httpclient = new DefaultHttpClient();			
			// The URL is base + "/" + user_id + "/rooms.cfg"; with user_id "42" and the property
			// unset it ends in "/42/rooms.cfg".
			HttpGet request1 = new HttpGet(System.getProperty("ihcta.publicServer", "http://203.0.113.10:8083") + "/" + user_id + "/" + "rooms.cfg");
			HttpResponse response1 = httpclient.execute(request1);
			// Only a missing status line or a 404 counts as not found; other codes such as 500
			// fall through, and their body goes to the parser.
			if(response1.getStatusLine() == null || response1.getStatusLine().getStatusCode() == 404){
				return DataErrors.notFound;
			}
			InputStream is1 = response1.getEntity().getContent();
			// The buffer size of 8 characters is passed explicitly; readLine still returns whole
			// lines, it just reads the stream in smaller pieces.
			BufferedReader breader_rooms = new BufferedReader(new InputStreamReader(is1, "UTF-8"), 8);
			StringBuilder builder_rooms = new StringBuilder();

			String fileLine1;
			// Lines are joined with no separator, so line breaks between elements are lost before
			// parsing.
			while ((fileLine1 = breader_rooms.readLine()) != null) {
				builder_rooms.append(fileLine1);
			}
			breader_rooms.close();

			//parse rooms.cfg file
			try {		
				// The inner catch turns any parser failure, SAX or runtime, into DataErrors.parse
				// instead of the outer prepare result.
				Xml.parse(builder_rooms.toString(), new RoomsParser(IHCTAApplication.getResolver()));
			} catch (Exception e) {
				return DataErrors.parse;
			}


			//download export.pub file						
			HttpGet request2 = new HttpGet(System.getProperty("ihcta.publicServer", "http://203.0.113.10:8083") + "/" + user_id + "/" + "export.pub");
			// Declared outside the try so the status check below can use it; the catch returns, so
			// it is never null at that check.
			HttpResponse response2 = null;
			try{
				// A failure on this second request is reported as exportpub, while the same
				// failure on the first request reaches the outer catch as prepare.
				response2 = httpclient.execute(request2);
			}
			catch(Exception ex){
				return DataErrors.exportpub;
			}

			if(response2.getStatusLine() == null || response2.getStatusLine().getStatusCode() == 404){
				return DataErrors.notFound;
			}
			InputStream is2 = response2.getEntity().getContent();
			BufferedReader breader_export = new BufferedReader(new InputStreamReader(is2, "UTF-8"), 8);	

			//save export.pub to private storage
			FileOutputStream fos = IHCTAApplication.getApplication().openFileOutput(IHCTAApplication.getStringValue(R.string.pubFile), Context.MODE_PRIVATE);
			DataOutputStream dstream = new DataOutputStream(fos);
			// Same private file name that ParseFileData writes, replaced on each run because of
			// MODE_PRIVATE.
			BufferedWriter bwriter = new BufferedWriter(new OutputStreamWriter(dstream));

			String strLine;	

			while((strLine = breader_export.readLine()) != null){
				bwriter.write(strLine);
				// Each line is rewritten with the platform line separator, so the stored copy
				// always ends in a newline.
				bwriter.newLine();
			}

			breader_export.close();
			// Closing the writer flushes its buffered text through dstream and fos before those
			// are closed.
			bwriter.close();
			dstream.close();
			fos.close();

			//prepare devices
			publishProgress(IHCTAApplication.getStringValue(R.string.settings_inels));
			BaseDevice.prepareDevices(cr);

			is2.close();
		}
		catch(Exception ex){
			// Catches everything not handled above, including network errors on the first request
			// and I/O errors while saving export.pub.
			return DataErrors.prepare;
		}		

		// Set only when every step returned normally.
		SharedSettingsHelper.INSTANCE.saveValueBoolean("not_run_first", true);

		return DataErrors.noerror;
	}	
}
