/*
 * Passes the Context carried by a posted message to its CallReceiver, so applyPendingUpdate runs
 * on this handler's thread rather than on the sender's.
 */
package com.teltenix;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class CallReceiverHandler extends Handler
{
    final CallReceiver receiver;

    CallReceiverHandler(CallReceiver callreceiver)
    {
        super();
        receiver = callreceiver;
    }

    public void handleMessage(Message message)
    {
        receiver.applyPendingUpdate((Context)message.obj);
    }
}
