/*
 * Loads one still image per camera into ImageViews without blocking the caller. loadBitmap records
 * which camera each view now shows. It then either sets a cached bitmap at once, or sets the
 * placeholder and calls queueJob. queueJob runs downloadBitmap on a pool of four threads and posts
 * the result back through a Handler made on the calling thread. The handler applies a result only
 * if the view still maps to the same camera, so a view that has been reused keeps its newest
 * request.
 */
package cz.dratemex.ihcta.network;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cz.dratemex.ihcta.provider.CameraMeta;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.linphone.mediastream.Log;

@SuppressLint({"HandlerLeak", "NewApi"})
@TargetApi(10)
public class BitmapManager {

	// Shown while a download is pending and whenever a job yields null; it stays null until
	// setPlaceholder is called.
	private Bitmap placeholder;

	// Holds the last camera requested for each view; weak keys let discarded views be collected
	// without explicit removal.
	private WeakHashMap<ImageView, CameraMeta.Camera> imageViews = new WeakHashMap<ImageView, CameraMeta.Camera>();
	
	// Values are weak references, so an entry can remain after its bitmap has been collected; get
	// then returns null and loadBitmap downloads again.
	private final Map<CameraMeta.Camera, WeakReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<CameraMeta.Camera, WeakReference<Bitmap>>());
	
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	// Sources starting with "rtsp" always miss the cache, so they are queued again on every load.
	public Bitmap getBitmapFromCache(CameraMeta.Camera camera) {
		if (!camera.video.startsWith("rtsp")) {
			return cache.containsKey(camera) ? cache.get(camera).get() : null;
		} else {
			return null;
		}
	}
	
	public void shutDownManager() {
		// Interrupts running jobs. Any later pool.submit throws RejectedExecutionException, which
		// queueJob swallows, so the view keeps the placeholder.
		pool.shutdownNow();
	}

	public void queueJob(final CameraMeta.Camera camera, final ImageView imageView) {
		/* Create handler in UI thread. */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ignores results for a view that has since been bound to another camera by a
				// newer loadBitmap call.
				CameraMeta.Camera tag = imageViews.get(imageView);
				if (tag != null && tag.equals(camera)) {
					if (msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					} else {
						// A null result, from a failed or rtsp download, puts the placeholder
						// back.
						imageView.setImageBitmap(placeholder);
					}
				}
			}
		};
		/* Submit job to thread pool. */
		try {
			pool.submit(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = downloadBitmap(camera,imageView);
					/* Send resulting bitmap back to UI thread. */
					Message message = Message.obtain();
					message.obj = bmp;
					handler.sendMessage(message);
				}
			});
		}catch (RejectedExecutionException e) {
		}
	}

	public void loadBitmap(CameraMeta.Camera camera, ImageView imageView) {
	    // Recorded before the cache lookup so that any older job still running for this view sees
	    // the new camera and drops its result.
	    imageViews.put(imageView, camera);
	    Bitmap bitmap = getBitmapFromCache(camera);
		if (bitmap != null) {
			/* Cached, set it directly on ImageView. */
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(placeholder);
			queueJob(camera, imageView);
		}
	}
	
	// Returns a frame at or near frameTime (microseconds, as MediaMetadataRetriever expects), or
	// null if the source cannot be opened or decoded. The retriever is released on every path.
	@TargetApi(10) 
    public Bitmap videoFrame(String url, long frameTime){
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
		try{  
			retriever.setDataSource(url);
			return retriever.getFrameAtTime(frameTime);  
		}catch (IllegalArgumentException ex){
			ex.printStackTrace();
		}catch (RuntimeException ex){
			ex.printStackTrace();  
		}finally{
			try{
				retriever.release();
			}catch (Exception ex){
			}
		}
		return null;  
    }
	
	public Bitmap downloadBitmap(CameraMeta.Camera mCamera, ImageView image) {
		MjpegInputStream mIn = null;
		HTTPConnector connector = null;
		Bitmap bitmap;
		if (!mCamera.video.startsWith("rtsp://")) {
			connector = new HTTPConnector(mCamera.username, mCamera.password);
			mIn = new MjpegInputStream(connector.read(mCamera.video));
		}
		try{
			if (mCamera.video.startsWith("rtsp://")) {
				try{
					Log.e("Loading rtsp image");
					bitmap = null;
				} catch(Exception e){
					Log.e("Messsegee:   " + e.getMessage());
					bitmap = null;
				}
			} else if (mCamera.video.endsWith("mjpg") || mCamera.video.endsWith("mjpeg")
					|| mCamera.video.endsWith("MJPEG") || mCamera.video.endsWith("MJPG") || mCamera.video.endsWith("cgi")) {
				bitmap = mIn.readMjpegFrameAsBitmap();
			} else {
				// Decodes a second read of the same URL; the stream wrapped in mIn above is still
				// closed in finally.
				bitmap = BitmapFactory.decodeStream(connector.read(mCamera.video));
			}
			cache.put(mCamera,  new WeakReference<Bitmap>(bitmap));
			return bitmap;
		} catch (IOException e) {
			Log.e("download bitmap", e.getMessage());
            e.printStackTrace();
			return null;
		} finally {
			/* Stream and connector are not opened for rtsp sources. */
			if (mIn != null) {
				// Runs on success and on IOException alike.
				mIn.close();
			}
			if (connector != null) {
				connector.shutDown();
			}
		}
	}

}
