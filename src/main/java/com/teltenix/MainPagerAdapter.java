/*
 * Feeds the ViewPager directly from MainActivity's fragments list, reading the list on every call,
 * so the page count and the pages follow whatever that list currently holds.
 */
package com.teltenix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class MainPagerAdapter extends FragmentPagerAdapter
{
    final MainActivity activity;

    MainPagerAdapter(MainActivity mainactivity, FragmentManager manager)
    {
        super(manager);
        activity = mainactivity;
    }

    public Fragment getItem(int i)
    {
        return activity.fragments.get(i);
    }

    public int getCount()
    {
        return activity.fragments.size();
    }
}
