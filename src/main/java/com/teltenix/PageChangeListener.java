/*
 * Keeps the tab grid in step with the ViewPager. Each newly selected page index becomes
 * TabGridAdapter's selected index, which redraws the tabs. Scroll events are ignored.
 */
package com.teltenix;

import android.support.v4.view.ViewPager;

class PageChangeListener
    implements ViewPager.OnPageChangeListener
{

    final MainActivity activity;

    PageChangeListener(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    public void onPageSelected(int i)
    {
        activity.gridAdapter.setSelectedIndex(i);
    }

    public void onPageScrolled(int i, float f, int j)
    {
    }

    public void onPageScrollStateChanged(int i)
    {
    }
}
