/*
 * Binds ImmFile entries to file-browser rows, choosing the icon from the entry type and, for
 * files, from the multimedia type the adapter was built with. In tv mode, the file whose
 * serverName equals the "actualEpg" setting gets the highlighted background. Folder, all and up
 * entries reset to the plain background, and every row shows the entry's name.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihcta.R;
import cz.dratemex.ihcta.SharedSettingsHelper;
import cz.dratemex.ihcta.activity.FragItemMultimedia;
import cz.dratemex.ihcta.common.ImmFile;

import java.util.ArrayList;

public class FileAdapter extends BaseAdapter{
	
	static final class ViewHolder{
		private LinearLayout background;
		private TextView text;
		private ImageView img;
	}

	private ViewHolder mHolder;
	private LayoutInflater mInflater;
	private ArrayList<ImmFile> mContent;
	private FragItemMultimedia.MultimediaType mType;
	
	public FileAdapter(Context context, ArrayList<ImmFile> content,	FragItemMultimedia.MultimediaType type){
		mInflater = LayoutInflater.from(context);
		mContent = content;
		mType = type;
	}
	
	@Override
	public int getCount() {
		return mContent.size();
	}

	@Override
	public Object getItem(int position) {
		return mContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read on every getView call, including calls for non-file rows.
		String actualPos = SharedSettingsHelper.INSTANCE.getValueString("actualEpg");
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_file_manager, null);
			mHolder = new ViewHolder();
			mHolder.background = (LinearLayout) convertView.findViewById(R.id.fileContainer);
			mHolder.text = (TextView) convertView.findViewById(R.id.fileText);
			mHolder.img = (ImageView) convertView.findViewById(R.id.fileImage);
            convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}

		ImmFile actual = (ImmFile) getItem(position);
		switch(actual.type){
		// Each file branch returns directly, so control never falls through into the folder case.
		case file:
			switch(mType){
				case tv:
					// serverName must be non-null. If the setting is missing and actualPos is
					// null, equals simply returns false.
					if(actual.serverName.equals(actualPos)){
						mHolder.background.setBackgroundResource(R.drawable.file_manager_bcg_on);
					}
					else{
						mHolder.background.setBackgroundResource(R.drawable.file_manager_item_bcg);
					}
					mHolder.img.setImageResource(R.drawable.file_tv_off);
					mHolder.text.setText(actual.name);
					return convertView;
				case video:
					// The video and other file branches do not set a background, so a recycled row
					// keeps whichever background it had before.
					mHolder.img.setImageResource(R.drawable.file_video);
					mHolder.text.setText(actual.name);
					return convertView;
				default:
					mHolder.img.setImageResource(R.drawable.file_img);
					mHolder.text.setText(actual.name);
					return convertView;
			}
		case folder:
			mHolder.img.setImageResource(R.drawable.folder_img);
			mHolder.background.setBackgroundResource(R.drawable.file_manager_item_bcg);
			break;
		case all:
			mHolder.img.setImageResource(R.drawable.all_img);
			mHolder.background.setBackgroundResource(R.drawable.file_manager_item_bcg);
			break;
		case up:
			mHolder.img.setImageResource(R.drawable.file_item_up);
			mHolder.background.setBackgroundResource(R.drawable.file_manager_item_bcg);
			break;
			
		}
		mHolder.text.setText(actual.name);
		return convertView;
	}
	
}
