/*
 * Follows a callback call through the call state shared in TalkApplication, driven by PHONE_STATE
 * broadcasts. If the phone rings while the state is CallbackMode, the state becomes Online,
 * "action.mytalk.order" is broadcast and a headset-hook key event is sent. On IDLE, message 1
 * carrying the context is posted to this receiver's handler. For an Online call,
 * applyPendingUpdate resets the state to Idle, rewrites the newest incoming call log row as an
 * outgoing call to the stored number and name, clears both, and marks the session pending.
 */
package com.teltenix;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

public class CallReceiver extends BroadcastReceiver {
	@SuppressLint("HandlerLeak")
	Handler handler = new CallReceiverHandler(this);
	
	/**
	 * Sends an ACTION_UP KEYCODE_HEADSETHOOK event as an ordered MEDIA_BUTTON broadcast that only
	 * receivers holding CALL_PRIVILEGED get. Any exception is printed and swallowed, so the
	 * ringing branch still completes.
	 */
	private void sendHeadsetHookKey(Context context) {
		try {
			Intent localIntent = new Intent("android.intent.action.MEDIA_BUTTON");
			localIntent.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(localIntent, "android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handlePhoneState(Context ctx) {
		TalkApplication app = (TalkApplication)ctx.getApplicationContext();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);  
		// The state comes from TelephonyManager when the broadcast arrives, not from the intent
		// extras.
		switch (tm.getCallState()){
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Log.i("CallListener","CALL_STATE_OFFHOOK");
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			Log.i("CallListener","CALL_STATE_RINGING:"+app.getCallState());
			// Only a ring during an ordered callback counts; a ring while Idle or Online leaves
			// the state unchanged. The state is set to Online before the broadcast, so any
			// receiver that reads it sees Online.
			if(CallReceiver.CallStatusCallbackMode == app.getCallState()) {
				Log.i("CallListener","CallStateRinging, callbackmode");
				app.setCallState(CallReceiver.CallStatusOnline); // 来电振铃（处于接听中），修改状态
				app.sendBroadcast(new Intent("action.mytalk.order")); // 发送消息
				sendHeadsetHookKey(ctx);
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			Log.i("CallListener","CALL_STATE_IDLE, State:"+app.getCallState());
			// The idle case is deferred to the handler rather than done inline; message 1 carries
			// the context that applyPendingUpdate needs.
			handler.obtainMessage(1, ctx).sendToTarget();
			break;
		default: break;
		}
	}
	
	final void applyPendingUpdate(Context ctx) {
		TalkApplication app = (TalkApplication)ctx.getApplicationContext();
		// Only a callback that rang (Online) has finished; in CallbackMode the idle line belongs to
		// another call, and the callback is still awaited.
		if(CallReceiver.CallStatusOnline == app.getCallState()) {
			Log.i("CallListener", "Update Amount...");
			app.setCallState(CallStatusIdle); // 本次通话终止，恢复空闲状态
			
			updateLastCallRecord(ctx, app.getNumber(), app.getName()); // 更新通话记录，将type设置为OUTGOING
			// 清空号码和姓名
			app.setNumber(null);
			app.setName(null);
			app.getUserSession().setPending(true);
		}		
	}
	
	/**
	 * Takes the newest INCOMING row by date and overwrites its number and its type as OUTGOING. id
	 * stays -1 when the cursor is null or empty, and then nothing is updated. The cached name is
	 * written only when name is non-null; otherwise the row keeps its old one.
	 */
	public void updateLastCallRecord(Context ctx, String number, String name) {
		Cursor cursor = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},"type="+ CallLog.Calls.INCOMING_TYPE, null, "date DESC limit 1");
		int id = -1;
		if (cursor != null) {
			if(cursor.moveToNext()) {
				id = cursor.getInt(0);
			}
		    cursor.close();
		}
		if(id >= 0) {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, number);
			values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			if(name != null) values.put(CallLog.Calls.CACHED_NAME, name);
			ctx.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + "=" + id, null);
		}
	}

	/**
	 * Values for TalkApplication's callState. OrderActivity sets CallbackMode when it places an
	 * order, handlePhoneState moves it to Online on the ring, and Idle means no callback is
	 * active.
	 */
	public static final int CallStatusIdle = 0;
	public static final int CallStatusCallbackMode = 1;
	public static final int CallStatusOnline = 2;	

	public CallReceiver() {
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		Log.i("CallListener", "receive:" + action);
		// Other actions are ignored.
		if(action.equals("android.intent.action.PHONE_STATE")) { // 判断是来电动作
			handlePhoneState(ctx);
		}
	}

}
