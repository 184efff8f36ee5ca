/*
 * Shows every stored camera device in a list and deletes the checked ones through the content
 * provider. It reuses the add-camera dialog layout with the name field and its label hidden.
 * cameras holds the array behind the adapter, and the delete button reads it by list position.
 * After each delete it is reloaded and a fresh adapter is set, so positions match the remaining
 * rows. The dialog stays open after deleting; only the cancel button closes it.
 */
package cz.dratemex.ihcta.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.provider.CameraDeviceMeta;

public class DeleteCameraPreference extends ListPreference
{

	private CameraDeviceMeta.CameraDevice[] cameras;

	public DeleteCameraPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		// With no super call and null buttons, only the layout's own buttons are shown.
		builder.setTitle(R.string.camera_dialog_title);
		builder.setNegativeButton(null, null);
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		final ListView lv = (ListView) view
				.findViewById(R.id.cam_dialog_listView);
		view.findViewById(R.id.cam_dialog_text).setVisibility(View.GONE);
		view.findViewById(R.id.cam_dialog_editText).setVisibility(View.GONE);
		cameras = CameraDeviceMeta.getAllCameraDevices(getContext()
				.getContentResolver());
		TextView emptyView = new TextView(view.getContext());
		emptyView.setText(R.string.camera_no_choose);
		ArrayAdapter<CameraDeviceMeta.CameraDevice> list_adp = new ArrayAdapter<CameraDeviceMeta.CameraDevice>(
				getContext(), R.layout.cam_dialog_item, cameras);
		lv.setEmptyView(view.findViewById(R.id.cameraEmptyView));
		lv.setAdapter(list_adp);
		Button positive = (Button) view.findViewById(R.id.cam_dialog_confirm);
		positive.setText(R.string.delete_camera);
		positive.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Checked ids are list positions, because ArrayAdapter uses the position as the
				// id. Nothing happens when no row is checked.
				long[] ids = lv.getCheckItemIds();
				if (ids.length != 0)
				{
					for (long id : ids)
					{
						CameraDeviceMeta.deleteCameraDevice(getContext()
								.getContentResolver(), cameras[(int) id].id);
					}
					// Shows the plural message for two or more deletions and the singular one for
					// a single deletion.
					if (ids.length > 1)
					{
						Toast.makeText(getContext(), R.string.cameras_deleted,
								Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(getContext(), R.string.camera_deleted,
								Toast.LENGTH_SHORT).show();
					}
					// Reloads so that the array and the list no longer contain the deleted rows.
					cameras = CameraDeviceMeta
							.getAllCameraDevices(getContext()
									.getContentResolver());
					lv.setAdapter(new ArrayAdapter<CameraDeviceMeta.CameraDevice>(getContext(),
							R.layout.cam_dialog_item, cameras));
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

}
