/*
 * Playlist entry with a path and format; two photo entries are equal when their paths match.
 */
package cz.dratemex.ihcta.common;

public class PlaylistFotoItem extends PlaylistItem {
	public String path;
	public String format;

	@Override
	public boolean equals(Object o) {
		if (o instanceof PlaylistFotoItem) {
			return ((PlaylistFotoItem) o).path.equals(this.path);
		}
		return super.equals(o);
	}
}
