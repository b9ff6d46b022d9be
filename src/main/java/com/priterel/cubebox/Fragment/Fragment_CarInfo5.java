/*
 * Shows the fuel types known to Oils in a list and reports the chosen one's numeric id to the
 * static onSelectListener. onCreate builds one CarInfo5Item per Oils entry in Oils' position order
 * before any view exists; onCreateView then wraps that list in a CarInfo5Adapter and relays its
 * selections. create keeps the context, handler and callback in static fields shared by all
 * instances.
 */
package com.priterel.cubebox.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.CarInfo5Adapter;
import com.priterel.cubebox.item.CarInfo5Item;
import com.priterel.cubebox.service.Oils;

import java.util.ArrayList;

//유종지정
public class Fragment_CarInfo5 extends Fragment {

    private int mPageNumber;

    @SuppressLint("StaticFieldLeak")
    public static Context mContext;
    public static Handler handler;
    ListView lv_list;
    CarInfo5Adapter adapter;
    ArrayList<CarInfo5Item> list = new ArrayList<>();
    public static onSelectListener listener;

    public static Fragment_CarInfo5 create(int pageNumber, Context context, Handler h, onSelectListener ls) {
        mContext = context;
        handler = h;
        Fragment_CarInfo5 fragment = new Fragment_CarInfo5();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);

        listener = ls;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, so rebuilding the view reuses the list without adding
        // duplicates; the names need the static mContext set by create.
        for(int i = 0; i < Oils.getOilSize(); i++) {
            CarInfo5Item item = new CarInfo5Item();
            String code = Oils.getOilCodeByPos(i);
            // Codes are parsed as decimal integers; a code that is not a number throws
            // NumberFormatException here and stops onCreate.
            item.id = Integer.parseInt(code);
            item.oil_name = Oils.getOilNameByCode(mContext, code);
            list.add(item);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {

        }
    };
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_carinfo5, container, false);

        lv_list = rootView.findViewById(R.id.lv_list);
        adapter = new CarInfo5Adapter(mContext, R.layout.item_oil, list, new CarInfo5Adapter.onSelectListener() {
            @Override
            public void selected(int id) {
                listener.selected(id);
            }
        });
        lv_list.setAdapter(adapter);

        return rootView;
    }

    /**
     * Host callback receiving the fuel id parsed from its Oils code.
     */
    public interface onSelectListener {
        void selected(int id);
    }
}
