/*
 * Pages a ViewPager through GiftItem entries, building each page from the item_gift layout with a
 * background box, an icon, the place, the gift name and an end date. The background cycles through
 * five box drawables by position, and tapping the info area passes the page's position to the
 * onClickGift callback given at construction. Icons load through Glide from the item's path. The
 * nested ImgTask downloads a URL into the external storage cubebox folder unless the file is
 * already there, then shows it decoded on an image view.
 */
package com.priterel.cubebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priterel.cubebox.R;
import com.priterel.cubebox.item.GiftItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CustomAdapter extends PagerAdapter {

	LayoutInflater inflater;
	ArrayList<GiftItem> giftItems;
	onClickGift clickGift;
	private final Context mContext;

	int[] boxs = {R.drawable.gift_box1,R.drawable.gift_box2,R.drawable.gift_box3,R.drawable.gift_box4,R.drawable.gift_box5};

	public CustomAdapter(LayoutInflater inflater, ArrayList<GiftItem> giftItems, Context mContext, onClickGift clickGift) {
		this.inflater = inflater;
		this.giftItems = giftItems;
		this.clickGift = clickGift;
		this.mContext = mContext;
	}

	@Override
	public float getPageWidth(int position) {
		return super.getPageWidth(position);
	}

	@Override
	public int getCount() {
		return giftItems.size();
	}

	public interface onClickGift{
		void clickedGift(int index);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position)
	{
		// Inflated with no parent and added to the container by hand, so the same view object
		// serves as the page key.
		View itemView = inflater.inflate(R.layout.item_gift, null);
		LinearLayout ll_info = (LinearLayout) itemView.findViewById(R.id.ll_info);
		CircleImageView iv_icon = (CircleImageView) itemView.findViewById(R.id.iv_icon);
		TextView tv_place = (TextView) itemView.findViewById(R.id.tv_place);
		TextView tv_what = (TextView) itemView.findViewById(R.id.tv_what);
		TextView tv_limit = (TextView) itemView.findViewById(R.id.tv_limit);

		view.addView(itemView);

		// Example: position 7 gives 7 % 5 = 2, the third box drawable; the pattern repeats every
		// five pages.
		int boxIndex = position % boxs.length;
		ll_info.setBackground(mContext.getResources().getDrawable(boxs[boxIndex]));
		ll_info.setTag(position);
		ll_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (int)v.getTag();
				clickGift.clickedGift(pos);
			}
		});
		GiftItem item = giftItems.get(position);
		// An empty path skips the Glide load; path must not be null, since equals is called on it.
		if(!item.path.equals("")) {
			Glide.with(mContext).load(item.path).into(iv_icon);
		}
		tv_place.setText(item.place);
		tv_what.setText(item.gift_name);
		tv_limit.setText("~ " + item.gift_edt);
		return  itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}


	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView((View)object);
	}

	/**
	 * Takes the target image view as its only argument; that view's tag must hold the download URL
	 * as a String.
	 */
	@SuppressLint("StaticFieldLeak")
	class ImgTask extends AsyncTask<View, Void, File> {
		ImageView imv;
		String strUrl;
		Bitmap bm;
		Bitmap thumbnail;
		int i = 0;
		@Override
		protected File doInBackground(View... view) {
			imv = (ImageView) view[0];
			strUrl = (String) imv.getTag();
			try {
				// keep only the last URL segment as the cached file name
				StringTokenizer st = new StringTokenizer(strUrl, "/");
				// Example: a URL ending in /files/g1.png leaves fileName as g1.png.
				String fileName = "";
				while (st.hasMoreTokens()) {
					fileName = st.nextToken();
				}
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, fileName);
				// A file already on disk is reused without any network access, so URLs with the
				// same last segment share one cached file.
				if (!file.exists()) {
					URL url = new URL(strUrl);
					URLConnection conn = url.openConnection();
					conn.connect();
					BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int read;
					// Copies in 1 KB chunks until read returns -1 at end of stream; a failed copy
					// leaves no partial file.
					try {
						while ((read = bis.read(buffer)) > 0) {
							fos.write(buffer, 0, read);
						}
					} catch (IOException e) {
						file.delete();
						throw e;
					} finally {
						fos.close();
						bis.close();
					}
				}
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File result) {
			if (result != null) {
				Bitmap imageBitmap = BitmapFactory.decodeFile(result.getAbsolutePath());
				imv.setImageBitmap(imageBitmap);
			}
		}
	}
}
