/*
 * Stores a menu position at construction. When any dialog button is pressed, whichever it is, it
 * asks MainActivity to handle that stored position.
 */
package com.teltenix;

import android.content.DialogInterface;

class DialogConfirmListener
    implements android.content.DialogInterface.OnClickListener
{
    final MainActivity activity;
    private final int position;

    DialogConfirmListener(MainActivity mainactivity, int i)
    {
        super();
        activity = mainactivity;
        position = i;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.handleMenuAction(position);
    }
}
