/*
 * Shows the user's three balances (cash, point, cube auto) in a rotating three-slot display and a
 * paged point history list loaded from the server. onCreate sends the user back to the intro
 * screen when BTManager.getInstance() is null; otherwise init wires the views, reads the balances
 * from UserPref, selects the "all" filter and requests page 1. PointLoadPro posts the request with
 * the stored "ltk" value, the filter code and the page number, and the reply arrives in
 * onWebResult, which records the total page count and passes pointLoadPro.alPointItem to the
 * adapter through getList. Scrolling to the end requests the next page, and mLockListView blocks
 * further requests until a successful reply clears it. Two background tasks are also declared: one
 * downloads an image and shows it EXIF-rotated in iv_pic, the other counts up to cur in steps.
 */
package com.priterel.cubebox.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.PointAdapter;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.PointItem;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.PointLoadPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Serves as the click listener for every button on the screen and as the ResultListener that
 * receives PointLoadPro replies.
 */
public class PointActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {

    LinearLayout ll_back;

    //center point value set
    ImageView iv_center_point;
    TextView tv_left_point1, tv_left_point2;
    TextView tv_center_point1, tv_center_point2;
    TextView tv_right_point1, tv_right_point2;
    TextView tv_err;

    //list view
    ListView lv_gift;
    ImageView iv_pic;
    ImageView iv_no_point;
    TextView tv_no_point;
    View header;

    //bottom main button
    LinearLayout btn_main1, btn_main2, btn_main4, btn_main5, btn_prv, btn_next;
    RelativeLayout btn_main3;
    ImageView iv_main1, iv_main2, iv_main3, iv_main4, iv_main5;

    //type area btn
    Button btn_all, btn_cash, btn_auto;

    /**
     * Given to PointAdapter once in setList; later pages reach the adapter through
     * adapter.setItems, not through this list.
     */
    ArrayList<PointItem> items = new ArrayList<PointItem>();

    //center point random motion anim
    long cur;
    /**
     * Step size for drawGraphAnimated, recomputed there as ceil(cur / 50) so a count-up takes
     * about 50 steps.
     */
    int adding = 1;

    //center point anim
    int[] strings = new int[]{R.string.point_tx1, R.string.point_tx2, R.string.point_tx3};
    /**
     * strings, round_layout and points are all indexed by TYPE_CASH (0), TYPE_POINT (1) and
     * TYPE_CUBE_AUTO (2), so each index must mean the same balance in all three arrays.
     */
    int[] round_layout = new int[]{R.drawable.mov_cash, R.drawable.mov_point, R.drawable.mov_cubeauto};
    Intent intent;
    PointAdapter adapter;

    private UserPref userPref;
    /**
     * Filled by getFirstPointData in the order cash_cnt, cur_point, cube_auto, matching the TYPE_
     * constants.
     */
    long[] points = {0, 0, 0};
    /**
     * Filter codes sent to the server as the list type; listType keeps the last one sent so
     * next-page requests use the same filter.
     */
    public static final String ALL = "0", CASH = "1", CUBEAUTO = "2";
    String listType = ALL;
    public static final int TYPE_CASH = 0, TYPE_POINT = 1, TYPE_CUBE_AUTO = 2;

    /**
     * Index of the balance shown in the center slot; btn_prv and btn_next move it cyclically
     * through 0..2.
     */
    int center_point_type = TYPE_CUBE_AUTO;

    PointLoadPro pointLoadPro;
    /**
     * paging is the 1-based page last requested; maxpaging stays 0 until the first successful
     * reply sets it from total_pages.
     */
    int paging = 1, maxpaging = 0;
    private boolean lastItemVisibleFlag = false;
    /**
     * True while a next-page request is outstanding; only a successful pointLoad reply clears it.
     */
    private boolean mLockListView = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        // Returning right after finish() keeps init from running, so no views are wired and no
        // request is sent.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        init();
        // The badge count comes from the stored "gift_cnt" value, not from the server reply.
        setGiftCount(userPref.getLong("gift_cnt"));
    }

    private void setGiftCount(long count) {
        TextView tv_gift_count = (TextView) findViewById(R.id.tv_gift_count);
        // A zero count hides the badge completely instead of showing "0".
        if (count == 0) {
            tv_gift_count.setVisibility(View.GONE);
        } else {
            tv_gift_count.setVisibility(View.VISIBLE);
            tv_gift_count.setText(String.valueOf(count));
        }
    }

    public void init() {
        // Inflated with a null parent so the same instance can be passed to removeHeaderView in
        // setLists.
        header = getLayoutInflater().inflate(R.layout.listview_header, null, false);

        // Must be created before getFirstPointData, which reads all three balances from it.
        userPref = new UserPref(getApplicationContext());
        iv_center_point = (ImageView) findViewById(R.id.iv_center_point);
        tv_left_point1 = (TextView) findViewById(R.id.tv_left_point1);
        tv_left_point2 = (TextView) findViewById(R.id.tv_left_point2);
        tv_center_point1 = (TextView) findViewById(R.id.tv_center_point1);
        tv_center_point2 = (TextView) findViewById(R.id.tv_center_point2);
        tv_right_point1 = (TextView) findViewById(R.id.tv_right_point1);
        tv_right_point2 = (TextView) findViewById(R.id.tv_right_point2);
        tv_err = (TextView) findViewById(R.id.tv_err);

        // Fills points before setCenterPoint reads it; reversing these two calls would show zeros.
        getFirstPointData();
        setCenterPoint(center_point_type);

        btn_all = (Button) findViewById(R.id.btn_all);
        btn_cash = (Button) findViewById(R.id.btn_cash);
        btn_auto = (Button) findViewById(R.id.btn_auto);
        btn_all.setOnClickListener(this);
        btn_cash.setOnClickListener(this);
        btn_auto.setOnClickListener(this);

        lv_gift = (ListView) findViewById(R.id.lv_gift);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_no_point = (ImageView) findViewById(R.id.iv_no_point);
        tv_no_point = (TextView) findViewById(R.id.tv_no_point);

        btn_prv = (LinearLayout) findViewById(R.id.btn_prv);
        btn_next = (LinearLayout) findViewById(R.id.btn_next);
        btn_prv.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        btn_main1 = (LinearLayout) findViewById(R.id.ll_main1);
        btn_main2 = (LinearLayout) findViewById(R.id.ll_main2);
        btn_main3 = (RelativeLayout) findViewById(R.id.ll_main3);
        btn_main4 = (LinearLayout) findViewById(R.id.ll_main4);
        btn_main5 = (LinearLayout) findViewById(R.id.ll_main5);

        iv_main1 = (ImageView) findViewById(R.id.iv_main1);
        iv_main2 = (ImageView) findViewById(R.id.iv_main2);
        iv_main3 = (ImageView) findViewById(R.id.iv_main3);
        iv_main4 = (ImageView) findViewById(R.id.iv_main4);
        iv_main5 = (ImageView) findViewById(R.id.iv_main5);

        btn_main1.setOnClickListener(this);
        btn_main2.setOnClickListener(this);
        btn_main3.setOnClickListener(this);
        btn_main4.setOnClickListener(this);
        btn_main5.setOnClickListener(this);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        // setList must run before runPointInfo so the adapter exists when the reply reaches
        // getList.
        setLists(btn_all);
        setList();
        runPointInfo(ALL);
    }

    private void getFirstPointData() {
        // "%,d" adds grouping separators, e.g. 1234567 shows as "1,234,567" in an English locale;
        // setCenterPoint overwrites all three labels right after this.
        tv_right_point2.setText(String.format("%,d", userPref.getLong("cube_auto")));
        tv_center_point2.setText(String.format("%,d", userPref.getLong("cash_cnt")));
        tv_left_point2.setText(String.format("%,d", userPref.getLong("cur_point")));

        points[0] = userPref.getLong("cash_cnt");
        points[1] = userPref.getLong("cur_point");
        points[2] = userPref.getLong("cube_auto");
    }

    private void setCenterPoint(int center_point_type) {
        // Glide loads the round drawable that matches the chosen balance type into the center
        // image.
        Glide.with(this).load(round_layout[center_point_type]).into(iv_center_point);


        tv_center_point1.setText(getResources().getString(strings[center_point_type]));
        String center = String.format("%,d", points[center_point_type]);
        tv_center_point2.setText(center);

        // The left slot shows the next type in cyclic order and the right slot the one after it:
        // for type 2 (cube auto), i = 0 (cash) and j = 1 (point); for type 0, i = 1 and j = 2.
        int i = (center_point_type == TYPE_CUBE_AUTO) ? 0 : center_point_type + 1;

        tv_left_point1.setText(getResources().getString(strings[i]));
        String left = String.format("%,d", points[i]);
        tv_left_point2.setText(left);

        int j = (i == TYPE_CUBE_AUTO) ? 0 : i + 1;
        tv_right_point1.setText(getResources().getString(strings[j]));
        String right = String.format("%,d", points[j]);
        tv_right_point2.setText(right);
    }

    //request sever point info then setting list
    private void runPointInfo(String listType) {
        // Created once and reused, so the alPointItem and total_pages read later belong to the
        // same instance that sent the request.
        if (pointLoadPro == null) pointLoadPro = new PointLoadPro();
        this.listType = listType;
        // paging must already hold the page to fetch: filter clicks reset it to 1, and the scroll
        // listener increments it before calling here.
        pointLoadPro.postJson(this, userPref.getString("ltk"), listType, String.valueOf(paging), this);
    }

    public void setList() {
        // Undoes noList, so a list hidden after an empty page becomes visible again.
        iv_no_point.setVisibility(View.GONE);
        tv_no_point.setVisibility(View.GONE);
        lv_gift.setVisibility(View.VISIBLE);


        /*설정부분*/
        adapter = new PointAdapter(this, R.layout.item_point, items);
        lv_gift.setAdapter(adapter);
        lv_gift.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // A page is requested only when scrolling stops with the last row on screen, no
                // request pending and the current page not equal to maxpaging; with maxpaging = 3
                // and paging = 3, nothing is sent.
                if (i == SCROLL_STATE_IDLE && lastItemVisibleFlag && mLockListView == false && paging != maxpaging) {
                    paging++;
                    // Locking before the request keeps later idle events from sending the same
                    // page again while this one is outstanding.
                    mLockListView = true;
                    runPointInfo(listType);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen, e.g. first = 10, visible = 5, total = 15
                // gives 15 >= 15; the totalItemCount > 0 check keeps an empty list from counting
                // as scrolled to the end.
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
    }

    private void getList() {
        // An empty page hides the list and shows the no-data views; items already shown stay in
        // the adapter. A page with items hides the no-data views again.
        if (pointLoadPro.alPointItem.size() == 0) {
            noList();
        } else {
            iv_no_point.setVisibility(View.GONE);
            tv_no_point.setVisibility(View.GONE);
            // The list handed over is the page just parsed by PointLoadPro, not the items field.
            adapter.setItems(pointLoadPro.alPointItem);
            adapter.notifyDataSetChanged();
        }
    }


    //set item when data is not exist
    public void noList() {
        // Shows the empty-state image and text in place of the list.
        iv_no_point.setVisibility(View.VISIBLE);
        tv_no_point.setVisibility(View.VISIBLE);
        lv_gift.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Back returns at once, so none of the other branches run.
        if (v == ll_back) {
            finish();
            return;
        }
        //Top
        else if (v == btn_all) {  //전체내역
            // Each filter button highlights itself, restarts paging at page 1 and requests that
            // filter's first page.
            setLists(btn_all);
            paging = 1;
            runPointInfo(ALL);
        } else if (v == btn_cash) { //사용내역
            setLists(btn_cash);
            paging = 1;
            runPointInfo(CASH);
        } else if (v == btn_auto) { //자동생성
            setLists(btn_auto);
            paging = 1;
            runPointInfo(CUBEAUTO);
        } else if (v == btn_prv) {
            // Moves backward through the three types, wrapping cash (0) around to cube auto (2).
            center_point_type = (center_point_type == TYPE_CASH) ? TYPE_CUBE_AUTO : center_point_type - 1;
            setCenterPoint(center_point_type);
        } else if (v == btn_next) {
            // Moves forward, wrapping cube auto (2) around to cash (0).
            center_point_type = (center_point_type == TYPE_CUBE_AUTO) ? TYPE_CASH : center_point_type + 1;
            setCenterPoint(center_point_type);
        }

        //Bottom
        else if (v == btn_main1) {
            // Each bottom tab starts its screen and finishes this one, so this screen is not left
            // on the back stack.
            intent = new Intent(this, ActiveActivity.class);
            startActivity(intent);
            finish();
        } else if (v == btn_main2) {
            intent = new Intent(this, GiftActivity.class);
            startActivity(intent);
            finish();
        } else if (v == btn_main3) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (v == btn_main4) {
            intent = new Intent(this, DashBoardActivity.class);
            startActivity(intent);
            finish();
        } else if (v == btn_main5) {
            intent = new Intent(this, EditActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //set type btn color
    public void setLists(Button btn) {
        // All three filter buttons are reset to inactive gray before the chosen one is activated
        // in black, so exactly one stays highlighted.
        lv_gift.removeHeaderView(header);
        btn_all.setActivated(false);
        btn_all.setTextColor(getResources().getColor(R.color.gray));
        btn_auto.setActivated(false);
        btn_auto.setTextColor(getResources().getColor(R.color.gray));
        btn_cash.setActivated(false);
        btn_cash.setTextColor(getResources().getColor(R.color.gray));
        btn.setActivated(true);
        btn.setTextColor(getResources().getColor(R.color.black));
    }

    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery asks only for the MediaStore DATA column, which holds the file path.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // The path is read from the first row of the result.
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public String imageDownload(String imageUrl) {
        try {
            // Both '\' and '/' act as delimiters, so the loop keeps the last path segment: a URL
            // ending in ".../img/a.png" gives "a.png".
            final StringTokenizer token = new StringTokenizer(imageUrl, "\\/");
            String fileName = "";
            while (token.hasMoreTokens()) fileName = token.nextToken();

            // The copy is kept in the app's external Pictures directory under the URL's last
            // segment, so URLs with the same last segment share one file.
            File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + fileName);

            File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            if (!directory.exists()) directory.mkdirs();


            Bitmap bmp = null;

            // An existing file is decoded from disk and no network request is made.
            if (imageFile.exists()) {
                bmp = BitmapFactory.decodeFile(imageFile.getPath());
            } else {
                URL url = new URL(imageUrl);
                URLConnection conn = url.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                bmp = BitmapFactory.decodeStream(bis);
                // A response that does not decode as an image returns "" and saves no file.
                if (bmp == null) {
                    bis.close();
                    return "";
                }
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(imageFile);
                // The bitmap is written as PNG whatever its source format; PNG is lossless, so the
                // quality value 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                bis.close();
            }
            return imageFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the EXIF orientation tag and returns the clockwise degrees to rotate; normal, flipped
     * or missing values and IOException all give 0.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;

        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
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
    public void onWebResult(CmdEnum cmd, WebError e, String description) {
        // Only a SUCCESS pointLoad reply updates the list and clears mLockListView; any other
        // error shows the description text in tv_err instead of the list.
        switch (e) {
            case SUCCESS:
                switch (cmd) {
                    case pointLoad:
                        lv_gift.setVisibility(View.VISIBLE);
                        tv_err.setVisibility(View.GONE);

                        // total_pages is stored before getList so the next scroll check compares
                        // against the new page count.
                        maxpaging = pointLoadPro.total_pages;
                        getList();
                        mLockListView = false;
                        break;
                }
                break;
            default:
                // View updates are skipped when the activity is already finishing.
                if (this.isFinishing() == false) {
                    lv_gift.setVisibility(View.GONE);
                    tv_err.setVisibility(View.VISIBLE);
                    tv_err.setText(description);
                }
                break;
        }
    }

    /**
     * Downloads or reuses an image file off the main thread, then decodes, downsamples and rotates
     * it on the main thread before showing it in iv_pic.
     */
    class ImgTask extends AsyncTask<String, Void, String> {
        private ImageView imv;
        Bitmap rotatedBitmap;
        int i = 0;

        @Override
        protected String doInBackground(String... param) {
            return imageDownload(param[0]);
        }

        @Override
        protected void onPostExecute(String path) {
            // imageDownload reports failure as "", not null, so this check lets "" through to
            // decodeFile.
            if (path != null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the width and height into options, without allocating pixels.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(path, options);

                // scale is the longer side of the image.
                int scale = options.outHeight;
                if (options.outWidth > options.outHeight)
                    scale = options.outWidth;

                Bitmap bmp = null;
                int reqWidth = 800;
                if (reqWidth < scale) {
                    // Integer division picks the sample size: a 2000-pixel longest side gives 2000
                    // / 800 = 2, roughly halving each side.
                    int sampleSize = scale / reqWidth;
                    BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                    sampleOptions.inSampleSize = sampleSize;
                    bmp = BitmapFactory.decodeFile(path, sampleOptions);
                    Matrix matrix = new Matrix();
                    // The decoded bitmap is copied through a matrix that rotates it by the EXIF
                    // angle, with filtering on.
                    matrix.postRotate(getImageOrientation(path));
                    if (bmp != null)
                        rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                } else {
                    bmp = BitmapFactory.decodeFile(path);

                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(path));
                    if (bmp != null)
                        rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                }
                // iv_pic keeps its current image when decoding failed.
                if (bmp != null) {
                    iv_pic.setImageBitmap(rotatedBitmap);
                }
            }
        }

        /**
         * Returns null for a null or empty path; otherwise returns a MINI_KIND video thumbnail of
         * the file.
         */
        public Bitmap getPhoto(String path) {
            if (path == null) return null;
            else if (path.equals("")) return null;

            return loadContactPhoto(path);
        }

        Bitmap loadContactPhoto(String path) {
            Bitmap bmp = null;
            // createVideoThumbnail returns null when it cannot make a thumbnail, and that null is
            // passed back to the caller.
            bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bmp == null) {
                return null;
            }

            return bmp;
        }
    }

    @SuppressLint("StaticFieldLeak")
    class drawGraphAnimated extends AsyncTask<Integer, Integer, Integer> {
        int end = 0;

        @Override
        protected Integer doInBackground(Integer... arr) {
            try {
                // With cur = 1234, adding = ceil(24.68) = 25, giving 50 steps from 0 to 1225;
                // values of cur up to 0 are raised to a step of 1.
                adding = (int) Math.ceil(cur / 50.0);
                if (adding < 1) adding = 1;
                for (int i = 0; i <= cur; i += adding) {
                    publishProgress(1, i);
                    Thread.sleep(20);
                    end = i;
                }
                for (int i = 0; i <= cur; i += adding) {
                    publishProgress(2, i);
                    Thread.sleep(20);
                    end = i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return end;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            int type = progress[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // When the last step falls short of cur, as with 1225 < 1234 above, the exact total is
            // passed to tasking.
            if (result < cur)
                tasking((int) cur);
        }
    }

    public void tasking(int point) {
    }
}
