package cz.dratemex.ihcta.common;

import java.util.ArrayList;

/**
 * A file listing whose flags record whether folders or files were added; clear() resets both.
 */
public class FileList extends ArrayList<ImmFile>{
	private static final long serialVersionUID = -6382106253430648087L;
	public boolean hasFolders,hasFiles;
	
	@Override
	public void clear() {
		super.clear();
		hasFiles = false;
		hasFolders = false;
	}
	
	/**
	 * Returns the position just after the last entry of type folder, or 0.
	 */
	public  int getLastFolderPosition(boolean hasFolders){
		// Scans backwards for the last entry of type folder; returns 0 when hasFolders is false or
		// none is found.
		if(hasFolders){
			for(int i = size()-1;i>=0;i--){
				if(get(i).type == ImmFile.FileType.folder){
					return i + 1;
				}
			}
			return 0;
		}
		return 0;
	}

}
