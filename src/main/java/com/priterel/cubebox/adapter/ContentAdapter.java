/*
 * Pages a ViewPager through images stored as files, one path per page. Each page inflates
 * fragment_content1, decodes the file at that page's path and shows the bitmap on the page's image
 * view.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priterel.cubebox.R;

import java.io.File;

public class ContentAdapter extends PagerAdapter {

	Context mContext;
	private LayoutInflater layoutInflater;
	String[] pages;

	public ContentAdapter(Context context, String[] pages) {
		this.mContext = context;
		this.pages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.fragment_content1, container, false);
		
		// Only positions 0 to 4 are filled; with six or more paths, every later page appears with
		// no image.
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
	
	/**
	 * BitmapFactory.decodeFile returns null for a missing or unreadable file, so the page then
	 * shows an empty image view instead of failing; the full-size file is decoded on the calling
	 * thread.
	 */
	public void Fragment1(View view){
		File file = new File(pages[0]);
		ImageView iv_contents = (ImageView)view.findViewById(R.id.iv_contents);
		iv_contents.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
	}
	
	public void Fragment2(View view){
		File file = new File(pages[1]);
		ImageView iv_contents = (ImageView)view.findViewById(R.id.iv_contents);
		iv_contents.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
	}
	
	public void Fragment3(View view){
		File file = new File(pages[2]);
		ImageView iv_contents = (ImageView)view.findViewById(R.id.iv_contents);
		iv_contents.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
	}
	
	public void Fragment4(View view){
		File file = new File(pages[3]);
		ImageView iv_contents = (ImageView)view.findViewById(R.id.iv_contents);
		iv_contents.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
	}
	
	public void Fragment5(View view){
		File file = new File(pages[4]);
		ImageView iv_contents = (ImageView)view.findViewById(R.id.iv_contents);
		iv_contents.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
	}
	
	/**
	 * The count follows the array length, so each path yields one page.
	 */
	@Override
	public int getCount() {
		return pages.length;
	}

	/**
	 * Views are inflated fresh per page, so removal from the container is all the cleanup needed;
	 * isViewFromObject compares by identity.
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
