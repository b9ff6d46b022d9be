/*
 * Pages a ViewPager through drawable resources, inflating fragment_content1 for each page and
 * setting the resource at that page's index on its image view.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priterel.cubebox.R;

public class Content2Adapter extends PagerAdapter {

	Context mContext;
	private LayoutInflater layoutInflater;
	int[] pages;

	public Content2Adapter(Context context, int[] pages) {
		this.mContext = context;
		this.pages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.fragment_content1, container, false);

		// Only positions 0 to 4 get an image: with a seven-entry array, pages 5 and 6 show the
		// layout with no image. A shorter array works since getCount keeps positions below its
		// length.
		if(position == 0)
		{
			Fragment1(view);
		}
		else if(position == 1)
		{
			Fragment2(view);
		}
		else if(position == 2)
		{
			Fragment3(view);
		}
		else if(position == 3)
		{
			Fragment4(view);
		}
		else if(position == 4)
		{
			Fragment5(view);
		}

		container.addView(view);
		return view;
	}

	public void Fragment1(View view){
		ImageView iv_contents = (ImageView)view.findViewById(R.id.iv_contents);
		iv_contents.setImageResource(pages[0]);
	}

	public void Fragment2(View view){
		ImageView iv_contents = (ImageView)view.findViewById(R.id.iv_contents);
		iv_contents.setImageResource(pages[1]);
	}

	public void Fragment3(View view){
		ImageView iv_contents = (ImageView)view.findViewById(R.id.iv_contents);
		iv_contents.setImageResource(pages[2]);
	}

	public void Fragment4(View view){
		ImageView iv_contents = (ImageView)view.findViewById(R.id.iv_contents);
		iv_contents.setImageResource(pages[3]);
	}

	public void Fragment5(View view){
		ImageView iv_contents = (ImageView)view.findViewById(R.id.iv_contents);
		iv_contents.setImageResource(pages[4]);
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	/**
	 * Each page is its own inflated view, so removing it from the container is the whole cleanup,
	 * and isViewFromObject matches by identity.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
