/*
 * Playlist entry with a path and format; two video entries are equal when their paths match.
 */
package cz.dratemex.ihcta.common;

public class PlaylistVideoItem extends PlaylistItem{
	public String path;
	public String format;

	
	@Override
	public boolean equals(Object o) {
		if (o instanceof PlaylistVideoItem) {
			return ((PlaylistVideoItem) o).path.equals(this.path);
		}
		return super.equals(o);
	}

}
