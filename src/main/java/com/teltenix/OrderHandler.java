/*
 * Dispatches OrderActivity's messages on the handler's thread. Codes 7 and 8 carry JSON results,
 * code 0 reports a failed HTTP request, and code 20, posted by OrderPollTask, drives tick.
 */
package com.teltenix;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

class OrderHandler extends Handler
{

    final OrderActivity activity;

    OrderHandler(OrderActivity orderactivity)
    {
        super();
        activity = orderactivity;
    }

    public void handleMessage(android.os.Message message)
    {
        switch(message.what)
        {
        case 7:
            activity.handleOrderResult((JSONObject)message.obj);
            break;

        case 8:
            activity.onCancelSuccess((JSONObject)message.obj);
            break;

        case 0:
            Log.i("OrderActivity", "Http Failed");
            // On failure the call state is reset to idle before the toast and the refresh, because
            // no result will arrive to move it on. Unlisted codes do nothing.
            activity.app.setCallState(CallReceiver.CallStatusIdle);
            Toast.makeText(activity, R.string.network_exception, Toast.LENGTH_SHORT).show();
            activity.refreshOrder();
            break;

        case 20:
            activity.tick();
            break;
        }
    }
}
