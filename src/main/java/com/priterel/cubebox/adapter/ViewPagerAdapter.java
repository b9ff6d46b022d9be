package com.priterel.cubebox.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

    /**
     * Remembers the pager this adapter feeds.
     */
    public void setView(ViewPager v) {
        this.viewPager = v;
    }

    @Override
    public int getCount() {
        return alWeekInfoItem.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Page page = new Page(context);
        page.bind(alWeekInfoItem.get(position));
        container.addView(page.root);
        views.put(position, page.root);
        return page.root;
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
        super.notifyDataSetChanged();
        for (Integer position : views.keySet()) {
            ((Page) views.get(position).getTag()).bind(alWeekInfoItem.get(position));
        }
    }

    /**
     * "yyyyMMdd" to "yyyy.MM.dd"; a date not set yet gives "".
     */
    private static String formatDate(String date) {
        if (date == null || date.length() < 8) return "";
        return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8);
    }

    /**
     * The views of one page, built in code and kept as the root's tag.
     */
    private static class Page {
        final LinearLayout root;
        final TextView tv_date, tv_week_point, tv_cur_point;
        final TextView[] tv_days = new TextView[7];
        final Context context;

        Page(Context context) {
            this.context = context;
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setTag(this);

            tv_date = addText(root);
            tv_week_point = addText(root);
            tv_cur_point = addText(root);

            LinearLayout ll_days = new LinearLayout(context);
            ll_days.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(ll_days, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < tv_days.length; i++) {
                tv_days[i] = new TextView(context);
                tv_days[i].setGravity(Gravity.CENTER);
                ll_days.addView(tv_days[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }

        private TextView addText(LinearLayout parent) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            parent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return tv;
        }

        void bind(WeekInfoItem item) {
            tv_date.setText(formatDate(item.start_dt) + " ~ " + formatDate(item.end_dt));
            tv_week_point.setText(context.getString(R.string.week_point_format, item.week_point));
            tv_cur_point.setText(context.getString(R.string.week_cur_point_format, item.cur_point));

            // The week runs Monday to Sunday, point_dt_1 to point_dt_7.
            long[] points = {item.point_dt_1, item.point_dt_2, item.point_dt_3, item.point_dt_4,
                    item.point_dt_5, item.point_dt_6, item.point_dt_7};
            String[] days = context.getResources().getStringArray(R.array.week_day_names);
            for (int i = 0; i < tv_days.length; i++) {
                tv_days[i].setText(days[i] + "\n" + points[i]);
            }
        }
    }
}
