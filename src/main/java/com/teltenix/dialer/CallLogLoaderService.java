/*
 * Keeps the app's grouped call log current. onCreate registers a CallLogChangeObserver on the
 * call-log URI and starts a first query, and each change reported later starts another query.
 * Queries run through CallLogQueryHandler, which passes the cursor to CallLogLoadTask. onBind
 * returns null, so the service cannot be bound, and onDestroy removes the observer.
 */
package com.teltenix.dialer;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;

public class CallLogLoaderService extends Service {
	private  ContentObserver observer = null;
	
	// 装载通话记录
	final void queryCallLog(ContentResolver resolver) {
		// 查询字段
		Uri uri = CallLog.Calls.CONTENT_URI;
		String[] columns = new String[] { 
			CallLog.Calls.NUMBER,
			CallLog.Calls.CACHED_NAME,
			CallLog.Calls.TYPE,
			CallLog.Calls.DATE
		};
		
		// 创建处理器，开始查询
		CallLogQueryHandler handler = new CallLogQueryHandler(this, resolver);
		String selection = null;	// 查询条件（SQL中的WHERE）
		// Sorting by number first places each number's calls next to each other, newest first,
		// which CallLogLoadTask relies on to merge them.
		String orderby = CallLog.Calls.NUMBER + "," + CallLog.Calls.DATE + " DESC";
		// The null selection reads every row. CallLogQueryHandler ignores token 0 and the null
		// cookie.
		handler.startQuery(0, null, uri, columns, selection, null, orderby);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// 开始监控通话记录变化
		super.onCreate();
		// The Handler is tied to the thread running onCreate, so onChange callbacks are delivered
		// there.
		observer = new CallLogChangeObserver(this, new Handler());
		// Passing true also reports changes to URIs beneath the call-log URI.
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, 
				true, observer);

		// 装载通话记录
		queryCallLog(getContentResolver());
	}
	
	@Override
	public void onDestroy() {
		// 停止监控通话记录变化
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}
}
