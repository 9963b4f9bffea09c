/*
 * Wraps the platform SIP stack for one account. The setters store the credentials, domain, port
 * and handler and must run before register, which builds the profile from them. makeCall dials
 * when registered and otherwise registers first, while hangUp and unregister tear down the call
 * and profile. registrationState is written by SipRegistrationAdapter and read by makeCall.
 */
package com.teltenix.voip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.net.sip.SipErrorCode;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Handler;
import android.util.Log;

import com.teltenix.network.ApiUrls;

import java.text.ParseException;

/**
 * SIP呼叫管理器
 */
public class SipCallManager {
	private int port;// 端口
	private String userName;// 用户名
	private String password;// 密码
	private String domain;// 域名
	// 注册状态: 200未注册, 201已注册, 202注册失败, 203注册中
	int registrationState = 200;
	private SipManager sipManager = null;
	private SipProfile sipProfile = null;// SipProfile
	private SipAudioCall audioCall = null;// 呼叫控制器
	private Context context = null;// 关联的Context
	private String domainSuffix = null;
	Handler handler = null;// 显示输出信息
	SipRegistrationListener registrationListener = new SipRegistrationAdapter(this);
	SipAudioCall.Listener callListener = new CallStateListener(this);

	public SipCallManager(Context context) {
		// 初始化SIP管理器
		this.context = context;
		sipManager = SipManager.newInstance(this.context);
	}

	/**
	 * 注册SIP用户代理
	 */
	public void register() {
		// 判断SIP管理器是否可用
		if (sipManager != null) {
			// 注册当前用户
			try {
				// 创建SIP Profile
				SipProfile.Builder builder = new SipProfile.Builder(userName, ApiUrls.getHost());
				// 设置代理服务器
				builder.setOutboundProxy(domain);
				// 设置密码
				builder.setPassword(password);
				Log.i("VoipManager", "domain:" + domain);
				// The suffix turns a dialed number into a SIP address: with port 5070, number 123
				// becomes "123@" + domain + ":5070", while port 5060 or any value of 0 or below
				// leaves the port off.
				this.domainSuffix = "@" + domain;
				// 设置端口
				if (port != 5060 && port > 0) {
					builder.setPort(port);
					this.domainSuffix += ":";
					this.domainSuffix += port;
				}
				sipProfile = builder.build();
				Log.i("VoipManager", "url:" + sipProfile.getUriString());
				Intent intent = new Intent();
				intent.setAction("com.lxf_voip.incoming");
				// 创建pendingIntent
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, Intent.FILL_IN_DATA);
				sipManager.open(sipProfile, pendingIntent, null);
				// 设置注册监听函数
				sipManager.setRegistrationListener(sipProfile.getUriString(), registrationListener);
			} catch (ParseException e) {
				e.printStackTrace();
				// Build and open failures go through the same listener path as a server rejection,
				// so the handler receives registration failure code 1 and the call screen closes.
				registrationListener.onRegistrationFailed(null, SipErrorCode.CLIENT_ERROR, e.getMessage());
			} catch (SipException e) {
				e.printStackTrace();
				registrationListener.onRegistrationFailed(null, SipErrorCode.CLIENT_ERROR, e.getMessage());
			}
		}
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void unregister() {
		// 判断SIP管理器是否可用
		if (sipManager != null) {
			// 如果通话还存在,则结束通话
			if (audioCall != null) {
				hangUp();
				// Posting 0 lets the call screen log the ended call and close, because hangUp has
				// already detached the call listener.
				handler.obtainMessage(0).sendToTarget();
			}
			// 注销当前用户
			registrationState = 200;
			try {
				// 关闭代理对象
				if (sipProfile != null) {
					sipManager.close(sipProfile.getUriString());
				}
			} catch (Exception ee) {
				Log.d("VoipManager", "Failed to close local profile.", ee);
			}
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void hangUp() {
		if (audioCall != null) {
			// Silent: the caller posts message 0 itself, so the ended call is logged only once.
			audioCall.setListener(null);
			try {
				audioCall.endCall();
			} catch (SipException e) {
				e.printStackTrace();
			}
			// close and clearing the field run even when endCall throws, so later calls see no
			// active call.
			audioCall.close();
			audioCall = null;
		}
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void toggleTone() {

	}

	public boolean makeCall(String phoneNumber) {
		boolean requestSucceed = false;
		if (sipManager != null) {
			if (registrationState != 201) {
				// 未注册时先重新注册, 注册成功后再拨打
				if (sipProfile != null) {
					try {
						// The old profile is closed before register reopens it. Returning true
						// here only means registration started; the number is dialed when the
						// registration-done message reaches VoipActivity, which calls makeCall
						// again.
						sipManager.close(sipProfile.getUriString());
					} catch (SipException e) {
						e.printStackTrace();
					}
				}
				register();
				requestSucceed = true;
			} else {
				// 拨打电话操作
				try {
					String sipAddress = phoneNumber + domainSuffix;
					// The call attempt gets a 30 second timeout, and its state changes go to
					// CallStateListener.
					audioCall = sipManager.makeAudioCall(sipProfile.getUriString(), sipAddress, callListener, 30);
					requestSucceed = true;
				} catch (Exception ex) {
					ex.printStackTrace();
					// A partly created call is closed so that false is returned with no call left
					// behind.
					if (audioCall != null) {
						audioCall.close();
						audioCall = null;
					}
				}
			}
		}
		return requestSucceed;
	}

	public void toggleMute() {

	}
}
