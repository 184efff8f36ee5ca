/*
 * Shows the stored cameras in a grid and tracks which of them are recording. When the service
 * connects, a CameraListener is registered and the grid adapter is built. Each event carries a map
 * from record URL to recording time, which updates every camera's flags; the adapter refresh and
 * the menu bar change are then posted to the UI thread. notUpdate is raised during scrolling,
 * touches and clicks, so events that arrive then are ignored. A new BitmapManager is created on
 * each resume and shut down on pause.
 */
package cz.dratemex.ihcta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.ReducedDeviceType;
import cz.dratemex.ihcta.listeners.CameraListener;
import cz.dratemex.ihcta.network.BitmapManager;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.provider.CameraMeta;
import cz.dratemex.ihcta.view.ItemCameraAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FragItemCamera extends FragItem implements View.OnClickListener, View.OnTouchListener {
    private GridView lv;
    private ArrayList<CameraMeta.Camera> devices;
    private ItemCameraAdapter deviceAdapter;
    private BitmapManager mManager;

    public static FragItemCamera newFragItemCamera(){
        return new FragItemCamera();
    }

    @Override
    void onServiceConnected(ConnectionService con) {
        connectionManager = con;
        if(connectionManager != null){
            connectionManager.registerCameraRecordingEvents(new CameraListener(){
                @Override
                public void onCameraRecordEvent(HashMap<String, Integer> list) {
                    // Events are dropped while updates are paused or once the fragment is
                    // detached. The map is read on the calling thread, and only view work is
                    // posted with runOnUiThread.
                    if(!notUpdate && getActivity() != null){
                        // lock records whether any camera in the map has been seen, and state ends
                        // up true only if at least one camera is recording. For example, with
                        // cameras A and B and the map {A.recordUrl: 12}, A gets isRecording = true
                        // and recordingTime = 12, B is cleared, and the bar gets true. An empty
                        // map clears every camera and the bar gets false.
                        menuBarState.lock = false;
                        for(CameraMeta.Camera cam : devices){
                            // Being present as a key in the map is what marks a camera as
                            // recording. The value is used only as the time.
                            if(list.get(cam.recordUrl) != null){
                                cam.isRecording = true;
                                if(!menuBarState.lock){
                                    menuBarState.lock = true;
                                    menuBarState.state = true;
                                }
                                cam.recordingTime = list.get(cam.recordUrl);
                            }
                            else {
                                cam.isRecording = false;
                            }
                        }
                        if(!menuBarState.lock){
                            menuBarState.state = false;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                deviceAdapter.notifyDataSetChanged();
                                changeMenuBar(menuBarState.state, ReducedDeviceType.cameras);
                            }
                        });
                    }
                }
                @Override
                public void onConnectionError(String url) {

                }
            });
        }
        // The adapter is built here, on connect, so it receives whichever mManager is current at
        // that moment.
        prepareDevices();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root view is the GridView itself, which this cast requires.
        lv = (GridView) inflater.inflate(R.layout.item_frag_epsnet_layout, container, false);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Events are paused for any scroll motion and resume once the grid is idle again.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    notUpdate = true;
                } else {
                    notUpdate = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

        });
        return lv;
    }

    private void prepareDevices() {
        CameraMeta.Camera[] cams;
        cams = CameraMeta.getAllCameras(getActivity().getContentResolver());
        // The array is copied into a mutable list that the recording callback walks. The adapter
        // gets this fragment as both its click and touch listener.
        devices = new ArrayList<CameraMeta.Camera>(Arrays.asList(cams));
        deviceAdapter = new ItemCameraAdapter(
                LayoutInflater.from(getActivity()), devices, getActivity(),
                mManager, this, this);
        lv.setAdapter(deviceAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mManager = new BitmapManager();
    }

    @Override
    public void onPause() {
        // Unregisters while the service is still bound; super.onPause then sets notUpdate and
        // unbinds.
        if (connectionManager != null) {
            connectionManager.unregisterCameraRecordingEvents();
        }
        super.onPause();
        // The shut-down manager stays assigned until onResume replaces it.
        mManager.shutDownManager();
    }

    @Override
    public void onClick(View v) {
        // Updates stay paused while the click is handled and are turned back on at the end.
        notUpdate = true;

        // Each clickable view carries its camera as its tag.
        CameraMeta.Camera cam = (CameraMeta.Camera) v.getTag();

        switch(v.getId()){
            case R.id.cameraControlContainer:
                // The control toggles recording: camRec is sent with the URL and name when the
                // camera is idle, and camKill is sent with the URL when it is recording.
                if(!cam.isRecording){
                    connectionManager.justSend("camRec", cam.recordUrl, cam.name);
                }
                else{
                    connectionManager.justSend("camKill", cam.recordUrl);
                }
                break;
            case R.id.cameraViewContainer:
                Intent camIntent = new Intent(getActivity(), ActivityCamera.class);
                // The camera screen receives an array holding only this camera's id.
                camIntent.putExtra("cameraIds", new long[] { cam.id });
                startActivity(camIntent);
                break;
        }
        notUpdate = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch pauses updates until the finger lifts; returning false leaves the event for
        // other handlers.
        int action = event.getActionMasked();
        notUpdate = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return false;
    }
}
