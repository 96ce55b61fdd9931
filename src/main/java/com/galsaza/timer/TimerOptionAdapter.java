/*
 * Shows timer choices as rows. Each row shows the item's text with a fixed string resource
 * appended, and its icon gets a chosen or unchosen background. The row at selectedIndex gets the
 * chosen drawable. setItems and setSelectedIndex do not redraw, so callers must refresh the list
 * after either.
 */
package com.galsaza.timer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

import java.util.ArrayList;
import java.util.List;

public class TimerOptionAdapter extends BaseAdapter {

	private List<String> items = new ArrayList<String>();
	private Context context = null;
	/**
	 * -1 selects nothing, since positions start at 0.
	 */
	private int selectedIndex = -1;

	public TimerOptionAdapter(Context ctx) {
		this.context = ctx;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the string, so callers read the text from their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_timer_onoff, null);

			holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String text = items.get(position);
		// The suffix comes from application resources, so every row ends with the same localized
		// string.
		holder.titleView.setText(text
				+ WAApplication.instance.getResources().getString(
						R.string.audioplay_timer_009));
		// Both branches set the background, so a recycled row drops the previous choice.
		if (selectedIndex == position) {
			holder.iconView.setBackgroundResource(R.drawable.global_choice);
		} else {
			holder.iconView.setBackgroundResource(R.drawable.global_nochoice);
		}

		return convertView;
	}

	static class ViewHolder {
		private TextView titleView;
		private ImageView iconView;
	}
}
