/*
 * Binds AlarmItem records to list rows, reusing recycled rows through a holder kept in each row's
 * tag. The alarm type picks both an icon and a label from two parallel arrays, and the alarm
 * status sets the text colours, so rows with status 0 look different from the rest.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.AlarmItem;

import java.util.ArrayList;

public class AlarmAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private int layout;
	private ArrayList<AlarmItem> items;
	/**
	 * Indexed by alarm_type in step with typeString, so both arrays must keep the same order and
	 * length.
	 */
	private int[] types = {R.drawable.alarm_icon_alarm, R.drawable.alarm_icon_news, R.drawable.alarm_icon_info, R.drawable.alarm_icon_event};
	private int[] typeString = {R.string.alarm_1, R.string.alarm_2, R.string.alarm_3, R.string.alarm_4};
	
	public AlarmAdapter(Context mContext, int Layout, ArrayList<AlarmItem> list) {
		
		context = mContext;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = list;
		layout = Layout;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AlarmItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LVHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);

			holder = new LVHolder();
			holder.ll_line = (LinearLayout)convertView.findViewById(R.id.ll_line);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);

			convertView.setTag(holder);
		} else {
			holder = (LVHolder) convertView.getTag();
		}

		AlarmItem info = items.get(position);
		int type = info.alarm_type;
		// Clamps an unknown type to the first entry: a type of 4 or -1 shows the first icon and
		// label instead of throwing.
		if (type < 0 || type >= types.length) type = 0;
		// Status 0 gets the dark colours and any other status the light ones; both colours are set
		// on every bind so a recycled row never keeps the previous item's look.
		holder.tv_line.setTextColor(Color.parseColor(info.alarm_status == 0 ? "#111111" : "#cccccc"));
		holder.tv_time.setTextColor(Color.parseColor(info.alarm_status == 0 ? "#999999" : "#dddddd"));
		holder.iv_state.setBackground(context.getResources().getDrawable(types[type]));
		holder.tv_state.setText(context.getResources().getString(typeString[type]));
		holder.tv_line.setText(info.alarm_title);
		holder.tv_time.setText(info.alarm_dt);
		holder.ll_line.setTag(position);
		
		return convertView;
	}

    public class LVHolder {

		ImageView iv_icon;
		ImageView iv_state;
		TextView tv_state;
		TextView tv_line;
		TextView tv_time;
		LinearLayout ll_line;
	}

}
