/*
 * A background service that runs MorningReminderTask on a Timer and posts server messages as
 * notifications. handleNotifyResult reads a JSON reply: with error 0 it shows the subject and
 * content, and otherwise it prints errmsg. Tapping the notification opens the reply's URL if there
 * is one, or else ContextActivity with the text. onDestroy cancels the timer so the task stops
 * when the service ends.
 */
package com.teltenix;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.teltenix.manager.ContextActivity;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyService extends Service {

	public NotifyService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound: returns null.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
 		timer = new Timer();
 		// First run at once, then every 900000 ms, that is 15 minutes: one run in each 15-minute
 		// reminder window.
 		timer.schedule(new MorningReminderTask(this), 0, 60000*15);
	}
	
	@Override
	public void onDestroy() {
		// Cancelling stops every later run of the scheduled task.
		timer.cancel();
		super.onDestroy();
	}
	
	private Timer timer = null;
	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new NotifyHandler(this);
	
	/**
	 * With a URL, a tap opens it through ACTION_VIEW; otherwise ContextActivity gets the extras
	 * "title" and "context". Request code 0 with FLAG_UPDATE_CURRENT means each new message
	 * replaces the extras of the one pending intent. AutoCancel removes the notification when it
	 * is tapped.
	 */
	@SuppressLint("NewApi") private void showNotification(String subject, String content, String url) {
		NotificationManager mNM =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent;
		if(url != null)  {
			System.out.println("url:" + url);
			notificationIntent  = new Intent();
			notificationIntent.setAction(Intent.ACTION_VIEW);
			notificationIntent.setData(Uri.parse(url));
		} else {
			notificationIntent = new Intent( this, ContextActivity.class );
			notificationIntent.putExtra("title", subject);
			notificationIntent.putExtra("context", content);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n =  new Notification.Builder(this)
				.setContentTitle(subject)
				.setContentText(content)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.build();

		//这里id需保持唯一
		n.defaults |= Notification.DEFAULT_SOUND;
		// Reusing id 10 replaces any notification still shown instead of stacking a new one.
		mNM.notify(10, n);
	}
	
	final void handleNotifyResult(JSONObject json) {
		try {
			// A missing "error", "subject", "content" or, on failure, "errmsg" key throws
			// JSONException, which is printed and the message dropped. "url" is optional.
			if (json.getInt("error") == 0) {
				String subject = json.getString("subject");
				String content = json.getString("content");
				System.out.println("NotifyResult:" + subject);
				String url = null;
				if (json.has("url")) url = json.getString("url");
				if (subject != null && content != null) 
					showNotification(subject, content, url);
			} else {
				String errmsg = json.getString("errmsg");
				System.out.println("Errmsg:" + errmsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
}
