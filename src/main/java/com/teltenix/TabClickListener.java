/*
 * Turns a tap on a tab grid item into a ViewPager page change and logs the position. The page
 * change then fires the pager's page-change callbacks.
 */
package com.teltenix;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class TabClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final MainActivity activity;

    TabClickListener(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        Log.i("MainActivity", "onItemClick:" + i);
        activity.pager.setCurrentItem(i);
    }
}
