/*
 * Pages habit records in a ViewPager, one per HabitItem, each with a date line, a circular
 * distance graph, a rotating meter and score and time text. instantiateItem builds a page showing
 * zeros and records it in views by position; destroyItem removes it, so the map holds only live
 * pages. notifyDataSetChanged then fills the current page with that item's distance, score and
 * driving time. setView must run before notifyDataSetChanged, since it supplies the pager whose
 * current page is read.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.HabitItem;
import com.priterel.cubebox.view.CircleHabitGraph;

import java.util.ArrayList;
import java.util.TreeMap;

public class HabitViewPagerAdapter extends PagerAdapter {
    private final String TAG = "HabitViewPagerAdapter";
    private Context context;

    private ArrayList<HabitItem> alHabitItem;
    private TreeMap<Integer, View> views;

    ViewPager viewPager;

    public HabitViewPagerAdapter(Context context, ArrayList<HabitItem> alHabitItem) {
        this.context = context;
        this.alHabitItem = alHabitItem;
        views = new TreeMap<>();
    }

    public void setView(ViewPager v) {
        this.viewPager = v;
        this.viewPager.setAdapter(this);
    }



    @Override
    public int getCount() {
        return alHabitItem.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HabitItem item = alHabitItem.get(position);
        View v = LayoutInflater.from(context).inflate(R.layout.pager_habit_item, null);

        TextView tv_dist = v.findViewById(R.id.tv_dist);
        TextView tv_point = v.findViewById(R.id.tv_point);
        TextView tv_time = v.findViewById(R.id.tv_time);
        TextView tv_now = v.findViewById(R.id.tv_now);
        // item.day needs at least eight characters, split as four year, two month and two day
        // characters; a shorter string throws StringIndexOutOfBoundsException.
        String year = item.day.substring(0, 4);
        String month = item.day.substring(4, 6);
        String day = item.day.substring(6, 8);
        tv_now.setText(String.format(context.getResources().getString(R.string.date_format2), year, month, day));


        CircleHabitGraph ch = v.findViewById(R.id.circleGraph);
        ch.setBgResource(R.drawable.driving_distance_bg);
        ch.setValueImageResource(R.drawable.driving_distance_on);
        ch.setAngleRange(180f, 360f, false);
        ch.setValueRange(0f, 20000f, false);

        ImageView iv_meter = v.findViewById(R.id.iv_meter);
        // New pages start at zero; real values are applied only to the current page, by
        // notifyDataSetChanged.
        setMeter(iv_meter, 0);
        setGraph(ch, tv_dist, 0);

        container.addView(v);
        views.put(position, v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        views.remove(position);
        container.removeView((View) object);
    }

    public void setGraph(CircleHabitGraph ch, TextView tv_dist, float value) {
        ch.setValue(value, true);
        // metres to kilometres, truncated to one decimal
        double dist = (value > 0) ? Math.floor(value / 100.f) / 10 : 0;
        tv_dist.setText(String.format("%.1fkm", dist));
    }

    public void setMeter(ImageView iv_meter, int value) {
        // Each unit turns 1.8 degrees from a -90 start, so 0 gives -90, 50 gives 0 and 100 gives
        // 90.
        double angle = value * 1.8;
        iv_meter.setRotation((float) (-90 + angle));
    }

    public void setPoint(TextView tv_point, TextView tv_time, int score, int speed, int time) {
        tv_point.setText(String.format(context.getResources().getString(R.string.habit_score), score));
        String strTime;
        // From one hour up the time shows hours and minutes, e.g. 3725 seconds gives 1 and (62 %
        // 60) = 2; below that only whole minutes, e.g. 125 gives 2.
        if(time >= 3600) {
            strTime = String.format(context.getResources().getString(R.string.time_format1), time/3600, (time/60)%60);
        } else {
            strTime = String.format(context.getResources().getString(R.string.time_format2), time/60);
        }
        tv_time.setText(strTime);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // The current page must already be instantiated, otherwise views.get returns null and the
        // lookups below fail.
        View v = views.get(viewPager.getCurrentItem());
        TextView tv_dist = v.findViewById(R.id.tv_dist);
        TextView tv_point = v.findViewById(R.id.tv_point);
        TextView tv_time = v.findViewById(R.id.tv_time);
        CircleHabitGraph ch = v.findViewById(R.id.circleGraph);
        ImageView iv_meter = v.findViewById(R.id.iv_meter);

        HabitItem item = alHabitItem.get(viewPager.getCurrentItem());

        setGraph(ch, tv_dist, item.car_drivingdist);
        setMeter(iv_meter, item.car_point);

        setPoint(tv_point, tv_time, item.car_point, item.car_avgspeed, item.car_drivingtime);
    }
}
