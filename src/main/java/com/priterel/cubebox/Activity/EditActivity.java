/*
 * Runs the account screen: profile picture and nickname, a menu of account pages and web pages,
 * and a five-button tab bar on which this screen is the fifth tab. Login state from UserPref is
 * read again in each onStart to hide account-only entries and refresh the nickname. A new picture
 * is requested through PictureDialog, and the camera or gallery result returns in
 * onActivityResult. There the picture is shown in iv_pic; when its shorter side exceeds 240
 * pixels, createThumbnail writes a copy scaled so that side is 240, with isHorizantal choosing
 * which side to fix. ImgTask fetches a remote image through imageDownload, caches it in the app's
 * Pictures directory, then downsamples it and rotates it by EXIF before showing it.
 */
package com.priterel.cubebox.Activity;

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
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.PictureDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.SetImage;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.AccountPro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class EditActivity extends BaseActivity implements View.OnClickListener, ResultListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery pick.
     */
    public static final int TAKE_CAMERA = 1;
    public static final int TAKE_GALLERY = 2;

    CircleImageView iv_pic;
    TextView tv_nic;
    LinearLayout ll_profile;

    LinearLayout btn_main1;
    LinearLayout btn_main2;
    RelativeLayout btn_main3;
    LinearLayout btn_main4;
    LinearLayout btn_main5;

    ImageView iv_main1;
    ImageView iv_main2;
    ImageView iv_main3;
    ImageView iv_main4;
    ImageView iv_main5;

    TextView tv_menu_1;
    TextView tv_menu_2;
    TextView tv_menu_3;
    TextView tv_menu_4;
    TextView tv_menu_5;
    TextView tv_menu_6;

    Intent intent;

    /**
     * Set by onActivityResult just before createThumbnail: true scales the picture to a fixed
     * height of 240, false to a fixed width of 240.
     */
    boolean isHorizantal = false;
    /**
     * Path of the picture chosen for the profile; when no thumbnail is needed it is the original
     * picture's path.
     */
    String fpath = "";
    /**
     * Path of the last captured or picked picture, as resolved in onActivityResult.
     */
    String tempPictuePath_1;
    /**
     * Created lazily on the first runReg call and reused after that.
     */
    private AccountPro accountPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Same guard as the other screens: without a BTManager it returns to the intro and skips
        // all setup below.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        userPref = new UserPref(getApplicationContext());
        userPref.getUserInfo(userInfo);
        init();

        setList();
        // The badge counts come from the values stored under "alarm_cnt" and "gift_cnt".
        // setBellCount is inherited.
        setBellCount(userPref.getLong("alarm_cnt"));
        setGiftCount(userPref.getLong("gift_cnt"));

        showUserInfo();
    }
    private void setGiftCount(long gift_cnt){
        TextView giftCount = (TextView) findViewById(R.id.tv_gift_count);
        // A count of 0 hides the badge entirely; any other value is shown as text, so 3 displays
        // "3".
        if(gift_cnt==0) {
            giftCount.setVisibility(View.GONE);
        }
        else {
            giftCount.setVisibility(View.VISIBLE);
            giftCount.setText(String.valueOf(gift_cnt));
        }
    }
    private void showUserInfo(){
        // Login state is read before userPref is recreated, then userInfo is reloaded and both are
        // passed to setInfo.
        boolean _isLogin=userPref.isLoginUser();
        userPref=new UserPref(getApplicationContext());
        userPref.getUserInfo(userInfo);
        setInfo(userInfo, _isLogin);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs every time the screen becomes visible, including on return from
        // EditInfoActivity or login. Hiding menus 1, 2 and 6 here keeps them in step with the
        // current login state, so only logged-in users see them.
        boolean v =userPref.isLoginUser();

        tv_menu_1.setVisibility(v?View.VISIBLE:View.GONE);
        tv_menu_2.setVisibility(v?View.VISIBLE:View.GONE);
        tv_menu_6.setVisibility(v?View.VISIBLE:View.GONE);

        userPref.getUserInfo(userInfo);

        // The edit_nic resource is a format string that takes the nickname as its argument, and
        // the result is rendered as HTML.
        String temp_nic = String.format(getResources().getString(R.string.edit_nic),userInfo.mem_nickname);
        tv_nic.setText(Html.fromHtml(temp_nic));
    }

    public void init() {

        iv_pic = (CircleImageView) findViewById(R.id.iv_pic);
        tv_nic = (TextView) findViewById(R.id.tv_nic);

        ll_profile = (LinearLayout) findViewById(R.id.ll_profile);
        ll_profile.setOnClickListener(this);

        tv_menu_1 = (TextView) findViewById(R.id.tv_menu_1);
        tv_menu_2 = (TextView) findViewById(R.id.tv_menu_2);
        tv_menu_3 = (TextView) findViewById(R.id.tv_menu_3);
        tv_menu_4 = (TextView) findViewById(R.id.tv_menu_4);
        tv_menu_5 = (TextView) findViewById(R.id.tv_menu_5);
        tv_menu_6 = (TextView) findViewById(R.id.tv_menu_6);

        tv_menu_1.setOnClickListener(this);
        tv_menu_2.setOnClickListener(this);
        tv_menu_3.setOnClickListener(this);
        tv_menu_4.setOnClickListener(this);
        tv_menu_5.setOnClickListener(this);
        tv_menu_6.setOnClickListener(this);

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

        // Marking the fifth tab icon as activated shows this screen as the current tab. That is
        // also why the btn_main5 click does nothing.
        iv_main5.setActivated(true);

        btn_main1.setOnClickListener(this);
        btn_main2.setOnClickListener(this);
        btn_main3.setOnClickListener(this);
        btn_main4.setOnClickListener(this);
        btn_main5.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets first chance to handle the click before this screen's own views are
        // checked.
        super.onClick(v);

        if(v == tv_menu_1){
            intent = new Intent(EditActivity.this,EditInfoActivity.class);
            startActivity(intent);
        }else if(v == tv_menu_2){
            intent = new Intent(EditActivity.this,EditPwActivity.class);
            startActivity(intent);
        }else if(v == tv_menu_3){

            openWeb(Define.URL_FAQ);

        }else if(v == tv_menu_4){

            // The inquiry page URL is built from the value stored under "ltk". The order page
            // below appends that same value directly to URL_ORDER.
            openWeb(Define.getUrlInquire(userPref.getString("ltk")));

        }else if(v == tv_menu_5){

            openWeb(Define.URL_NOTICE);

        }else if(v == tv_menu_6){
            String url = Define.URL_ORDER+userPref.getString("ltk");
            openWeb(url);

        }else if(v == ll_profile){

            // Menu entries and the profile tap leave this screen running, so back returns here.
            // The tab buttons below finish it, so tabs do not pile up on the back stack.
            intent = new Intent(EditActivity.this,EditProfileActivity.class);
            startActivity(intent);

        }else if(v == btn_main1){
            intent = new Intent(EditActivity.this,ActiveActivity.class);
            startActivity(intent);
            finish();
        }else if(v == btn_main2){
            intent = new Intent(EditActivity.this,GiftActivity.class);
            startActivity(intent);
            finish();
        }else if(v == btn_main3){
            intent = new Intent(EditActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }else if(v == btn_main4){
            intent = new Intent(EditActivity.this,DashBoardActivity.class);
            startActivity(intent);
            finish();
        }else if(v == btn_main5){

        }
    }

    /**
     * WebActivity receives the address to load in the "url" extra.
     */
    public void openWeb(String url){
        Intent intent = new Intent(this,WebActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        boolean islogin = userPref.isLoginUser();
    }

    private void runReg(){

        if(accountPro==null)
            accountPro = new AccountPro(CmdEnum.accountEdit);

        // Nothing is sent unless the stored nickname is non-null and differs from the displayed
        // text. The new nickname is copied into userInfo, posted without a progress display, and
        // saved locally right after posting, without waiting for onWebResult.
        if(userInfo.mem_nickname!=null && !userInfo.mem_nickname.equals(tv_nic.getText().toString())) {

            userInfo.mem_nickname = tv_nic.getText().toString();

            accountPro.isShowProgress = false;
            accountPro.postJson(this, userInfo,this);

            userPref.setAccountInfo(userInfo);
        }
    }

    /**
     * Runs imageDownload off the UI thread, then decodes the saved file on the UI thread and shows
     * it in iv_pic.
     */
    class ImgTask extends AsyncTask<String,Void,String> {

        Bitmap rotatedBitmap;
        private ImageView imv;
        int i=0;
        @Override
        protected String doInBackground(String... url)
        {
            // 백그라운드 작업
            return imageDownload(url[0]);
        }
        @Override
        protected void onPostExecute(String filepath)
        {
            // filepath is the cached file path from imageDownload, or "" when the download failed.
            if(filepath!=null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode reads only the dimensions, so the sample size can be chosen
                // before any pixels are loaded.
                options.inJustDecodeBounds = true;


                BitmapFactory.decodeFile(filepath, options);
                // bitMax ends up as the longer side. For example, 3000x2000 gives 3000.
                int bitMax = options.outHeight;
                if (options.outWidth > options.outHeight) {
                    bitMax = options.outWidth;
                }


                Bitmap b;
                // Only images whose longer side exceeds 800 are subsampled, with factor bitMax /
                // 800 in integer division. For example, 3000 / 800 = 3, which BitmapFactory rounds
                // down to a power of two, 2, so the image decodes at 1500x1000.
                if (800 < bitMax) {
                    int bct = bitMax / 800;
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = bct;
                    b = BitmapFactory.decodeFile(filepath, opt);

                    Matrix matrix = new Matrix();

                    // The rotation from EXIF makes the image appear upright. createBitmap applies
                    // the matrix with filtering to produce a new bitmap.
                    matrix.postRotate(getImageOrientation(filepath));

                    if (b != null) {
                        rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    }
                } else {
                    b = BitmapFactory.decodeFile(filepath);

                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(filepath));

                    if (b != null) {
                        rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    }
                }

                // The view is updated only when decoding produced a bitmap.
                if (b != null) {
                    iv_pic.setImageBitmap(rotatedBitmap);
                }
            }
        }

        public Bitmap getPhoto(String url){
            // A null or empty path yields null; any other path goes through loadContactPhoto.
            if(url==null)return null;

            if(url.equals(""))
                return null;
            else
                return loadContactPhoto(url);
        }
        Bitmap loadContactPhoto(String url){
            // The thumbnail comes from ThumbnailUtils.createVideoThumbnail at MINI_KIND size, and
            // may be null.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(url,
                    MediaStore.Images.Thumbnails.MINI_KIND  );
            if(thumb == null) return null;
            return thumb;
        }
    }
    /**
     * Writes bitmap as a JPEG at quality 100 to root + pathName, creating root's directories
     * first. The picture is scaled so its short side becomes 240 and the aspect ratio is kept.
     */
    public void createThumbnail(Bitmap bitmap, String root, String pathName) {
        File file = new File(root);

        if(!file.exists()) {
            file.mkdirs();
        }
        file = new File(root + pathName);

        OutputStream out = null;
        try {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            Bitmap bitmapTemp;
            bitmapTemp = null;
            file.createNewFile();
            out = new FileOutputStream(file);

            //고정 높이로
            if(isHorizantal){
                // Fixed height: a 1280x720 picture gives factor 240 / 720 ≈ 0.333, width 426.7,
                // truncated to 426, so the result is 426x240.
                double temp = (double)240 / (double)height;
                double wid = width * temp;
                bitmapTemp = Bitmap.createScaledBitmap(bitmap, (int)wid, 240, true);
            }else{
                //고정 넓이로
                double temp = (double)240 / (double)width;
                // Fixed width: a 720x1280 picture gives factor 240 / 720 ≈ 0.333, so the result is
                // 240x426.
                double hei = height * temp;
                bitmapTemp = Bitmap.createScaledBitmap(bitmap,  240, (int)hei, true);
            }

            bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally so the file handle is released even when scaling
                // or compressing throws.
                out.close();
                fpath =  Environment.getExternalStorageDirectory() + "/temp.jpg";
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private BitmapFactory.Options getBitmapSize(File f){

        // Get the dimensions of the bitmap
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Decodes bounds only, filling outWidth and outHeight without allocating pixels.
        // onActivityResult uses these to pick the thumbnail orientation.
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
        return bitmapOptions;
    }

    public void PictureDialogShow() {
        final EditActivity context = this;

        PictureDialog dialog = new PictureDialog(this);
        dialog.setbtnClickListener(new PictureDialog.btnClickListener() {
            @Override
            public void onButton1() {

                File mediaFile;
                Intent intent = new Intent();

                // The camera is asked to write its full-size photo to temp.jpg in the external
                // storage root. onActivityResult reads that same file.
                mediaFile = new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
                // FileProvider needs a content URI whose authority matches a provider declared for
                // this package. The read grant flag travels with the intent.
                Uri fileUri = FileProvider.getUriForFile(context,  getApplicationContext().getPackageName() + ".my.package.name.provider", mediaFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, TAKE_CAMERA);
            }

            @Override
            public void onButton0() {
                // Opens an image picker. Its result comes back under TAKE_GALLERY.
                Intent intent = new Intent (Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent, TAKE_GALLERY);
            }
        });
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SetImage mSetImage = new SetImage();

        // Cancelled or failed results are ignored, and a request code other than the two above
        // does nothing.
        if(resultCode == RESULT_OK) {
            if (requestCode==TAKE_CAMERA) {
                File orginFile = new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
                long orginFileSize =  (orginFile.length() / 1048576) ;

                // Without extras, the photo was written only to EXTRA_OUTPUT, so it is loaded and
                // measured from temp.jpg.
                if(data == null || data.getExtras() == null){
                    tempPictuePath_1 = orginFile.getPath();
                    mSetImage.setAlbumImageDrawble(tempPictuePath_1,iv_pic);
                    fpath = tempPictuePath_1;
                    BitmapFactory.Options bitmapOptions = getBitmapSize(orginFile);
                    Bitmap bitmap;
                    bitmap = BitmapFactory.decodeFile(tempPictuePath_1);

                    //가로가 더길경우
                    if(bitmapOptions.outWidth > bitmapOptions.outHeight){
                        if(bitmapOptions.outHeight > 240){
                            isHorizantal = true;
                            //썸네일 만들기
                            createThumbnail(bitmap, Environment.getExternalStorageDirectory().getPath(), "/cubebox/temp.jpg");
                        }else{
                            fpath = tempPictuePath_1;
                        }
                    }else{
                        // Portrait or square picture: the width is the short side. A 200x200
                        // picture has width 200, at most 240, so fpath stays the original path.
                        if(bitmapOptions.outWidth> 240){
                            isHorizantal = false;
                            //썸네일 만들기
                            createThumbnail(bitmap, Environment.getExternalStorageDirectory().getPath(), "/cubebox/temp.jpg");
                        }else{
                            fpath = tempPictuePath_1;
                        }
                    }
                }else {
                    Bitmap bitmap;
                    // With extras, the bitmap delivered in "data" is displayed and scaled, but the
                    // orientation choice still comes from the dimensions of temp.jpg.
                    bitmap = (Bitmap)data.getExtras().get("data");
                    mSetImage.setCameraImageDrawable(bitmap, iv_pic,tempPictuePath_1);
                    fpath = tempPictuePath_1;

                    BitmapFactory.Options bitmapOptions = getBitmapSize(orginFile);

                    //가로가 더길경우
                    if(bitmapOptions.outWidth > bitmapOptions.outHeight){
                        if(bitmapOptions.outHeight > 240){
                            isHorizantal = true;
                            //썸네일 만들기
                            createThumbnail(bitmap, Environment.getExternalStorageDirectory().getPath(), "/cubebox/temp.jpg");
                        }else{
                            fpath = tempPictuePath_1;
                        }
                    }else{
                        if(bitmapOptions.outWidth> 240){
                            isHorizantal = false;
                            //썸네일 만들기
                            createThumbnail(bitmap, Environment.getExternalStorageDirectory().getPath(), "/cubebox/temp.jpg");
                        }else{
                            fpath = tempPictuePath_1;
                        }
                    }
                }
            } else if (requestCode==TAKE_GALLERY) {
                // The gallery URI is resolved to a file path first. If that fails, the method
                // returns without changing the picture or fpath.
                tempPictuePath_1 = getRealPathFromURI(data.getData());
                if (tempPictuePath_1 == null) return;
                File orginFile=new File(tempPictuePath_1);
                long orginFileSize = orginFile.length();
                orginFileSize = orginFileSize / 1048576;

                mSetImage.setAlbumImageDrawble(tempPictuePath_1,iv_pic);
                BitmapFactory.Options bitmapOptions = getBitmapSize(orginFile);
                Bitmap bitmap=null;
                bitmap = BitmapFactory.decodeFile(tempPictuePath_1);
                // The same 240-pixel short-side rule as the camera branch decides between keeping
                // the original and making a thumbnail.
                if(bitmapOptions.outWidth > bitmapOptions.outHeight){
                    if(bitmapOptions.outHeight > 240){
                        isHorizantal = true;
                        //썸네일 만들기
                        createThumbnail(bitmap, Environment.getExternalStorageDirectory().getPath(), "/cubebox/temp.jpg");

                    }else{
                        fpath = tempPictuePath_1;
                    }
                }else{
                    if(bitmapOptions.outWidth> 240){
                        isHorizantal = false;
                        //썸네일 만들기
                        createThumbnail(bitmap, Environment.getExternalStorageDirectory().getPath(), "/cubebox/temp.jpg");
                    }else{
                        fpath = tempPictuePath_1;
                    }
                }
            }
        }
    }

    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Queries only the DATA column. managedQuery ties the cursor to this activity's lifecycle.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        // Returns null when the query gives no cursor or the DATA column is absent, and
        // onActivityResult treats null as "do nothing".
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0) return null;
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onWebResult(CmdEnum cmdEnum, WebError error, String result) {
    }

    /**
     * Returns the local path of the cached image, or "" on any failure, so callers check for ""
     * rather than null.
     */
    public String imageDownload(String miPath) {
        try {

            // The file name is the last token after splitting on '/' or '\'. For example,
            // "a/b/photo.png" gives "photo.png".
            StringTokenizer st = new StringTokenizer(miPath,"\\/");
            String fName = "";
            while (st.hasMoreTokens()) {
                fName = st.nextToken();
            }

            File mi = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + fName);

            File files = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            if (!files.exists()) {
                files.mkdirs();
            }

            // A file already cached under that name is reused without touching the network.
            if(mi.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(mi.getPath());
            } else {
                URL url = new URL(miPath);
                URLConnection ucon = url.openConnection();
                ucon.connect();
                BufferedInputStream bistream = new BufferedInputStream(ucon.getInputStream());
                Bitmap bm = BitmapFactory.decodeStream(bistream);
                // When the downloaded bytes don't decode as an image, "" is returned and nothing
                // is written.
                if (bm == null) return "";

                if(!mi.exists())
                    mi.createNewFile();   // 없으면 하나 만들고!

                FileOutputStream fos = new FileOutputStream(mi);

                // The image is re-encoded as PNG, whatever its original format, so the cached file
                // holds the decoded pixels.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                bistream.close();
            }
            return mi.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270. Normal, flipped and
     * unknown values give 0, and so does an IOException while reading the tag.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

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
}
