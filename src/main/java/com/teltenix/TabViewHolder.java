/*
 * Caches a tab cell's label and icon views, so TabGridAdapter skips the view lookups when it
 * reuses a cell.
 */
package com.teltenix;

import android.widget.ImageView;
import android.widget.TextView;

final class TabViewHolder
{
    public TextView label;
    public ImageView icon;
    final TabGridAdapter adapter;

    TabViewHolder(TabGridAdapter gridadapter)
    {
        super();
        adapter = gridadapter;
    }
}
