/*
 * Feeds the per-number call list in CallLogActivity by reading the activity's entries list
 * directly, so counts and items reflect that list as it stands. Each row is inflated once and then
 * reused through a CallLogItemHolder stored as the view's tag. It is then filled with the entry's
 * formatted start time, duration and type icon.
 */
package com.teltenix.dialer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenix.R;

class CallLogAdapter extends BaseAdapter {
	final CallLogActivity activity;
	
	CallLogAdapter(CallLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.entries.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// This is the call-log _ID that CallLogActivity loaded for the row.
		return activity.entries.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLogItemHolder holder = null;

		// 如果为空，则创建项目
		if (convertView == null) {
			// 创建项目视图，并加载到视图层中
			convertView= activity.inflater.inflate(R.layout.listview_calllog_detail, parent, false);
	
			// 创建项目持有器
			holder = new CallLogItemHolder(this);
			// The row's views are looked up only once; recycled rows get them back from the tag
			// instead.
			holder.startTimeView = (TextView)convertView.findViewById(R.id.id_calllog_start);
			holder.durationView = (TextView)convertView.findViewById(R.id.id_calllog_timelong);
			holder.typeIcon = (ImageView)convertView.findViewById(R.id.id_calllog_director);
			
			// 关联持有器
			convertView.setTag(holder);
		} else {
			// 复用持有器
			holder = (CallLogItemHolder)convertView.getTag();
		}
		
		// 设置开始时间、时长和类型图标
		CallLogEntry entry = activity.entries.get(position);
		holder.startTimeView.setText(entry.formatDate());
		holder.durationView.setText(entry.formatDuration());
		// The icon is chosen by call type: incoming, outgoing, and every other type as missed.
		holder.typeIcon.setBackgroundResource(entry.getTypeIcon());
		
		return convertView;
	}
}
