/*
 * Shows one image from a list passed in the intent, fetches its bitmap and metadata through the
 * connection service, and lets the user browse, rescale and zoom with buttons and gestures.
 * onCreate reads the current image and the list, drops non-image entries and wires the views.
 * notifyConnected registers for replies and starts downloadImageData, and onGet turns the replies
 * into a bitmap or an error page and an info text. The menu controls appear on a tap and are
 * hidden by hideMenu, which is posted on mHandler and rescheduled on each click or drawer opening.
 * changeImage moves through the list with wrap-around and downloads again.
 */
package cz.dratemex.ihcta.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import cz.dratemex.ihcta.Constants;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.ImmFile;
import cz.dratemex.ihcta.listeners.SendGetListener;
import cz.dratemex.ihcta.network.ConnectionService;
import cz.dratemex.ihcta.view.FixFlipper;
import cz.dratemex.ihcta.view.ZoomView;

import java.util.ArrayList;

/**
 * This activity takes care about everything in displaying images.
 * It does three basic things:
 * 1) image data download
 * 2) information about image download
 * 3) watching for touch events
 * 
 * On the View site it recreates action on standard menus. 
 * - for switching images
 * - changing between fit to screen and max stretching
 * - and finally to be able to zoom in and zoom out.
 */

public class ActivityImage extends ActivityRoot implements SendGetListener,
		View.OnTouchListener, View.OnClickListener, SlidingDrawer.OnDrawerOpenListener {
	public static final String IMAGE = "image";
	public static final String IMAGES = "images";
	/**
	 * Delays in milliseconds before hideMenu runs: 3 s after a tap or click, 7 s after the drawer
	 * opens.
	 */
	private static final long MENU_DELAY = 3000;
	private static final long MENU_DELAY_OPEN_DRAWER = 7000;

	/**
	 * Read from the default display in onCreate and sent with every getPhoto request.
	 */
	private int displayWidth, displayHeight;

	private ZoomView zv;
	private FixFlipper mFlipper;
	private ArrayList<ImmFile> images;
	private ImmFile actualImage;
	
	private SlidingDrawer mDrawer;

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	/**
	 * Reusing the single hideMenu instance lets removeCallbacks cancel a pending hide before a new
	 * one is posted.
	 */
	private Handler mHandler = new Handler();
	private Runnable hideMenu = new Runnable() {
		@Override
		public void run() {
			mDrawer.close();
			changeVisiblityMenu(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		mFlipper = (FixFlipper) findViewById(R.id.imageSwitcher);

		actualImage = (ImmFile) getIntent().getParcelableExtra(IMAGE);
		// changeImage finds the current position with images.indexOf(actualImage), which matches
		// entries through ImmFile.equals.
		images = getIntent().getParcelableArrayListExtra(IMAGES);
		deleteNonImage(images);

		zv = (ZoomView) findViewById(R.id.zoomView);
		zv.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
	    mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());

		findViewById(R.id.imageModeBtn).setOnClickListener(this);
		findViewById(R.id.imageCancelBtn).setOnClickListener(this);
		findViewById(R.id.imageNextBtn).setOnClickListener(this);
		findViewById(R.id.imagePreviousBtn).setOnClickListener(this);
		findViewById(R.id.imageZoomInBtn).setOnClickListener(this);
		findViewById(R.id.imageZoomOutBtn).setOnClickListener(this);
		
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		
		mDrawer = (SlidingDrawer) findViewById(R.id.imageDrawer);
        mDrawer.setOnDrawerOpenListener(this);

	}

	@Override
	public void notifyConnected(ConnectionService connectionManager) {
		// Unlike ActivityCamera, this method dereferences the service directly, and no download is
		// requested before it runs.
		this.connectionManager = connectionManager;
		connectionManager.registerSendGetEvents(this);
		downloadImageData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancels a pending hide so that it does not run while the activity is paused.
		mHandler.removeCallbacks(hideMenu);
	}

	private void downloadImageData(){
		// Child 0 stays visible until a reply switches to child 1 (image) or child 2 (error).
		mFlipper.setDisplayedChild(0);
		// The sizes go out as strings; for example, a 480 by 800 display sends "480" and "800".
		connectionManager.sendGet("getPhoto", actualImage.serverName, "" + displayWidth, "" + displayHeight);
		connectionManager.sendGet("getImageInfo", actualImage.serverName);
	}
	
	@Override
	public void onConnectionError(final String what) {
		// Switching through runOnUiThread changes the view on the UI thread, whichever thread
		// reported the error.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFlipper.setDisplayedChild(2);
			}
		});
	}

	@Override
	public void onGet(Object is, int what) {
		//nothing received
		if(is == null )
			return;
		
		switch (what) {
		// is -> image
		case Constants.getPhotoCode:
			// A String reply to getPhoto means failure; any other payload is treated as encoded
			// image bytes and decoded.
			if (is instanceof String) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFlipper.setDisplayedChild(2);
					}
				});

			} else {
				zv.setImageBitmapResetBase(BitmapFactory.decodeByteArray((byte[]) is, 0, ((byte[]) is).length), true);
				// image
				mFlipper.setDisplayedChild(1);
			}
			break;
		// is -> info about image in plain text
		case Constants.getImageInfoCode:
			// Expects comma-separated fields in the order date, model, width, height and type. For
			// example, "A","B","640","480","JPEG" shows the size as 640x480; fewer than five
			// fields or a known error text shows "No data".
			String[] infos = ((String) is).split(",");
			TextView tv = (TextView) findViewById(R.id.imageContent);
			String info;
			if (infos.length < 5 || infos[0].equals("Get metadate: error") || infos[0].equals("No such file or directory")) {
				info = "No data";
			} else {
				// because there is not any field name
				String Taken = unquote(infos[0]);
				String Model = unquote(infos[1]);
				String Width = unquote(infos[2]);
				String Height = unquote(infos[3]);
				String Type = unquote(infos[4]);
				info = getString(R.string.date) + " " + Taken + "\n"
						+ getString(R.string.model) + " " + Model + "\n"
						+ getString(R.string.size) + " " + Width + "x" + Height + "\n"
						+ getString(R.string.image_type) + " " + Type;
			}

			tv.setText(info);
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this listener.
		mGestureDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Any click restarts the 3 s hide timer.
		mHandler.removeCallbacks(hideMenu);
		mHandler.postDelayed(hideMenu, MENU_DELAY);
		switch (v.getId()) {
		case R.id.imageCancelBtn:
			finish();
			break;
		case R.id.imageModeBtn:
			ImageView iv = (ImageView) v;
			ImageView.ScaleType t = zv.getScaleType();

			// Toggles between FIT_XY and MATRIX and swaps the button icon; any other scale type is
			// left as it is.
			switch (t) {
			case FIT_XY:
				zv.setScaleType(ImageView.ScaleType.MATRIX);
				iv.setImageResource(R.drawable.camera_video_mode_max_btn);
				break;
			case MATRIX:
				zv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(R.drawable.camera_video_mode_auto_btn);
				break;
			}
			zv.invalidate();
			break;
		case R.id.imageNextBtn:
			changeImage(images.indexOf(actualImage), true);
			break;
		case R.id.imageZoomOutBtn:
			zv.zoomOut();
			break;
		case R.id.imagePreviousBtn:
			changeImage(images.indexOf(actualImage), false);
			break;
		case R.id.imageZoomInBtn:
			zv.zoomIn();
			break;
		}
	}

	/**
	 * Returns the text between the first and last double quote: " \"640\"" gives 640. With no
	 * quote, start is 0 and end is -1; with a single quote, end is below start; both cases return
	 * s unchanged.
	 */
	private static String unquote(String s) {
		int start = s.indexOf("\"") + 1;
		int end = s.lastIndexOf("\"");
		return end >= start ? s.substring(start, end) : s;
	}

	private void deleteNonImage(ArrayList<ImmFile> list) {
		// Walks backwards so that removing index i does not shift entries that are still to be
		// checked.
		for (int i = list.size() - 1; i >= 0; i--) {
			ImmFile f = list.get(i);
			switch (f.type) {
			case all:
			case folder:
			case up:
				list.remove(i);
				break;
			}
		}
	}

	private void changeImage(int position, boolean next) {
		// Cancels the timer and hides the menu at once before loading the new image.
		mHandler.removeCallbacks(hideMenu);
		
		mDrawer.close();
		changeVisiblityMenu(View.GONE);

		int i;
		// Wraps around: with 5 images, next from index 4 goes to 0 and previous from index 0 goes
		// to 4.
		if (next) {
			if (position == images.size() - 1)
				i = 0;
			else
				i = position + 1;
		} else {
			if (position == 0)
				i = images.size() - 1;
			else
				i = position - 1;
		}
		actualImage = images.get(i);
		downloadImageData();
	}

	private void changeVisiblityMenu(int visibility) {
		findViewById(R.id.imageModeBtn).setVisibility(visibility);
		findViewById(R.id.imageCancelBtn).setVisibility(visibility);
		findViewById(R.id.imageNextBtn).setVisibility(visibility);
		findViewById(R.id.imagePreviousBtn).setVisibility(visibility);
		findViewById(R.id.imageZoomInBtn).setVisibility(visibility);
		findViewById(R.id.imageZoomOutBtn).setVisibility(visibility);
		findViewById(R.id.imageDrawer).setVisibility(visibility);
	}

	/**
	 * Activity scroll gesture controller for changing the picture, changing
	 * zoom mode and zooming in/out
	 * 
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Distances are in pixels and the velocity in pixels per second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 35;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 800;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling drifting more than 250 px vertically is ignored.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// The finger moving left goes to the previous image and moving right to the next; for
			// example, a fling from x 300 to x 200 at 1000 px/s gives previous.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				changeImage(images.indexOf(actualImage), false);
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				changeImage(images.indexOf(actualImage), true);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Pans only while zoomed in; distanceX is the old position minus the new one, so it is
			// negated to make the image follow the finger.
			if(zv.getScale() > 1.0f){
				zv.postTranslate(-distanceX, -distanceY);
		        zv.center(true, true);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			changeVisiblityMenu(View.VISIBLE);
			mHandler.postDelayed(hideMenu, MENU_DELAY);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double tap toggles: above scale 2.0 it resets to 1.0, otherwise it zooms to 3.0
			// around the tap point.
			if(zv.getScale() > 2.0f){
				zv.zoomTo(1.0f);
			}else{
				zv.zoomToPoint(3.0f, e.getX(), e.getY());
			}
				return true;
		}

	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {
	    	// Multiplies the current scale by this step's factor; for example, 1.5 × 1.1 gives
	    	// 1.65.
	    	float mScaleFactor = zv.getScale();
	    	mScaleFactor *= detector.getScaleFactor();
	    	zv.zoomTo(mScaleFactor);
	    	
	        return true;
	    }
	}

	@Override
	public void onDrawerOpened() {
		mHandler.removeCallbacks(hideMenu);
		// Opening the drawer replaces any pending hide with a longer 7 s one.
		mHandler.postDelayed(hideMenu, MENU_DELAY_OPEN_DRAWER);
	}

}
