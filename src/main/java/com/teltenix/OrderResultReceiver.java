/*
 * Refreshes OrderActivity's order whenever the "action.mytalk.order" broadcast arrives.
 */
package com.teltenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OrderResultReceiver extends BroadcastReceiver
{

    final OrderActivity activity;

    OrderResultReceiver(OrderActivity orderactivity)
    {
        super();
        activity = orderactivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Other actions are ignored. This is the same refreshOrder that OrderHandler calls after a
        // failed request.
        if(action.equals("action.mytalk.order"))
        {
            activity.refreshOrder();
        }
    }
}
