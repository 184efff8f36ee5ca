/*
 * Loads video screenshots into ImageViews without blocking the caller. The cache and the per-view
 * tag are keyed by the video path. loadBitmap tags the view, then shows a cached screenshot or
 * shows the placeholder and queues a download on four pool threads. Each download asks the XML-RPC
 * server for a screenshot, decodes it and caches it behind a soft reference, then posts it to a
 * Handler on the caller's thread, which applies it only if the view still carries the same path.
 */
package cz.dratemex.ihcta.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class VideoManager {
	/**
	 * Holds the last path requested for each view; weak keys let discarded views drop out without
	 * explicit removal.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * The VM may clear soft values, after which getBitmapFromCache returns null and the screenshot
	 * is fetched again.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * Up to four screenshot requests run at once; the rest wait in the queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	private Bitmap placeholder;

	private XMLRPCClient mClient;
	
	public VideoManager() {

		mClient = new XMLRPCClient(IPAddressMeta
				.formatCurrentXmlAddress(IHCTAApplication.getResolver()));

	}

	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	public Bitmap getBitmapFromCache(String path) {
		if (cache.containsKey(path))
			return cache.get(path).get();
		return null;
	}

	public void shutDownManager() {
		// Drops pending jobs and interrupts running ones; any later queueJob submission is
		// rejected and silently ignored.
		pool.shutdownNow();
	}

	public void queueJob(final String path, final ImageView imageView) {
		/* Create handler on the calling thread's looper. */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				// Drops results for views that have since been bound to another path.
				if (tag != null && tag.equals(path)) {
					if (msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					} else {
						// A null result, from a String reply or a failed call, resets the view to
						// the placeholder.
						imageView.setImageBitmap(placeholder);
					}
				}
			}
		};

		try {
			pool.submit(new Runnable() {
				@Override
				public void run() {
					final Bitmap bmp = downloadBitmap(path);
					Message message = Message.obtain();
					message.obj = bmp;
					handler.sendMessage(message);
				}
			});
		} catch (RejectedExecutionException e) {
			// Do nothing...
		}
	}

	public void loadBitmap(String path, ImageView imageView) {
		// Tagging first means any earlier download for this view fails its path check when it
		// arrives.
		imageViews.put(imageView, path);
		Bitmap bitmap = getBitmapFromCache(path);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(placeholder);
			queueJob(path, imageView);
		}
	}

	private Bitmap downloadBitmap(String path) {

		Bitmap bitmap = null;
		// precheck result type
		try {
			// The first call only tests the reply type; when it is not a String, the screenshot is
			// requested a second time and that reply is decoded, so each successful load costs two
			// server calls.
			Object result = mClient.call("getVideoScreenshot", path);
			if(result instanceof String){
				// a String result carries no screenshot
			}
			else{
				byte[] b = (byte[]) mClient.call("getVideoScreenshot", path);
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				// Written from pool threads into a synchronized map.
				cache.put(path, new SoftReference<Bitmap>(bitmap));
			}
		} catch (XMLRPCException e) {
			// Failures are logged and return null without caching, so the next loadBitmap for this
			// path tries again.
			e.printStackTrace();
		}
		return bitmap;
	}
}
