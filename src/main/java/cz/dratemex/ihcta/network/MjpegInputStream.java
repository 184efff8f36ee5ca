package cz.dratemex.ihcta.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads JPEG frames one by one from a multipart/x-mixed-replace (MJPEG) stream, or the single
 * JPEG of a snapshot. A frame starts at the JPEG start-of-image marker (FF D8). When the part
 * header before it carries a Content-Length, that many bytes are the frame; otherwise the frame
 * runs to the end-of-image marker (FF D9).
 */
public class MjpegInputStream {

	private static final int SOI = 0xD8;
	private static final int EOI = 0xD9;
	/** Bytes kept of what comes before a frame; part headers are much shorter. */
	private static final int MAX_HEADER = 4096;
	/** Larger frames are taken as a broken stream. */
	private static final int MAX_FRAME = 16 * 1024 * 1024;
	private static final Pattern CONTENT_LENGTH = Pattern.compile("(?i)content-length\\s*:\\s*(\\d+)");

	private final InputStream in;

	/**
	 * @param stream the HTTP body; may be null (a failed request), then every read throws
	 *            IOException.
	 */
	public MjpegInputStream(InputStream stream) {
		in = stream == null ? null : new BufferedInputStream(stream);
	}

	/** The next frame's JPEG bytes, for BitmapFactory.decodeStream. */
	public InputStream readMjpegFrame() throws IOException {
		return new ByteArrayInputStream(readFrame());
	}

	/** The next frame decoded; null when its bytes are no picture. */
	public Bitmap readMjpegFrameAsBitmap() throws IOException {
		byte[] frame = readFrame();
		return BitmapFactory.decodeByteArray(frame, 0, frame.length);
	}

	public void close() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to do with a stream that cannot be closed
			}
		}
	}

	private byte[] readFrame() throws IOException {
		if (in == null) {
			throw new IOException("no MJPEG stream");
		}
		// Skip to the start of the image, keeping the part header read on the way.
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		int prev = -1;
		while (true) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException("MJPEG stream ended");
			}
			// The FF of the marker has already gone into the header. The D8 does not, and the
			// frame below starts with both.
			if (prev == 0xFF && b == SOI) {
				break;
			}
			// When junk before a frame passes MAX_HEADER bytes, the header starts over, so memory
			// stays bounded. Only the bytes since the last reset are searched for Content-Length.
			if (header.size() >= MAX_HEADER) {
				header.reset();
			}
			header.write(b);
			prev = b;
		}

		int length = contentLength(header.toString("ISO-8859-1"));
		// Content-Length counts the whole JPEG, including the two SOI bytes already consumed.
		// Lengths of 2 or less, or above MAX_FRAME, fall back to the EOI scan.
		if (length > 2 && length <= MAX_FRAME) {
			byte[] frame = new byte[length];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) SOI;
			int off = 2;
			while (off < length) {
				// read may return fewer bytes than asked for, so this loops until the frame is
				// full. For length 5000 it reads 4998 bytes from offset 2.
				int n = in.read(frame, off, length - off);
				if (n < 0) {
					throw new EOFException("MJPEG frame cut short");
				}
				off += n;
			}
			return frame;
		}

		// No usable length: read up to the end-of-image marker.
		ByteArrayOutputStream frame = new ByteArrayOutputStream(64 * 1024);
		frame.write(0xFF);
		frame.write(SOI);
		prev = -1;
		while (true) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException("MJPEG frame cut short");
			}
			frame.write(b);
			// The returned frame ends with the FF D9 marker itself.
			if (prev == 0xFF && b == EOI) {
				return frame.toByteArray();
			}
			if (frame.size() > MAX_FRAME) {
				throw new IOException("MJPEG frame too large");
			}
			prev = b;
		}
	}

	/** The last Content-Length in the header, or -1. */
	private static int contentLength(String header) {
		Matcher m = CONTENT_LENGTH.matcher(header);
		int length = -1;
		while (m.find()) {
			try {
				// Digits too large for an int give -1 for that match, but a later Content-Length
				// line can still set a value.
				length = Integer.parseInt(m.group(1));
			} catch (NumberFormatException e) {
				length = -1;
			}
		}
		return length;
	}
}
