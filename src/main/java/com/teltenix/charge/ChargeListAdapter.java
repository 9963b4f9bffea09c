/*
 * Presents fragment.items as list rows, reading that list rather than a copy. getView recycles
 * rows through a ChargeItemHolder stored as the view tag. It picks a top, middle or bottom
 * background by position before filling in the icon and label.
 */
package com.teltenix.charge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenix.R;

class ChargeListAdapter extends BaseAdapter {

	final ChargeFragment fragment;
	ChargeListAdapter(ChargeFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public int getCount() {
		return fragment.items.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChargeItemHolder holder;
		ChargeItem tile = fragment.items.get(position);
		if (convertView == null) {
			convertView = fragment.inflater.inflate(R.layout.listview_charge, parent, false);
			holder = new ChargeItemHolder(this);
			holder.icon = (ImageView)convertView.findViewById(R.id.id_charge_image);
			holder.title = (TextView)convertView.findViewById(R.id.id_charge_title);
			convertView.setTag(holder);
		} else {
			holder = (ChargeItemHolder)convertView.getTag();
		}

		int bkId;
		// A single row gets the top-and-bottom background. Three rows get top, mid and bottom, and
		// two rows get top and bottom.
		if (position == 0) {
			bkId = (fragment.items.size() == 1) ? R.drawable.list_top_bot_selector : R.drawable.list_top_selector;
		} else if (position < (fragment.items.size() - 1)) {
			bkId = R.drawable.list_mid_selector;
		} else {
			bkId = R.drawable.list_bot_selector;
		}

		convertView.setBackgroundResource(bkId);
		holder.icon.setBackgroundResource(tile.iconRes);		
		holder.title.setText(tile.label);
		return convertView;
	}

}
