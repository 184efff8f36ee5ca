/*
 * Binds a list of playlist photo items to rows that show the item's name and format and a
 * thumbnail loaded through the FotoManager. Each row's ImageView keeps, as its tag, the Foto last
 * requested for it, so a recycled row asks for a new bitmap only when the item's path differs from
 * the one it already shows. The row's name colour marks whether the item is currently playing.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihcta.IHCTAApplication;
import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.common.Foto;
import cz.dratemex.ihcta.common.PlaylistFotoItem;
import cz.dratemex.ihcta.network.FotoManager;

import java.util.ArrayList;

public class FotoAdapter extends BaseAdapter {

	private ArrayList<PlaylistFotoItem> mList;
	private LayoutInflater mInflater;
	/**
	 * Reassigned at the start of every getView call, so it only refers to the row being bound
	 * during that call.
	 */
	private ViewHolder mHolder;
	private FotoManager mManager;

	public FotoAdapter(Context c, ArrayList<PlaylistFotoItem> list, FotoManager m) {
		mInflater = LayoutInflater.from(c);
		mList = list;
		mManager = m;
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
		// Every row has id 0, so row ids cannot tell items apart.
		return 0;
	}

	private final class ViewHolder {
		public TextView name;
		public TextView format;
		public ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_foto_playlist, parent, false);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) convertView
					.findViewById(R.id.fotoName);
			mHolder.format = (TextView) convertView
					.findViewById(R.id.fotoFormat);
			mHolder.image = (ImageView) convertView
					.findViewById(R.id.fotoImage);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		PlaylistFotoItem actual = (PlaylistFotoItem) getItem(position);
		mHolder.name.setText(actual.name);
		mHolder.format.setText(actual.format);

		// The tag is reused when it already holds a Foto for this item's path; otherwise a new
		// Foto is built for the path with the fixed 104 and 61 arguments.
		Foto f = null;
		if(mHolder.image.getTag() == null){
			f = new Foto(actual.path, 104, 61);
		}else{
			f = (Foto) mHolder.image.getTag();
			if (!f.mPath.equals(actual.path)){
				f = new Foto(actual.path, 104, 61);
			}
		}

		if(actual.isPlaying){
			mHolder.name.setTextColor(IHCTAApplication.getApplication().getResources().getColorStateList(R.color.room_text_back));
		}else{
			mHolder.name.setTextColor(IHCTAApplication.getApplication().getResources().getColorStateList(R.color.room_text));
		}
		
		// When the tag was reused, f is the tag itself and equals is true, so no new load is
		// started for a row that already shows this path.
		if(!f.equals(mHolder.image.getTag())){
			mHolder.image.setTag(f);
			mManager.loadBitmap(f,mHolder.image);
		}

			
		return convertView;
	}

}
