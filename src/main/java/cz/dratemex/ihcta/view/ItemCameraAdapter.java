/*
 * List adapter for camera rows, each showing a name, a preview bitmap loaded through the
 * BitmapManager, a start or stop recording button and the recording time. The constructor gives
 * the manager its placeholder bitmap before any row is bound. Touch events on the previews, the
 * button and the row go to one touch listener. Clicks on the view and control containers go to one
 * click listener, and both containers are tagged with the row's camera so the listeners know which
 * camera was used.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.network.BitmapManager;
import cz.dratemex.ihcta.provider.CameraMeta;

import java.util.ArrayList;
import java.util.Calendar;

public class ItemCameraAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<CameraMeta.Camera> mCameras;
	private BitmapManager mManager;
	private View.OnClickListener mListener;
	private View.OnTouchListener mTouchListener;
	private ViewHolder holder;
	private Context mcContext;
	/**
	 * A single Calendar is shared by every instance and changed on each bind of a recording
	 * camera, so its fields are only meaningful right after that bind sets them.
	 */
	private static final Calendar c = Calendar.getInstance();

	public ItemCameraAdapter(LayoutInflater inflater, ArrayList<CameraMeta.Camera> cameras, Context context,
			BitmapManager manager, View.OnClickListener listener, View.OnTouchListener touch) {
		this.mInflater = inflater;
		this.mCameras = cameras;
		this.mManager = manager;
		this.mListener = listener;
		this.mTouchListener = touch;
		this.mcContext = context;
		// The placeholder is set here so it is in place before the first getView asks for a
		// bitmap.
		this.mManager.setPlaceholder(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.overview_kamera_off));
	}

	@Override
	public int getCount() {
		return this.mCameras.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mCameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		public ImageView image;
		public ImageView rtspImage;
		public TextView name;
		public TextView recordTime;
		public ImageView button;
		public RelativeLayout controlContainer;
		public FrameLayout viewContainer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.item_camera, parent, false);
			holder = new ViewHolder();
			holder.button = (ImageView) convertView.findViewById(R.id.itemCameraBtn);
			holder.name = (TextView) convertView.findViewById(R.id.itemCameraName);
			holder.recordTime = (TextView) convertView.findViewById(R.id.itemCameraRecordingTime);
			
			holder.image = (ImageView) convertView.findViewById(R.id.itemCameraMjpegview);
			holder.rtspImage = (ImageView) convertView.findViewById(R.id.itemCameraOko);
			
			holder.controlContainer = (RelativeLayout) convertView.findViewById(R.id.cameraControlContainer);
			holder.viewContainer = (FrameLayout) convertView.findViewById(R.id.cameraViewContainer);

			holder.image.setOnTouchListener(this.mTouchListener);
			holder.rtspImage.setOnTouchListener(this.mTouchListener);
			
			holder.button.setOnTouchListener(this.mTouchListener);
			holder.controlContainer.setOnClickListener(this.mListener);
			holder.viewContainer.setOnClickListener(this.mListener);
			convertView.setOnTouchListener(this.mTouchListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CameraMeta.Camera cam = (CameraMeta.Camera) this.getItem(position);
		
		// Cameras whose video address starts with "rtsp" show the extra overlay image; INVISIBLE
		// keeps its layout space when hidden.
		if(cam.video.startsWith("rtsp")){
			holder.rtspImage.setVisibility(View.VISIBLE);
		}else{
			holder.rtspImage.setVisibility(View.INVISIBLE);
		}
		
		// A bitmap is requested for an empty image view or one that showed another camera.
		if (holder.image.getDrawable() == null || holder.image.getTag() != cam) {
			// The tag is compared by reference, so only the same camera object counts as already
			// shown.
			this.mManager.loadBitmap(cam, holder.image);
		}
		// The tag is set after the check, so the next bind of this view compares against this
		// camera.
		holder.image.setTag(cam);

		holder.name.setText(cam.name);
		holder.viewContainer.setTag(cam);
		holder.controlContainer.setTag(cam);

		if (cam.isRecording) {
			// recordingTime is in seconds; subtracting the zone offset makes the local fields read
			// as a duration. Example: 3725 seconds gives 3725000 ms, which reads 01:02:05.
			c.setTimeInMillis(cam.recordingTime * 1000 - c.get(Calendar.ZONE_OFFSET));
			holder.button.setImageResource(R.drawable.item_camera_btn_stop);
			holder.recordTime.setVisibility(View.VISIBLE);
			holder.recordTime.setText(IHCTAApplication.getStringValue(R.string.cameraRecordingTime) + " " + this.getTime(c));
		} else {
			holder.button.setImageResource(R.drawable.item_camera_btn_start);
			holder.recordTime.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Builds hours:minutes:seconds from the calendar; Calendar.HOUR is the 12-hour field, 0 to 11.
	 */
	private String getTime(Calendar c) {
		return this.formatTimeValue(c.get(Calendar.HOUR))
				+ ":"
				+ this.formatTimeValue(c.get(Calendar.MINUTE))
				+ ":"
				+ this.formatTimeValue(c.get(Calendar.SECOND));
	}

	private String formatTimeValue(int value) {
		// Pads single digits: 5 gives "05", 42 gives "42".
		return value < 10 ? "0" + value : value + "";
	}

}
