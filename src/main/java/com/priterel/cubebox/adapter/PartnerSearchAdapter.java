/*
 * Binds search results to ListView rows, each with a circular image and name, address, distance,
 * point and count text. getView reuses rows through the LVHolder stored as the row's tag, writes
 * the item's strings, and tags the row layout with its position so the shared clickListener can
 * pass that position to ListItemClickListener. Images come from an ImgTask that reads a file
 * already saved under cubebox/ad in external storage, named by the last segment of the item's
 * image path, and shrinks it to a 200 by 200 thumbnail before showing it.
 */
package com.priterel.cubebox.adapter;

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

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.PartnerSearchItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PartnerSearchAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PartnerSearchItem> items;
    private int layout;
    ListItemClickListener listener;

    public PartnerSearchAdapter(Context context, int layout, ArrayList<PartnerSearchItem> items, ListItemClickListener listener){
        this.context=context;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items=items;
        this.listener=listener;
        this.layout=layout;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PartnerSearchItem getItem(int i) {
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

            holder.ll_item=(LinearLayout)view.findViewById(R.id.ll_item);
            holder.iv_image=(CircleImageView)view.findViewById(R.id.iv_image);
            holder.tv_title=(TextView)view.findViewById(R.id.tv_title);
            holder.tv_addr=(TextView)view.findViewById(R.id.tv_addr);
            holder.tv_far=(TextView)view.findViewById(R.id.tv_far);
            holder.tv_point=(TextView)view.findViewById(R.id.tv_point);
            holder.tv_count=(TextView)view.findViewById(R.id.tv_count);

            view.setTag(holder);
        }else{
            holder=(LVHolder)view.getTag();
        }
        PartnerSearchItem item=items.get(i);

        // agent_image_path must not be null. With an empty path no task runs and the image is
        // cleared.
        if(!item.agent_image_path.equals("")){
            holder.iv_image.setTag(item.agent_image_path);
            new ImgTask().execute(holder.iv_image);
        }else{
            // Clearing the drawable keeps a reused row from showing the previous item's image.
            holder.iv_image.setImageDrawable(null);
        }
        holder.tv_title.setText(item.agent_name);
        holder.tv_addr.setText(item.agent_address);
        holder.tv_far.setText(item.agent_distance);
        holder.tv_point.setText(item.agent_point);
        holder.tv_count.setText(item.agent_recnt);
        // Only the position is reported, so the listener must look the item up in the same list
        // the adapter was given.
        holder.ll_item.setTag(i);
        holder.ll_item.setOnClickListener(clickListener);


        return view;
    }

    public View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag=(int)view.getTag();
            listener.click(tag);
        }
    };

    /**
     * Reads a locally stored image only; nothing is downloaded, so a missing or undecodable file
     * yields null and the view is left unchanged.
     */
    class ImgTask extends AsyncTask<View, Void, Bitmap> {
        Bitmap bm;
        private ImageView imv;
        String strPath;
        int position=0;
        Bitmap bit;

        @Override
        protected Bitmap doInBackground(View... params) {
            imv = (ImageView)params[0];
            // The tag holds the item's image path set in getView.
            strPath=(String)imv.getTag();
            Bitmap bm;

            try {
                String filename = "";
                // Only the last segment after a slash or backslash is kept, e.g. x/y/logo.jpg
                // looks for cubebox/ad/logo.jpg.
                StringTokenizer st = new StringTokenizer(strPath, "\\/");
                while (st.hasMoreTokens()) {
                    filename = st.nextToken();
                }

                File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        "cubebox/ad/" + filename);
                bm = BitmapFactory.decodeFile(imageFile.getPath());
                // ThumbnailUtils scales and centre-crops the bitmap to exactly 200 by 200 pixels.
                bm = ThumbnailUtils.extractThumbnail(bm, 200, 200);
                bit = bm;


            }catch (Exception e){}


            // Any exception is swallowed and bit stays null, so onPostExecute leaves the image
            // untouched.
            return bit;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(bitmap!=null)
                imv.setImageBitmap(bitmap);
        }
    }

    public class LVHolder{
        LinearLayout ll_item;
        CircleImageView iv_image;
        TextView tv_title;
        TextView tv_addr;
        TextView tv_far;
        TextView tv_point;
        TextView tv_count;
    }

    public interface ListItemClickListener{
        void click(int position);
    }
}
