/*
 * Rebuilds the app's device database from two files in the configured config directory, off the UI
 * thread. doInBackground first wipes the provider tables it touches and the shared settings. It
 * then parses the rooms file into the provider through RoomsParser, copies the pub file into
 * app-private storage and asks BaseDevice to prepare devices. Messages passed to publishProgress
 * appear on the optional ProgressDialog, and onPostExecute turns the returned DataErrors value
 * into one toast. Only a run that reaches the end saves the first-run flag; any failure returns
 * before it.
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.xml.sax.SAXException;

public class ParseFileData extends AsyncTask<Void, String, DataErrors> {

	/**
	 * Not final so that setDialog can swap it; when it is null, progress messages and the result
	 * toast are both skipped.
	 */
	private ProgressDialog progressDialog;
	private final ContentResolver cr;

	public ParseFileData(ProgressDialog pd) {
		progressDialog = pd;
		// Taken from the application object at construction, so every delete and prepareDevices in
		// doInBackground uses this one resolver.
		cr = IHCTAApplication.getApplication().getContentResolver();
	}

	@Override
	protected void onPostExecute(DataErrors result) {
		// The toast sits inside this check, so a task started without a dialog finishes silently
		// whatever the result.
		if(progressDialog != null){
			progressDialog.dismiss();
			// Each DataErrors value maps to one string resource; a value with no case shows
			// nothing.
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
				default:
					break;
			}
		}
	}

	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if(progressDialog != null){
			// Only the first published string is used, and each update replaces the previous
			// message.
			progressDialog.setMessage(values[0]);
			if(!progressDialog.isShowing()){
				// Errors from show() are swallowed so that a dialog that cannot be shown does not
				// stop the task; the next update tries again.
				try{
					progressDialog.show();
				}
				catch(Exception ex){
					
				}
			}
		}
	}

	/**
	 * Replaces the dialog used by every later progress update and by onPostExecute; passing null
	 * turns both off.
	 */
	public final void setDialog(ProgressDialog pd){ progressDialog = pd; }

	@Override
	protected DataErrors doInBackground(Void... params) {		

		// The wipe runs before the try block, so if reading or parsing fails afterwards the tables
		// stay empty.
		BaseDevice.deleteAll(cr);
		CameraDeviceMeta.deleteAllCameraDevices(cr);
		CameraMeta.deleteAll(cr);
		ClimmMeta.deleteAll(cr);
		PlayerMeta.deleteAllPlayers(cr);
		RoomMeta.deleteAll(cr);
		ZoneDeviceMeta.deleteAll(cr);
		ZoneMeta.deleteAll(cr);

		SharedSettingsHelper.INSTANCE.clear();

		publishProgress(IHCTAApplication.getStringValue(R.string.download_rooms));
		File roomscfg = new File(IHCTAApplication.getStringValue(R.string.configDirectory), IHCTAApplication.getStringValue(R.string.roomsFile));
		try {			
			// A missing rooms file throws FileNotFoundException here, so it ends up as
			// DataErrors.exportpub rather than a rooms-specific result.
			BufferedReader breader_rooms = new BufferedReader(new FileReader(roomscfg));
			StringBuilder builder = new StringBuilder();

			String fileLine;
			// Lines are joined with no separator, e.g. "<rooms>" and "<room/>" become
			// "<rooms><room/>", so line breaks inside text content are lost before parsing.
			while((fileLine = breader_rooms.readLine()) != null){
				builder.append(fileLine);						
			}			
			breader_rooms.close();				
			// RoomsParser gets the application resolver and fills the provider as SAX events
			// arrive; malformed XML raises SAXException and maps to DataErrors.parse.
			Xml.parse(builder.toString(), new RoomsParser(IHCTAApplication.getResolver()));



			//prenos export.pub					
			//soubor v private storage
			publishProgress(IHCTAApplication.getStringValue(R.string.setting_exportpub));
			File exportpub = new File(IHCTAApplication.getStringValue(R.string.configDirectory), IHCTAApplication.getStringValue(R.string.pubFile));
			BufferedReader breader_export = new BufferedReader(new FileReader(exportpub));
			// MODE_PRIVATE replaces any earlier file of the same name in the app's internal
			// storage.
			FileOutputStream fos = IHCTAApplication.getApplication().openFileOutput(IHCTAApplication.getStringValue(R.string.pubFile), Context.MODE_PRIVATE);
			DataOutputStream dstream = new DataOutputStream(fos);
			BufferedWriter bwriter = new BufferedWriter(new OutputStreamWriter(dstream));
			String strLine;
			while((strLine = breader_export.readLine()) != null){
				bwriter.write(strLine);
				// Every line, the last one included, gets the platform line separator, so the copy
				// always ends in a newline whatever the source line endings were.
				bwriter.newLine();
			}
			breader_export.close();
			// Closing the writer first flushes its buffered text through dstream and fos before
			// those are closed.
			bwriter.close();
			dstream.close();
			fos.close();


			publishProgress(IHCTAApplication.getStringValue(R.string.settings_inels));
			BaseDevice.prepareDevices(cr);

		} catch (SAXException e) {
			e.printStackTrace();
			return DataErrors.parse;
		} catch(FileNotFoundException fe){
			// Like the IOException catch below it, this returns exportpub, so any read or write
			// failure on either file gives the same result.
			return DataErrors.exportpub;
		} catch (IOException e) {
			return DataErrors.exportpub;
		} catch(Exception ex){
			// Catches everything else, including runtime exceptions from the parser callbacks or
			// from prepareDevices.
			return DataErrors.prepare;
		}

		// Reached only when no catch returned.
		SharedSettingsHelper.INSTANCE.saveValueBoolean("not_run_first", true);

		return DataErrors.noerror;
	}	

}
