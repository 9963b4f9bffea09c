/*
 * Process-wide state shared by activities, receivers and services. It holds the user session and
 * server settings loaded at start, the SIP client, and contact and call log lists that stay null
 * until set. It also holds cached Wi-Fi and mobile flags and the callback call's state, number and
 * name. onCreate builds all of these before starting the contact, call log and notification
 * services. The network flags change only in refreshNetworkState; the other getters read the last
 * snapshot.
 */
package com.teltenix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.teltenix.contact.ContactItem;
import com.teltenix.contact.ContactLoaderService;
import com.teltenix.dialer.CallLogLoaderService;
import com.teltenix.dialer.CallRecord;
import com.teltenix.voip.SipCallManager;

import java.util.Iterator;
import java.util.List;

public class TalkApplication extends Application {
	private Intent contactServiceIntent;
	private Intent callLogServiceIntent;
	private Intent notifyServiceIntent;
	
	/**
	 * startService on a service that is already running delivers another start command rather than
	 * creating a second instance.
	 */
	public void startServices() {
		startService(contactServiceIntent);
		startService(callLogServiceIntent);
		startService(notifyServiceIntent);
	}
	
	private List<ContactItem> contacts = null;
	private List<CallRecord> callLogs = null;
	private SipCallManager voipClient = null;
	private UserAccount userSession = null;
	private ServerConfig userSettings = null;
	
	/**
	 * 当前呼叫状态
	 */
	private int callState = CallReceiver.CallStatusIdle;
	/**
	 * 回拨号码
	 */
	private String number;
	/**
	 * 回拨号码对应的姓名
	 */
	private String name;
	/**
	 * Snapshot flags written only by refreshNetworkState, which onCreate runs once.
	 */
	private boolean wifiConnected = false;
	private boolean mobileConnected = false;
	/**
	 * Whether an offered update skips the second prompt. No server reply names such a flag.
	 */
	private boolean updateConfig = false;
	
	public void setCallState(int state) {
		callState = state;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setContacts(List<ContactItem> userContacts) {
		contacts = userContacts;
	}
	
	public List<ContactItem> getContacts() {
		return contacts;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setCallLogs(List<CallRecord> records) {
		callLogs = records;
	}
	
	/**
	 * Scans the list in order and returns the display name of the first contact whose
	 * containsNumber matches. Returns null when contacts are not loaded or nothing matches.
	 */
	public String findContactName(String number) {
		if(contacts == null) return null;
		String name = null;
		Iterator<ContactItem> iter = contacts.iterator();
		
		while(iter.hasNext()) {
			ContactItem item = iter.next();
			if(item.containsNumber(number)) {
				name = item.getDisplayName();
				break;
			}
		}
		return name;
	}
	
	/**
	 * Null until setCallLogs is called; ActivitySplash waits on this.
	 */
	public List<CallRecord> getCallLogs() {
		return callLogs;
	}

	public UserAccount getUserSession() {
		return userSession;
	}

	public ServerConfig getUserSettings() {
		return userSettings;
	}

	public int getCallState() {
		return callState;
	}
	
	public String getNumber() {
		return number;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean getUpdateConfig() {
		return updateConfig;
	}
	
	public SipCallManager getVoipClient() {
		return voipClient;
	}
	
	/**
	 * Refreshes before answering, unlike hasNetwork, which reads the cached flags.
	 */
	public boolean isNetworkAvailable() {
		refreshNetworkState();
		return hasNetwork();
	}
	
	public void refreshNetworkState() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 3G
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo can return null for a network type the device lacks, and that case counts
		// as not connected.
		wifiConnected  = ( wifi != null && wifi.isConnected() );
		mobileConnected= ( mobile != null && mobile.isConnected() );
		Log.i("Application", "wifiNetwork:" + wifiConnected);
		Log.i("Application", "mobileNetwork:" + mobileConnected);
	}
	
	public boolean isWifiConnected() {
		return wifiConnected;
	}
	
	public boolean isMobileConnected() {
		return mobileConnected;
	}
	
	public boolean hasNetwork() {
		return (wifiConnected || mobileConnected );
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("Application", "onCreate");
		userSession = new UserAccount();
		// Session and settings are loaded before the SIP client and the services are created, so
		// those can read them.
		userSession.loadFromPreferences(this);
		userSettings = new ServerConfig();
		userSettings.init(this);
		voipClient = new SipCallManager(this);
		refreshNetworkState();
		contactServiceIntent = new Intent( this, ContactLoaderService.class );
		callLogServiceIntent = new Intent( this, CallLogLoaderService.class );
		// Intents are built once and reused each time startServices is called.
		notifyServiceIntent = new Intent( this, NotifyService.class );
		// 启动后台服务
		startServices();
	}
}
