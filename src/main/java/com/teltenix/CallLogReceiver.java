/*
 * Turns a call-log broadcast into a message for the splash screen's handler.
 */
package com.teltenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CallLogReceiver extends BroadcastReceiver
{
    final ActivitySplash splash;

    CallLogReceiver(ActivitySplash activitysplash)
    {
        super();
        splash = activitysplash;
    }

    public void onReceive(Context context, Intent intent)
    {
        // Other actions are ignored. Message 21 is the code SplashHandler checks before it opens
        // the next screen.
        if("action.mytalk.calllog".equals(intent.getAction()))
        {
            splash.handler.sendEmptyMessage(21);
        }
    }
}
