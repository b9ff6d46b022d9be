/*
 * Shows CarInfo3Item entries as selectable list rows with maker, model name, time and an icon. A
 * row click leaves exactly that entry selected, redraws the list, and passes the entry's model
 * code and name to the onSelectListener given to the constructor. The selected row is activated
 * and its shadow layout gets a larger minimum size. The nested ImgTask loads a 200 by 200
 * thumbnail from a file in the external storage cubebox folder and sets it on an image view.
 */
package com.priterel.cubebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.ShadowLayout;
import com.priterel.cubebox.R;
import com.priterel.cubebox.item.CarInfo3Item;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CarInfo3Adapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private int layout;
	private onSelectListener listener;
	private ArrayList<CarInfo3Item> list;
	
	public CarInfo3Adapter(Context context, int layout, ArrayList<CarInfo3Item> list, onSelectListener listener) {
		
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.layout = layout;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CarInfo3Item getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LVHolder holder;
		// Inflates and caches child views only when no recycled row is passed in.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);

			holder = new LVHolder();
			holder.ll_car_info = (LinearLayout)convertView.findViewById(R.id.ll_car_info);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_cartype = (TextView) convertView.findViewById(R.id.tv_car_model);
			holder.tv_car = (TextView) convertView.findViewById(R.id.tv_car);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.shadowLayout = (ShadowLayout) convertView.findViewById(R.id.shadowlayout);

			convertView.setTag(holder);
		} else {
			holder = (LVHolder) convertView.getTag();
		}

		CarInfo3Item item = list.get(position);
		// A null path clears the recycled icon.
		if (item.path != null) {
			holder.iv_icon.setBackground(item.path);
			holder.iv_icon.setActivated(true);
		} else {
			holder.iv_icon.setBackground(null);
		}
		holder.tv_cartype.setText(item.maker);
		holder.tv_car.setText(item.model_name);
		holder.tv_time.setText(item.time);
		// Both branches set every property so a recycled row drops the selection look of the item
		// it showed before.
		if(item.isSelect) {
			holder.ll_car_info.setActivated(true);
			holder.iv_icon.setActivated(true);
			holder.shadowLayout.setMinimumWidth(2);
			holder.shadowLayout.setMinimumHeight(2);
		} else {
			holder.ll_car_info.setActivated(false);
			holder.iv_icon.setActivated(true);
			holder.shadowLayout.setMinimumWidth(1);
			holder.shadowLayout.setMinimumHeight(1);
		}
		// Refreshed on each bind because a recycled row may still carry an earlier position.
		holder.ll_car_info.setTag(position);
		holder.ll_car_info.setOnClickListener(clickListener);
		
		return convertView;
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int)v.getTag();
			// Clears isSelect on every other entry and sets it on the clicked one;
			// notifyDataSetChanged then redraws the rows before the listener runs.
			for (int i=0; i<list.size(); i++) {
				if (pos == i) {
					list.get(i).isSelect = true;
				} else {
					list.get(i).isSelect = false;
				}
			}
			CarInfo3Adapter.this.notifyDataSetChanged();
            listener.selected(list.get(pos).model_code, list.get(pos).model_name);
        }
    };

    public class LVHolder {

		LinearLayout ll_car_info;
		ImageView iv_icon;
		TextView tv_cartype;
		TextView tv_car;
		TextView tv_time;
		ShadowLayout shadowLayout;
	}

	public interface onSelectListener {
		void selected(String code, String name);
	}

	/**
	 * Runs with the target image view as its only argument; that view's tag must hold the image
	 * path as a String.
	 */
	@SuppressLint("StaticFieldLeak")
	class ImgTask extends AsyncTask<View, Void, Bitmap> {
		ImageView imv;
		String strPath;
		Bitmap bm;
		Bitmap thumbnail;
		int i = 0;
		@Override
		protected Bitmap doInBackground(View... view) {
			imv = (ImageView) view[0];
			strPath = (String) imv.getTag();
			try
			{
				// keep only the last path segment as the cached file name
				StringTokenizer st = new StringTokenizer(strPath, "\\/");
				// Example: a tag of "img/cars/a.png" splits on slash or backslash and leaves
				// "a.png", so the file read is cubebox/a.png on external storage.
				String fileName = "";
				while (st.hasMoreTokens()) {
					fileName = st.nextToken();
				}
				File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/" + fileName);
				bm = BitmapFactory.decodeFile(path.getPath());
				thumbnail = ThumbnailUtils.extractThumbnail(bm, 200, 200);
			}catch (Exception e){
			}
			return thumbnail;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				imv.setImageBitmap(result);
			}
		}
	}
}
