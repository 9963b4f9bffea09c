package com.teltenix;

import android.support.v4.app.Fragment;

class MainPagerAdapter extends android.support.v4.app.s
{
    final MainActivity activity;

    MainPagerAdapter(MainActivity mainactivity, android.support.v4.app.m manager)
    {
        super(manager);
        activity = mainactivity;
    }

    /**
     * Returns the fragment at index i from activity.fragments. The list order must match the tab
     * order.
     */
    public Fragment a(int i)
    {
        return (Fragment)activity.fragments.get(i);
    }

    /**
     * Read live, so the page count follows the current size of activity.fragments.
     */
    public int b()
    {
        return activity.fragments.size();
    }
}
