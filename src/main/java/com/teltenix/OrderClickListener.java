package com.teltenix;

import android.view.View;

class OrderClickListener
    implements android.view.View.OnClickListener
{

    final OrderActivity activity;

    OrderClickListener(OrderActivity orderactivity)
    {
        super();
        activity = orderactivity;
    }

    /**
     * Any click on the bound view cancels the order.
     */
    public void onClick(View view)
    {
        activity.cancelOrder();
    }
}
