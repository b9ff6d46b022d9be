/*
 * Binds PointItem records to rows that show a type name, a title, a registration date and a
 * formatted point amount. setItems swaps the backing list and asks the list to redraw. getView
 * recycles rows through the LVHolder tag and picks one of two string templates according to
 * puse_type.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.PointItem;

import java.util.ArrayList;

public class PointAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PointItem> items;
    private int layout;

    public PointAdapter(Context c, int layout, ArrayList<PointItem> items) {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.layout = layout;
    }

    /**
     * Only the reference is replaced, so the adapter then reads whatever list the caller passed.
     * notifyDataSetChanged makes the attached list rebind its visible rows from that list.
     */
    public void setItems(ArrayList<PointItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PointItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LVHolder viewHolder = null;
        // Only a row with no recycled view is inflated and looked up. A reused row takes its five
        // views from the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
            viewHolder = new LVHolder();
            viewHolder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LVHolder) convertView.getTag();
        }

        PointItem item = items.get(position);

        viewHolder.tv_type.setText(item.puse_type_nm);
        viewHolder.tv_title.setText(item.puse_name);

        viewHolder.tv_time.setText(item.reg_date);

        // A puse_type of 1 selects point_addc, and any other value selects point_add. Both
        // templates get the amount as text with grouping separators, so 12345 becomes "12,345" in
        // a locale that groups with commas.
        if (item.puse_type == 1) {
            viewHolder.tv_point.setText(String.format(context.getResources().getString(R.string.point_addc), String.format("%,d", item.puse_point)));
        } else {
            viewHolder.tv_point.setText(String.format(context.getResources().getString(R.string.point_add), String.format("%,d", item.puse_point)));
        }

        // The position tag is reset on each bind so a recycled row carries its current position.
        viewHolder.ll_line.setTag(position);
        viewHolder.ll_line.setOnClickListener(clickListener);
        return convertView;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
        }
    };

    public class LVHolder {
        LinearLayout ll_line;
        TextView tv_title;
        TextView tv_time;
        TextView tv_point;
        TextView tv_type;
    }
}
