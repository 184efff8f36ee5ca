/*
 * Lets the user build a camera device from a name and a selection of up to four cameras read from
 * the content provider. onBindDialogView loads the cameras into mapCameras. The list's click
 * listener and the add button both index that array by list position, so it must stay the array
 * the adapter shows. The built-in dialog buttons are removed, and the layout's own add and cancel
 * buttons drive the dialog. Adding a device does not close it, so several devices can be added in
 * one session.
 */
package cz.dratemex.ihcta.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.provider.CameraDeviceMeta;
import cz.dratemex.ihcta.provider.CameraMeta;

public class AddCameraPreference extends DialogPreference
{

	/**
	 * Filled on each bind. List positions and checked ids both index this array, because
	 * ArrayAdapter reports an item's position as its id.
	 */
	private CameraMeta.Camera[] mapCameras;

	public AddCameraPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		final ListView lv = (ListView) view
				.findViewById(R.id.cam_dialog_listView);
		mapCameras = CameraMeta.getAllCameras(IHCTAApplication.getApplication()
				.getContentResolver());
		ArrayAdapter<CameraMeta.Camera> list_adp = new ArrayAdapter<CameraMeta.Camera>(getContext(),
				R.layout.cam_dialog_item, mapCameras);
		lv.setAdapter(list_adp);
		lv.setEmptyView(view.findViewById(R.id.cameraEmptyView));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id)
			{

				CameraMeta.Camera cam = mapCameras[position];
				// The click has already toggled the item, so the checked ids include it when it
				// was just checked. Only video strings starting with "rtsp" are counted: with one
				// such camera checked, checking a second gives a count of 2, so the new one is
				// unchecked again and a toast is shown.
				if (cam.video.startsWith("rtsp"))
				{
					long ids[] = lv.getCheckItemIds();
					int count = 0;
					for (int i = 0; i < ids.length; i++)
					{
						if (mapCameras[(int) ids[i]].video.startsWith("rtsp"))
						{
							count++;
						}
					}
					if (count > 1)
					{
						lv.setItemChecked(position, false);
						Toast.makeText(getContext(), R.string.no_more_rtsp,
								Toast.LENGTH_SHORT).show();
					}
				}

			}

		});
		Button positive = (Button) view.findViewById(R.id.cam_dialog_confirm);
		positive.setText(R.string.add_camera);
		positive.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				EditText et = (EditText) AddCameraPreference.this.getDialog()
						.findViewById(R.id.cam_dialog_editText);
				ListView lv = (ListView) AddCameraPreference.this.getDialog()
						.findViewById(R.id.cam_dialog_listView);

				// Checks run in order: a non-empty name, at least one camera on offer, no more
				// than four checked, at least one checked. Only then is the device inserted.
				long[] ids = lv.getCheckItemIds();
				String iconText = et.getText().toString();
				if (iconText.equals(""))
				{
					Toast.makeText(getContext(), R.string.cam_set_text,
							Toast.LENGTH_SHORT).show();
				} else
				{
					if (mapCameras.length == 0)
					{
						Toast.makeText(getContext(), R.string.no_camera_icon,
								Toast.LENGTH_SHORT).show();
					} else if (ids.length > 4)
					{
						Toast.makeText(getContext(), R.string.number_cam_error,
								Toast.LENGTH_SHORT).show();
					} else
					{
						// Translates list positions into the cameras' provider ids, which is what
						// the new device stores.
						long[] camIds = new long[ids.length];
						for (int i = 0; i < ids.length; i++)
						{
							camIds[i] = mapCameras[(int) ids[i]].id;
						}
						if (camIds.length == 0)
						{
							Toast.makeText(getContext(),
									R.string.camEmptyError, Toast.LENGTH_SHORT)
									.show();
						} else
						{

							Uri url = CameraDeviceMeta
									.insertCameraDevice(
											IHCTAApplication
													.getApplication()
													.getContentResolver(),
											CameraDeviceMeta.CameraDevice.makeNewDevice(camIds,
													iconText));

							// A null Uri means the provider did not insert the row, and this is
							// reported with the same-name message. The dialog stays open either
							// way.
							if (url == null)
							{
								Toast.makeText(getContext(),
										R.string.camSameNameError,
										Toast.LENGTH_SHORT).show();
							} else
							{
								Toast.makeText(getContext(),
										R.string.camera_added,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				}
			}
		});
		Button negative = (Button) view.findViewById(R.id.cam_dialog_close);
		negative.setText(android.R.string.cancel);
		negative.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getDialog().dismiss();
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);

		builder.setTitle(R.string.camera_dialog_title);
		// Passing null drops the standard buttons, so only the layout's own buttons appear.
		builder.setNegativeButton(null, null);
		builder.setPositiveButton(null, null);
	}

}
