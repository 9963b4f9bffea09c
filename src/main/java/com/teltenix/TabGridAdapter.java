/*
 * Adapter for a grid of four fixed tabs, each holding a normal icon, a pressed icon and a title.
 * getView reuses cells through a TabViewHolder kept in the view tag and sizes each cell from the
 * parent's height. The selected tab is drawn with its pressed icon, white text and a focus
 * background. PageChangeListener changes the selection through setSelectedIndex.
 */
package com.teltenix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabGridAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<TabItem> tabs;
    /**
     * Starts at 0, so the first tab is highlighted before any page change.
     */
    private int selectedIndex = 0;
    /**
     * Cached cell height, where 0 means not yet measured. It is set once, from the first positive
     * parent height, and never recomputed.
     */
    private int itemHeight = 0;
    
    public TabGridAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        tabs = new ArrayList<TabItem>();
        Resources res = context.getResources();
        // The order here fixes tab positions 0 to 3. It must match MainActivity's fragment order,
        // because clicks and page changes pass the same index in both directions.
        tabs.add(new TabItem(this, R.drawable.tab_keyboard_normal, 
                R.drawable.tab_keyboard_pressed, 
                res.getString(R.string.tabs_group_dialer)));
        tabs.add(new TabItem(this, R.drawable.tab_contact_normal, 
                               R.drawable.tab_contact_pressed, 
                               res.getString(R.string.tabs_group_contact)));
        tabs.add(new TabItem(this, R.drawable.tab_charge_normal,
              R.drawable.tab_charge_pressed,
              res.getString(R.string.tabs_group_charge)));
        tabs.add(new TabItem(this, R.drawable.tab_more_normal,
                R.drawable.tab_more_pressed,
                res.getString(R.string.tabs_group_more)));
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        // Invalidating tells observers to redraw every cell, so the old highlight disappears and
        // the new one appears.
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount()
    {
        return this.tabs.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.tabs.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        TabViewHolder holder = null;
        TabItem item = (TabItem)this.getItem(position);
        
        if(view == null)
        {
            view = inflater.inflate(R.layout.gridview, parent, false);
            holder = new TabViewHolder(this);
            holder.label = (TextView)view.findViewById(R.id.id_tab_title);
            holder.icon = (ImageView)view.findViewById(R.id.id_tab_image);
            view.setTag(holder);
        }
        else
        {
            holder = (TabViewHolder)view.getTag();
        }

        // Parent height is 0 before layout, so caching waits for a measured parent. For example, a
        // 96-pixel grid gives cells 99 pixels tall.
        if(parent.getHeight() > 0 && this.itemHeight == 0)
        {
            this.itemHeight = parent.getHeight() + 3;
        }

        int height = view.getHeight();
        // Params are replaced only when the view is shorter than the cached height. A view not yet
        // laid out reports 0, so it always gets them.
        if(this.itemHeight > height)
        {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            view.setLayoutParams(params);
        }
        
        holder.label.setText(item.title);
        
        // Only one position can match, so at most one cell looks pressed. An index outside 0 to 3
        // leaves all four cells normal.
        if(position == this.selectedIndex)
        {
            holder.icon.setImageResource(item.pressedIcon);
            holder.label.setTextColor(Color.WHITE);
            view.setBackgroundResource(R.drawable.tab_focus);
        }
        else
        {
            holder.icon.setImageResource(item.normalIcon);
            holder.label.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            view.setBackgroundResource(R.drawable.gridview_selector);
        }
        
        return view;
    }
}
