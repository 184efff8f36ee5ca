/*
 * Loads photo thumbnails into ImageViews without blocking the caller. loadBitmap records which
 * Foto each view should show, then either shows a cached bitmap at once or shows the placeholder
 * and queues a download. Pool threads fetch the image bytes over XML-RPC, decode them, keep a soft
 * reference in the cache and post the bitmap to a Handler. The Handler applies the bitmap only if
 * the view is still tagged with the same Foto, so the imageViews map is the shared state that lets
 * reused views ignore stale downloads.
 */
package cz.dratemex.ihcta.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.common.Foto;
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

public class FotoManager {

	/**
	 * Weak keys let views that are no longer referenced drop out of the map; the value is the last
	 * Foto requested for that view, so a later loadBitmap overwrites an earlier request.
	 */
	private Map<ImageView, Foto> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, Foto>());

	/**
	 * The VM may clear soft references under memory pressure, so an entry can remain while its
	 * bitmap is gone.
	 */
	private final Map<Foto, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<Foto, SoftReference<Bitmap>>());

	/**
	 * At most eight downloads run at once; further jobs wait in the pool's queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(8);

	private Bitmap placeholder;

	private XMLRPCClient mClient;

	public FotoManager() {

		mClient = new XMLRPCClient(IPAddressMeta
				.formatCurrentXmlAddress(IHCTAApplication.getResolver()));

	}

	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	/**
	 * Returns null when the Foto was never downloaded or its bitmap has since been reclaimed.
	 */
	public Bitmap getBitmapFromCache(Foto foto) {
		if (cache.containsKey(foto))
			return cache.get(foto).get();
		return null;
	}

	public void shutDownManager() {
		// Interrupts running downloads and discards queued ones; after this, queueJob's
		// submissions are rejected and silently ignored.
		pool.shutdownNow();
	}

	public void queueJob(final Foto foto, final ImageView imageView) {
		// The no-argument Handler binds to the calling thread's Looper, so queueJob must run on a
		// thread that has one, normally the UI thread, and handleMessage then runs there too.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Foto tag = imageViews.get(imageView);
				// A view reused for another Foto before this download ends carries a different
				// tag, so the stale result is dropped; Foto equality decides this.
				if (tag != null && tag.equals(foto)) {
					if (msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					} else {
						// A failed download delivers null, which resets the view to the
						// placeholder.
						imageView.setImageBitmap(placeholder);
					}
				}
			}
		};

		try {
			pool.submit(new Runnable() {
				@Override
				public void run() {
					final Bitmap bmp = downloadBitmap(foto);
					Message message = Message.obtain();
					message.obj = bmp;
					handler.sendMessage(message);
				}
			});
		} catch (RejectedExecutionException e) {
			// Do nothing...
		}
	}

	public void loadBitmap(Foto foto, ImageView imageView) {
		// Tagging the view before the cache lookup makes any pending download for an earlier Foto
		// in this view fail its tag check.
		imageViews.put(imageView, foto);
		Bitmap bitmap = getBitmapFromCache(foto);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(placeholder);
			queueJob(foto, imageView);
		}
	}

	private Bitmap downloadBitmap(Foto foto) {

		Bitmap bitmap = null;
		try {
			// Width and height are sent as strings, and the reply is cast directly to the image's
			// bytes.
			byte[] b = (byte[]) mClient.call("getPhoto", foto.mPath, ""
					+ foto.mWidth, "" + foto.mHeight);
			// Cache entries are written from pool threads into a synchronized map.
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			cache.put(foto, new SoftReference<Bitmap>(bitmap));
		} catch (XMLRPCException e) {
			// On an XML-RPC failure nothing is cached and null is returned, so a later loadBitmap
			// for the same Foto will try again.
			e.printStackTrace();
		}
		return bitmap;
	}
}
