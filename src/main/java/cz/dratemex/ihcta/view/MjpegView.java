/*
 * Shows a camera stream on a SurfaceView through a background thread that fetches frames, decodes
 * them to bitmaps and draws them scaled to the surface. setSource stores the camera and the scale
 * mode, stops any earlier thread and starts a new one. Addresses with an MJPEG-like ending are
 * read as one continuous stream, frame by frame; any other address is fetched again as a single
 * image on each pass. A failed frame blanks the surface, and the thread waits before it retries.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cz.dratemex.ihcta.network.HTTPConnector;
import cz.dratemex.ihcta.network.MjpegInputStream;
import cz.dratemex.ihcta.provider.CameraMeta;

import java.io.InputStream;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {

	public static final int SIZE_STANDARD = 1;
	public static final int SIZE_BEST_FIT = 4;
	public static final int SIZE_FULLSCREEN = 8;

	private MjpegViewThread thread;
	private MjpegInputStream mIn = null;
	/**
	 * surfaceDestroyed clears this and surfaceCreated sets it; the drawing loop locks the canvas
	 * only while it is true.
	 */
	private boolean surfaceDone = true;
	private int displayMode = MjpegView.SIZE_FULLSCREEN;

	private CameraMeta.Camera mCamera;
	private MjpegMode mMode;

	private int dispWidth;
	private int dispHeight;

	public MjpegView(Context context) {
		super(context);
		init();
	}

	public MjpegView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setFocusable(true);
		dispWidth = getWidth();
		dispHeight = getHeight();
	}

	public void startPlayback() {
		thread = new MjpegViewThread(getHolder());
		thread.startThread();
	}

	public void stopPlayback() {
		if (thread != null) thread.stopThread();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int format, int width, int height) {
		// Needs thread to exist already, so startPlayback must have run first.
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		surfaceDone = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceDone = true;
	}

	public void setSource(CameraMeta.Camera camera, int videoMode, MjpegMode mode) {
		displayMode = videoMode;
		mCamera = camera;
		mMode = mode;
		stopPlayback();
		getHolder().addCallback(this);
		startPlayback();
	}

	public void setVideoMode(int mode) {
		displayMode = mode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return super.onTouchEvent(me);
	}

	public class MjpegViewThread extends Thread {
		private SurfaceHolder mSurfaceHolder;
		private Bitmap bm;
		private int counter = 0;
		private MjpegViewThread runner;
		private HTTPConnector connector;

		public MjpegViewThread(SurfaceHolder surfaceHolder) {
			mSurfaceHolder = surfaceHolder;
			setName("Video");
		}

		public void setSurfaceSize(int width, int height) {
			// Dimensions change under the holder lock, the same lock that guards drawing, so no
			// frame is scaled with half-updated sizes.
			synchronized (mSurfaceHolder) {
				dispWidth = width;
				dispHeight = height;
			}
		}

		public synchronized void startThread() {
			if (runner == null) {
				runner = this;
				start();
			}
		}

		/**
		 * Clearing runner ends the run loop at its next check, and the interrupt cuts short a
		 * retry sleep.
		 */
		public synchronized void stopThread() {
			if (runner != null) {
				Thread moribund = runner;
				runner = null;
				if (mIn != null) mIn.close();         
				mIn = null;
				if(connector != null) connector.shutDown();
				moribund.interrupt();
			}
		}

		private Rect countSize(int bmw, int bmh) {
			Rect destRect;
			
			switch(displayMode) {
			case SIZE_STANDARD:
				// Keeps the native size and centres it: a 640x480 frame on an 800x600 surface gets
				// left 400-320 = 80 and top 300-240 = 60, so Rect(80, 60, 720, 540).
				int tempx = (dispWidth / 2 - bmw / 2);
				int tempy = (dispHeight / 2 - bmh / 2);
				destRect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
				break;
			case SIZE_BEST_FIT:
				// Fits to the width first, then to the height if the result is too tall: 640x480
				// on 800x400 first gives 800x600, which is too tall, so 533x400 centred at left
				// 134.
				float bmasp = (float) bmw / (float) bmh;
				bmw = dispWidth;
				bmh = (int) (dispWidth / bmasp);
				if (bmh > dispHeight) {
					bmh = dispHeight;
					bmw = (int) (dispHeight * bmasp);
				}
				tempx = (dispWidth / 2 - bmw / 2);
				tempy = (dispHeight / 2 - bmh / 2);
				destRect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
				break;
			case SIZE_FULLSCREEN:
			default:
				// Stretches the frame over the whole surface and ignores its aspect ratio; unknown
				// modes also end up here.
				destRect = new Rect(0, 0, dispWidth, dispHeight);
			}
			return destRect;
		}

		@Override
		public void run() {
			PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
			Canvas canvas = null;
			Paint paint = new Paint();
			boolean error = false;

			connector = new HTTPConnector(mCamera.username, mCamera.password);
			counter = 0;
			while (Thread.currentThread() == runner) {
				if (surfaceDone) {
					try {
						canvas = mSurfaceHolder.lockCanvas();
						synchronized (mSurfaceHolder) {
							if(mCamera.video.endsWith("mjpg") || mCamera.video.endsWith("mjpeg") || mCamera.video.endsWith("MJPEG") || mCamera.video.endsWith("MJPG") || mCamera.video.endsWith("cgi")) {
								// The MJPEG stream stays open from one pass to the next and is
								// reopened only after an error has closed it.
								if(mIn == null) {
									InputStream in = connector.read(mCamera.video);
									mIn = new MjpegInputStream(in);
								}
								bm = BitmapFactory.decodeStream(mIn.readMjpegFrame());
							} else {
								InputStream in = connector.read(mCamera.video);
								try {
									bm = BitmapFactory.decodeStream(in);
								} finally {
									if (in != null) in.close();
								}
							}

		 					// A frame that cannot be decoded goes to the same catch path as any
		 					// other failure.
		 					if(bm == null) {
		 						error = true;
								throw new Exception();
							} else {
								error = false;
							}

							Rect destRect = countSize(bm.getWidth(), bm.getHeight());
							canvas.drawColor(Color.BLACK);

							canvas.drawBitmap(bm, null, destRect, paint);
						}
					} catch (Exception e) {
						error = true;
						if(canvas != null) {
							canvas.drawColor(Color.BLACK);
							e.printStackTrace();
						}
					} finally {
						// The canvas is posted even after an error so that the black fill shows,
						// and each bitmap is recycled once it has been drawn.
						if (canvas != null) mSurfaceHolder.unlockCanvasAndPost(canvas);
						if(bm != null) bm.recycle();
					}
				}	      
				if(error) {
					int sleepTime = 500;
					// counter counts errors since the thread started: the first four waits last
					// 500 ms, the fifth and later waits 5000 ms.
					if(counter > 3) {
						sleepTime = 5000;
					}
					// Dropping the stream forces a new connection on the next MJPEG pass.
					if(mIn != null) mIn.close();
					mIn = null;
					counter++;
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if(connector != null) connector.shutDown();
		}
	}

	public enum MjpegMode {
		helios,
		classic
	}
}
