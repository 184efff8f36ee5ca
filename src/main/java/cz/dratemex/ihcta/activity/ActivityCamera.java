/*
 * Shows one or more cameras, picked by id, in a single fragment container and passes their button
 * and recording actions to the connection service. onCreate reads the id array from the intent and
 * loads each camera through CameraMeta. It then shows a single-camera fragment when exactly one
 * camera was loaded and a multi-camera fragment otherwise, noting in mRecordList which fragment
 * listens for each record URL. Once notifyConnected supplies the service, camListener is
 * registered, and onPause unregisters it.
 */
package cz.dratemex.ihcta.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.listeners.CameraListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.CameraMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This activity is wrapper for the selected cameras. 
 * It just creates connection with FragCameraRoot descendants for each camera. 
 */
public class ActivityCamera extends ActivityRoot implements FragCameraRoot.CameraEventListener {
	/**
	 * Intent extra key for the long array of camera ids that onCreate reads.
	 */
	public static final String CAMERA_IDS = "cameraIds";
	public static final int MENU_DELAY = 3000;

	/**
	 * Implemented by the camera fragments to learn whether the camera behind a record URL is
	 * recording.
	 */
	public interface RecordListener{
		public void onRecordEvent(String url, boolean isRecording);	
	}
	
	private ArrayList<CameraMeta.Camera> cameras = new ArrayList<CameraMeta.Camera>();
	/**
	 * Keyed by record URL; with several cameras every URL maps to the same multi-camera fragment,
	 * until a long press there hands the camera's URL to the single view it opens.
	 */
	Map<String, RecordListener> mRecordList = new HashMap<String, RecordListener>();
			
	@Override
	public void notifyConnected(ConnectionService connectionManager){
		// The service is stored even when null; the event handlers below then do nothing, and
		// camListener is not registered.
		this.connectionManager = connectionManager;
		if(connectionManager != null){
			connectionManager.registerCameraRecordingEvents(camListener);
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstace) {
		super.onCreate(savedInstace);
		
		// The intent must carry this extra, because the for-each loop dereferences the array.
		long[] cameraIds = getIntent().getLongArrayExtra(CAMERA_IDS);
		for (long cameraId: cameraIds){
			cameras.add(CameraMeta.getCamera(getContentResolver(), cameraId));
		}
		
		setContentView(R.layout.camera_layout);
		
		//on Maestro leave a margin at the bottom of the camera layout
		if(Build.MODEL.equals("Maestro")){
			final int MAESTRO_BOTTOM_MENU_HEIGHT = 50;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			        ViewGroup.LayoutParams.MATCH_PARENT,
			        ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, MAESTRO_BOTTOM_MENU_HEIGHT);
			((RelativeLayout)findViewById(R.id.rl_camera)).setLayoutParams(params);		
		}
		
		// Exactly one camera gets the single view; zero or several cameras get the multi-camera
		// fragment.
		if(cameras.size() == 1){
			addSingleCamera();
		}else{
			addMultipleCamera();
		}
	
	}
	
	@Override
	public void onPause() {
		if(connectionManager != null)
			connectionManager.unregisterCameraRecordingEvents();
		super.onPause();		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	private void addSingleCamera(){
		
		FragSingleCamera fsc = FragSingleCamera.newFragSingleCamera(cameras);
		// Only the first camera's URL is registered, since the single view shows that camera
		// alone.
		mRecordList.put(cameras.get(0).recordUrl, fsc);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.cameraFragContainer, fsc);
		ft.commit();
		
	}
	
	private void addMultipleCamera(){
		
		FragMultipleCamera fmc = FragMultipleCamera.newFragMultipleCamera(cameras);
		
		for(CameraMeta.Camera cam: cameras){
			// Every URL maps to the same fragment, so one recording report calls it once per
			// camera.
			mRecordList.put(cam.recordUrl, fmc);
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.cameraFragContainer, fmc);
		ft.commit();
		
	}
	
	@Override
	public void onCameraBtnEvent(String url, String username, String password) {
		//send the HTTP request for the camera button action
		if(connectionManager != null)
			connectionManager.fireHTTPrequest(url, username, password);		
	}
	
	@Override
	public void onCameraRecordEvent(String url, boolean isRecording, String name) {
		// isRecording is the camera's current state, so the request toggles it: a stopped camera
		// gets "camRec" with its name, and a recording one gets "camKill".
		if(connectionManager == null)
			return;
		if(!isRecording){
			connectionManager.justSend("camRec", url, name);
		}else{
			connectionManager.justSend("camKill", url);
		}
	}
	
	private CameraListener camListener = new CameraListener() {
		
		@Override
		public void onConnectionError(String what) {	}
		
		@Override
		public void onCameraRecordEvent(HashMap<String, Integer> result) {
			// A URL counts as recording only when result.get returns non-null for it. Missing keys
			// report false, and the Integer value itself is never read.
			for (Map.Entry <String, RecordListener> entry : mRecordList.entrySet()) {
				//if it is recording
				if(result.get(entry.getKey()) != null){
					entry.getValue().onRecordEvent(entry.getKey(), true);
				}else{
					entry.getValue().onRecordEvent(entry.getKey(), false);
				}
			}
		}
	};

}
