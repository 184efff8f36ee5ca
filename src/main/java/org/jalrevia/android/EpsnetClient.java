/*
 * Talks to a controller over UDP in two wire formats: an older one built as character strings with
 * a six-char header and additive frame checks, and a newer byte-array one with a fixed prefix, an
 * optional eight-byte token and a CRC-16 trailer. The constructor reads the target address, port
 * and password and loads a name-to-register map from a text file; ReadAll and WriteValue look
 * names up there and pick a format by the shared "CU3key" setting. Each read of the newer format
 * probes the unit first, records the variant in static cu3v2 and fetches a token when none is
 * held; writes reuse whatever the last read set. Read values collect in the instance map result.
 */
package org.jalrevia.android;

import android.annotation.SuppressLint;
import android.util.Log;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.provider.IPAddressMeta;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class EpsnetClient {

	// wPacketCounter is sequentially increased after each sent packet
	private  static short wPacketCounter = 0;
	// maximum number of variables read in one request
	private final static short limit = 310;
	
	private static String isCU3 = "isCU3";
	/**
	 * Reset to zero after each exchange in the newer format that gets a reply.
	 */
	private static int errorCount = 0; 
	/**
	 * Chooses between the two layouts of the newer format: the prefix in SendAndReceiveInels3, and
	 * whether a token and a two-byte size lead the payload. ReadInels3 sets it from the probe
	 * result; the write methods read it as last set, true before any read.
	 */
	private static boolean cu3v2 = true;
	/**
	 * Static and cleared by every loadExportPub call, so building a new instance replaces the map
	 * every instance sees. Keys are the item names from the export file.
	 */
	private static HashMap<String, ExportPub> exportPub = new HashMap<String, ExportPub>();
	
	
	private byte[] cu3_v2_info_prefix = {-1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Placed in front of the authorization and user-info requests before the CRC is computed.
	 */
	private byte[] cu3_v2_request_prefix = {-88, 44, 83, 32, -54, 98, 73, 19, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Eight bytes copied from an authorization reply and put before every payload of the cu3v2
	 * layout. SendAndReceiveInels3 clears it when a reply times out or starts with zero, so the
	 * next read or write authorizes again.
	 */
	private byte[] token = null;
	
	/**
	 * One parsed line of the export file. reg holds 0, 1, 2 or 3 for a register token containing
	 * X, Y, S or R; addr comes from Long.decode, so decimal and 0x-prefixed hex both parse;
	 * bitIndex is the bit inside a byte, 0 when the line gives none; type is an upper-case type
	 * word.
	 */
	private class ExportPub
	{
		String  item;
		String  pubInOut;
		Long addr;
		int reg;
		int bitIndex;
		String type;
		String cf;
	
	}
	
	/**
	 * Single quotes are stripped from it before every send.
	 */
	private String IP; 
	private int server_port;
	private String cu_password;
	
	// stacice prazdne hashmapa
	private HashMap<String, String> result = new HashMap<String, String>();
	
	/**
	 * EPSNETSLAVE is the third header char of SendAndReceive; SD1 opens the fixed-size frames of
	 * Connect and Ident, SD2 brackets the two length chars of the variable-size frames.
	 */
	private final static int EPSNETSLAVE = 2;
	private final static int SD1 = 16;
	private final static int SD2 = 104;
	private final static int ED = 22; //ending delimiter
	private final static int DA = 0; //destination address
	private final static int SA = 126; //address of EPSNET ID
	private final static int RESERVE = 0;
		
	/**
	 * A null stored password becomes empty so SHA1 in getAuthorizationRequest always has a string
	 * to hash.
	 */
	public EpsnetClient() {
		IPAddressMeta.IPAdress ip = IPAddressMeta.getCurrentCUAddress(IHCTAApplication.getResolver());
		IP = ip.ip;
		server_port = ip.port;
		if (ip.passwd == null) cu_password = ""; else cu_password = ip.passwd;
		
		loadExportPub();
	}

	 // Spoji se
	 public Boolean Connect() {
		 
		 // Fixed frame whose fifth char is the sum of the three before the end: 'i' (105) plus DA
		 // (0) plus SA (126) gives 231.
		 String dataToSend = new String();
		 dataToSend += (char)SD1;
		 dataToSend += (char)DA;
		 dataToSend += (char)SA;
		 dataToSend += (char)('i');
		 dataToSend += (char)(231);
		 dataToSend += (char)ED;
		 
		 String response = null;
		 try {
			 response = SendAndReceive(dataToSend);
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		 // An IOException was only printed, so a failed send lands here as null and yields false;
		 // success needs a reply char at index 3 equal to NUL.
		 if (response != null && (response.length()>=4 && response.charAt(3)=='\0')) {
			return true;
		 } else {
			 return false;
		 }
	 }
	 
	// Testuje zda je vzdalene zarizeni v provozu
	 public String Ident() {
		 // Same fixed frame with 'n': 110 + 0 + 126 gives the 236 check char.
		 String dataToSend = new String();
		 dataToSend += (char)SD1;
		 dataToSend += (char)DA;
		 dataToSend += (char)SA;
		 dataToSend += (char)('n');
		 dataToSend += (char)(236);
		 dataToSend += (char)ED;
		 
		 
		 String response = null;
		 try {
			 response = SendAndReceive(dataToSend);
		} catch (IOException e) {
			e.printStackTrace();
		}
		 String ret = new String();
		 
		 // A reply of at least 11 chars passes, but copying runs from index 17 and stops two chars
		 // before the end. A 25-char reply yields chars 17 to 22; a reply of 11 to 19 chars yields
		 // an empty string.
		 if (response != null && response.length() >= 11) {
			 for (int i = 17; i < response.length()-2; i++) {
				 ret += response.charAt(i);
			 }
		 }
		 else {
			 ret = "ERROR: Ident() failed";
		 }
		 return ret; 
	 }
		
	// metoda vrati retezec s hexadecimalni rpezentaci desetinneho cisla
	 public String HexFromFloat(float value) {
		 String data = new String();
		 // Masking to a non-negative long lets the plain division and modulo below split the IEEE
		 // bits low byte first: 1.0f has bits 0x3F800000 and gives chars 0x00, 0x00, 0x80, 0x3F.
		 long c = Float.floatToIntBits(value) & 0xFFFFFFFFL;
		 data += (char)(c%256);
		 data += (char)(c/256%256);
		 data += (char)(c/256/256%256);
		 data += (char)(c/256/256/256);
		 return data;
		
	 }
	 
	// Precte vsechny promenne v arrayListu - vystupem je HashMap
	 public HashMap<String, String> ReadAll(String [] device) throws IOException {
		 // Names are sent in batches of limit (310) and each batch adds to the cleared result map.
		 // 700 names give batches of 310, 310 and 80; an empty array sends nothing and returns an
		 // empty map.
		 ArrayList<String> devices = new ArrayList<String>();
			for (String aDevice : device) {
				devices.add(aDevice);
			}	 
		 
		 result.clear();
		 ArrayList<String> subset = new ArrayList<String>(limit); 
		 int c;
		 int n =1;
		 for (c=1; c<=devices.size(); c++) {
			 subset.add(devices.get(c-1));
			 // Fires at every multiple of limit; the test below then sends whatever is left once
			 // the last name is added.
			 if (c==n*limit) {
				 n++;
				 // poslat
				 if (SharedSettingsHelper.INSTANCE.getValueBoolean("CU3key")) {
					 ReadSubsetInels3(subset);
				 } else {
					 ReadSubset(subset);
				 }
				 subset.clear();
			 }
			 if (c==devices.size()) {
				// poslat
				 if (SharedSettingsHelper.INSTANCE.getValueBoolean("CU3key")) {
					 ReadSubsetInels3(subset);
				 } else {
					 ReadSubset(subset);
				 }
			 }
		 }
		 return result;
	 }
	 
	 private String appendMessageForVars(String command, ArrayList<String> devices)	{ 
		 // Appends one read block to command. The check sum starts four chars after the current
		 // end, skipping this block's 'h', two length chars and 'h'. The length 4 + 4n covers
		 // RESERVE, '~', 'L', 11 and four chars per name (register, address low, address high,
		 // size): two names give 12.
		 int startFCS = command.length()+4;
		 
		 command += (char)('h');
		 command += (char)(4+devices.size()*4);
		 command += (char)(4+devices.size()*4);
		 command += (char)('h');
		 command += (char)(RESERVE);
		 command += (char)('~');
		 command += (char)('L');
		 command += (char)(11);
		 for ( String device : devices) {
			 // pokud je probinutej presny item of PubItem zjisti jeho atributy
			 ExportPub temp = exportPub.get(device);
			 // Unknown names add nothing; ReadSubset drops them before calling, so the length
			 // above matches the chars written.
			 if (temp!= null) {
				command += (char)(temp.reg);
				command += (char)(temp.addr%256);
				command += (char)(temp.addr/256);
			    // A REAL asks for four bytes; every other type asks for one, a BOOL reading its
			    // whole byte.
			    if (temp.type.equals("REAL")) {
			    	command += (char)(4);
			    } else {
			    	command += (char)(1);
			    }
			 }
		 }
		 int FCS = sumFCS(command, startFCS);
		 command += (char)(FCS%256);
		 command += (char)ED;
		 
		 return command;
	 }

	 // return sum all chars in the commmand from the StartFCS number position 
	 private int sumFCS(String command, int StartFCS) {
		 // Plain int sum of the chars from StartFCS to the end; callers keep only the low byte
		 // with % 256.
		 int sum = 0;
		 for (int i=StartFCS; i<command.length(); i++) {
			 sum += command.charAt(i);
		 }
		 return sum;
	 }

	 // precte promenne ze vstupniho subsetu
	 private void ReadSubset(ArrayList<String> devices_subset) throws IOException	{
		// Unknown names get "-1.0" at once and are left out of the request, so the request and the
		// decoding loop below walk the same names in the same order.
		ArrayList<String> devices = new ArrayList<String>(); 
		String value;
		for (String  device : devices_subset) {
			ExportPub temp = exportPub.get(device);
			if (temp != null) {
				devices.add(device);
			} else {
				result.put(device, "-1.0");
			}
		}
		String data = ReadnAll(devices);
	 	// Offset into the reply payload; each name consumes as many chars as appendMessageForVars
	 	// asked for, and a name whose chars are missing gets "-1.0" without moving the offset.
	 	int count = 0;
		if (!data.equals("Error")) {
			for (String device : devices) {
				ExportPub temp = exportPub.get(device);
				if (temp != null) {
					if (temp.type.equals("REAL")) {
						if (data.length()>(count+3)) {
							// Little-endian reassembly of the IEEE bits: chars 0x00, 0x00, 0x80,
							// 0x3F give 0x3F800000, reported as "1.0".
							int c = data.charAt(count+3)*256*256*256+data.charAt(count+2)*256*256+data.charAt(count+1)*256+data.charAt(count);
							count+=4;
							Float c_f = Float.intBitsToFloat(c);
							value = Float.toString(c_f);
						}
						else {
						value = "-1.0";
						}
					}
					else if (temp.type.equals("BOOL")) {
						if (data.length()>(count)) {
							int[] bitmask = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};
							// bitIndex must lie in 0 to 7 to index the mask; a set bit gives
							// "1.0", a clear one "0.0".
							if ((data.charAt(count) & bitmask[temp.bitIndex])==bitmask[temp.bitIndex]) {
								value =  Float.toString(1.0f);
							}
							else {
								value =  Float.toString(0.0f);
							}
							count++;
						}
						else {
							value = "-1.0";
						}
					}
					else {
						if (data.length()>(count)) {
							// Other types report their single byte as an unsigned integer string,
							// for example "200".
							value = Integer.toString((int) data.charAt(count));
							count++;
						}
						else {
							value = "-1.0";
						}
					}
					result.put(temp.item, value);
				}
			}
		}
	}
	 
	 
	// precte promenne ze vstupniho subsetu
		private void ReadSubsetInels3(ArrayList<String> devices_subset) throws IOException
		{
			// Names may carry a six-char "@!HC3_" or "@!HC2_" tag that is stripped for lookup.
			// Known names are stored under the tag-free item name; unknown names keep the tag and
			// get "-1.0".
			ArrayList<String> devices = new ArrayList<String>(); 
			String value;
			for (String  device : devices_subset) {
				String dev_pom = device;
				if (dev_pom.startsWith("@!HC3_") || dev_pom.startsWith("@!HC2_")) {
					dev_pom = dev_pom.substring(6);
				}
				ExportPub temp = exportPub.get(dev_pom);
				if (temp != null) {
					devices.add(device);
				}
				else {
					result.put(device, "-1.0");
				}
			}
			// Gets the full subset; ReadInels3 repeats the lookup and sends the addresses of known
			// names in the same order as the loop below.
			String read = ReadInels3(devices_subset);
			// A reply whose last char is NUL is dropped; otherwise its final two chars are cut off
			// before decoding.
			if (!read.equals("Error") && read.charAt(read.length()-1)!='\0') {
				String data = read.substring(0, read.length()-2);
				int count = 0;
				if (!data.equals("Error")) {
					for (String device : devices) {
						String dev_pom = device;
						if (dev_pom.startsWith("@!HC3_") || dev_pom.startsWith("@!HC2_")) {
							dev_pom = dev_pom.substring(6);
						}
						ExportPub temp = exportPub.get(dev_pom);
						if (temp != null) {
							if (temp.type.equals("REAL")) {
								// Here a REAL is four bytes read as a big-endian integer and
								// reported as an integer string: 00 00 01 2C gives "300".
								if (data.length() > (count+3)) {
									//hlavni cislo
									int c = data.charAt(count+3)+data.charAt(count+2)*256+data.charAt(count+1)*256*256+data.charAt(count)*256*256*256;
									count+=4;
									value = Integer.toString(c);
								}
								else {
								value = "-1.0";
								}
							}
							else if (temp.type.equals("BOOL")) {
								// Every BOOL also takes four bytes and only the last of them is
								// tested.
								if (data.length() > (count+3)) {
									int[] bitmask = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};
									if (temp.item.endsWith("_StateM") || temp.item.endsWith("_StateU") || 
											temp.item.endsWith("_StateN") || 
											temp.item.endsWith("_StateK") || 
											temp.item.endsWith("_StateVMode") ||
											temp.item.endsWith("_StateOnOFF")) {
										
										// state bits of the item are decoded from the binary form of the last byte
										int hcData = data.charAt(count+3);
										Log.e("TTTTT " , ""+hcData);
										String transFormData = ""+intToBinary(hcData, 8);	
										Log.e("transFormData", ""+transFormData.charAt(6)+transFormData.charAt(7));
										
										
										if (temp.item.endsWith("_StateM")) {
											value = ""+transFormData.charAt(7);
										}
										else if (temp.item.endsWith("_StateU")) {
											value = ""+transFormData.charAt(6);
										}
										else if (temp.item.endsWith("_StateN")) {
											if ((""+transFormData.charAt(6)+transFormData.charAt(7)).equals("11")) {
												value = "1"; }
											else {
												value = "0";
											}
										}
										else if (temp.item.endsWith("_StateK")) {
											value = ""+transFormData.charAt(5);
										}
										else if (temp.item.endsWith("_StateVMode")) {
											value = ""+transFormData.charAt(0);
										}
										else if (temp.item.endsWith("_StateOnOFF")) {
											value = ""+transFormData.charAt(1);
										}
										else {
											value =  Float.toString(0.0f);
										}
									}
									
								
									else if ((data.charAt(count+3) & bitmask[temp.bitIndex])==bitmask[temp.bitIndex]) {
										value =  Float.toString(1.0f);
									} else {
										value =  Float.toString(0.0f);
									}
									count+=4;
								}
								else {
									value = "-1.0";
								}
							}
							else {
								if (data.length()>(count)) {
									value = Integer.toString((int) data.charAt(count));
									count++;
								}
								else {
									value = "-1.0";
								}
							}
							result.put(temp.item, value);
						}
					}
				}
			}
		}
		
		public static String intToBinary(int n, int numOfBits) {
			// Builds the low numOfBits bits of a non-negative n, most significant first and
			// zero-padded: (5, 8) gives "00000101".
			String binary = "";
			for(int i = 0; i < numOfBits; i++) { 
			switch(n % 2) {
			case 0: binary = "0" + binary; break;
			case 1: binary = "1" + binary; break;
			}
			n /= 2; 
			} 
			return binary;
			}
		
		int getBit(int n, int k) {
			  // Returns bit k of n as 0 or 1: getBit(6, 1) is 1.
			  return (n >> k) & 1;
			}
	
	 
	 private String ReadnAll(ArrayList<String> devices) throws IOException	{
		 // Shadows the class-wide limit: the names are split into blocks of 62 that are
		 // concatenated into a single datagram. 130 names give blocks of 62, 62 and 6.
		 int limit = 62;
		 ArrayList<String> subset = new ArrayList<String>(limit); 
		 String command = new String();
		 int c;
		 int n =1;
		 for (c=1; c<=devices.size(); c++) {
			 subset.add(devices.get(c-1));
			 if (c==n*limit) {
				 n++;
				 // poslat
				 command = appendMessageForVars(command, subset);
				 subset.clear();
			 }
			 if (c==devices.size()) {
				// poslat
				 command = appendMessageForVars(command, subset);
			 }
		 }

		 String result = SendAndReceive(command);
		 String data = "";
		 if (!result.equals("Error")) {
			 try {
				 while (result.length()>0) {
					 // Each reply block holds its length at index 1 and its payload from index 7;
					 // a length char of 15 gives 12 payload chars at 7 to 18, and the next block
					 // starts two chars later at 21.
					 int size = result.charAt(1)-3;
					 for (int i=7; i<7+size; i++) {
						 data += result.charAt(i);
					 }
					 String pom = new String();
					 for (c=7+size+2; c<result.length(); c++) {
						 pom += result.charAt(c);
					 }
					 result = pom;
				 }
			 } catch ( java.lang.StringIndexOutOfBoundsException e) {
				 // konec nacitani
			 }
		 }
		 else {
			 data = result;
		 }
		 return data;
		
	 }
	 
	private String SendAndReceive(String dataToSend) throws IOException {

		String jalreVia = new String();
		// The header is counter low, counter high, EPSNETSLAVE, 0, payload length low, payload
		// length high: a six-char payload sent with counter 258 gets 02 01 02 00 06 00.
		int dataToSendSize = dataToSend.length();
		short packet = (short) (wPacketCounter % 65536);
		jalreVia += (char) (packet % 256);
		jalreVia += (char) (packet / 256);
			wPacketCounter++;
		jalreVia += (char) (EPSNETSLAVE);
		jalreVia += (char) (0);
		jalreVia += (char) (dataToSendSize % 256);
		jalreVia += (char) (dataToSendSize / 256);
		jalreVia += dataToSend;
		
		byte buffer[] = null;
		try {
			// ISO-8859-1 maps each char 0 to 255 to exactly one byte, which keeps the char-built
			// frame byte for byte.
			buffer = jalreVia.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		byte[] sendData = buffer;
		byte[] receiveData = new byte[1024];
		
		 DatagramSocket s = null;
		 String buf;
		 try
		 {
			 IP = IP.replaceAll("'", "");

			 InetAddress local = InetAddress.getByName(IP);
			 int msg_length = sendData.length;
			 byte[] message = sendData;
			 // The reply must arrive within 300 ms; a timeout is thrown on to the caller as an
			 // IOException.
			 s = bindServerPort();
			 s.setSoTimeout(300);
			 DatagramPacket p = new DatagramPacket(message, msg_length, local, server_port);
			 s.send(p);
			 DatagramPacket receive = new DatagramPacket(receiveData, receiveData.length);
			 s.receive(receive);
			 // Only one datagram of at most 1024 bytes is read; its first six bytes, the header,
			 // are skipped.
			 buf = new String(receive.getData(), 6, receive.getLength()-6, "ISO-8859-1");
			 s.close();
		 } finally {
			 if (s != null) {
				 s.close();
			 }
		 }

		 return buf;
	}
	
	private String SendAndReceiveInels3(byte[] dataToSend) throws IOException {
		
		byte[] prefix;
		// The frame is prefix, then payload, then a two-byte CRC over both.
		if (cu3v2) {
			prefix = new byte[]{-88, 44, 83, 32, -54, 98, 73, 19, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0};
		} else {
			prefix = new byte[]{-127, 99, 31, 85, -37, 24, 42, -85, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		}

		byte[] buffer = dataToSend;
		byte[] message = new byte[prefix.length + buffer.length];
		for (int i = 0; i < message.length; i++) {
			message[i] = (i < prefix.length) ? prefix[i] : buffer[i - prefix.length]; 
    	}

	    byte[] crc = crc16(message);
	    byte[] combined = new byte[message.length + crc.length];

	    for (int i = 0; i < combined.length; i++) {
	        combined[i] = (i < message.length) ? message[i] : crc[i - message.length];
	    }
		
		byte[] receiveData = new byte[1024];
		
		 DatagramSocket s = null;
		 String buf;
		 try
		 {
			
			 IP = IP.replaceAll("'", "");

			 InetAddress local = InetAddress.getByName(IP);
			 int msg_length = combined.length;
			 byte[] message_com = combined;
			 s = bindServerPort();
			 s.setSoTimeout(300);
			 DatagramPacket p = new DatagramPacket(message_com, msg_length, local, server_port);
			Log.e("otazka", PrintDataInHex(new String(p.getData(), 0, p.getLength(), "ISO-8859-1")));
			 s.send(p);
			 DatagramPacket receive = new DatagramPacket(receiveData, receiveData.length);
			 // A timeout clears the token and sends the same packet once more; a second timeout is
			 // thrown on.
			 try {
				 s.receive(receive);
			 } catch (SocketTimeoutException e) {
				 token = null;
				 s.send(p);
				 s.receive(receive);
			 }
			 // A reply starting with zero also clears the token and triggers one more send and
			 // receive.
			 if (receive.getData()[0] == 0) {
				 token = null;
				 s.send(p);
				 s.receive(receive);
			 }
			 // The payload starts at byte 83 of the reply.
			 buf = new String(receive.getData(), 83, receive.getLength()-83, "ISO-8859-1");
			 // toHexString writes no leading zeros, so this is true only when the first payload
			 // char is zero.
			 if (PrintDataInHex(buf).startsWith("0")) {
				 s.disconnect();
				 Log.e("dasda", "reusednd");
			 }

			 Log.e("odpoved", PrintDataInHex(buf));
			 errorCount = 0;
			 s.close();
		 } finally {
			 if (s != null) {
				 s.close();
			 }
		 }

		 return buf;
	}


	
	/**
	 * Sends a probe frame and reports whether the unit answers within 300 ms with a first byte
	 * other than zero; a timeout or a zero first byte gives false, other socket errors are thrown
	 * on.
	 */
	public Boolean checkInels3Protocol() throws IOException {
		
		byte[] prefix = {-1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0};

		byte[] buffer = new byte[9];
		buffer[0] = (byte) 84;
		buffer[1] = 0;
		buffer[2] = 0;
		buffer[3] = 0;
		buffer[4] = 0;
		buffer[5] = 1;
		buffer[6] = 64;
		buffer[7] = 5;
		buffer[8] = 0;
		
		byte[] message = new byte[prefix.length + buffer.length];
		for (int i = 0; i < message.length; i++) {
			message[i] = (i < prefix.length) ? prefix[i] : buffer[i - prefix.length]; 
    	}

	    byte[] crc = crc16(message);
	    byte[] combined = new byte[message.length + crc.length];

	    for (int i = 0; i < combined.length; i++) {
	        combined[i] = (i < message.length) ? message[i] : crc[i - message.length];
	    }
		
		byte[] receiveData = new byte[1024];
		
		 DatagramSocket s = null;
		 try
		 {
			 IP = IP.replaceAll("'", "");

			 InetAddress local = InetAddress.getByName(IP);
			 int msg_length = combined.length;
			 byte[] message_com = combined;
			 s = bindServerPort();
			 s.setSoTimeout(300);
			 DatagramPacket p = new DatagramPacket(message_com, msg_length, local, server_port);
			 s.send(p);
			 DatagramPacket receive = new DatagramPacket(receiveData, receiveData.length);
			 try {
				 s.receive(receive);
			 } catch (SocketTimeoutException e) {
				 return false;
			 }
			 if (receive.getData()[0] == 0) {
				 return false;
			 }
			 String response = new String(receive.getData(), 64, receive.getLength()-64, "ISO-8859-1");
			 errorCount = 0;
			 s.close();

		 } finally {
			 if (s != null) {
				 s.close();
			 }
		 }
		 return true;
	 }
	
	// precte stavove slovo ridici jednotky
	 public String Getsw() throws IOException {
		 // Variable frame whose ninth char is the sum of DA, SA, 'l' and 10: 0 + 126 + 108 + 10
		 // gives 244.
		 String dataToSend = new String();
		 dataToSend += (char)SD2;
		 dataToSend += (char)(4);
		 dataToSend += (char)(4);
		 dataToSend += (char)SD2;
		 dataToSend += (char)DA;
		 dataToSend += (char)SA;
		 dataToSend += (char)('l');
		 dataToSend += (char)(10);
		 dataToSend += (char)(244);
		 dataToSend += (char)(ED);
		 
		 String response = SendAndReceive(dataToSend);
		 String s;
		 if (response.length()>5) {
			 String status = new String();
			 // The status word is the char three from the end; 0x88 gives "RUN NOBLO ERS NOERH ",
			 // with a trailing space. Since a timeout throws, the failure text appears only for
			 // short replies.
			 int swh = response.charAt(response.length()-3);
			 if ((swh & 0x80) == 0x80) {
				 status = status+"RUN ";
			 }
			 else {
				 status = status+"HALT ";
			 }
			 if ((swh & 0x40) == 0x40) {
				 status = status+"BLO ";
			 }
			 else {
				 status = status+"NOBLO ";
			 }
			 if ((swh & 0x08) == 0x08) {
				 status = status+"ERS ";
			 }
			 else {
				 status = status+"NOERS ";
			 }
			 if ((swh & 0x01) == 0x01) {
				 status = status+"ERH ";
			 }
			 else {
				 status = status+"NOERH ";
			 }
			 s = status;
		 }
		 else {
			 s = "getsw() failed";
		 }
		 return (s); 
	 }
	 
	 
	 /**
	  * Parses lines of the form "name reg cf address [.bit] type [direction]". "Lamp %X B 0x10 .3
	  * BOOL PUB_OUT" gives reg 0, cf "B", addr 16, bitIndex 3, type BOOL; without the ".bit" token
	  * the type moves to the fifth token. Returns 0 on success and -1 when the file is missing,
	  * reading fails, a number does not parse or a line has fewer than three tokens; since the map
	  * is cleared first, a -1 can leave it partly filled.
	  */
	 public int loadExportPub()	{
			exportPub.clear();
			 try{
				 FileInputStream fstream = IHCTAApplication.getApplication().openFileInput(IHCTAApplication.getStringValue(R.string.pubFile));
				 
				  DataInputStream dstream = new DataInputStream(fstream);
				  BufferedReader breader = new BufferedReader(new InputStreamReader(dstream));
				  String strLine;
				  ExportPub temp = new ExportPub();
				  ExportPub previousTemp = temp;
				  boolean hasPrevious = false;
				  while ((strLine = breader.readLine()) != null) {
					  
					  if (strLine.equals("")) continue;
					  if (!CheckString(strLine)) continue;
					  temp = new ExportPub();
					  temp.bitIndex=-1;
					  int b=0;
					  // Only one leading space is removed; the line is then split on single
					  // spaces.
					  if (strLine.charAt(0)==' ') strLine = strLine.substring(1);
					  String[] sub = null;
					 if (strLine.contains(" ")) {
							sub = strLine.split(" ");
					 }
					 else {
							// A one-word line gets an array with a null first element: it is read
							// as the direction of a pending entry, and otherwise ends the load
							// with -1.
							sub = new String[1];
					 }
							
						// A pending entry had no direction on its own line, so this whole line is
						// taken as its direction and the entry is stored even when the line
						// matches none of the three words.
						if (hasPrevious) {
							// the line only holds the PUB direction of the previous item
							temp = previousTemp;
							if (strLine.compareTo("PUB_INOUT")==0) temp.pubInOut = strLine;
							if (strLine.compareTo("PUB_OUT")==0) temp.pubInOut = strLine;
							if (strLine.compareTo("PUB_IN")==0) temp.pubInOut = strLine;
							hasPrevious = false;
							exportPub.put(temp.item, temp);
						}
						else {
								temp.item = sub[0];
								if (sub.length>2) {
									try {
										// Later tests override earlier ones, and a token with none
										// of these letters leaves reg at 0.
										if (sub[1].contains("X")) temp.reg = 0;
										if (sub[1].contains("Y")) temp.reg = 1;
										if (sub[1].contains("R")) temp.reg = 3;
										if (sub[1].contains("S")) temp.reg = 2;
										if (sub[2].contains("B")) temp.cf = sub[2];
										if (sub[2].contains("F")) temp.cf = sub[2];
										try {
											temp.addr = Long.decode(sub[3]);
										} catch (NumberFormatException e) {
											Log.e(strLine, "" + e);
											return -1;
										}
										if (sub[4].charAt(0)=='.') {
											sub[4] = sub[4].substring(1);
											try {
												temp.bitIndex = Integer.parseInt(sub[4]);
											} catch (NumberFormatException e) {
												return -1;
											}
											b=0;
										}
										else {
											b=1;
										}
										// Lower-case bool and real are stored upper-case; other
										// words outside this list leave type null.
										if (sub[5-b].compareTo("bool")==0) temp.type = "BOOL";
										if (sub[5-b].compareTo("BOOL")==0) temp.type = sub[5-b];
										
										if (sub[5-b].compareTo("real")==0) temp.type = "REAL";
										if (sub[5-b].compareTo("REAL")==0) temp.type = sub[5-b];
										if (sub[5-b].compareTo("UINT")==0) temp.type = sub[5-b];
										if (sub[5-b].compareTo("USINT")==0) temp.type = sub[5-b];
										if (sub[5-b].compareTo("__TTP4__")==0) temp.type = sub[5-b];
										if (sub[5-b].compareTo("BYTE")==0) temp.type = sub[5-b];
										
										// With no direction token the entry is held back and
										// stored after the next accepted line.
										if (6-b<sub.length) {
											if (sub[6-b].compareTo("PUB_INOUT")==0) temp.pubInOut = sub[6-b];
											if (sub[6-b].compareTo("PUB_OUT")==0) temp.pubInOut = sub[6-b];
											if (sub[6-b].compareTo("PUB_IN")==0) temp.pubInOut = sub[6-b];
										}
										else {
											previousTemp = temp;
											hasPrevious = true;
										}
										if (temp.bitIndex==-1) temp.bitIndex=0;
									} catch (Exception e) {
										e.printStackTrace();
										continue;
									}
									if (!hasPrevious){
										exportPub.put(temp.item, temp);
									}
								}
								else {
									return -1;
								}
					}	  
			   }
				  breader.close();
				  dstream.close();
				  fstream.close();
				 
			  }catch (FileNotFoundException e){
				  return -1;
			  }catch (IOException e){
				  return -1;
			  }
	    	return 0;
	    }
	
	
	// pomuze pri konzistenci nactenych dat v pubpin 
	private boolean CheckString(String str) {
		
		 int index = str.indexOf(" ");
		 boolean pom;
		 if (index!=-1) {
			 if (str.length()>index+1) {
				 if (str.charAt(index+1)== ' ') pom = false; else pom = true;
			 }
			 else {
				 pom = false;
			 }
		 }
		 else {
			 pom = true;
		 }
		 return (pom);
	}

	
	// metoda pro zapis do promenne
	public void WriteValue(String devname, float value) throws IOException {
		
		// Unknown names and types other than REAL and BOOL write nothing.
		ExportPub temp = exportPub.get(devname);
		if (temp != null) {
			if (SharedSettingsHelper.INSTANCE.getValueBoolean("CU3key")) {
				if (temp.type.equals("REAL")) {
					WritenInels3(temp.reg, temp.addr, value);
				} else if (temp.type.equals("BOOL")) {
					// A name ending in "_OFF" always writes 0. A name ending in "_ON" writes 1
					// when the map also holds a BOOL named without those three chars, for example
					// "Light" for "Light_ON"; the write still goes to the _ON entry's own address
					// and bit.
					if (temp.item.endsWith("_OFF")) {
						WritebInels3(temp.reg, temp.addr, temp.bitIndex, 0);
					} else if (temp.item.endsWith("_ON")) {
						ExportPub temp2 = exportPub.get(devname.substring(0, devname.length() - 3));
						if (temp2 != null && temp2.type.equals("BOOL")) {
							WritebInels3(temp.reg, temp.addr, temp.bitIndex, 1);
						} else {
							WritebInels3(temp.reg, temp.addr, temp.bitIndex, value);
						}
					} else {
						WritebInels3(temp.reg, temp.addr, temp.bitIndex, value);
					}
				}
			} else {
				if (temp.type.equals("REAL")) {
					String data = HexFromFloat(value);
					Writen(temp.reg, temp.addr, data);
				} else if (temp.type.equals("BOOL")) {
					if (value>0) {
						Writeb(temp.reg, temp.addr, temp.bitIndex, true);
					} else {
						Writeb(temp.reg, temp.addr, temp.bitIndex, false);
					}
				}
			}
		}
	}
	
	
	// binarni zapis
	public void Writeb(int reg, Long address, int bit, boolean value) throws IOException {

		// The frame carries two equal length chars of 8, counting DA through the bit byte; its
		// check char is the low byte of those eight chars' sum, and the reply is not examined.
		String dataToSend = new String();
		dataToSend += (char) SD2;
		dataToSend += (char) (8);
		dataToSend += (char) (8);
		dataToSend += (char) SD2;
		dataToSend += (char) DA;
		dataToSend += (char) SA;
		dataToSend += (char) ('C');
		dataToSend += (char) (0x10);
		dataToSend += (char) reg;
		// Address is split into low and high chars, so it must fit in 16 bits.
		dataToSend += (char) (address % 256);
		dataToSend += (char) (address / 256);
		// The bit byte is the bit index, with 0x80 added to set the bit and nothing added to clear
		// it. Register 1, address 0x0105, bit 3, true: 0 + 126 + 67 + 16 + 1 + 5 + 1 + 131 = 347,
		// so the check char is 91.
		if (value) {
			dataToSend += (char) (bit + 0x80);
		} else {
			dataToSend += (char) (bit + 0x00);
		}
		int FCS = dataToSend.charAt(4) + dataToSend.charAt(5)
				+ dataToSend.charAt(6) + dataToSend.charAt(7)
				+ dataToSend.charAt(8) + dataToSend.charAt(9)
				+ dataToSend.charAt(10) + dataToSend.charAt(11);
		dataToSend += (char) (FCS % 256);
		dataToSend += (char) ED;
		
		SendAndReceive(dataToSend);

	}
	
	
	// zapis promenne real do zarizeni
	public void Writen(int reg, Long address, String data) throws IOException {
		 
		 // The length chars count eight fixed chars plus the data. The check sum is fixed at chars
		 // 4 to 15, which covers the whole body only for four data chars, as HexFromFloat
		 // produces.
		 String dataToSend = new String();
		 dataToSend += (char)SD2;
		 dataToSend += (char)(data.length()+8);
		 dataToSend += (char)(data.length()+8);
		 dataToSend += (char)SD2;
		 dataToSend += (char)DA;
		 dataToSend += (char)SA;
		 dataToSend += (char)('C');
		 dataToSend += (char)(0x0C);
		 dataToSend += (char)reg;
		 dataToSend += (char)(address%256);
		 dataToSend += (char)(address/256);
		 dataToSend += (char)(data.length());
		 dataToSend += data;
		 int FCS = dataToSend.charAt(4)+dataToSend.charAt(5)+dataToSend.charAt(6)+dataToSend.charAt(7)+dataToSend.charAt(8)+dataToSend.charAt(9)+dataToSend.charAt(10)+dataToSend.charAt(11)+dataToSend.charAt(12)+dataToSend.charAt(13)+dataToSend.charAt(14)+dataToSend.charAt(15);
		 dataToSend += (char)(FCS%256);
		 dataToSend += (char)ED;
		 
		 SendAndReceive(dataToSend);
		 
	}
	
	
	public void WritenInels3(int reg, Long address, float data) throws IOException {
		
		
		byte[] sendData;
		byte[] combined;
				
		if (cu3v2) {
			sendData = new byte[19];
			sendData[0] = (byte) 0x00;
			sendData[1] = (byte) 0x5D;
			sendData[2] = (byte) 0x00;
			sendData[3] = (byte) 0x00;
			sendData[4] = (byte) 0x00;
			sendData[5] = (byte) 0x00;
			sendData[6] = (byte) 0x01;
			sendData[7] = (byte) 0x02;
			sendData[8] = (byte) 0x01;
			sendData[9] = (byte) 0x00;
			sendData[10] = (byte) 0x01;
			// The address is formatted as eight hex digits and cut into four big-endian bytes: 300
			// gives 00 00 01 2C.
			byte[] byteAddress = hexStringToByteArray(String.format("%08x", address));
			sendData[11] = byteAddress[0];
			sendData[12] = byteAddress[1];
			sendData[13] = byteAddress[2];
			sendData[14] = byteAddress[3];
			// The float is truncated to an int and sent big-endian: 21.7f becomes 21, bytes 00 00
			// 00 15.
			sendData[15] = (byte) ((int) data >> 24);
			sendData[16] = (byte) ((int) data >> 16);
			sendData[17] = (byte) ((int) data >> 8);
			sendData[18] = (byte) data;
			
			// The token must be present before the payload is joined to it, so one is requested
			// when none is held.
			if (token == null) {
				getAuthorizationRequest();
			}
			combined = new byte[token.length + sendData.length];
		    for (int i = 0; i < combined.length; i++) {
		        combined[i] = (i < token.length) ? token[i] : sendData[i - token.length];
		    }
		} else {
			sendData = new byte[18];
			sendData[0] = (byte) 0x5D;
			sendData[1] = (byte) 0x00;
			sendData[2] = (byte) 0x00;
			sendData[3] = (byte) 0x00;
			sendData[4] = (byte) 0x00;
			sendData[5] = (byte) 0x01;
			sendData[6] = (byte) 0x02;
			sendData[7] = (byte) 0x01;
			sendData[8] = (byte) 0x00;
			sendData[9] = (byte) 0x01;
			byte[] byteAddress = hexStringToByteArray(String.format("%08x", address));
			sendData[10] = byteAddress[0];
			sendData[11] = byteAddress[1];
			sendData[12] = byteAddress[2];
			sendData[13] = byteAddress[3];
			sendData[14] = (byte) ((int) data >> 24);
			sendData[15] = (byte) ((int) data >> 16);
			sendData[16] = (byte) ((int) data >> 8);
			sendData[17] = (byte) data;
			combined= new byte[sendData.length];
			combined = sendData.clone();
		}

		SendAndReceiveInels3(combined);
	}
	
	
	// the local socket takes the remote port number; reuse lets it share that port with another socket
	private DatagramSocket bindServerPort() throws IOException {
		// Created unbound so the reuse flag can be set before bind; every call makes a new socket
		// that the caller closes.
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(server_port));
		return s;
	}
	
	public String PrintDataInHex(String response) {
		// Each char in hex without zero padding, each followed by a space: chars 0x05 and 0xAB
		// give "5 ab ".
		String ret = new String();
		for (int i = 0; i < response.length(); i++) {
			 ret += Integer.toHexString(response.charAt(i));
			 ret += " ";
		}
		 return ret; 
	}
	
	
	public static byte[] hexStringToByteArray(String s) {
	    // Expects an even number of hex digits; each pair becomes one byte, so "0000012c" gives 00
	    // 00 01 2C.
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	// Precte cast promennych v arrayListu
	private String ReadInels3(ArrayList<String> devices_subset) throws IOException {
		
		ArrayList<Long> devicesList = new ArrayList<Long>();
		for (String  device : devices_subset) {
			String dev_pom = device;
			if (dev_pom.startsWith("@!HC3_") || dev_pom.startsWith("@!HC2_")) {
				dev_pom = dev_pom.substring(6);
			}
			ExportPub temp = exportPub.get(dev_pom);
			if (temp != null) {
				devicesList.add(temp.addr);
			}
			else {
				result.put(device, "-1.0");
			}
		}
		
		// The unit is probed on every read, so the variant always matches the current unit; the
		// cu3v2 variant also needs a token before the payload is built.
		if (checkInels3Protocol()) {
			cu3v2 = true;
			if (token == null) {
				getAuthorizationRequest();
			}
		} else {
			cu3v2 = false;
		}
		
		byte[] sendData;
		byte[] combined;
		if (cu3v2) {
			sendData = new byte[11+4*devicesList.size()];
			
			// The cu3v2 payload opens with a two-byte big-endian size of 85 + 4n and carries the
			// address count in byte 10. Three addresses give size 97 (00 61), count 3 and 23 bytes
			// in all.
			Integer size = 85 + 4*devicesList.size();
			sendData[0] = (byte)((size >>> 8) & 0xFF);
			sendData[1] = (byte)(size & 0xFF);
			sendData[2] = (byte) 0x00;
			sendData[3] = (byte) 0x00;
			sendData[4] = (byte) 0x00;
			sendData[5] = (byte) 0x00;
			sendData[6] = (byte) 0x01;
			sendData[7] = (byte) 0x01;
			sendData[8] = (byte) 0x01;
			sendData[9] = (byte) 0x00;
			sendData[10] = (byte) (0x00 + devicesList.size());
			int i = 10;
			for (Long deviceAdress : devicesList) {
				byte[] pom = hexStringToByteArray(String.format("%08x", deviceAdress));
				sendData[++i] = pom[0];
				sendData[++i] = pom[1];
				sendData[++i] = pom[2];
				sendData[++i] = pom[3];
			}
				
			combined = new byte[token.length + sendData.length];
		    for (int j = 0; j < combined.length; j++) {
		        combined[j] = (j < token.length) ? token[j] : sendData[j - token.length];
		    }

		} else {
			sendData = new byte[10+4*devicesList.size()];
			
			// The other variant has a ten-byte header with a single size byte, followed by four
			// address bytes per name.
			sendData[0] = (byte) (85 + 4*devicesList.size()); //size = sendData.size + message.size
			sendData[1] = (byte) 0x00;
			sendData[2] = (byte) 0x00;
			sendData[3] = (byte) 0x00;
			sendData[4] = (byte) 0x00;
			sendData[5] = (byte) 0x01;
			sendData[6] = (byte) 0x01;
			sendData[7] = (byte) 0x01;
			sendData[8] = (byte) 0x00;
			sendData[9] = (byte) (0x00 + devicesList.size());
			int i = 9;
			for (Long deviceAdress : devicesList) {
				byte[] pom = hexStringToByteArray(String.format("%08x", deviceAdress));
				sendData[++i] = pom[0];
				sendData[++i] = pom[1];
				sendData[++i] = pom[2];
				sendData[++i] = pom[3];
			}
				
			combined = new byte[sendData.length];
			combined = sendData.clone();
		}
		
		return SendAndReceiveInels3(combined);
	}
	
	
	// zapise promennou bit do zarizeni
	
	public void WritebInels3(int reg, Long address, int bit, float value) throws IOException {

		// Same layout as WritenInels3, but the value goes into the last byte alone, truncated to a
		// byte: 1.0f gives 01.
		byte[] sendData;
		byte[] combined;

		if (cu3v2) {
			sendData = new byte[19];
			sendData[0] = (byte) 0x00;
			sendData[1] = (byte) 0x5D;
			sendData[2] = (byte) 0x00;
			sendData[3] = (byte) 0x00;
			sendData[4] = (byte) 0x00;
			sendData[5] = (byte) 0x00;
			sendData[6] = (byte) 0x01;
			sendData[7] = (byte) 0x02;
			sendData[8] = (byte) 0x01;
			sendData[9] = (byte) 0x00;
			sendData[10] = (byte) 0x01;
			byte[] byteAddress = hexStringToByteArray(String.format("%08x", address));
			sendData[11] = byteAddress[0];
			sendData[12] = byteAddress[1];
			sendData[13] = byteAddress[2];
			sendData[14] = byteAddress[3];
			sendData[15] = (byte) 0x00;
			sendData[16] = (byte) 0x00;
			sendData[17] = (byte) 0x00;
			sendData[18] = (byte) value;
			if (token == null) {
				getAuthorizationRequest();
			}
			combined = new byte[token.length + sendData.length];
			for (int i = 0; i < combined.length; i++) {
				combined[i] = (i < token.length) ? token[i] : sendData[i
						- token.length];
			}
		} else {
			sendData = new byte[18];
			sendData[0] = (byte) 0x5D;
			sendData[1] = (byte) 0x00;
			sendData[2] = (byte) 0x00;
			sendData[3] = (byte) 0x00;
			sendData[4] = (byte) 0x00;
			sendData[5] = (byte) 0x01;
			sendData[6] = (byte) 0x02;
			sendData[7] = (byte) 0x01;
			sendData[8] = (byte) 0x00;
			sendData[9] = (byte) 0x01;
			byte[] byteAddress = hexStringToByteArray(String.format("%08x", address));
			sendData[10] = byteAddress[0];
			sendData[11] = byteAddress[1];
			sendData[12] = byteAddress[2];
			sendData[13] = byteAddress[3];
			sendData[14] = (byte) 0x00;
			sendData[15] = (byte) 0x00;
			sendData[16] = (byte) 0x00;
			sendData[17] = (byte) value;
			combined = new byte[sendData.length];
			combined = sendData.clone();
		}

		SendAndReceiveInels3(combined);
	}
	
	
	//vraci typ promenne (BOOL / REAL)
	public String Type(String dev_name) {
		// Gives "BOOL" or "REAL"; null for unknown names and for every other type.
		String s = null;
		ExportPub temp = exportPub.get(dev_name);
		if (temp != null) {
			if (temp.type.equals("BOOL")) {
				s = "BOOL";
			}
			else if (temp.type.equals("REAL")) {
				s = "REAL";
			}
		}
		return s;
	}

	
	/**
	 * Starts the register at 1 and feeds each byte's eight bits in, lowest first. For each bit the
	 * top register bit is read, the register is shifted left with the new bit entering at the
	 * bottom, and 0x1083 is XORed in when the top bit was set, masking to 16 bits. Shifting a
	 * negative byte right sign-extends only bits above 7, so the eight bits read stay correct. The
	 * result comes out high byte first.
	 */
	static byte[] crc16(final byte[] buffer) {
		
		int wcrc = 0x0001;
		int poly = 0x1083;
		int byAux, byCheck, j;

		for (j=0; j<buffer.length; j++) {
			byAux = buffer[j];

			byCheck = (wcrc >> 15) * poly;
			wcrc = (wcrc << 1) | (byAux & 0x0001);
			wcrc = (wcrc ^ byCheck) & 0xFFFF;
		
			byAux = byAux >> 1;
			byCheck = (wcrc >> 15) * poly;
			wcrc = (wcrc << 1) | (byAux & 0x0001);
			wcrc = (wcrc ^ byCheck) & 0xFFFF;
			
			byAux = byAux >> 1;
			byCheck = (wcrc >> 15) * poly;
			wcrc = (wcrc << 1) | (byAux & 0x0001);
			wcrc = (wcrc ^ byCheck) & 0xFFFF;
		
			byAux = byAux >> 1;
			byCheck = (wcrc >> 15) * poly;
			wcrc = (wcrc << 1) | (byAux & 0x0001);
			wcrc = (wcrc ^ byCheck) & 0xFFFF;
		
			byAux = byAux >> 1;
			byCheck = (wcrc >> 15) * poly;
			wcrc = (wcrc << 1) | (byAux & 0x0001);
			wcrc = (wcrc ^ byCheck) & 0xFFFF;
			
			byAux = byAux >> 1;
			byCheck = (wcrc >> 15) * poly;
			wcrc = (wcrc << 1) | (byAux & 0x0001);
			wcrc = (wcrc ^ byCheck) & 0xFFFF;
			
			byAux = byAux >> 1;
			byCheck = (wcrc >> 15) * poly;
			wcrc = (wcrc << 1) | (byAux & 0x0001);
			wcrc = (wcrc ^ byCheck) & 0xFFFF;
		
			byAux = byAux >> 1;
			byCheck = (wcrc >> 15) * poly;
			wcrc = (wcrc << 1) | (byAux & 0x0001);
			wcrc = (wcrc ^ byCheck) & 0xFFFF;
				
		}
		
		byte[] crc = {0, 0};
		crc[0] = (byte)((wcrc >> 8) & 0xFF);      
		crc[1] = (byte)(wcrc & 0xFF);
		
		return crc;
	}
	
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b: data) {
			// Always two lowercase digits per byte, high half first: 0x0A gives "0a".
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
	
	
	public byte [] SHA1(String text)
	        throws NoSuchAlgorithmException, UnsupportedEncodingException  {
	    MessageDigest md;
	    md = MessageDigest.getInstance("SHA-1");
	    // ISO-8859-1 gives one byte per char, so text.length() equals the byte count passed to the
	    // digest; the result is 20 bytes.
	    md.update(text.getBytes("iso-8859-1"), 0, text.length());
	    byte[] sha1hash = md.digest();
	    Log.e("sha1hash lenght", "" + sha1hash);
	    
	    return sha1hash;
	}


	
	public Boolean getUserInfoRequest() throws IOException {
		
			
		byte[] prefix = cu3_v2_request_prefix;	
	
		// The body matches the probe of checkInels3Protocol except byte 7, and the frame uses the
		// request prefix.
		byte[] buffer = new byte[9];
		buffer[0] = (byte) 84;
		buffer[1] = 0;
		buffer[2] = 0;
		buffer[3] = 0;
		buffer[4] = 0;
		buffer[5] = 1;
		buffer[6] = 64;
		buffer[7] = 6;
		buffer[8] = 0;
	
		
		byte[] message = new byte[prefix.length + buffer.length];
		for (int i = 0; i < message.length; i++) {
			message[i] = (i < prefix.length) ? prefix[i] : buffer[i - prefix.length]; 
    	}

	    byte[] crc = crc16(message);
	    byte[] combined = new byte[message.length + crc.length];

	    for (int i = 0; i < combined.length; i++) {
	        combined[i] = (i < message.length) ? message[i] : crc[i - message.length];
	    }
		
		byte[] receiveData = new byte[1024];
		
		 DatagramSocket s = null;
		 try
		 {
			 IP = IP.replaceAll("'", "");
			 InetAddress local = InetAddress.getByName(IP);
			 int msg_length = combined.length;
			 byte[] message_com = combined;
			 // Binds the port directly, without the reuse flag that bindServerPort sets.
			 s = new DatagramSocket(server_port);
			 s.setSoTimeout(300);
			 DatagramPacket p = new DatagramPacket(message_com, msg_length, local, server_port);
			 s.send(p);
			 DatagramPacket receive = new DatagramPacket(receiveData, receiveData.length);
			 try {
				 s.receive(receive);
			 } catch (SocketTimeoutException e) {
				 return false;
			 }
			 if (receive.getData()[0] == 0) {
				 return false;
			 }
			 String response = new String(receive.getData(), 64, receive.getLength()-64, "ISO-8859-1");
			 errorCount = 0;
			 s.close();

		 } finally {
			 if (s != null) {
				 s.close();
			 }
		 }
		 
		 return true;
	}

	
	@SuppressLint("NewApi")
	public Boolean getAuthorizationRequest() throws IOException {
		
		// Ten fixed bytes, then the 20-byte SHA-1 of the password at indices 10 to 29, filling the
		// 30-byte body.
		byte[] buffer = new byte[30];
		buffer[0] = (byte) 105;
		buffer[1] = 0;
		buffer[2] = 0;
		buffer[3] = 0;
		buffer[4] = 0;
		buffer[5] = 1;
		buffer[6] = 64;
		buffer[7] = 6;
		buffer[8] = 1;
		buffer[9] = 2;
		
		try {
	        int i = 9;
	        for (byte b : SHA1(cu_password)) {
	        	++i;
	        	buffer[i] = b;
	        }
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return false;
		}
			
		
		byte[] message = new byte[cu3_v2_request_prefix.length + buffer.length];
		for (int i = 0; i < message.length; i++) {
			message[i] = (i < cu3_v2_request_prefix.length) ? cu3_v2_request_prefix[i] : buffer[i - cu3_v2_request_prefix.length]; 
    	}

	    byte[] crc = crc16(message);
	    byte[] combined = new byte[message.length + crc.length];

	    for (int i = 0; i < combined.length; i++) {
	        combined[i] = (i < message.length) ? message[i] : crc[i - message.length];
	    }
		
		byte[] receiveData = new byte[1024];
		
		 DatagramSocket s = null;
		 try
		 {
			 IP = IP.replaceAll("'", "");
			 InetAddress local = InetAddress.getByName(IP);
			 int msg_length = combined.length;
			 byte[] message_com = combined;
			 s = bindServerPort();
			 s.setSoTimeout(300);
			 DatagramPacket p = new DatagramPacket(message_com, msg_length, local, server_port);
			 s.send(p);
			 DatagramPacket receive = new DatagramPacket(receiveData, receiveData.length);
			 try {
				 s.receive(receive);
			 } catch (SocketTimeoutException e) {
				 // A timeout clears the token and reports false.
				 token = null;
				 return false;
			 }
			 if (receive.getData()[0] == 0) {
				 return false;
			 }
			 String response = new String(receive.getData(), 82, receive.getLength()-82, "ISO-8859-1");
			 // The token is taken from reply bytes 82 to 89 only when the reply is longer than 90
			 // bytes; a shorter reply leaves the old token in place and still returns true.
			 if (receive.getLength()>90) {
				 token = new byte[8];
				 token = Arrays.copyOfRange(receive.getData(), 82, 90);
			 }
			 errorCount = 0;
			 s.close();

		 } finally {
			 if (s != null) {
				 s.close();
			 }
		 }
		 return true;
	}
	 
}
