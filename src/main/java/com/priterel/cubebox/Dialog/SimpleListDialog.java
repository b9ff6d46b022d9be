/*
 * Shows a borderless list of SimpleListItem rows, reports the chosen row's code and message to the
 * caller, and then closes. The items and the callback come through the constructor and are handed
 * to SimpleListAdapter, which raises the click. The dialog only relays that click and dismisses
 * itself.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ListView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.SimpleListAdapter;
import com.priterel.cubebox.item.SimpleListItem;

import java.util.ArrayList;

public class SimpleListDialog extends Dialog {
    private Context mContext;

    private ListView lv_list;

    /**
     * The constructor overwrites this empty list before the adapter is built.
     */
    ArrayList<SimpleListItem> items = new ArrayList<>();

    OnItemClicked itemClicked;
    SimpleListAdapter adapter;

    public interface OnItemClicked {
        void onClicked(String code, String msg);
    }


    public SimpleListDialog(Context context, ArrayList<SimpleListItem> items, OnItemClicked onItemClicked) {
        super(context);
        this.mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_simplelist);

        // Both are assigned before initResource, because it builds the adapter from them.
        this.items = items;
        this.itemClicked = onItemClicked;

        initResource();
    }

    private void initResource() {
        lv_list = (ListView) findViewById(R.id.lv_list);
        adapter = new SimpleListAdapter(mContext, R.layout.item_simplelist, items, new SimpleListAdapter.OnItemClicked() {
            @Override
            public void onClicked(String code, String msg) {
                // The caller's callback must be non-null, and it runs before the dialog dismisses.
                itemClicked.onClicked(code, msg);
                SimpleListDialog.this.dismiss();
            }
        });

        lv_list.setAdapter(adapter);

    }
}
