/*
 * Lists six fixed three-digit prefix strings, added in order in the constructor, as ListView rows
 * and reports the tapped prefix through PhoneClickListener. getView reuses rows through LVHolder,
 * sets the prefix text and tags the text view with its position; clickListener reads that tag to
 * look the prefix up in the same list.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priterel.cubebox.R;

import java.util.ArrayList;

public class PhoneAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Filled only by the constructor, so the list and its order stay fixed for the adapter's life.
     */
    private ArrayList<String> prefixes=new ArrayList<String>();
    private int layout;
    private PhoneClickListener listener;

    public PhoneAdapter(Context context,int layout,PhoneClickListener listener){
        this.context=context;
        prefixes.add("010");
        prefixes.add("011");
        prefixes.add("016");
        prefixes.add("017");
        prefixes.add("018");
        prefixes.add("019");
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout=layout;
        this.listener=listener;
    }
    @Override
    public int getCount() {
        return prefixes.size();
    }

    @Override
    public String getItem(int i) {
        return prefixes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LVHolder holder;
        if(view==null){
            view=inflater.inflate(layout,viewGroup,false);

            holder=new LVHolder();

            holder.tv_title=(TextView)view.findViewById(R.id.tv_title);

            view.setTag(holder);
        }else{
            holder=(LVHolder)view.getTag();
        }
        String prefix=prefixes.get(i);
        holder.tv_title.setText(prefix);
        // Reset on each bind so a reused row reports the prefix of its new position.
        holder.tv_title.setTag(i);
        holder.tv_title.setOnClickListener(clickListener);

        return view;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag = (int) view.getTag();
            // Passes the prefix string itself, not its position.
            listener.clickedphone(prefixes.get(tag));
        }
    };



    public class LVHolder{
        TextView tv_title;
    }

    public interface PhoneClickListener{
        void clickedphone(String title);
    }
}
