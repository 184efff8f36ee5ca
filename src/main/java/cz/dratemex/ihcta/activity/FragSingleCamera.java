/*
 * Shows one camera with a tap menu and a recording toggle, choosing between two playback paths
 * from the camera's URLs. newFragSingleCamera puts the camera list in the arguments. onCreateView
 * takes the first entry of mCameras, makes this fragment the click listener of every control
 * button, and attaches either a new CameraRTSPView or the layout's MjpegView to that camera
 * object. The later lifecycle callbacks repeat the same URL test and drive only the matching path:
 * the MJPEG view is fed in onResume and stopped in onPause, while the RTSP view follows onStart,
 * onStop and onDestroy.
 */
package cz.dratemex.ihcta.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.view.CameraRTSPView;
import cz.dratemex.ihcta.view.MjpegView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragSingleCamera extends FragCameraRoot implements ActivityCamera.RecordListener {

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //Public InstanceFactory
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public static FragSingleCamera newFragSingleCamera(ArrayList<CameraMeta.Camera> cameraList){
        FragSingleCamera newFrag = new FragSingleCamera();
        Bundle args = new Bundle();
        // The list is stored as parcelables under the key "cameraIds", on a fresh instance, since
        // arguments must be set before the fragment is attached.
        args.putParcelableArrayList("cameraIds",cameraList);
        newFrag.setArguments(args);
        return newFrag;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //Overridden LifecycleMethods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_single_camera, container, false);
        v.findViewById(R.id.cameraCancelBtn).setOnClickListener(this);
        v.findViewById(R.id.cameraRecBtn).setOnClickListener(this);
        v.findViewById(R.id.cameraLeftBtn).setOnClickListener(this);
        v.findViewById(R.id.cameraUpBtn).setOnClickListener(this);
        v.findViewById(R.id.cameraDownBtn).setOnClickListener(this);
        v.findViewById(R.id.cameraRightBtn).setOnClickListener(this);
        v.findViewById(R.id.cameraZoomOutBtn).setOnClickListener(this);
        v.findViewById(R.id.cameraZoomInBtn).setOnClickListener(this);
        v.findViewById(R.id.cameraViewModeBtn).setOnClickListener(this);
        // Only the first camera is shown, so an empty list fails here. Every later lifecycle
        // method reads mCamera's URLs, so it must be set before they run.
        mCamera = mCameras.get(0);
        if(!(mCamera.video.startsWith("http://")) && mCamera.recordUrl.startsWith("rtsp://")) {
            FrameLayout cameraLayout = (FrameLayout)v.findViewById(R.id.cameraView);
            // Without a cameraView in the layout no RTSP view is created and viewCameraRTSP stays
            // as it was, which is why onStart, onStop and onDestroy null-check it.
            if (cameraLayout != null) {
                ViewSwitcher vw = (ViewSwitcher)v.findViewById(R.id.videoSwitcher);
                // Advances the switcher to its next child, taking the first child out of view.
                vw.showNext();
                cameraLayout.setVisibility(View.VISIBLE);
                CameraRTSPView cameraRTSPView = new CameraRTSPView(v,getActivity(),cameraLayout, mCamera);
                cameraRTSPView.init();
                // The view is stored on the camera object, so the later callbacks reach it through
                // mCamera rather than through a field of this fragment.
                mCamera.viewCameraRTSP = cameraRTSPView;
                cameraLayout.setOnTouchListener(this);
                // Touches go to this fragment's listener, and the touched view's tag leads back to
                // its camera.
                cameraLayout.setTag(mCamera);
            }
        } else {
            MjpegView mVideo = (MjpegView)v.findViewById(R.id.video);
            mVideo.setOnTouchListener(this);
            mVideo.setTag(mCamera);
            // The reference is weak, and onResume and onPause call get() on it directly, so they
            // rely on the view living as long as the fragment does.
            mCamera.view2 = new WeakReference<>(mVideo);
        }
        return(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mode is re-read from getDefaultVideoMode on every resume, replacing whatever mode
        // the camera held. The RTSP branch does nothing here because that view gets its mode in
        // onStart.
        mCamera.videoMode = getDefaultVideoMode();
        if(!(mCamera.video.startsWith("http://")) && mCamera.recordUrl.startsWith("rtsp://")) {
        } else {
            mCamera.view2.get().setSource(mCamera, mCamera.videoMode, MjpegView.MjpegMode.classic);
        }
        // The view-mode button icon is refreshed on both paths.
        setVideoModeIcon((ImageView)getView().findViewById(R.id.cameraViewModeBtn), mCamera.videoMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the RTSP view and hands it the camera's current video mode. The MJPEG path does
        // nothing here.
        if(!(mCamera.video.startsWith("http://")) && mCamera.recordUrl.startsWith("rtsp://")) {
            if(mCamera.viewCameraRTSP != null) {
                mCamera.viewCameraRTSP.onStart();
                mCamera.viewCameraRTSP.setVideoMode(mCamera.videoMode);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!(mCamera.video.startsWith("http://")) && mCamera.recordUrl.startsWith("rtsp://")) {
        } else {
            // Playback stops on every pause and is restarted by setSource in the next onResume.
            mCamera.view2.get().stopPlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!(mCamera.video.startsWith("http://")) && mCamera.recordUrl.startsWith("rtsp://")) {
            if (mCamera.viewCameraRTSP != null) {
                mCamera.viewCameraRTSP.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The RTSP view is released together with the fragment.
        if(!(mCamera.video.startsWith("http://")) && mCamera.recordUrl.startsWith("rtsp://")) {
            if (mCamera.viewCameraRTSP != null) {
                mCamera.viewCameraRTSP.onDestroy();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Menu visibility and recording state
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void showMenu()
    {
        // Both menu containers and the view-mode button change together. mShowed changes only
        // while the view exists, so calls made when there is no view leave it untouched.
        View root = getView();
        if (root != null) {
            root.findViewById(R.id.cameraMenuTopContainer).setVisibility(View.VISIBLE);
            root.findViewById(R.id.cameraMenuBottomContainer).setVisibility(View.VISIBLE);
            root.findViewById(R.id.cameraViewModeBtn).setVisibility(View.VISIBLE);
            mShowed = true;
        }
    }

    @Override public void hideMenu()
    {
        View root = getView();
        if (root != null) {
            root.findViewById(R.id.cameraMenuTopContainer).setVisibility(View.GONE);
            root.findViewById(R.id.cameraMenuBottomContainer).setVisibility(View.GONE);
            root.findViewById(R.id.cameraViewModeBtn).setVisibility(View.GONE);
            mShowed = false;
        }
    }

    @Override
    public void onRecordEvent(String url, boolean isRecording) {
        // The flag is stored at once, on whatever thread delivers the event, but the button is
        // changed on the UI thread because views may only be touched there. Without an activity
        // only the flag is kept.
        mCamera.isRecording = isRecording;
        if(getActivity() != null)
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view can be gone by the time the runnable runs. The button reads
                // mCamera.isRecording only then, so the latest event wins.
                View v = getView();
                if(v != null) {
                    ToggleButton tb = (ToggleButton) v.findViewById(R.id.cameraRecBtn);
                    tb.setChecked(mCamera.isRecording);
                }
            }
        });
    }
}
