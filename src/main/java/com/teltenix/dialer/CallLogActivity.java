/*
 * Shows the call history of one number. onCreate reads the "tel" and "name" extras, titles the
 * screen with the name or else the number, and loads the matching call-log rows into entries.
 * CallLogAdapter reads entries straight from this activity, so the list must be filled before
 * onResume attaches the adapter; onCreate runs before onResume. The back button finishes the
 * activity.
 */
package com.teltenix.dialer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenix.R;

import java.util.ArrayList;
import java.util.List;

public class CallLogActivity extends Activity implements View.OnClickListener {

	/**
	 * Filled in onCreate and read directly by CallLogAdapter. loadCallLog only appends, so a
	 * second call would duplicate the rows.
	 */
	List<CallLogEntry> entries = new ArrayList<CallLogEntry>();
	/**
	 * CallLogAdapter uses this to inflate each row.
	 */
	LayoutInflater inflater;
	
	private CallLogAdapter adapter = null;
	
	private void loadCallLog(String number) {
		ContentResolver resolver = this.getContentResolver();
		
		// 装载通话记录
		String[] columns = { CallLog.Calls._ID, CallLog.Calls.TYPE, 
				CallLog.Calls.DATE, CallLog.Calls.DURATION };
		// Exact match on the stored number. A null extra reaches the query as the text "null"
		// through String.valueOf.
		String filter = CallLog.Calls.NUMBER + "=?";
		Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, columns, 
				filter, new String[] { String.valueOf(number) }, CallLog.Calls.DEFAULT_SORT_ORDER);
		// A null cursor leaves entries empty, so the list shows no rows.
		if (cursor == null) return;
		
		// 创建对象，装载记录
		while (cursor.moveToNext()) {
			CallLogEntry entry = new CallLogEntry(this);
			// Column indexes 0 to 3 follow the order of the columns array above.
			entry.setId(cursor.getLong(0));
			entry.setType(cursor.getInt(1));
			entry.setDate(cursor.getLong(2));
			entry.setDuration(cursor.getInt(3));
			entries.add(entry);
		}
		cursor.close();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_calllog_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title window feature must be requested before this call, or the framework throws.
		setContentView(R.layout.activity_calllog);
		
		// 获得布局装载器
		inflater = LayoutInflater.from(this);

		// 返回按钮
		findViewById(R.id.id_calllog_back).setOnClickListener(this);

		// 获得电话号码或姓名
		Intent intent = getIntent();
		String number = intent.getStringExtra("tel");
		String name = intent.getStringExtra("name");
		TextView view =(TextView)findViewById(R.id.id_calllog_title);
		// An empty name falls back to the number.
		if (name != null && name.length() > 0)
			view.setText(name);
		else
			view.setText(number);
		
		// 装载通话记录
		loadCallLog(number);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is created once and reused on later resumes; the entries are not reloaded
		// here.
		if (adapter == null) adapter = new CallLogAdapter(this);
		ListView list = (ListView)findViewById(R.id.id_calllog_listview);
		list.setAdapter(adapter);
	}
}
