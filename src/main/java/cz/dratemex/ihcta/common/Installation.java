/*
 * Gives each installation a fixed identifier: the first call writes a random UUID to a file in the
 * app's private files directory if none exists, then reads the file back and caches its text, so
 * later calls and later runs return the same value.
 */
package cz.dratemex.ihcta.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import cz.dratemex.ihcta.IHCTAApplication;

/**
 * Identifier of this installation, made once and kept in the app's private files.
 */
public class Installation
{
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String getDeviceId()
	{
		if (sID == null)
		{
			File installation = new File(IHCTAApplication.getApplication().getFilesDir(), INSTALLATION);
			try
			{
				if (!installation.exists())
				{
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			}
			catch (IOException e)
			{
				// An I/O failure is rethrown unchecked and sID stays null, so the next call tries
				// again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
