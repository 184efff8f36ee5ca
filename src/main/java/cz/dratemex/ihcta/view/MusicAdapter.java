/*
 * Feeds playlist entries to a list widget as one text row per entry, showing the song name and
 * tinting the playing entry green. Rows are reused through a holder kept in each view's tag, so
 * the text view is looked up only when a row is first inflated.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.PlaylistItem;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<PlaylistItem> mList;
	
	private ViewHolder mHolder;
	
	public MusicAdapter(Context context, ArrayList<PlaylistItem> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
    public int getViewTypeCount() {
        // Two types keep playing and non-playing rows in separate recycle pools, so a reused row
        // for a non-playing entry never carries the green colour, which is only ever set.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        PlaylistItem pmi = (PlaylistItem)getItem(position);
        return pmi.isPlaying ? 0 : 1;
    }

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the ids cannot tell entries apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaylistItem pmi = (PlaylistItem) getItem(position);

		return inflateSimpleSong(pmi, convertView, parent);
	}

	private View inflateSimpleSong(PlaylistItem pmi, View convertView, ViewGroup parent) {
		// Inflates the row and caches its text view on first use; a recycled view reuses the
		// holder stored in its tag.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_music_playlist, parent, false);
			
			mHolder = new ViewHolder();
			mHolder.text = (TextView) convertView.findViewById(R.id.musicPlaylistText);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		mHolder.text.setText(pmi.name);
		if(pmi.isPlaying) mHolder.text.setTextColor(Color.parseColor("#96be0f"));
		
		return convertView;
	}
	
	private View inflateRunningSong(PlaylistItem pmi, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_music_playlist_now, parent, false);
			
			mHolder = new ViewHolder();
			mHolder.text = (TextView) convertView.findViewById(R.id.musicPlaylistText);
			mHolder.bar = (NowPlayingSeekbar) convertView.findViewById(R.id.multimediaNowSeekbar);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		mHolder.text.setText(pmi.name);
		if(pmi.isPlaying) mHolder.text.setTextColor(Color.parseColor("#96be0f"));
		mHolder.bar.setProgress(pmi.duration);
		
		return convertView;
	}
	
	private static final class ViewHolder {
		public NowPlayingSeekbar bar;
		public TextView text;
	}
}
