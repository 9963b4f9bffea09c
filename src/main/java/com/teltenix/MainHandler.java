/*
 * Routes messages for MainActivity on the handler's thread. Code 1 carries a JSONObject that goes
 * to handleVersionInfo, and every other code is dropped.
 */
package com.teltenix;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class MainHandler extends Handler
{

    final MainActivity activity;

    MainHandler(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1:
            activity.handleVersionInfo((JSONObject)message.obj);
            break;
        default:
            break;
        }
    }
}
