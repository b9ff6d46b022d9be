/*
 * Lists CarInfo5Item entries as a single-choice list of oil names. Clicking a row marks that entry
 * checked and all others unchecked, redraws the list, then reports the entry's id to the
 * onSelectListener. A checked row activates its check image and uses black text; the others use
 * the text_off colour.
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
import com.priterel.cubebox.item.CarInfo5Item;

import java.util.ArrayList;

public class CarInfo5Adapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private int layout;
	private onSelectListener listener;
	private ArrayList<CarInfo5Item> list;
	
	public CarInfo5Adapter(Context context, int layout, ArrayList<CarInfo5Item> list, onSelectListener listener) {
		
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.layout = layout;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CarInfo5Item getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LVHolder holder;
		// Inflates and caches the three child views only when no recycled row is supplied.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);

			holder = new LVHolder();
			holder.ll_oil = (LinearLayout)convertView.findViewById(R.id.ll_oil);
			holder.iv_check = (ImageView)convertView.findViewById(R.id.iv_check);
			holder.tv_oil = (TextView) convertView.findViewById(R.id.tv_oil);

			convertView.setTag(holder);
		} else {
			holder = (LVHolder) convertView.getTag();
		}

		CarInfo5Item item = list.get(position);
		// Each branch sets both the check state and the colour so a recycled row keeps nothing
		// from its previous item.
		if (item.isChecked) {
			holder.iv_check.setActivated(true);
			holder.tv_oil.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			holder.iv_check.setActivated(false);
			holder.tv_oil.setTextColor(context.getResources().getColor(R.color.text_off));
		}
		// Rewritten on every bind since a recycled row may hold an older position.
		holder.ll_oil.setTag(position);
		holder.ll_oil.setOnClickListener(clickListener);
		holder.tv_oil.setText(item.oil_name);
		
		return convertView;
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int)v.getTag();
			// Example: with three entries and pos 1, entries 0 and 2 end unchecked and entry 1
			// ends checked.
			for (int i=0; i<list.size(); i++) {
				if (pos == i) {
					list.get(i).isChecked = true;
				} else {
					list.get(i).isChecked = false;
				}
				CarInfo5Adapter.this.notifyDataSetChanged();
			}
            listener.selected(list.get(pos).id);
        }
    };

    public class LVHolder {

		LinearLayout ll_oil;
		ImageView iv_check;
		TextView tv_oil;
	}

	public interface onSelectListener {
		void selected(int id);
	}

}
