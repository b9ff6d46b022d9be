/*
 * Shows one partner agent's detail: an image pager with a dot indicator, a round header photo and
 * text fields filled from a server reply. onCreate reads the agent id from the DataManager
 * singleton, binds the views and posts the detail request. The reply comes back through
 * onWebResult. It collects the non-empty gallery image paths, refreshes the pager and indicator,
 * then fills the texts and starts loading the header photo on a background task. The pager and the
 * dot row both work from the shared path list, so the dot count follows its size.
 */
package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.ImageAdapter;
import com.priterel.cubebox.item.PartnerDetailItem;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.PartnerDetailPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PartnerDetailActivity extends AppCompatActivity implements View.OnClickListener, ResultListener{
    LinearLayout ll_back, ll_btn1, ll_btn2, content_indicator;
    String agent_id;
    CircleImageView iv_image;
    TextView tv_title, tv_point, tv_comment, tv_place, tv_phone, tv_company;
    PartnerDetailItem item;
    PartnerDetailPro partnerDetailPro;
    ViewPager vp_pager;
    ImageAdapter mAdapter;
    /**
     * Gallery image paths. The pager adapter is created on this list object in init, and
     * onWebResult appends to it in place.
     */
    ArrayList<String> path = new ArrayList<>();
    /**
     * Rebuilt from scratch by each setIndicator call, with one view per gallery image.
     */
    private ImageView[] dots;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_detail);
        // Read before init and getDetail, because the request posted by getDetail carries this id.
        agent_id = DataManager.getInstance().agent_id;
        init();
        getDetail();
    }

    public void init(){
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_btn1 = (LinearLayout) findViewById(R.id.ll_btn1);
        ll_btn2 = (LinearLayout) findViewById(R.id.ll_btn2);

        ll_back.setOnClickListener(this);
        ll_btn1.setOnClickListener(this);
        ll_btn2.setOnClickListener(this);

        iv_image = (CircleImageView) findViewById(R.id.iv_image);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_company = (TextView) findViewById(R.id.tv_company);

        vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        // The adapter is handed the path list before any reply arrives, so it starts with no
        // pages.
        mAdapter = new ImageAdapter(getLayoutInflater(), path, this);
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot on the page the user swiped to.
                setIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vp_pager.setAdapter(mAdapter);
        content_indicator = (LinearLayout) findViewById(R.id.content_indicator);
    }

    /**
     * onWebResult calls this with the field's own list, so the assignment keeps the same object.
     * An empty list changes nothing on screen.
     */
    public void setImages(ArrayList<String> path){
        this.path = path;
        if (this.path.size() != 0){
            // Dot 0 is highlighted first because the pager starts on its first page.
            setIndicator(0);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setInfos(){
        // The header photo path travels to the task as the view's tag, so the tag must be set
        // before execute. With no path the view keeps its layout image.
        if (item.agent_image_0 != null){
            iv_image.setTag(item.agent_image_0);
            new ImgTask().execute(iv_image);
        }
        tv_title.setText(item.agent_name);
        tv_point.setText(item.agent_point);
        tv_comment.setText(item.agent_recnt);
        tv_place.setText(item.agent_address);
        tv_phone.setText(item.agent_htelno);
    }

    public void getDetail(){
        // One request object is created lazily and reused by later calls. The reply is delivered
        // to onWebResult because this activity is passed as the listener.
        if (partnerDetailPro == null)
            partnerDetailPro = new PartnerDetailPro();
        partnerDetailPro.postJson(this, agent_id, this);
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String result) {
        switch (error){
            case SUCCESS:
                switch (cmd){
                    case sendPartnerDetail:
                        // The parsed reply is read off the request object itself, so this runs
                        // only once that request has answered for sendPartnerDetail.
                        item = partnerDetailPro.partnerDetailItem;
                        // Only images 1 to 5 go to the pager, in that order, and empty strings are
                        // skipped; image 0 is the header photo. Example: if only images 2 and 4
                        // are set, path holds two entries, two dots are drawn and the first is
                        // highlighted.
                        if (!item.agent_image_1.equals("")){
                            path.add(item.agent_image_1);
                        }
                        if (!item.agent_image_2.equals("")){
                            path.add(item.agent_image_2);
                        }
                        if (!item.agent_image_3.equals("")){
                            path.add(item.agent_image_3);
                        }
                        if (!item.agent_image_4.equals("")){
                            path.add(item.agent_image_4);
                        }
                        if (!item.agent_image_5.equals("")){
                            path.add(item.agent_image_5);
                        }
                        if (path.size() != 0){
                            setImages(path);
                        }
                        // Runs even when no gallery image is present, so the texts and header
                        // photo still show without any pages.
                        setInfos();
                        break;
                }
                break;
            default:
                SimpleDialog simpleDialog = new SimpleDialog(this);
                switch (cmd){
                    case sendSignUp:
                        break;
                }
                if (!isFinishing()){

                }
                break;
        }
    }
    /**
     * Loads the header photo off the main thread from a local file, not from the network, and sets
     * a 200 by 200 thumbnail on the view it was given.
     */
    class ImgTask extends AsyncTask<View, Void,Bitmap>{
        ImageView imv;
        Bitmap bm;
        String strPath;


        Bitmap thumbnail;

        int i = 0;
        @Override
        protected Bitmap doInBackground(View... views) {

            imv = (ImageView) views[0];
            // The path comes from the view's tag, which setInfos sets before execute.
            strPath = (String) imv.getTag();
            try {
                // Loads the locally cached copy, named after the last path segment
                StringTokenizer str = new StringTokenizer(strPath, "\\/");
                String fileName = "";
                // Both slash and backslash act as separators, so the last token is the file name:
                // "img\agent/a.jpg" yields "a.jpg".
                while (str.hasMoreTokens()){
                    fileName = str.nextToken();
                }
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/cubepatner/" + fileName);
                bm = BitmapFactory.decodeFile(file.getPath());
                // extractThumbnail scales and center-crops the bitmap to exactly 200 by 200
                // pixels.
                thumbnail = ThumbnailUtils.extractThumbnail(bm, 200, 200);
            }catch (Exception e){

            }
            // If decoding throws, thumbnail stays null and onPostExecute leaves the view
            // unchanged.
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null){
                imv.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Redraws the whole dot row. Every dot gets the plain drawable with 13 dp of right padding,
     * then dot i gets the selected one. i must be below path.size() when the list is non-empty;
     * with an empty list the row is just cleared.
     */
    private void setIndicator(int i) {
        dots = new ImageView[path.size()];
        // Converts 13 dp to pixels for the current screen density, for example 26 px at density
        // 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        Drawable dot = getResources().getDrawable(R.drawable.content_dot1);
        Drawable selectedDot = getResources().getDrawable(R.drawable.content_dot2);
        content_indicator.removeAllViews();
        for (int j = 0; j < dots.length; j++) {
            dots[j] = new ImageView(this);
            dots[j].setImageDrawable(dot);
            dots[j].setPadding(0,0,padding,0);

            content_indicator.addView(dots[j]);
        }
        if (dots.length>0)
            dots[i].setImageDrawable(selectedDot);
    }


    @Override
    public void onClick(View v) {
        if (v == ll_back){
            finish();
        } else if (v == ll_btn1 && item != null){
            // Opens the dialer with the number filled in rather than calling directly, so no call
            // permission is used. Before the detail reply there is no number, and a tap does nothing.
            Uri number = Uri.parse("tel:" + item.agent_htelno);
            Intent i = new Intent(Intent.ACTION_DIAL, number);
            startActivity(i);
        }
    }
}
