/*
 * Binds a list of ActiveItem records to list rows, reusing recycled rows through a holder kept in
 * each row's tag. Each row shows an icon chosen by the item's work type, its content, its date and
 * a point count formatted through a string resource. The row container carries its position as a
 * tag so the shared click listener can find its item.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.ActiveItem;

import java.util.ArrayList;

public class ActiveAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private int layout;
	private ArrayList<ActiveItem> items;
	/**
	 * Icons are indexed by work_type minus one, so work_type must be 1 to 4; a value of 0 or 5
	 * indexes outside the array and throws.
	 */
	int[] types = {R.drawable.activity_icon_fruition, R.drawable.activity_icon_driving, R.drawable.activity_icon_vehicle, R.drawable.activity_icon_registration};
	
	public ActiveAdapter(Context mContext, int Layout, ArrayList<ActiveItem> list) {
		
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
	public ActiveItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LVHolder holder;
		// A null convertView means no recycled row: inflate one without attaching it and cache its
		// child views; otherwise reuse the cached holder and skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);

			holder = new LVHolder();
			holder.ll_link = (LinearLayout)convertView.findViewById(R.id.ll_link);
			holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_state_time = (TextView) convertView.findViewById(R.id.tv_state_time);
			holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);

			convertView.setTag(holder);
		} else {
			holder = (LVHolder) convertView.getTag();
		}

		ActiveItem item = items.get(position);
		holder.iv_state.setBackground(context.getResources().getDrawable(types[item.work_type - 1]));
		// Rewritten on every bind because a recycled row may still hold an earlier position.
		holder.ll_link.setTag(position);
		holder.ll_link.setOnClickListener(clickListener);
		holder.tv_state.setText(item.work_content);
		holder.tv_state_time.setText(item.work_date);
		// The points string resource is a format pattern that cur_point is filled into.
		holder.tv_point.setText(String.format(context.getResources().getString(R.string.points), item.cur_point));
		return convertView;
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int)v.getTag();
			String link = items.get(pos).link;
        }
    };

    public class LVHolder {

		ImageView iv_state;
		TextView tv_state;
		TextView tv_state_time;
		TextView tv_point;
		LinearLayout ll_link;
	}

}
