/*
 * Shows five fixed intro drawables as ViewPager pages, one per entry of images, each page an
 * inflated layout whose ImageView background is that drawable.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priterel.cubebox.R;

public class IntroAdapter extends PagerAdapter {
    LayoutInflater inflater;
    onClickGift clickGift;
    /**
     * The page count comes from this array's length, so adding or removing an entry changes the
     * number of pages.
     */
    int[] images={
            R.drawable.contents01,
            R.drawable.contents02,
            R.drawable.contents03,
            R.drawable.contents04,
            R.drawable.contents05,
    };

    private final Context mContext;

    public IntroAdapter(LayoutInflater inflater, Context context){
        this.inflater=inflater;
        this.clickGift=clickGift;
        mContext =context;
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v=inflater.inflate(R.layout.item_intro,null);
        ImageView iv=(ImageView) v.findViewById(R.id.image);

        container.addView(v);
        // The drawable is set as the background rather than the image, so it is drawn to the
        // view's bounds; position indexes images directly, and getCount keeps it in range.
        iv.setBackground(mContext.getResources().getDrawable(images[position]));
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    public interface onClickGift{
        void clickedgift(int position);
    }
}
