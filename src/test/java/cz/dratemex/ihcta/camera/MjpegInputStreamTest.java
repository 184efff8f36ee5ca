package cz.dratemex.ihcta.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import cz.dratemex.ihcta.network.MjpegInputStream;

/** How frames are cut from an MJPEG body: by a part's Content-Length, else from FF D8 to FF D9. */
public class MjpegInputStreamTest {

	@Test
	public void framesAreCutByLengthOrByMarkers() throws IOException {
		// The first frame holds FF D9 inside; its Content-Length keeps it whole.
		byte[] first = { (byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, (byte) 0xD9, 2, (byte) 0xFF, (byte) 0xD9 };
		byte[] second = { (byte) 0xFF, (byte) 0xD8, 3, 4, (byte) 0xFF, (byte) 0xD9 };
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--b\r\nContent-Type: image/jpeg\r\nContent-Length: " + first.length + "\r\n\r\n").getBytes());
		body.write(first);
		// This part has no Content-Length, so the frame is cut from FF D8 to FF D9.
		body.write("\r\n--b\r\nContent-Type: image/jpeg\r\n\r\n".getBytes());
		body.write(second);
		body.write("\r\n--b--\r\n".getBytes());

		MjpegInputStream in = new MjpegInputStream(new ByteArrayInputStream(body.toByteArray()));
		assertArrayEquals(first, bytes(in.readMjpegFrame()));
		assertArrayEquals(second, bytes(in.readMjpegFrame()));
		// After the closing boundary, one more read must throw.
		try {
			in.readMjpegFrame();
			fail("read past the end");
		} catch (IOException e) {
			// the stream has ended
		}
		in.close();
	}

	@Test(expected = IOException.class)
	public void aFailedRequestGivesNoFrame() throws IOException {
		// A null stream stands for a request that failed.
		new MjpegInputStream(null).readMjpegFrame();
	}

	private static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the frame byte by byte until read returns -1.
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		return out.toByteArray();
	}
}
