package com.mm.android.direct.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.db.Group;
import com.mm.logic.R;

import java.util.List;

/**
 * The favourite groups of the preview's favourite panel: one row per group with its name and
 * channel count, and a play button that hands the group to the PlayGroupCallBack. The list is
 * the caller's, shown as it is at each notifyDataSetChanged.
 */
public class FavoriteListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Group> mGroups;
	private PlayGroupCallBack mCallBack;

	public FavoriteListAdapter(Context context, List<Group> groups) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mGroups = groups;
	}

	public void setCallBack(PlayGroupCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.favorite_list_item, parent, false);
		}
		final Group group = mGroups.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.favorite_item_name);
		name.setText(mContext.getString(R.string.fav_group_item, group.getName(), group.getChannelIds().size()));
		convertView.findViewById(R.id.favorite_item_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.onPlayGroup(group);
				}
			}
		});
		return convertView;
	}

	public interface PlayGroupCallBack {
		void onPlayGroup(Group group);
	}
}
