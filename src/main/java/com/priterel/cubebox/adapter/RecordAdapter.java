/*
 * Renders one row per RecordItem as a date header with a nested block for each RecordListItem. In
 * each block, errnumb picks a label and an icon from two parallel resource arrays, and one sub-row
 * is added per DTC entry showing its code, its name and a pending marker. LVHolder caches only the
 * outer container and the date view. The nested blocks are cleared and rebuilt from the item every
 * time getView runs.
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
import com.priterel.cubebox.item.RecordItem;
import com.priterel.cubebox.item.RecordListItem;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<RecordItem> items;
    private int layout;
    /**
     * Indexed by RecordListItem.errnumb in step with typeNames. Both arrays must keep the same order
     * and length of 10, and errnumb must be 0 to 9, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] typeIcons = {
            R.drawable.icon_vehicle01
            , R.drawable.icon_vehicle02
            , R.drawable.icon_vehicle03
            , R.drawable.icon_vehicle04
            , R.drawable.icon_vehicle05
            , R.drawable.icon_vehicle06
            , R.drawable.icon_vehicle07
            , R.drawable.icon_vehicle08
            , R.drawable.icon_vehicle09
            , R.drawable.icon_vehicle10
    };

    /**
     * Labels paired with typeIcons by index, so errnumb 0 shows record_1 and errnumb 9 shows
     * record_10.
     */
    int[] typeNames = {
            R.string.record_1
            , R.string.record_2
            , R.string.record_3
            , R.string.record_4
            , R.string.record_5
            , R.string.record_6
            , R.string.record_7
            , R.string.record_8
            , R.string.record_9
            , R.string.record_10
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
        }
    };

    public RecordAdapter(Context c, int layout, ArrayList<RecordItem> items) {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RecordItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LVHolder viewHolder = null;
        // Only the first bind of a row inflates the outer layout. A reuse pulls the container and
        // the date view from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
            viewHolder = new LVHolder();
            viewHolder.ll_layout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LVHolder) convertView.getTag();
        }

        RecordItem item = items.get(position);

        viewHolder.tv_date.setText(item.date);
        // The container must be emptied because the row may be recycled from another RecordItem.
        // Without this step, that item's blocks would stay and the new ones would be appended
        // after them.
        viewHolder.ll_layout.removeAllViews();
        for (RecordListItem record : item.items) {
            // A fresh block view is inflated for every RecordListItem on every bind, so nothing
            // inside a block is reused between binds.
            View innerView = inflater.inflate(R.layout.item_record_list, null);
            LinearLayout ll_inner_layout = (LinearLayout) innerView.findViewById(R.id.ll_inner_layout);
            ImageView iv_check = (ImageView) innerView.findViewById(R.id.iv_check);
            TextView tv_record1 = (TextView) innerView.findViewById(R.id.tv_record1);
            // errnumb indexes both tables, so the label and the icon of one block always come from
            // the same slot.
            tv_record1.setText(typeNames[record.errnumb]);
            iv_check.setBackground(context.getResources().getDrawable(typeIcons[record.errnumb]));

            ll_inner_layout.removeAllViews();
            for (int i = 0; i < record.dtcItems.size(); i++) {
                View dtcView = inflater.inflate(R.layout.item_record_inner_list, null);

                View lineView = dtcView.findViewById(R.id.line);
                TextView tv_code = (TextView) dtcView.findViewById(R.id.tv_code);
                TextView tv_name = (TextView) dtcView.findViewById(R.id.tv_name);
                ImageView iv_pending = (ImageView) dtcView.findViewById(R.id.iv_pending);

                tv_code.setText(record.dtcItems.get(i).code);
                tv_name.setText(record.dtcItems.get(i).name);
                // Entries that are not pending use GONE rather than INVISIBLE, so the marker takes
                // no space in the sub-row.
                iv_pending.setVisibility(record.dtcItems.get(i).isPendingCode ? View.VISIBLE : View.GONE);

                // The divider is hidden only under the last DTC entry. With three entries, lines
                // show after the first and the second, and a record with no entries adds no
                // sub-rows at all.
                if (i == record.dtcItems.size() - 1) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }

                ll_inner_layout.addView(dtcView);
            }

            viewHolder.ll_layout.addView(innerView);
        }

        return convertView;
    }

    public class LVHolder {
        LinearLayout ll_layout;
        TextView tv_date;
    }
}
