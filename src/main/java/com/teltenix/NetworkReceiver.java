package com.teltenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity for connectivity changes and the VoIP action; either one refreshes
 * the server settings and the VoIP registration.
 */
class NetworkReceiver extends BroadcastReceiver
{
    final MainActivity activity;

    NetworkReceiver(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        activity.refreshSession();
    }
}
