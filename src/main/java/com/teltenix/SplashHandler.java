/*
 * On message 21 the splash screen moves on only if the application already holds call logs. While
 * they are still null, this handler drops the message and waits for the next one.
 */
package com.teltenix;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler
{
    final ActivitySplash splash;

    SplashHandler(ActivitySplash activitysplash)
    {
        super();
        splash = activitysplash;
    }

    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 21:
            if(splash.app.getCallLogs() != null)
            {
                splash.openNextScreen();
                return;
            }
            break;
        }
    }
}
