/*
 * Turns call events into VoipActivity updates. Codes -3, -2 and -1 come from registration
 * callbacks, the timer task and delayed posts; the other codes are SIP call states posted by
 * CallStateListener, or 0 posted on hangup. Code 0 logs the call as outgoing or missed, marks the
 * session pending if it connected, and closes the screen after one second. Codes 5 and 8 reset the
 * start time and counter, so the clock counts from dialing and then from connection.
 */
package com.teltenix.voip;

import android.os.Handler;
import android.os.Message;

import com.teltenix.R;

class CallHandler extends Handler {
	final VoipActivity activity;
	
	CallHandler(VoipActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -3:
			activity.showRegistrationState(msg.arg1);
			break;
		case -2:
			activity.updateTimer();
			break;
		case -1:
			activity.finish();
			break;
		case 0:
			long endTime = System.currentTimeMillis();
			if (activity.callConnected) {
				// 记录通话时间
				activity.logCall(true, activity.callStartTime, endTime);
				activity.stateView.setText(R.string.voip_state_ending);
				// 设置Pending
				activity.app.getUserSession().setPending(true);
			} else {
				// 记录通话时间(失败)
				activity.logCall(false, activity.callStartTime, endTime);
				activity.stateView.setText(R.string.voip_state_failed);
			}
			activity.handler.sendEmptyMessageDelayed(-1, 1000);// 延迟1秒再关闭界面
			break;
		case 5:// 开始呼叫
			activity.callStartTime = System.currentTimeMillis();
			activity.elapsedSeconds = 0;
			activity.stateView.setText(R.string.voip_state_calling);
			break;
		case 6:// 对端振铃中
			activity.stateView.setText(R.string.voip_state_ringback);
			break;
		case 8:// 通话建立成功
			activity.callStartTime = System.currentTimeMillis();
			activity.elapsedSeconds = 0;
			activity.callConnected = true;
			activity.stateView.setText(R.string.voip_state_talking);
			break;
		}
	}
}
