/*
 * Shows SimpleListItem names as single-text rows and reports the tapped row's id and name through
 * the OnItemClicked callback passed to the constructor. getView tags the text view with its
 * position and attaches the shared clickListener, which uses that tag to find the item in the same
 * list.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.SimpleListItem;

import java.util.ArrayList;

public class SimpleListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SimpleListItem> items;
    private int layout;
    OnItemClicked itemClicked;

    /**
     * The host implements this callback; it gets the id first and then the name.
     */
    public interface OnItemClicked {
        void onClicked(String id, String name);
    }

    public SimpleListAdapter(Context c, int layout, ArrayList<SimpleListItem> items, OnItemClicked onItemClicked) {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.itemClicked = onItemClicked;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SimpleListItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LVHolder viewHolder = null;
        // The first bind of a row inflates the layout and caches the TextView in the holder. A
        // recycled row skips the lookup.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
            viewHolder = new LVHolder();
            viewHolder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LVHolder) convertView.getTag();
        }

        SimpleListItem item = items.get(position);

        // The tag is rewritten on every bind since a recycled row may now show a different
        // position.
        viewHolder.tv_text.setTag(position);
        viewHolder.tv_text.setText(item.name);
        viewHolder.tv_text.setOnClickListener(clickListener);

        return convertView;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This position comes from the tag set in getView, and items must still hold that
            // index when the tap arrives.
            int position = (int) v.getTag();

            itemClicked.onClicked(items.get(position).id, items.get(position).name);
        }
    };

    public class LVHolder {
        TextView tv_text;
    }
}
