/*
 * Binds payment items to ListView rows showing a title, an amount formatted through the pay_won
 * string resource and rendered as HTML, and an optional image. getView reuses rows through the
 * LVHolder kept in the row's tag. For a non-empty path it makes the image visible, tags it with
 * the path and starts an ImgTask that reads the same-named file from the cubebox folder in
 * external storage and shows a 200 by 200 thumbnail.
 */
package com.priterel.cubebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.PayItem;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PayAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PayItem> items;
    private int layout;

    public PayAdapter(Context context, int layout, ArrayList<PayItem> items){
        this.context=context;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items=items;
        this.layout=layout;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PayItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LVHolder holder;
        if(view==null){
            view=inflater.inflate(layout,viewGroup,false);

            holder=new LVHolder();
            holder.iv_image=(ImageView) view.findViewById(R.id.iv_image);
            holder.tv_title=(TextView)view.findViewById(R.id.tv_title);
            holder.tv_pay=(TextView)view.findViewById(R.id.tv_pay);

            view.setTag(holder);
        }else{
            holder=(LVHolder)view.getTag();
        }
        PayItem item = items.get(i);
        holder.tv_title.setText(item.title);
        // The pay_won resource is a format string; item.pay fills its placeholder and
        // Html.fromHtml turns any markup in the result into styled text.
        String strHtml = String.format(context.getResources().getString(R.string.pay_won), item.pay);
        holder.tv_pay.setText(Html.fromHtml(strHtml));

        // path must not be null; when it is empty, the image is cleared.
        if(!item.path.equals("")){
            holder.iv_image.setVisibility(View.VISIBLE);
            holder.iv_image.setTag(item.path);
            new ImgTask().execute(holder.iv_image);
        }else{
            // Clearing prevents a reused row from keeping the previous item's image.
            holder.iv_image.setImageDrawable(null);
        }


        return view;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag = (int) view.getTag();
        }
    };

    @SuppressLint("StaticFieldLeak")
    class ImgTask extends AsyncTask<View, Void, Bitmap> {
        Bitmap bm;
        private ImageView imv;
        String strPath;
        int position=0;
        Bitmap bit;

        @Override
        protected Bitmap doInBackground(View... params) {
            imv = (ImageView)params[0];
            strPath=(String)imv.getTag();
            Bitmap bm;

            try {
                String filename = "";
                // The file name is the path's last segment after a slash or backslash, e.g.
                // a/b/card.png reads cubebox/card.png; nothing is downloaded.
                StringTokenizer st = new StringTokenizer(strPath, "\\/");
                while (st.hasMoreTokens()) {
                    filename = st.nextToken();
                }

                File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        "cubebox/" + filename);
                bm = BitmapFactory.decodeFile(imageFile.getPath());
                // Scaled and centre-cropped to exactly 200 by 200 pixels.
                bm = ThumbnailUtils.extractThumbnail(bm, 200, 200);
                bit = bm;


            }catch (Exception e){}


            // Exceptions are swallowed, leaving bit null, so onPostExecute keeps the view's
            // current image.
            return bit;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so setting the bitmap on the view here is allowed.
            if(bitmap!=null)
                imv.setImageBitmap(bitmap);
        }
    }

    public class LVHolder{
        ImageView iv_image;
        TextView tv_title;
        TextView tv_pay;
    }
}
