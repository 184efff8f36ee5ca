/*
 * Stand-in for the central unit (the CU2 / CU3 PLC of the wired bus, a device; not rebuilt): a
 * UDP peer on 127.0.0.2 that answers the packets org.jalrevia.android.EpsnetClient sends, from a
 * table of values at the export.pub addresses. CU2: EPSNET frames behind a 6-byte header, read
 * ('L': register, address, size) and write ('C': one bit, or bytes). CU3: the protocol probe,
 * the login (SHA-1 of the password, answered with an 8-byte token) and the read / write packets
 * that carry the token, each closed by the CRC-16 EpsnetClient uses. The table starts from the
 * controller's export.pub lines and bus values; writes change only this table and are recorded.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CentralUnit {

	private static final String REGISTERS = "XYSR";

	/** CU2 memory: one byte per register (X 0, Y 1, S 2, R 3) and address; REALs little-endian. */
	private final byte[] cu2 = new byte[4 * 0x10000];
	/** CU3 memory: one 32-bit value per address; a BOOL is a bit of it. */
	private final Map<Long, Integer> cu3 = new ConcurrentHashMap<Long, Integer>();
	/** Every write, as "Y 0x0010 .0=1" (CU2 bit), "R 0x0100=40.0" (CU2 REAL) or "0x0010=1" (CU3). */
	public final List<String> writes = Collections.synchronizedList(new ArrayList<String>());
	/** The CU3 login password. */
	public String password = "";

	private volatile byte[] token;
	private final DatagramSocket socket;

	private CentralUnit(Controller c) throws IOException {
		List<String> pub = c.dataAll("exportpub");
		for (String line : pub) {
			// <item> <X|Y|R|S> <cf> <addr> [.<bit>] <type> ...
			String[] f = line.trim().split(" +");
			String v = c.values.get(f[0]);
			if (v == null) continue;
			int at = REGISTERS.indexOf(f[1]) << 16 | Integer.decode(f[3]);
			long addr = Long.decode(f[3]);
			double value = Double.parseDouble(v);
			if (f[4].startsWith(".")) {
				int bit = 1 << Integer.parseInt(f[4].substring(1));
				if (value != 0) {
					cu2[at] |= bit;
					cu3.put(addr, (cu3.containsKey(addr) ? cu3.get(addr) : 0) | bit);
				}
			} else if (f[4].equalsIgnoreCase("REAL")) {
				int bits = Float.floatToIntBits((float) value);
				for (int i = 0; i < 4; i++)
					cu2[at + i] = (byte) (bits >> 8 * i);
				cu3.put(addr, (int) value);
			} else {
				cu2[at] = (byte) value;
				cu3.put(addr, (int) value);
			}
		}
		socket = new DatagramSocket(null);
		// EpsnetClient binds the wildcard address on the same port number, with reuse.
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0));
	}

	/** Starts the central unit on a free port of 127.0.0.2 with the controller's addresses and values. */
	public static CentralUnit start(Controller c) throws IOException {
		final CentralUnit cu = new CentralUnit(c);
		Thread t = new Thread("central unit") {
			@Override
			public void run() {
				cu.serve();
			}
		};
		t.setDaemon(true);
		t.start();
		return cu;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		socket.close();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
				socket.receive(p);
				byte[] in = Arrays.copyOf(p.getData(), p.getLength());
				byte[] out = in.length > 6 && in[2] == 2 && in[3] == 0 ? cu2(in) : cu3(in);
				if (out != null)
					socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** Header (packet counter, 2, 0, length) and one answer frame per request frame. */
	private byte[] cu2(byte[] in) {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		for (int i = 6; i + 6 < in.length && in[i] == 0x68; ) {
			int fcs = i + 4 + (in[i + 1] & 0xFF);
			if (sum(in, i + 4, fcs) != (in[fcs] & 0xFF)) return null;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in[i + 6] == 'L') {
				// after 'L' and 11: register, address low, high, size
				for (int j = i + 8; j < fcs; j += 4)
					data.write(cu2, in[j] << 16 | (in[j + 1] & 0xFF) | (in[j + 2] & 0xFF) << 8, in[j + 3]);
			} else if (in[i + 6] == 'C') {
				int at = in[i + 8] << 16 | (in[i + 9] & 0xFF) | (in[i + 10] & 0xFF) << 8;
				String name = String.format("%c 0x%04X", REGISTERS.charAt(in[i + 8]), at & 0xFFFF);
				if (in[i + 7] == 0x10) {
					// one bit: its index, 0x80 to set it
					int bit = in[i + 11] & 7;
					boolean on = (in[i + 11] & 0x80) != 0;
					cu2[at] = (byte) (on ? cu2[at] | 1 << bit : cu2[at] & ~(1 << bit));
					writes.add(name + " ." + bit + "=" + (on ? 1 : 0));
				} else {
					// bytes: their count, then the bytes (a REAL little-endian)
					System.arraycopy(in, i + 12, cu2, at, in[i + 11]);
					int bits = 0;
					for (int k = 3; k >= 0; k--)
						bits = bits << 8 | (cu2[at + k] & 0xFF);
					writes.add(name + "=" + Float.intBitsToFloat(bits));
				}
			}
			byte[] d = data.toByteArray();
			frames.write(0x68);
			frames.write(3 + d.length);
			frames.write(3 + d.length);
			frames.write(0x68);
			int start = frames.size();
			frames.write(0x7E);
			frames.write(0);
			frames.write(in[i + 6]);
			frames.write(d, 0, d.length);
			byte[] f = frames.toByteArray();
			frames.write(sum(f, start, f.length));
			frames.write(0x16);
			i = fcs + 2;
		}
		byte[] f = frames.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(in, 0, 4);
		out.write(f.length % 256);
		out.write(f.length / 256);
		out.write(f, 0, f.length);
		return out.toByteArray();
	}

	/**
	 * Offsets in a CU3 packet: 64-71 the token, 79 the command (64 session, 1 read, 2 write), 80
	 * the session call (5 probe, 6 login), 82 the count, from 83 the SHA-1 (login) or the 4-byte
	 * addresses (read) or one address and its value (write). The answer repeats the request up to
	 * its data, which starts at 83 (the token at 82), and ends with the CRC.
	 */
	private byte[] cu3(byte[] in) throws Exception {
		int n = in.length;
		if (n < 84 || !Arrays.equals(crc16(in, n - 2), Arrays.copyOfRange(in, n - 2, n))) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in[79] == 64 && in[80] == 6) {
			out.write(in, 0, 82);
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(password.getBytes("ISO-8859-1"));
			if (Arrays.equals(sha1, Arrays.copyOfRange(in, 83, 103))) {
				token = new byte[8];
				new SecureRandom().nextBytes(token);
				out.write(token, 0, 8);
			}
		} else if (in[79] == 64 && in[80] == 5) {
			out.write(in, 0, 83);
		} else {
			if (token == null || !Arrays.equals(token, Arrays.copyOfRange(in, 64, 72))) return null;
			out.write(in, 0, 83);
			if (in[79] == 1) {
				for (int j = 83; j < 83 + 4 * (in[82] & 0xFF); j += 4) {
					Integer v = cu3.get(int32(in, j) & 0xFFFFFFFFL);
					int value = v == null ? 0 : v;
					for (int k = 3; k >= 0; k--)
						out.write(value >> 8 * k);
				}
			} else if (in[79] == 2) {
				long addr = int32(in, 83) & 0xFFFFFFFFL;
				cu3.put(addr, int32(in, 87));
				writes.add(String.format("0x%04X=%d", addr, int32(in, 87)));
			}
		}
		byte[] o = out.toByteArray();
		out.write(crc16(o, o.length), 0, 2);
		return out.toByteArray();
	}

	private static int int32(byte[] b, int at) {
		return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
	}

	private static int sum(byte[] b, int from, int to) {
		int s = 0;
		for (int i = from; i < to; i++)
			s += b[i] & 0xFF;
		return s % 256;
	}

	/** CRC-16, polynomial 0x1083, start 1, each byte's bits shifted in from the lowest. */
	private static byte[] crc16(byte[] b, int length) {
		int crc = 1;
		for (int j = 0; j < length; j++)
			for (int k = 0; k < 8; k++)
				crc = ((crc << 1 | (b[j] >> k & 1)) ^ (crc >> 15) * 0x1083) & 0xFFFF;
		return new byte[] { (byte) (crc >> 8), (byte) crc };
	}
}
