/*
 * Runs the outgoing call screen. onCreate reads the number and name from the application, installs
 * CallHandler on the shared SipCallManager, then starts the call and a one-second timer. SIP
 * events, timer ticks and registration results all arrive as handler messages; these update the
 * state label, redial after registration, write a call log entry and finish the screen. The
 * handler must be set before makeCall so that early registration results reach this screen, and
 * onDestroy stops the timer and detaches the handler.
 */
package com.teltenix.voip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.teltenix.R;
import com.teltenix.TalkApplication;

import java.util.Locale;
import java.util.Timer;

public class VoipActivity extends Activity implements OnClickListener {
	TextView stateView;
	TalkApplication app;
	boolean callConnected = false;// 是否成功连通
	long callStartTime = 0;// 通话开始时间
	private TextView timeView;
	private TextView nameView;
	private Timer timer = new Timer();
	int elapsedSeconds = 0;// 已过去的秒数
	@SuppressLint("HandlerLeak")
	Handler handler = new CallHandler(this);// 接收结果的Handler
	private SipCallManager sipManager;// Sip Call Manager
	private String phoneNumber;// 对方的电话号码
	private String displayName;// 显示的名称

	/**
	 * 更新计时器
	 */
	final void updateTimer() {
		elapsedSeconds++;
		// Splits the count into hours, minutes and seconds: 3725 shows as 01:02:05.
		String hms=String.format(Locale.getDefault(), "%02d:%02d:%02d", elapsedSeconds / 3600, elapsedSeconds % 3600 / 60, elapsedSeconds % 60);
		timeView.setText(hms);
	}

	/**
	 * 显示注册中心的通话状态
	 * 
	 * @param state
	 */
	final void showRegistrationState(int state) {
		switch (state) {
		case 0:
			stateView.setText(R.string.voip_registering);// 注册中
			break;
		case 1:
			stateView.setText(R.string.voip_regfailed);// 注册失败
			handler.sendEmptyMessageDelayed(-1, 1000);// 延迟1秒再关闭界面
			break;
		case 2:
			stateView.setText(R.string.voip_regsuccess);// 注册成功
			// On registration success makeCall runs again; it now finds the account registered and
			// dials.
			sipManager.makeCall(this.phoneNumber);
			break;
		}
	}

	/**
	 * 记录通话记录
	 * 
	 * @param successful
	 * @param startTime
	 * @param endTime
	 */
	final void logCall(boolean successful, long startTime, long endTime) {
		ContentValues values = new ContentValues();
		if (successful) {
			values.put(Calls.TYPE, Calls.OUTGOING_TYPE);
		} else {
			values.put(Calls.TYPE, Calls.MISSED_TYPE);
		}
		values.put(Calls.NUMBER, phoneNumber);
		values.put(Calls.CACHED_NAME, displayName);
		values.put(Calls.DATE, startTime);
		values.put(Calls.NEW, true);
		// Duration is in whole seconds, rounded down: a start 65400 ms before the end logs 65.
		values.put(Calls.DURATION, (endTime - startTime) / 1000);
		getContentResolver().insert(Calls.CONTENT_URI, values);
	}

	private void bindHangupButtons() {
		final int[] buttons = { R.id.id_btn_hangup, R.id.id_btn_mute,
				R.id.id_btn_tone };
		for (int i = 0; i < buttons.length; i++) {
			View v = this.findViewById(buttons[i]);
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onBackPressed() {
		// 避免在拨打电话时取消
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_hangup:
			sipManager.hangUp();
			timer.cancel();
			// hangUp has detached the call listener, so this message is what logs the call and
			// closes the screen.
			handler.obtainMessage(0).sendToTarget();
			break;
		case R.id.id_btn_mute:
			sipManager.toggleMute();
			break;
		case R.id.id_btn_tone:
			sipManager.toggleTone();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calling);
		// 初始化对象
		app = (TalkApplication) getApplication();
		stateView = (TextView) findViewById(R.id.id_call_state);
		nameView = (TextView) findViewById(R.id.id_call_name);
		timeView = (TextView) findViewById(R.id.id_call_time);
		sipManager = app.getVoipClient();
		phoneNumber = app.getNumber();
		displayName = app.getName();
		if (displayName != null && displayName.length() > 0) {
			nameView.setText(displayName);
		} else {
			nameView.setText(phoneNumber);
		}
		// 绑定按钮事件
		bindHangupButtons();
		// 设置Handler
		sipManager.setHandler(handler);
		// False means there is no SIP manager or dialing threw; the screen then closes after two
		// seconds and the timer is never started.
		if (!sipManager.makeCall(phoneNumber)) {
			stateView.setText(R.string.voip_state_failed);
			handler.sendEmptyMessageDelayed(-1, 2000);// 延迟2秒再关闭界面
		} else {
			// 启动时间计时器
			timer.schedule(new TimeTickTask(this), 0, 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// Clearing the handler stops registration callbacks from posting to a closed screen.
		sipManager.setHandler(null);
	}
}
