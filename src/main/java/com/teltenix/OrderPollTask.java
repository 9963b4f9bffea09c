package com.teltenix;

import java.util.TimerTask;

class OrderPollTask extends TimerTask
{

    final OrderActivity activity;

    OrderPollTask(OrderActivity orderactivity)
    {
        super();
        activity = orderactivity;
    }

    /**
     * Runs on the timer thread, so it posts message 20 and tick runs on the handler's thread
     * instead.
     */
    public void run()
    {
        activity.handler.obtainMessage(20).sendToTarget();
    }
}
