/*
 * Delivers code-11 messages, whose payload is a JSONObject, to NotifyService.handleNotifyResult on
 * the handler's thread. All other codes are ignored.
 */
package com.teltenix;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class NotifyHandler extends Handler
{
    final NotifyService service;

    NotifyHandler(NotifyService notifyservice)
    {
        super();
        service = notifyservice;
    }

    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 11:
            service.handleNotifyResult((JSONObject)message.obj);
            break;
        default:
            break;
        }
    }

}
