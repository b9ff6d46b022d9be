/*
 * Shows a list of NationalItem entries as one text row each and passes the tapped entry's NName
 * and NCode to the PlaceClickListener given at construction. getView stores each row's position on
 * its text view, and the shared clickListener reads that position back to find the item in the
 * same list.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.NationalItem;

import java.util.ArrayList;

public class PlaceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<NationalItem> placename;
    private int layout;
    private PlaceClickListener listener;

    public PlaceAdapter(Context c, int layout, ArrayList<NationalItem> placename, PlaceClickListener listener) {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.placename = placename;
        this.layout = layout;
        this.listener = listener;
    }

    /**
     * The host implements this callback; it gets the tapped entry's name first and then its code.
     */
    public interface PlaceClickListener {
        void clickedplace(String name, String code);
    }

    @Override
    public int getCount() {
        return placename.size();
    }

    @Override
    public NationalItem getItem(int pos) {
        return placename.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LVHolder viewHolder = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // TextView is cached in the holder for later binds.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
            viewHolder = new LVHolder();
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LVHolder) convertView.getTag();
        }

        NationalItem item = placename.get(position);

        viewHolder.tv_title.setText(item.NName);

        // The position tag is rewritten on every bind because a recycled row can now stand for a
        // different position, and onClick relies on it.
        viewHolder.tv_title.setTag(position);
        viewHolder.tv_title.setOnClickListener(clickListener);

        return convertView;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This is the Integer tag set in getView, and placename must still hold that index
            // when the tap arrives.
            int position = (int) v.getTag();
            listener.clickedplace(placename.get(position).NName, placename.get(position).NCode);
        }
    };

    public class LVHolder {
        TextView tv_title;
    }
}
