/*
 * Accepts every directory, and any regular file whose lowercased name ends with jpg, png, gif or
 * bmp, for use with java.io file filtering.
 */
package cz.dratemex.ihcta.common;

import java.io.File;
import java.io.FileFilter;

public class ActivityFileFilter implements FileFilter {
	private final String[] okFileExtensions = new String[] { "jpg", "png",
			"gif", "bmp" };
	@Override
	public boolean accept(File file) {
		if (file.isFile()) {
			for (String extension : okFileExtensions) {
				if (file.getName().toLowerCase().endsWith(extension)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}

	}

}
