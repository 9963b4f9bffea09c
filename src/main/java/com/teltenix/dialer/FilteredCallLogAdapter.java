/*
 * Shows the grouped CallRecord list on the dialer with live digit filtering. setRecords takes the
 * full list, and filter rebuilds filteredRecords from it, stores highlight HTML in each match,
 * then notifies the list. getView reads only filteredRecords and shows the name or number, a
 * relative age, the merge count and a type icon. setRecords must be called before the first filter
 * call.
 */
package com.teltenix.dialer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.CallLog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltenix.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FilteredCallLogAdapter extends BaseAdapter {
	/**
	 * This is the list passed to setRecords, not a copy; it stays null until setRecords runs.
	 */
	private List<CallRecord> allRecords = null;
	/**
	 * The rows actually displayed; getView positions index this list.
	 */
	private List<CallRecord> filteredRecords = new ArrayList<CallRecord>();
	private LayoutInflater inflater;
	
	public FilteredCallLogAdapter(Context context) {
		super();
		// 获得布局装载器
		inflater = LayoutInflater.from(context);
	}
	
	public void filter(CharSequence filter) {
		filteredRecords.clear();
		// Empty input clears old highlights, so unfiltered rows show plain numbers.
		if (filter == null || filter.length() == 0) {
			// 为空，则添加全部
			for (CallRecord record : allRecords) {
				record.setHighlightedText(null);
			}
			filteredRecords.addAll(allRecords);
		} else {
			// 匹配过滤，仅添加匹配号码
			for (CallRecord record : allRecords) {
				// The match is a substring anywhere in the number. A record without a number never
				// matches a non-empty filter.
				if (record.getNumber() != null && record.getNumber().contains(filter)) {
					String text = "<font color='#cc0000'>" + filter + "</font>";
					// replace wraps every occurrence. Example: number 13812312 with filter 123
					// becomes 138<font color='#cc0000'>123</font>12.
					record.setHighlightedText(record.getNumber().replace(filter, text));
					filteredRecords.add(record);
				}
			}
		}  
		notifyDataSetChanged();
	}

	public void setRecords(List<CallRecord> records) {
		allRecords = records;
	}

	@Override
	public int getCount() {
		return filteredRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public View getView(int position, View convertView, ViewGroup parent) {
		CallRecordViewHolder holder = null;

		// 如果为空，则创建项目
		if (convertView == null) {
			// 创建项目视图，并加载到视图层中
			convertView= inflater.inflate(R.layout.listview_calllog, parent, false);
	
			// 创建项目持有器
			holder = new CallRecordViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.id_calllog_name);
			holder.numberView = (TextView)convertView.findViewById(R.id.id_calllog_number);
			holder.recentView = (TextView)convertView.findViewById(R.id.id_calllog_recent);
			holder.countView = (TextView)convertView.findViewById(R.id.id_calllog_count);

			// 关联持有器
			convertView.setTag(holder);
		} else {
			// 复用持有器
			holder = (CallRecordViewHolder)convertView.getTag();
		}
		
		// 设置姓名和号码
		CallRecord record = filteredRecords.get(position);
		// An empty number, or one starting with '-', is shown as private in both fields.
		if (record.getNumber() == null || record.getNumber().length() == 0 || 
				record.getNumber().charAt(0) == '-') {
			holder.nameView.setText("私人号码");
			holder.numberView.setText("私人号码");
		} else {
			if (record.getName() == null || record.getName().length() == 0) 
				holder.nameView.setText(record.getNumber());
			else 
				holder.nameView.setText(record.getName());
			
			// Without a highlight the plain number is shown; with one, the HTML is rendered so the
			// matched digits appear in red.
			if (record.getHighlightedText() == null || record.getHighlightedText().length() <= 0) 
				holder.numberView.setText(record.getNumber());
			else
				holder.numberView.setText(Html.fromHtml(record.getHighlightedText()));
		}

		// 设置最近时间
		String fmt;
		long date = record.getDate();
		// Seconds, the same unit as CallRecord dates.
		long now = System.currentTimeMillis() / 1000;
		
		long diff = now - date;
		// Thresholds are in seconds, and anything under 100 minutes shows minutes: 5400 gives
		// 90分钟前, while 7200 gives 2小时前. A month counts as 30 days and a year as 365 days.
		if (diff < 60) fmt = "刚才";
		else if (diff < 60 * 100) fmt = String.format("%d分钟前", diff / 60);
		else if (diff < 60 * 60 * 24)	fmt = String.format("%d小时前", diff / (60 * 60));
		else if (diff < 60 * 60 * 24 * 30) fmt = String.format("%d天前", diff / (60 * 60 * 24));
		else if (diff < 60 * 60 * 24 * 365) fmt = String.format("%d个月前", diff / (60 * 60 * 24 * 30));
		else fmt = String.format("%d年前", diff / (60 * 60 * 24 * 365));
		// Below this, counts above 99 are shown as 99+.
		holder.recentView.setText(fmt);
		
		// 设置次数
		if (record.getCount() > 99)
			holder.countView.setText("99+");
		else
			holder.countView.setText(String.format("%d", record.getCount()));
		
		// 呼入或呼出
		switch (record.getType()) {
		// The icon is drawn behind the count.
		case CallLog.Calls.INCOMING_TYPE: // 呼入
			holder.countView.setBackgroundResource(R.drawable.icon_log_incoming);
			break;
		case CallLog.Calls.OUTGOING_TYPE: // 呼出
			holder.countView.setBackgroundResource(R.drawable.icon_log_outgoing);
			break;
		default: // 其他类型按未接处理
			holder.countView.setBackgroundResource(R.drawable.icon_log_missed);
			break;
		}
		
		return convertView;
	}
}
