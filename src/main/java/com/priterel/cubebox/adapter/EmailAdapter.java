/*
 * Shows a list of strings in a ListView, one per row, and reports a tapped row's string to the
 * caller. getView inflates or reuses a row, puts the string in its title view and stores the
 * position as that view's tag. The shared clickListener reads that tag back, looks the string up
 * in the same list and passes it to EmailClickedListener.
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

public class EmailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> emails;
    private int layout;
    private EmailClickedListener listener;

    public EmailAdapter(Context context, int layout, ArrayList<String> emails, EmailClickedListener listener){
        this.context=context;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.emails=emails;
        this.layout=layout;
        this.listener = listener;
    }
    @Override
    public int getCount() {
        return emails.size();
    }

    @Override
    public String getItem(int i) {
        return emails.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0, so ids cannot tell rows apart.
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
        String email=emails.get(i);
        holder.tv_title.setText(email);
        // The position tag is what clickListener uses to find the string; it is reset on every
        // bind so a reused row reports its new position.
        holder.tv_title.setTag(i);
        holder.tv_title.setOnClickListener(clickListener);

        return view;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag = (int) view.getTag();
            listener.clicked(emails.get(tag));
        }
    };


    public class LVHolder{
        TextView tv_title;
    }

    public interface EmailClickedListener{
        void clicked(String title);
    }

}
