/*
 * List adapter for playlist videos: each row shows the name, the format text and a thumbnail
 * loaded through VideoManager, with the playing item's name tinted green. Rows are recycled
 * through a ViewHolder stored as the row's tag. The thumbnail path is stored as the image's tag,
 * so a bitmap is requested only when a recycled row shows a different path. getView builds every
 * row through inflateMovie.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.PlaylistVideoItem;
import cz.dratemex.ihcta.network.VideoManager;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<PlaylistVideoItem> mList;
	/**
	 * Scratch holder reassigned on every row bind; it refers only to the row bound most recently.
	 */
	private ViewHolder mHolder;
	private VideoManager mManager;

	public VideoAdapter(Context context, ArrayList<PlaylistVideoItem> list, VideoManager manager) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mManager = manager;
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// Rows are split by isPlaying, so playing and non-playing rows are recycled separately and
		// a convertView always comes from a row of the same type.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// 0 for a playing item, 1 for any other.
		return getItem(position).isPlaying ? 0 : 1;
	}

	@Override
	public PlaylistVideoItem getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaylistVideoItem pmi = getItem(position);
		convertView = inflateMovie(pmi, convertView, parent);
		return convertView;
	}

	private View inflateRunningMovie(PlaylistVideoItem item, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// This layout adds a NowPlayingSeekbar, so holders built here have bar set.
			convertView = mInflater.inflate(R.layout.item_video_playlist_now, parent, false);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) convertView.findViewById(R.id.videoName);
			mHolder.format = (TextView) convertView.findViewById(R.id.videoLength);
			mHolder.image = (ImageView) convertView.findViewById(R.id.videoImage);
			mHolder.bar = (NowPlayingSeekbar) convertView.findViewById(R.id.videoDetailSeekbar);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.name.setText(item.name);
		mHolder.format.setText(item.format);
		// Colour is set on every bind because a recycled view keeps its earlier colour.
		mHolder.name.setTextColor(IHCTAApplication.getApplication().getResources().getColorStateList(R.color.room_text_back));
		String s;
		if (mHolder.image.getTag() == null) {
			s = item.path;
		} else {
			s = (String) mHolder.image.getTag();
			if (!s.equals(item.path)) {
				s = item.path;
			}
		}

		if (!s.equals(mHolder.image.getTag())) {
			mHolder.image.setTag(s);
			mManager.loadBitmap(s, mHolder.image);
		}
		// The item's duration is passed as the seekbar progress.
		mHolder.bar.setProgress(item.duration);
		return convertView;
	}

	private View inflateMovie(PlaylistVideoItem item, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video_playlist, parent, false);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) convertView.findViewById(R.id.videoName);
			mHolder.image = (ImageView) convertView.findViewById(R.id.videoImage);
			mHolder.format = (TextView) convertView.findViewById(R.id.videoLength);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.name.setText(item.name);
		mHolder.format.setText(item.format);

		// Reset first, so a recycled row that last showed the playing item does not stay green.
		mHolder.name.setTextColor(IHCTAApplication.getApplication().getResources().getColorStateList(R.color.room_text));
		
		if (item.isPlaying) {
			mHolder.name.setTextColor(Color.parseColor("#96be0f"));
		}
		
		String s;
		// Whichever branch runs, s ends up equal to item.path; the branches only handle a missing
		// tag.
		if (mHolder.image.getTag() == null) {
			s = item.path;
		} else {
			s = (String) mHolder.image.getTag();
			if (!s.equals(item.path)) {
				s = item.path;
			}
		}

		// Reload the thumbnail only when the image path changed
		if (!s.equals(mHolder.image.getTag())) {
			mHolder.image.setTag(s);
			mManager.loadBitmap(s, mHolder.image);
		}
		return convertView;
	}

	/**
	 * Holds a row's child views; bar stays null for rows built by inflateMovie.
	 */
	private final class ViewHolder {
		public TextView name;
		public TextView format;
		public ImageView image;
		public NowPlayingSeekbar bar;
	}
}
