/*
 * Turns touches and button clicks on camera views into camera commands, which it hands to the host
 * activity through CameraEventListener. Subclasses draw the views and implement showMenu and
 * hideMenu. onTouch stores the touched view's camera in mCamera, and the click handler and the
 * long-press handler act on that camera afterwards. A horizontal or vertical swipe of more than
 * 100 px sends a move command, and a two-finger pinch sends zoom commands. A short tap shows the
 * menu, and a Handler-posted runnable hides it again after ActivityCamera.MENU_DELAY.
 */
package cz.dratemex.ihcta.activity;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.view.MjpegView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FragCameraRoot extends Fragment implements View.OnTouchListener, View.OnClickListener{
	/**
	 * Set in onAttach by casting the host activity, so the activity must implement
	 * CameraEventListener or attaching throws ClassCastException.
	 */
	protected CameraEventListener mCameraEvent;
	/**
	 * Read from the "cameraIds" argument for subclasses; stays null when the fragment has no
	 * arguments.
	 */
	protected List<CameraMeta.Camera> mCameras;
    protected Handler mHandler = new Handler();
    protected boolean mShowed;
    /**
     * Camera of the view most recently touched; every command in onClick, onTouch and the long
     * press reads its URLs and credentials.
     */
    protected CameraMeta.Camera mCamera;
    /**
     * Built only in onCreate when arguments exist; onTouch feeds it every event so it can report
     * long presses.
     */
    GestureDetector mGestureDetector;
    
    /**
     * Pixels a finger must travel along one axis, strictly more than this, for a swipe.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;
    // 1 while a two-finger pinch is in progress
    private int mode = 0;
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing measured when the second finger went down; every pinch move is compared
     * against this value.
     */
    float oldDist = 1f;
    
    /**
     * -1 means the preference has not been read yet; getDefaultVideoMode caches the parsed value
     * here.
     */
    private int videoMode = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCameraEvent = (CameraEventListener) activity;
	}

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			mCameras = getArguments().getParcelableArrayList("cameraIds");
			mGestureDetector = new GestureDetector(new MyGestureListener());
		}
	}


	/**
	 * Implemented by the host activity. Button events carry one of the camera's command strings
	 * plus its credentials; record events carry the record URL, the camera's current isRecording
	 * flag and its name.
	 */
	public interface CameraEventListener{
        public void onCameraBtnEvent(String cmd, String username, String password);
        public void onCameraRecordEvent(String path, boolean record, String name);
	}
	
    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending auto-hide so hideMenu is not run while the fragment is paused.
        mHandler.removeCallbacks(hideMenuRunnable);
        
    }
    
    /**
     * Subclasses are expected to keep mShowed in step, since onTouch reads it to choose between
     * showing the menu and passing the tap on.
     */
    abstract void showMenu();
    
    abstract void hideMenu();
    
    /**
     * Posted on mHandler; callers remove it before posting again, so at most one hide is pending
     * and the menu hides MENU_DELAY after the last interaction.
     */
    protected final Runnable hideMenuRunnable = new Runnable() {
		
		@Override
		public void run() {
			hideMenu();
		}
	};

	    
	@Override
	public void onClick(View v) {
		// Any click restarts the auto-hide timer before the command is sent.
		mHandler.removeCallbacks(hideMenuRunnable);
		mHandler.postDelayed(hideMenuRunnable, ActivityCamera.MENU_DELAY);
		switch (v.getId()) {
		case R.id.cameraUpBtn:
			mCameraEvent.onCameraBtnEvent(mCamera.up, mCamera.username, mCamera.password);
			break;
		case R.id.cameraLeftBtn:
			mCameraEvent.onCameraBtnEvent(mCamera.left, mCamera.username, mCamera.password);
			break;
		case R.id.cameraRightBtn:
			mCameraEvent.onCameraBtnEvent(mCamera.right, mCamera.username, mCamera.password);
			break;
		case R.id.cameraDownBtn:
			mCameraEvent.onCameraBtnEvent(mCamera.down, mCamera.username, mCamera.password);
			break;
		// zoomOut holds the controller's zoomIn URL and zoomIn its zoomOut (DownloadData).
		case R.id.cameraZoomInBtn:
			mCameraEvent.onCameraBtnEvent(mCamera.zoomOut, mCamera.username, mCamera.password);
			break;
		case R.id.cameraZoomOutBtn:
			mCameraEvent.onCameraBtnEvent(mCamera.zoomIn, mCamera.username, mCamera.password);
			break;
		case R.id.cameraRecBtn:
			// Passes the current recording flag; this class never changes isRecording itself.
			mCameraEvent.onCameraRecordEvent(mCamera.recordUrl, mCamera.isRecording, mCamera.name);
			break;
		case R.id.cameraViewModeBtn:
			// The clicked view is the mode button itself, so its icon is swapped in place. A mode
			// other than these three leaves both the mode and the icon unchanged.
			ImageView iv = (ImageView) v;
			// cycle video mode: standard -> best fit (auto) -> fullscreen (maximum) -> standard
			switch (mCamera.videoMode) {
			case MjpegView.SIZE_STANDARD:
				iv.setImageResource(R.drawable.camera_video_mode_auto_btn);
				mCamera.videoMode = MjpegView.SIZE_BEST_FIT;
				break;
			case MjpegView.SIZE_BEST_FIT:
				iv.setImageResource(R.drawable.camera_video_mode_max_btn);
				mCamera.videoMode = MjpegView.SIZE_FULLSCREEN;
				break;
			case MjpegView.SIZE_FULLSCREEN:
				iv.setImageResource(R.drawable.camera_video_mode_standard_btn);
				mCamera.videoMode = MjpegView.SIZE_STANDARD;
				break;

			default:
				break;
			}
			// An RTSP view takes precedence; otherwise the view reached through view2 receives the
			// new mode.
			if(mCamera.viewCameraRTSP != null)
				mCamera.viewCameraRTSP.setVideoMode(mCamera.videoMode);
			else
				mCamera.view2.get().setVideoMode(mCamera.videoMode);
			break;
		case R.id.cameraCancelBtn:
			// Cancel closes the whole host activity, not just this fragment.
			getActivity().finish();
			break;
		default:
			break;
		}
		
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
		// The view's tag must hold a CameraMeta.Camera; the cast runs on every touch event.
		mCamera = (CameraMeta.Camera) v.getTag();
		// The detector sees each event before the switch, whatever its action, so long presses are
		// found alongside swipes and pinches.
		mGestureDetector.onTouchEvent(event);
    	boolean consumed = true;
    	float newDist;
        // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_DOWN:
            // Each new gesture starts out of pinch mode.
            mode=0;
            downX = event.getX();
            downY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        	// Once a pinch has started, lifting the last finger is neither a swipe nor a tap.
        	if(mode != 1){
                upX = event.getX();
                upY = event.getY();
                // Positive deltas mean the finger moved left or up. For example, down at x=300 and
                // up at x=150 gives deltaX=150, which exceeds 100 and is positive, so the left
                // command is sent. The horizontal check runs first, and each break leaves the
                // switch, so a diagonal swipe sends only the horizontal command.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                if (Math.abs(deltaX) > MIN_DISTANCE){
                    // left or right
                    if (deltaX < 0) { 
                    	mCameraEvent.onCameraBtnEvent(mCamera.right, mCamera.username, mCamera.password); 
                    	break;
                    }
                    if (deltaX > 0) { 
                    	mCameraEvent.onCameraBtnEvent(mCamera.left, mCamera.username, mCamera.password); 
                    	break;
                    }
                } 
                if (Math.abs(deltaY) > MIN_DISTANCE){
                    // top or down
                    if (deltaY < 0) { 
                    	mCameraEvent.onCameraBtnEvent(mCamera.down, mCamera.username, mCamera.password); 
                    	break;
                    }
                    if (deltaY > 0) { 
                    	mCameraEvent.onCameraBtnEvent(mCamera.up, mCamera.username, mCamera.password); 
                    	break;
                    }
                }
                // A tap needs both deltas under 100. A movement of exactly 100 on one axis is
                // neither a swipe nor a tap, so nothing happens.
                if (Math.abs(deltaX) < MIN_DISTANCE & Math.abs(deltaY) < MIN_DISTANCE){
                    // show/hide menu;
                    consumed = true;
                    // When the menu is already shown, false is returned so the event goes on to
                    // the view's own handling.
                    if(!mShowed){
                    	showMenu();
    			        mHandler.removeCallbacks(hideMenuRunnable);
    			        mHandler.postDelayed(hideMenuRunnable, ActivityCamera.MENU_DELAY);
                    }
                    else
                    	consumed = false;
                }
            }
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            // Pinch mode starts only when the two fingers are more than 10 px apart.
            oldDist = spacing(event);
            if (oldDist > 10f){
                midPoint(mid, event);
                mode=1;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
        	break;

        case MotionEvent.ACTION_MOVE:
            if (mode==1)
            {
                newDist = spacing(event);
                if (newDist > 10f)
                {
                    // A command is sent on every move event while the pinch lasts. For example,
                    // oldDist=200 and newDist=150 give a ratio of 0.75, so the zoomIn field is
                    // sent.
                    if ((newDist / oldDist) < 1f)
                    	mCameraEvent.onCameraBtnEvent(mCamera.zoomIn, mCamera.username, mCamera.password);
                    else
                    	mCameraEvent.onCameraBtnEvent(mCamera.zoomOut, mCamera.username, mCamera.password);
                }   
            }
            break;
        }
        // Only a tap while the menu is shown returns false.
        return consumed;
    }


	/**
	 * Averages the first two pointers' coordinates, so the event must hold at least two pointers.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Euclidean distance between the first two pointers; it returns 0 with fewer than two
	 * pointers, which the 10 px checks then reject.
	 */
	private float spacing(MotionEvent event) {
	    float x = 0;
	    float y = 0;
	    if(event.getPointerCount() >= 2)
	    {
	        x = event.getX(0) - event.getX(1);
	        y = event.getY(0) - event.getY(1);
	    }
	    return (float)Math.sqrt(x * x + y * y);
	}

    /**
     * Parses the videoPref preference once, with "8" as the default. Later calls return the cached
     * value, and a non-numeric string throws NumberFormatException.
     */
    protected int getDefaultVideoMode(){
    	if(videoMode == -1)
    		videoMode = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.videoPref), "8"));
    	return videoMode;
    }

    /**
     * Modes other than these three leave the icon unchanged.
     */
    protected void setVideoModeIcon(ImageView iv, int videoMode){
		switch (videoMode) {
		case MjpegView.SIZE_FULLSCREEN:
			iv.setImageResource(R.drawable.camera_video_mode_max_btn);
			break;
		case MjpegView.SIZE_BEST_FIT:
			iv.setImageResource(R.drawable.camera_video_mode_auto_btn);
			break;			
		case MjpegView.SIZE_STANDARD:
			iv.setImageResource(R.drawable.camera_video_mode_standard_btn);
			break;
		default:
			break;
		}
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
		
		public MyGestureListener() {
		}
		
		/**
		 * Opens a single-camera fragment for mCamera in cameraFragContainer and records it in the
		 * activity's mRecordList under the camera's record URL, replacing any earlier entry for
		 * that URL. The host must be an ActivityCamera. The back stack entry makes Back return to
		 * this fragment.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			ArrayList<CameraMeta.Camera> cameras = new ArrayList<CameraMeta.Camera>();
			cameras.add(mCamera);
			FragSingleCamera fsc = FragSingleCamera.newFragSingleCamera(cameras);
			Map<String, ActivityCamera.RecordListener> mRecordList = ((ActivityCamera) getActivity()).mRecordList;
			mRecordList.put(cameras.get(0).recordUrl, fsc);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.cameraFragContainer, fsc).addToBackStack("multipleVideo");
			ft.commit();
		}
	}

}
