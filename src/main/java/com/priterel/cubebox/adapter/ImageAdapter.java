/*
 * Pages a list of image locations in a ViewPager, loading each image off the main thread.
 * instantiateItem tags the page's ImageView with its location and starts an ImgTask. Its
 * doInBackground calls imageDownload, which returns a cached file path under external storage,
 * fetching and saving the image first when no cached copy exists. onPostExecute then decodes that
 * file, downsampled when large and rotated by its EXIF orientation, and sets it on the view. An
 * empty location starts no task and leaves the layout's image as is.
 */
package com.priterel.cubebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priterel.cubebox.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ImageAdapter extends PagerAdapter {
    LayoutInflater inflater;
    ArrayList<String> alPath;
    private final Context mContext;

    public ImageAdapter(LayoutInflater inflater, ArrayList<String> alPath, Context context){
        this.inflater=inflater;
        this.alPath=alPath;
        mContext =context;
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public int getCount() {
        return alPath.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v=inflater.inflate(R.layout.item_partnerdetail,null);
        ImageView iv=(ImageView) v.findViewById(R.id.iv_image);

        container.addView(v);
        String strpath= alPath.get(position);
        if(!strpath.equals("")){
            iv.setTag(strpath);
            new ImgTask().execute(iv);
        }
        return v;
    }

    /**
     * Returns the cached file's path, or an empty string when the download does not decode to a
     * bitmap or any exception occurs. It performs network and file I/O, so it is called from
     * doInBackground.
     */
    public String imageDownload(String strpath) {
        Bitmap bmp = null;
        try {
            String filename = "";
            // The cache name is the last segment after any slash or backslash, e.g. a/b/photo.png
            // gives photo.png, so different locations ending in the same name share one cache
            // file.
            StringTokenizer st = new StringTokenizer(strpath, "\\/");
            while (st.hasMoreTokens()) {
                filename = st.nextToken();
            }
            File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    "cubebox/cubepatner/" + filename);

            File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    "cubebox/cubepatner/");
            if (!cacheDir.exists())
                cacheDir.mkdirs();
            // A cached file is decoded and its path returned without checking whether decoding
            // succeeded.
            if (cacheFile.exists()) {
                bmp = BitmapFactory.decodeFile(cacheFile.getPath());
            } else {
                URL url = new URL(strpath);
                URLConnection connection = url.openConnection();
                connection.connect();


                BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
                bmp = BitmapFactory.decodeStream(input);
                if (bmp == null) return "";

                if (!cacheFile.exists())
                    cacheFile.createNewFile();
                FileOutputStream fout = new FileOutputStream(cacheFile);
                // The image is re-encoded as PNG at quality 100, whatever format was downloaded.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();
                input.close();
            }

            return cacheFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other value, a missing tag or
     * an IOException gives 0.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    class ImgTask extends AsyncTask<View, Void, String> {
        private ImageView imv;

        Bitmap rotatedBitmap;
        int sampleSize=0;

        @Override
        protected String doInBackground(View... params) {
            // The view's tag carries the image location set in instantiateItem.
            imv = (ImageView) params[0];
            return imageDownload((String)imv.getTag());
        }

        @Override
        protected void onPostExecute(String strfile) {
            Bitmap photo;
            if(strfile != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the width and height without allocating pixels, so
                // the larger side can pick a sample size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(strfile, options);
                int larger = options.outHeight;
                if(options.outWidth > options.outHeight) {
                    larger = options.outWidth;
                }
                if( 800 < larger ) {
                    // Integer division: a 2000 by 1500 image has larger side 2000 and sample size
                    // 2, decoding at about 1000 by 750; a larger side of 1599 gives 1, meaning no
                    // reduction.
                    sampleSize = larger/800;
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = sampleSize;
                    photo = BitmapFactory.decodeFile(strfile, options2);


                    Matrix matrix = new Matrix();
                    // The decoded bitmap is rotated by the EXIF angle, so a 90-degree tag swaps
                    // the displayed width and height.
                    matrix.postRotate(getImageOrientation(strfile));

                    if (photo != null)
                        rotatedBitmap = Bitmap.createBitmap(photo,0,0,photo.getWidth(), photo.getHeight(), matrix, true);

                } else {
                    photo = BitmapFactory.decodeFile(strfile);

                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(strfile));
                    if (photo != null)
                        rotatedBitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                }
                // The rotated copy is set only when decoding succeeded; otherwise the view keeps
                // what it showed.
                if(photo != null)
                    imv.setImageBitmap(rotatedBitmap);
            }
        }

        public Bitmap getPhoto(String strpath) {
            if (strpath == null)
                return null;
            if (strpath.equals(""))
                return null;
            return loadContactPhoto(strpath);
        }

        Bitmap loadContactPhoto(String strpath) {

            Bitmap originalBm = ThumbnailUtils.createVideoThumbnail(strpath, MediaStore.Video.Thumbnails.MINI_KIND);

            if (originalBm == null)
                return null;

            return originalBm;
        }
    }
}
