/*
 * Fills a RecyclerView with CarInfoItem cards and keeps at most one card marked as chosen. Binding
 * tags each card layout with its position. The shared clickListener sets isClicked on the tapped
 * item alone, reports that item's name, code and drawable to the onEmblemselect callback, and
 * rebinds all cards so the activated state moves. Items with a file path get their picture from
 * ImgTask, which decodes the file from the cubebox folder on external storage and shrinks it on a
 * background thread. The result is set only if the view still carries that path.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.CarInfoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {

    private List<CarInfoItem> mItems;
    private Context mContext;
    private Handler handler;
    onEmblemselect emblemselect;
    public boolean checking;
    public int type;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SimpleAdapter(Context context, ArrayList<CarInfoItem> items, onEmblemselect emblemselect) {
        mContext = context;
        mItems = items;
        this.emblemselect = emblemselect;
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_carinfo, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SimpleViewHolder holder, final int position) {
        // The position goes on the tag because one listener instance serves all cards and needs it
        // to find the tapped item.
        holder.llcar.setTag(position);
        holder.llcar.setOnClickListener(clickListener);

        // A non-empty path loads a thumbnail off the UI thread, and an empty path uses drawable
        // as the background. The path must not be null, because equals is called on it.
        if (!mItems.get(position).path.equals("")) {
            holder.imageView.setTag(mItems.get(position).path);
            new ImgTask().execute(holder.imageView);
        } else {
            // Clearing the tag makes an ImgTask still loading for this recycled view fail its path
            // check and drop its bitmap. Clearing the drawable removes a thumbnail left over from
            // the earlier item.
            holder.imageView.setTag(null);
            holder.imageView.setImageDrawable(null);
            holder.imageView.setBackground(mItems.get(position).drawable);
        }

        // The activated state mirrors isClicked, so after a tap only the chosen card is activated.
        holder.imageView.setActivated(mItems.get(position).isClicked);

        holder.title.setText(mItems.get(position).name);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            {
                // The loop clears every other flag, so a tap on card 2 of 5 leaves only index 2
                // set to true.
                for (int i = 0; i < mItems.size(); i++) {
                    if (i == position) {
                        mItems.get(i).isClicked = true;
                    } else {
                        mItems.get(i).isClicked = false;
                    }
                }
                emblemselect.select(mItems.get(position).name, mItems.get(position).code, mItems.get(position).drawable);
                // A full refresh is needed because the previously chosen card, wherever it sits,
                // must be rebound to drop its activated state.
                notifyDataSetChanged();
            }
        }
    };

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        ImageView imageView;
        LinearLayout llcar;

        SimpleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_car_info);
            imageView = (ImageView) view.findViewById(R.id.iv_car_info);
            llcar = (LinearLayout) view.findViewById(R.id.ll_car_info);
        }

    }

    /**
     * One task is started per bind that has a path. It keeps the view and the path in fields so
     * onPostExecute, back on the UI thread, can compare them.
     */
    class ImgTask extends AsyncTask<View, Void, Bitmap> {
        Bitmap thumbnail;
        ImageView imv;
        String strPath;
        Bitmap bm;
        int i = 0;

        @Override
        protected Bitmap doInBackground(View... params) {
            imv = (ImageView) params[0];
            // The path is read from the tag as it stood when the task began. onPostExecute
            // compares it against the tag as it stands at the end.
            strPath = (String) imv.getTag(); //경로
            try {
                String tempName = "";

                // The path is split on both slash and backslash and only the last token is kept,
                // so "/photos/car.png" becomes "car.png". The file is then looked up as
                // cubebox/car.png under external storage.
                final StringTokenizer tokens = new StringTokenizer(strPath, "\\/");
                while (tokens.hasMoreTokens()) {
                    tempName = tokens.nextToken();
                }

                File tempImage = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/" + tempName);

                bm = BitmapFactory.decodeFile(tempImage.getPath());
                // 200, 200 해상도로 생성한다.
                thumbnail = ThumbnailUtils.extractThumbnail(bm, 200, 200);
            } catch (Exception e) {
            }

            // If decoding throws, the empty catch leaves thumbnail null, and onPostExecute then
            // leaves the view unchanged.
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the image view showing whatever it showed before; a view bound
            // to another item since the task started is left alone.
            if (result != null && strPath.equals(imv.getTag())) {
                imv.setImageBitmap(result); //표시
            }
        }
    }

    /**
     * Called from the card click on the UI thread with the chosen item's name, code and drawable.
     */
    public interface onEmblemselect {
        void select(String name, String code, Drawable drawable);
    }
}
