/*
 * Places a callback order and shows its progress with a once-per-second countdown. onCreate sets
 * the shared call state to CallbackMode, starts OrderPollTask on a timer and sends placeOrder.
 * handleOrderResult marks the order confirmed or closes the screen. The "action.mytalk.order"
 * broadcast from CallReceiver reaches OrderResultReceiver. When the countdown drops below zero or
 * the user cancels, cancelOrder asks the server to cancel only if the order was confirmed and the
 * call is not idle.
 */
package com.teltenix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenix.network.HttpTaskFactory;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity {

	/**
	 * Seconds left, seeded from the callback interval and lowered by tick.
	 */
	private int countdown = 0;
	
	final void cancelOrder() {
		// Stops the timer first so tick cannot call back in here. For a confirmed order whose call
		// is not idle, it sends the cancel request, resets the state to Idle and returns with the
		// screen open; onCancelSuccess closes it later. In every other case the screen closes at
		// once.
		timer.cancel();
		if (orderConfirmed) {
			// Cleared so a second cancel skips the server request.
			orderConfirmed = false;
			if (app.getCallState() != CallReceiver.CallStatusIdle) {
				HttpTaskFactory.create(handler).cancelOrder(app.getUserSession().getTelephone());
				app.setCallState(CallReceiver.CallStatusIdle);
				return;
			}
		}
		finishOrder();
	}

	/**
	 * The callback rang, or the request failed: the timer stops and the screen closes without
	 * asking the server to cancel, since that would cancel a ringing callback.
	 */
	final void refreshOrder() {
		timer.cancel();
		finishOrder();
	}

	final void onCancelSuccess(JSONObject json) {
		Log.i("OrderActivity", "Cancel Success");
		finishOrder();
	}
	
	final void tick() {
		// Shows, then decrements. With countdown 3, successive calls show 3, 2, 1, 0 and the fifth
		// call cancels. The label switches to the ringback text once the order is confirmed.
		if( countdown < 0 )  {
			cancelOrder();
		}
		else {
			String text = orderConfirmed ? getString(R.string.order_ringback) : getString(R.string.order_sent);
			timeoutView.setText(text + "(" + countdown + ")");
			countdown --;
		}		
	}
	
	final void handleOrderResult(JSONObject json) {
		try {
			// Error 0 confirms the order, and "location" is optional. Any other error, or a
			// malformed reply, shows a message, resets the state to Idle and closes through
			// refreshOrder without a server cancel.
			if (json.getInt("error") == 0) {
				Log.i("OrderActivity", "Order Success");
				orderConfirmed = true;
				if(json.has("location")) {
					location = json.getString("location");
					Log.i("OrderActivity", "location:" + location);
					locationView.setText(location);
				}
			} else {
				String errmsg = "";
				if(json.has("errmsg")) errmsg = json.getString("errmsg");
				Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
				app.setCallState(CallReceiver.CallStatusIdle);
				refreshOrder();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
			app.setCallState(CallReceiver.CallStatusIdle);
			refreshOrder();
		}
	}
	
	final void finishOrder() {
		// Nulled after unregistering so onDestroy does not unregister the same receiver again.
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
		}
		Log.i("OrderActivity", "closed");
		finish();		
	}
	
	private boolean orderConfirmed = false;
	private Timer timer = new Timer();

	private TextView usernameView;
	private TextView timeoutView;
	private TextView locationView;
	private String location;
	
	@Override
	public void onBackPressed() {
		cancelOrder();
	}

	private BroadcastReceiver receiver = null;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new OrderHandler(this);
	
	TalkApplication app = null;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		Log.i("OrderActivity", "onCreate");
		app = ((TalkApplication)getApplication());
		usernameView = (TextView) findViewById(R.id.id_order_username);
		timeoutView  = (TextView) findViewById(R.id.id_order_timeout);
		locationView = (TextView) findViewById(R.id.id_order_location);
		// The countdown starts at the callback interval from the server settings.
		countdown = app.getUserSettings().getCallbackInterval();
		String name = app.getName();
		String text;
		// The label shows only the number when there is no name, and "name(number)" otherwise.
		if(name == null || name.length() == 0) text = app.getNumber();
		else text = name + "(" + app.getNumber() + ")";
		usernameView.setText(text);
		findViewById(R.id.id_order_cancel).setOnClickListener(new OrderClickListener(this)); 
		
		// register order state receiver
		receiver = new OrderResultReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.mytalk.order"); 
		registerReceiver(receiver, filter);
		
		orderConfirmed = false;
		String callbackNumber = app.getNumber();
		// The "8" prefix is added only when caller display is both shown and enabled; only the
		// number sent in the order gets it.
		if( app.getUserSession().isShowCaller() && app.getUserSession().isCallerEnable() )
			callbackNumber = "8"+callbackNumber;
		
		// Set before the order is sent, so a ring for the callback finds CallbackMode in
		// CallReceiver.
		app.setCallState(CallReceiver.CallStatusCallbackMode); // 记录呼叫状态
		timer.schedule(new OrderPollTask(this), 0, 1000);
		HttpTaskFactory.create(handler).placeOrder(app.getUserSession().getTelephone(), callbackNumber);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Covers destruction that happens without cancelOrder or refreshOrder stopping the timer.
		timer.cancel();
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Puts back the location received from the order reply.
		if(location != null && location.length() > 0) locationView.setText(location);
	}
}
