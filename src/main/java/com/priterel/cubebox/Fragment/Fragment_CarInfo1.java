/*
 * Shows a four-column grid of car-type items for the user to pick from and passes each pick to the
 * caller. create stores the context, handler, item list and selection callback in static fields,
 * so the latest create call sets them for every instance; only the page number goes into the
 * arguments Bundle. onCreateView builds a SimpleAdapter over the static list, wraps it in a
 * SectionedGridRecyclerViewAdapter and attaches the wrapper to the RecyclerView. A selection in
 * SimpleAdapter reaches the static onEmblem callback with the name, code and drawable it was
 * given.
 */
package com.priterel.cubebox.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.SectionedGridRecyclerViewAdapter;
import com.priterel.cubebox.adapter.SimpleAdapter;
import com.priterel.cubebox.item.CarInfoItem;

import java.util.ArrayList;
import java.util.List;

//차종 지정 화면
public class Fragment_CarInfo1 extends Fragment {

    private int mPageNumber;

    @SuppressLint("StaticFieldLeak")
    public static Context mContext;
    private RecyclerView mRecyclerView;
    private SimpleAdapter mAdapter;
    public static Handler handler;
    public static ArrayList<CarInfoItem> carInfoItems;
    public static onEmblem emblem;

    public static Fragment_CarInfo1 create(int pageNumber, Context context, Handler h, ArrayList<CarInfoItem> items, onEmblem e) {
        mContext = context;
        handler = h;
        carInfoItems = items;
        Fragment_CarInfo1 fragment = new Fragment_CarInfo1();
        Bundle args = new Bundle();
        emblem = e;
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Callback the host implements to receive the chosen item's name, code and drawable.
     */
    public interface onEmblem {
        void select(String name, String code,Drawable drawable);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {

        }
    };
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_carinfo1, container, false);

        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.list);
        // Four columns per row; the layout manager and adapter use the static context, so create
        // must run before the view is built.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // The adapter's callback only relays to the static emblem field, so emblem must be set by
        // create before the user can select anything.
        mAdapter = new SimpleAdapter(mContext,carInfoItems, new SimpleAdapter.onEmblemselect() {
            @Override
            public void select(String name, String code , Drawable drawable) {
                emblem.select(name,code, drawable);
            }
        });

        // Must follow the creation of mAdapter, because the sectioned wrapper is built around it
        // and becomes the RecyclerView's adapter in place of mAdapter.
        setSectionedAdapter();

        mAdapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * mAdapter is assigned only in onCreateView, so calling this before the view exists throws
     * NullPointerException.
     */
    public void setCarInfoItems(ArrayList<CarInfoItem> items) {
        carInfoItems = items;
        mAdapter.notifyDataSetChanged();
    }

    public void setSectionedAdapter() {

        List<SectionedGridRecyclerViewAdapter.Section> sections =
                new ArrayList<SectionedGridRecyclerViewAdapter.Section>();

        // Sized from the list, which holds no sections at this point, so toArray fills a
        // zero-length array.
        SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];

        SectionedGridRecyclerViewAdapter mSectionedAdapter=
                new SectionedGridRecyclerViewAdapter(mContext,R.layout.section,R.id.section_text,mRecyclerView,mAdapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));

        mRecyclerView.setAdapter(mSectionedAdapter);
    }



}
