/*
 * When its dialog is built, checks whether external storage is mounted, whether the configured
 * directory exists, and whether that directory holds the two expected config files, reporting each
 * finding with a toast. The results are kept in three flags that onDialogClosed reads. A positive
 * close starts the ParseFileData background task with a non-cancelable, indeterminate progress
 * dialog only when all three flags are true. Otherwise it shows an error toast.
 */
package cz.dratemex.ihcta.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.async.ParseFileData;

import java.io.File;

public class FileDialogPreference extends DialogPreference
{

	private boolean mExternalStorageAvailable = false;
	private boolean hasPub;
	private boolean hasRooms;

	public FileDialogPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView()
	{
		// Reset on every build so results from an earlier opening don't carry over. The early
		// returns below leave both flags false, which blocks the positive close.
		hasPub = hasRooms = false;
		String state = Environment.getExternalStorageState();

		// Read-only media also counts as available.
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			mExternalStorageAvailable = true;

		} else
		{
			mExternalStorageAvailable = false;
		}
		if (!mExternalStorageAvailable)
		{
			Toast.makeText(getContext(), R.string.confirmError,
					Toast.LENGTH_SHORT).show();
			return super.onCreateDialogView();
		}
		final File iTPdirectory = new File(getContext().getString(
				R.string.configDirectory));
		if (!iTPdirectory.exists())
		{
			Toast.makeText(getContext(), R.string.iTP_not_exist,
					Toast.LENGTH_SHORT).show();
			return super.onCreateDialogView();
		}
		// File.list returns null when the path is not a directory or cannot be read, which leaves
		// both flags false.
		String[] fileList = iTPdirectory.list();
		if (fileList != null)
		{
			for (String file : fileList)
			{
				// Each name can match only one of the two files, so the loop moves on after a
				// match.
				if (file.equals(getContext().getString(R.string.pubFile)))
				{
					hasPub = true;
					continue;
				}
				if (file.equals(getContext().getString(R.string.roomsFile)))
				{
					hasRooms = true;
					continue;
				}
			}
		}

		if (hasPub && hasRooms)
		{
			Toast.makeText(getContext(), R.string.files_ready,
					Toast.LENGTH_SHORT).show();
		}
		if (!hasPub)
		{
			Toast.makeText(getContext(), R.string.exportpub_not_exist,
					Toast.LENGTH_SHORT).show();
		}
		if (!hasRooms)
		{
			Toast.makeText(getContext(), R.string.roomscfg_not_exist,
					Toast.LENGTH_SHORT).show();
		}

		return super.onCreateDialogView();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		if (positiveResult && (!hasPub || !hasRooms || !mExternalStorageAvailable))
		{
			Toast.makeText(getContext(), R.string.confirmError,
					Toast.LENGTH_SHORT).show();
		} else if (positiveResult)
		{
			// parse the config files in the background
			ProgressDialog pd = new ProgressDialog(getContext());
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			ParseFileData task = new ParseFileData(pd);
			task.execute();
		}
	}
}
