/*
 * Lets the user choose a car model from a list or type one freely in a field placed in the list's
 * footer. create stores the context, handler, item list and selection callback in static fields;
 * onCreateView builds a CarInfo3Adapter over the list and relays its code and model selections to
 * the static listener. Typing non-empty text reports an empty code with the typed text as model,
 * clears every item's isSelect flag and refreshes the list. The footer's delete icon empties the
 * field and is visible only while the field has text.
 */
package com.priterel.cubebox.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.CarInfo3Adapter;
import com.priterel.cubebox.item.CarInfo3Item;

import java.util.ArrayList;

//모델명지정
public class Fragment_CarInfo3 extends Fragment {

    public static Handler handler;
    public static ArrayList<CarInfo3Item> items = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    public static Context mContext;
    ListView lv_list;
    EditText et_model;
    ImageView iv_txt_del;
    View v_txt_line;

    CarInfo3Adapter adapter;

    public static onSelectListener listener;

    public static Fragment_CarInfo3 create(int pageNumber, Context c, Handler h, ArrayList<CarInfo3Item> carInfo3Items,onSelectListener ls) {
        mContext = c;
        handler = h;
        Fragment_CarInfo3 fragment = new Fragment_CarInfo3();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);

        items = carInfo3Items;
        listener = ls;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View footer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_carinfo3, container, false);
        lv_list = rootView.findViewById(R.id.lv_list);

        // The footer is inflated without a parent and added before setAdapter, so it sits below
        // the last model row; et_model and iv_txt_del are looked up in the footer, not in
        // rootView.
        footer = getLayoutInflater().inflate(R.layout.list_carinfo_footer, null, false);
        lv_list.addFooterView(footer);
        adapter = new CarInfo3Adapter(mContext, R.layout.item_caritems, items, new CarInfo3Adapter.onSelectListener() {
            @Override
            public void selected(String code, String model) {
                listener.selected(code,model);
            }
        });
        lv_list.setAdapter(adapter);

        v_txt_line = rootView.findViewById(R.id.v_txt_line);
        iv_txt_del = footer.findViewById(R.id.iv_txt_del);
        iv_txt_del.setOnClickListener(clickListener);
        et_model = footer.findViewById(R.id.et_model);
        et_model.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                v_txt_line.setBackgroundColor(mContext.getResources().getColor(R.color.main_1));
                // Emptying the field only hides the delete icon and sends no callback, so the
                // listener keeps the last model it was given.
                if(et_model.getText().toString().equals("")) {
                    iv_txt_del.setVisibility(View.GONE);
                } else {
                    iv_txt_del.setVisibility(View.VISIBLE);
                    // Reports the typed text with an empty code, then clears isSelect on every
                    // item so no list row stays marked as selected next to the typed model.
                    listener.selected("",charSequence.toString());
                    for(int ii = 0; ii <items.size(); ii++) {
                        items.get(ii).isSelect = false;
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                v_txt_line.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            }
        });
        return rootView;
    }

    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            if(view == iv_txt_del) {
                // Setting empty text fires onTextChanged, which then hides this icon.
                et_model.setText("");
            }
        }
    };
    /**
     * Host callback receiving the chosen code and model; code is empty when the model was typed.
     */
    public interface onSelectListener {
        void selected(String code, String model);
    }
    /**
     * adapter is created in onCreateView, so this must only be called after the view exists; the
     * text watcher above iterates whichever list the static items field holds at that moment.
     */
    public void setCarItems(ArrayList<CarInfo3Item> carItems) {
        items = carItems;
        adapter.notifyDataSetChanged();
    }
}
