/*
 * Shows up to four camera feeds in a grid of two tiles per row. Each tile plays through either an
 * RTSP player or an MJPEG view, picked by the camera's URLs. onCreateView builds the rows and
 * stores each tile's player on its Camera object. The lifecycle callbacks then start and stop the
 * matching player for every camera. showMenu and hideMenu move one shared control menu between
 * tiles and switch the tile highlight. onRecordEvent keeps each camera's recording flag and the
 * menu's record toggle in step with the activity's reports.
 */
package cz.dratemex.ihcta.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import android.widget.VideoView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.provider.CameraMeta.Camera;
import cz.dratemex.ihcta.view.CameraRTSPView;
import cz.dratemex.ihcta.view.MjpegView;
import cz.dratemex.ihcta.view.MjpegView.MjpegMode;

import io.vov.vitamio.Vitamio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragMultipleCamera extends FragCameraRoot implements ActivityCamera.RecordListener {
	private RelativeLayout menu;
	/**
	 * Camera whose tile showMenu last highlighted; hideMenu uses it to restore that tile. While it
	 * is still null, hideMenu does nothing.
	 */
	private Camera lastTouchedCamera;
	
	public static FragMultipleCamera newFragMultipleCamera(ArrayList<Camera> cameraIds) {
		FragMultipleCamera newFrag = new FragMultipleCamera();
		Bundle b = new Bundle();
		// The list is kept in the fragment arguments under the key "cameraIds", so it survives the
		// fragment being recreated.
		b.putParcelableArrayList("cameraIds", cameraIds);
		newFrag.setArguments(b);
		return newFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.frag_multi_camera, container, false);
		RelativeLayout reusable = null;
		// Rows are half the camera count, rounded: 1 camera gives round(0.5)=1 row, 3 cameras give
		// round(1.5)=2 rows, and 4 cameras give 2 rows.
		int rowCount = Math.round(mCameras.size() / 2f);
		
		int height = 0;
		float weight = 0.5f;
		// A single row fills the whole height. With more rows, each gets height 0 and weight 0.5,
		// so the rows share the space equally.
		if (rowCount == 1) {
			height = LinearLayout.LayoutParams.MATCH_PARENT;
			weight = 1f;
		}

		for (int i = 0; i < rowCount; i++) {
			LinearLayout ll = new LinearLayout(getActivity());
			ll.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height, weight));
			ll.setWeightSum(1f);
			ll.setGravity(Gravity.CENTER);
			
			// Row i holds cameras 2i and 2i+1, cut off at the list size. With 3 cameras, row 1
			// gets only camera 2.
			for (int c = i * 2 + 0; c < i * 2 + 2 && c < mCameras.size(); c++) {
				reusable = (RelativeLayout) inflater.inflate(R.layout.frag_multi_camera_view, ll, false);
				
				// Only the first four tiles receive ids. showMenu's neighbour lookup depends on
				// these ids, so a fifth tile would have none.
				switch (c) {
				case 0:
					reusable.setId(R.id.firstVideo);
					break;
				case 1:
					reusable.setId(R.id.secondVideo);
					break;
				case 2:
					reusable.setId(R.id.thirdVideo);
					break;
				case 3:
					reusable.setId(R.id.fourthVideo);
					break;
				}
				if (!mCameras.get(c).video.startsWith("http://") && mCameras.get(c).recordUrl.startsWith("rtsp://")) {
					reusable.findViewById(R.id.videoRtsp).setVisibility(View.VISIBLE);
					reusable.findViewById(R.id.video).setVisibility(View.GONE);
					
					VideoView view = (VideoView) reusable.findViewById(R.id.videoRtsp);
					
					
					FrameLayout cameraLayout = (FrameLayout) reusable.findViewById(R.id.cameraView);
					// The RTSP wrapper is built only when the layout has a cameraView frame. The
					// later calls check viewCameraRTSP for null for that reason.
					if (cameraLayout != null) {
						cameraLayout.setVisibility(View.VISIBLE);
						CameraRTSPView cameraRTSPView = new CameraRTSPView(reusable, getActivity(), cameraLayout, mCameras.get(c));
						cameraRTSPView.init();
						mCameras.get(c).viewCameraRTSP = cameraRTSPView;
					}
				} else {
					reusable.findViewById(R.id.videoRtsp).setVisibility(View.GONE);
					reusable.findViewById(R.id.video).setVisibility(View.VISIBLE);
					
					MjpegView mVideo = (MjpegView) reusable.findViewById(R.id.video);
					// The MJPEG view is stored as a weak reference. onResume, onPause and the menu
					// code fetch it back with get().
					mCameras.get(c).view2 = new WeakReference<MjpegView>(mVideo);
				}

				reusable.setOnTouchListener(this);
				reusable.setTag(mCameras.get(c));
				
				// With an odd count, the last tile sits alone and is stretched to fill its whole
				// row.
				if (mCameras.size() % 2 != 0 && c == mCameras.size() - 1) {
					reusable.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				}
				ll.addView(reusable);
			}
			root.addView(ll);
		}

		// The last tile serves only as the parent for layout params, and the menu is not attached
		// here. showMenu attaches it over a tile later. With no cameras, reusable stays null.
		menu = (RelativeLayout) inflater.inflate(R.layout.camera_multi_menu, reusable, false);
		menu.findViewById(R.id.cameraUpBtn).setOnClickListener(this);
		menu.findViewById(R.id.cameraCancelBtn).setOnClickListener(this);
		menu.findViewById(R.id.cameraRecBtn).setOnClickListener(this);
		menu.findViewById(R.id.cameraLeftBtn).setOnClickListener(this);
		menu.findViewById(R.id.cameraDownBtn).setOnClickListener(this);
		menu.findViewById(R.id.cameraRightBtn).setOnClickListener(this);
		menu.findViewById(R.id.cameraZoomOutBtn).setOnClickListener(this);
		menu.findViewById(R.id.cameraZoomInBtn).setOnClickListener(this);
		menu.findViewById(R.id.cameraViewModeBtn).setOnClickListener(this);

		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(getActivity().getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		for (Camera cam : mCameras) {
			// Each resume resets every camera to the default video mode and restarts the MJPEG
			// streams. RTSP players are started in onStart instead.
			cam.videoMode = getDefaultVideoMode();
			if (cam.video.startsWith("http://") || !cam.recordUrl.startsWith("rtsp://")) {
				cam.view2.get().setSource(cam, cam.videoMode, MjpegMode.classic);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		for (Camera cam : mCameras) {
			cam.videoMode = getDefaultVideoMode();
			if (!cam.video.startsWith("http://") && cam.recordUrl.startsWith("rtsp://")) {
				if (cam.viewCameraRTSP != null) {
					cam.viewCameraRTSP.onStart();
					cam.viewCameraRTSP.setVideoMode(cam.videoMode);
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		for (Camera cam : mCameras) {
			// Only MJPEG streams stop on pause. RTSP players keep running until onStop.
			if (cam.video.startsWith("http://") || !cam.recordUrl.startsWith("rtsp://")) {
				cam.view2.get().stopPlayback();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		for (Camera cam : mCameras) {
			if (!cam.video.startsWith("http://") && cam.recordUrl.startsWith("rtsp://")) {
				if (cam.viewCameraRTSP != null) {
					cam.viewCameraRTSP.onStop();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Camera cam : mCameras) {
			if (!cam.video.startsWith("http://") && cam.recordUrl.startsWith("rtsp://")) {
				if (cam.viewCameraRTSP != null) {
					cam.viewCameraRTSP.onDestroy();
				}
			}
		}
	}

	@Override
	void showMenu() {
		// Clearing the previous selection first leaves one tile highlighted and detaches the menu.
		// A view can have only one parent, so it must be detached before being added again.
		hideMenu();
		ViewGroup parent = null;
		if (!mCamera.video.startsWith("http://") && mCamera.recordUrl.startsWith("rtsp://")) {
			parent = (ViewGroup) mCamera.viewCameraRTSP.getmFrameLayout().getParent();
		} else {
			parent = (ViewGroup) mCamera.view2.get().getParent();
		}
		parent.setBackgroundResource(R.drawable.camera_multi_dlazdice_on);
		
		RelativeLayout root = null;
		
		// the menu is shown over a neighbouring tile so the selected camera stays visible
		switch (parent.getId()) {
		case R.id.firstVideo:
			root = (RelativeLayout) getView().findViewById(R.id.secondVideo);
			break;
		case R.id.secondVideo:
			root = (RelativeLayout) getView().findViewById(R.id.firstVideo);
			break;
		// With three cameras the third tile sits alone in the second row. Its menu therefore goes
		// over the first tile.
		case R.id.thirdVideo:
			if (mCameras.size() == 3) {
				root = (RelativeLayout) getView().findViewById(R.id.firstVideo);
			} else {
				root = (RelativeLayout) getView().findViewById(R.id.fourthVideo);
			}
			break;
		case R.id.fourthVideo:
			root = (RelativeLayout) getView().findViewById(R.id.thirdVideo);
			break;
		}
		root.addView(menu);

		// The menu reflects the chosen camera's current view mode and recording state.
		setVideoModeIcon((ImageView) menu.findViewById(R.id.cameraViewModeBtn), mCamera.videoMode);
		((ToggleButton) menu.findViewById(R.id.cameraRecBtn)).setChecked(mCamera.isRecording);
		lastTouchedCamera = mCamera;
	}

	@Override
	void hideMenu() {
		if (lastTouchedCamera != null) {
			ViewGroup parent = null;
			if (!lastTouchedCamera.video.startsWith("http://") && lastTouchedCamera.recordUrl.startsWith("rtsp://")) {
				parent = (ViewGroup) lastTouchedCamera.viewCameraRTSP.getmFrameLayout().getParent();
			} else {
				parent = (ViewGroup) lastTouchedCamera.view2.get().getParent();
			}
			
			parent.setBackgroundResource(R.drawable.camera_multi_dlazdice_off);
			ViewGroup vg = (ViewGroup) menu.getParent();
			if (vg != null) {
				// The menu may never have been attached, in which case there is nothing to remove.
				vg.removeView(menu);
			}
		}
	}
	
	@Override
	public void onRecordEvent(String url, boolean isRecording) {
		for (Camera cam : mCameras) {
			// Only the first camera whose record URL matches is updated. Any later camera with the
			// same URL keeps its old flag.
			if (cam.recordUrl.equals(url)) {
				cam.isRecording = isRecording;
				break;
			}
		}
		
		// The toggle is refreshed only while the menu is attached. The change is posted to the UI
		// thread because views must be changed there. The toggle shows the selected camera's
		// state, which may not be the camera that matched the URL.
		if (getActivity() != null && menu.getParent() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToggleButton tb = (ToggleButton) menu.findViewById(R.id.cameraRecBtn);
					tb.setChecked(mCamera.isRecording);
				}
			});
		}
	}
}
