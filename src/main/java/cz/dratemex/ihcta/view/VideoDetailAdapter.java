/*
 * Binds a list of detail items to rows that show a name, detail text, an image and a button,
 * reusing recycled rows through a holder kept in each row's tag. Each row's image view is tagged
 * with its item's path and passed to the manager to load the bitmap, and all rows' buttons share
 * the single click listener given at construction.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.activity.FragItemVideo;
import cz.dratemex.ihcta.network.VideoManager;

import java.util.ArrayList;

public class VideoDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Reused across getView calls; it holds only the holder of the row currently being bound.
	 */
	private ViewHolder mHolder;
	private ArrayList<FragItemVideo.DetailItem> mList;
	private VideoManager mManager;
	private OnClickListener mListener;
	
	public VideoDetailAdapter(Context context, 
			ArrayList<FragItemVideo.DetailItem> data, 
			VideoManager manager, OnClickListener listener) {
		mInflater = LayoutInflater.from(context);
		// Kept by reference, so getCount and getItem see later changes to the caller's list.
		mList = data;
		mManager = manager;
		mListener = listener;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video_detail, parent, false);
			mHolder = new ViewHolder();
			mHolder.name = (TextView)convertView.findViewById(
					R.id.videoDetailName);
			mHolder.detail = (TextView)convertView.findViewById(
					R.id.videoDetailTextDetail);
			mHolder.image = (ImageView)convertView.findViewById(
					R.id.videoDetailImage);
			mHolder.btn = (ImageView)convertView.findViewById(
					R.id.videoDetailBtn);
			// Set only when a row is first inflated; recycled rows keep this listener.
			mHolder.btn.setOnClickListener(mListener);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		FragItemVideo.DetailItem item = (FragItemVideo.DetailItem)getItem(position);
		
		mHolder.name.setText(item.name);
		mHolder.detail.setText(item.detail);
		
		String url;
		// Whatever tag a recycled image holds, url ends as the current item's path; a row reused
		// from path A to show item B gets B.
		if (mHolder.image.getTag() == null) {
			url = item.path;
		} else {
			url = (String)mHolder.image.getTag();
			if (!url.equals(item.path))
				url = item.path;
		}
		// The tag records the path this image view should now show, and it is set before the
		// bitmap load is requested.
		mHolder.image.setTag(url);
		mManager.loadBitmap(url, mHolder.image);
		
		return convertView;
	}

	private final class ViewHolder {
		public TextView name;
		public ImageView image;
		public TextView detail;
		public ImageView btn;
	}
}
