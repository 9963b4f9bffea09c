/*
 * Plain holder for one tab's two icon resource ids and its title, plus a reference to the adapter
 * that built it.
 */
package com.teltenix;

class TabItem
{
    final TabGridAdapter adapter;
    public int normalIcon;
    public int pressedIcon;
    public String title;

    public TabItem(TabGridAdapter adapter, int normalIcon, int pressedIcon, String title)
    {
        super();
        this.adapter = adapter;
        this.normalIcon = normalIcon;
        this.pressedIcon = pressedIcon;
        this.title = title;
    }
}
