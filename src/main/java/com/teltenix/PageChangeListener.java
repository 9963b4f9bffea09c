package com.teltenix;

import android.support.v4.view.bj;

class PageChangeListener
    implements bj
{

    final MainActivity activity;

    PageChangeListener(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    /**
     * Highlights the tab whose index equals page i. The other two callbacks do nothing.
     */
    public void a(int i)
    {
        activity.tabAdapter.setSelectedIndex(i);
    }

    public void a(int i, float f, int j)
    {
    }

    public void b(int i)
    {
    }
}
