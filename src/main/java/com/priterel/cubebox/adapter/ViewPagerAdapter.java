package com.priterel.cubebox.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.WeekInfoItem;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Pager adapter for the weekly activity pages: one page per WeekInfoItem, showing its dates, the
 * week's points, the points up to the week before and the points of each of its seven days.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<WeekInfoItem> alWeekInfoItem;
    /**
     * Live pages by position; destroyItem removes them, so notifyDataSetChanged only refreshes
     * pages that exist.
     */
    private TreeMap<Integer, View> views;

    ViewPager viewPager;

    public ViewPagerAdapter(Context context, ArrayList<WeekInfoItem> alWeekInfoItem) {
        this.context = context;
        this.alWeekInfoItem = alWeekInfoItem;
        views = new TreeMap<>();
    }

    public void setView(ViewPager v) {
        this.viewPager = v;
    }

    @Override
    public int getCount() {
        return alWeekInfoItem.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page object is the inflated view itself, as instantiateItem returns it.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.pager_week_item, container, false);
        bind(v, alWeekInfoItem.get(position));
        container.addView(v);
        // The page is recorded here so notifyDataSetChanged can rebind it later.
        views.put(position, v);
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        views.remove(position);
        container.removeView((View) object);
    }

    /**
     * Redraws every live page from its item, since the activity changes the dates of the pages
     * next to the current one as well as the current one's points.
     */
    @Override
    public void notifyDataSetChanged() {
        // getItemPosition is not overridden. The default POSITION_UNCHANGED keeps existing pages,
        // so their contents must be rebound here.
        super.notifyDataSetChanged();
        for (Integer position : views.keySet()) {
            // Each live position must still exist in the list. The items may change, but the list
            // must not shrink below the live pages.
            bind(views.get(position), alWeekInfoItem.get(position));
        }
    }

    /**
     * "yyyyMMdd" to "yyyy.MM.dd"; a date not set yet gives "".
     */
    private static String formatDate(String date) {
        // Only the first eight characters are used. A null or shorter value shows as an empty
        // string.
        if (date == null || date.length() < 8) return "";
        return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8);
    }

    private void bind(View v, WeekInfoItem item) {
        ((TextView) v.findViewById(R.id.tv_date)).setText(formatDate(item.start_dt) + " ~ " + formatDate(item.end_dt));
        ((TextView) v.findViewById(R.id.tv_week_point)).setText(context.getString(R.string.week_point_format, item.week_point));
        ((TextView) v.findViewById(R.id.tv_cur_point)).setText(context.getString(R.string.week_cur_point_format, item.cur_point));

        // The week runs Monday to Sunday, point_dt_1 to point_dt_7.
        long[] points = {item.point_dt_1, item.point_dt_2, item.point_dt_3, item.point_dt_4,
                item.point_dt_5, item.point_dt_6, item.point_dt_7};
        // The array needs at least seven names, and ll_days needs seven TextView children, both in
        // the same Monday-first order.
        String[] days = context.getResources().getStringArray(R.array.week_day_names);
        ViewGroup ll_days = v.findViewById(R.id.ll_days);
        for (int i = 0; i < points.length; i++) {
            ((TextView) ll_days.getChildAt(i)).setText(days[i] + "\n" + points[i]);
        }
    }
}
