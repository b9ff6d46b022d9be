/*
 * Lets the signed-in user change their nickname, and holds helpers for picking, shrinking,
 * downloading and rotating a profile picture. onCreate loads the stored user record and fills the
 * nickname field. OK copies the field into that record and posts it through an AccountPro.
 * onWebResult saves the record locally and closes the screen on success, or shows the server
 * message otherwise. Camera and gallery results share one scratch file, temp.jpg in external
 * storage: large images are rescaled into it by createThumbnail, fpath records which file to use,
 * and onDestroy deletes it. ImgTask downloads or reuses a cached image, downsamples it, applies
 * its EXIF rotation and shows it in iv_pic.
 */
package com.priterel.cubebox.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priterel.cubebox.Dialog.PictureDialog;
import com.priterel.cubebox.Dialog.SimpleDialog;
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

public class EditProfileActivity extends BaseActivity implements View.OnClickListener, ResultListener {

    LinearLayout ll_back, cancel, ok;
    CircleImageView iv_pic;
    EditText et_nic;

    private AccountPro accountPro;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int TAKE_CAMERA = 1;
    public static final int TAKE_GALLERY = 2;
    /**
     * Path of the picture last picked from the gallery or captured to temp.jpg.
     */
    String tempPicturePath="";
    /**
     * Set before each createThumbnail call: true when the image is wider than tall, so the height
     * is the side scaled to 240 pixels.
     */
    boolean isHorizantal=false;
    /**
     * File to use as the profile picture: the original image when it is small enough, otherwise
     * temp.jpg after createThumbnail rewrites it.
     */
    String fpath = "";
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Without a BTManager instance the screen goes back to the intro and returns early, so
        // init and the preference lookups never run on a closing screen.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }

        userPref = new UserPref(getApplicationContext());
        userPref.getUserInfo(userInfo);
        init();
        showUserInfo();
    }

    private void showUserInfo() {
        userPref.isLoginUser();
        userPref.getUserInfo(userInfo);
    }

    public void init() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        cancel = (LinearLayout) findViewById(R.id.cancel);
        ok = (LinearLayout) findViewById(R.id.ok);

        ll_back.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        iv_pic = (CircleImageView) findViewById(R.id.iv_pic);
        iv_pic.setOnClickListener(this);

        et_nic = (EditText) findViewById(R.id.et_nic);
        // The field starts with the stored nickname, so OK without edits resends the same value.
        et_nic.setText(userInfo.mem_nickname);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_pic) {
            // tapping the picture does nothing
        } else if (v == cancel || v == ll_back) {
            finish();
        } else if (v == ok) {
            runReg();

        }

    }

    /*
     * Sends the edited nickname to the server
     *
     * */
    private void runReg() {
        // Created on first submission and reused for later ones.
        if (accountPro == null) {
            accountPro = new AccountPro(CmdEnum.accountEdit);
        }

        // Nothing is sent when the loaded record has no nickname; otherwise the field text
        // replaces it and the whole record is posted, with this activity as the listener that
        // receives the outcome in onWebResult.
        if (userInfo.mem_nickname != null) {

            userInfo.mem_nickname = et_nic.getText().toString();
            accountPro.isShowProgress = false;
            accountPro.postJson(this, userInfo, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // temp.jpg is the scratch file written by camera capture and createThumbnail, so it is
        // removed when the screen goes away.
        File delf = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
        if (delf.exists()) delf.delete();
    }

    // Scales the shorter side of the bitmap down to THUMBNAIL_SIZE and saves it as JPEG
    public void createThumbnail(Bitmap bmp, String saveDir, String fileName) {
        // The shorter side becomes 240 and the other keeps the aspect ratio: 4000x3000 with
        // isHorizantal true scales to 4000*(240/3000.0)=320 by 240, and 3000x4000 with it false
        // scales to 240 by 320.
        final int THUMBNAIL_SIZE = 240;

        // saveDir and fileName are joined directly, so callers pass a file name beginning with a
        // slash.
        File fileSaveDir = new File(saveDir);
        if (!fileSaveDir.exists()) fileSaveDir.mkdirs();
        File fileCacheItem = new File(saveDir + fileName);
        OutputStream out = null;

        Bitmap resizedBitmap = null;
        try {
            int height = bmp.getHeight();
            int width = bmp.getWidth();

            // Opening the stream truncates any existing file, which is how a captured temp.jpg is
            // replaced by its thumbnail after the bitmap is already in memory.
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            if(isHorizantal == true) resizedBitmap = Bitmap.createScaledBitmap(bmp, (int)(width*(THUMBNAIL_SIZE/(double)(height))), THUMBNAIL_SIZE, true);
            else resizedBitmap = Bitmap.createScaledBitmap(bmp, THUMBNAIL_SIZE, (int)(height*(THUMBNAIL_SIZE/(double)(width))), true);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Once the stream closes, fpath points at temp.jpg in external storage, the file every
            // caller in this class writes to.
            try {
                out.close();
                fpath = Environment.getExternalStorageDirectory() + "/temp.jpg";
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BitmapFactory.Options getBitmapSize(File f) {
        // inJustDecodeBounds makes decodeFile read only the header, filling outWidth and outHeight
        // without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        return options;
    }

    public void PictureDialogShow() {

        final PictureDialog dialog = new PictureDialog(this);

        final Context context = this;
        // Button 0 opens the gallery picker and button 1 the camera; each result comes back to
        // onActivityResult under its request code.
        dialog.setbtnClickListener(new PictureDialog.btnClickListener() {

            @Override
            public void onButton0() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent, TAKE_GALLERY);
            }

            @Override
            public void onButton1() {
                Intent cameraIntent =
                        new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File mfile = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                Uri imgUri;
                // From Lollipop on, the camera gets a FileProvider content URI; its authority must
                // match the provider declared for this package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imgUri = FileProvider.getUriForFile(context, getApplicationContext().getPackageName() + ".my.package.name.provider", mfile);
                } else {
                    imgUri = Uri.fromFile(mfile);
                }

                // EXTRA_OUTPUT asks the camera to write the full-size picture to temp.jpg, and the
                // grant flag gives the receiving app read access to that URI.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, TAKE_CAMERA);

            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        SetImage setImage = new SetImage();
        // Cancelled or failed results leave the view and paths unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_CAMERA) {
                File setfile = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                long length = setfile.length();
                length = length / (1024 * 1024);

                // With no extras the picture is read from temp.jpg written through EXTRA_OUTPUT;
                // otherwise the bitmap under the "data" extra is used.
                if (data == null || data.getExtras() == null) {
                    tempPicturePath = setfile.getPath();
                    setImage.setAlbumImageDrawble(tempPicturePath, iv_pic);
                    fpath = tempPicturePath;

                    BitmapFactory.Options options = getBitmapSize(setfile);

                    Bitmap bmp = BitmapFactory.decodeFile(tempPicturePath);

                    // Only the shorter side is compared with 240: a 4000x3000 image has height
                    // 3000 > 240 and is shrunk with isHorizantal true, while a 200x300 image keeps
                    // width 200 and fpath stays the original path.
                    if (options.outWidth > options.outHeight) {

                        if (options.outHeight > 240) {
                            isHorizantal = true;
                            createThumbnail(bmp, Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                        } else fpath = tempPicturePath;
                    } else {
                        if (options.outWidth > 240) {
                            isHorizantal = false;
                            createThumbnail(bmp, Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                        } else fpath = tempPicturePath;
                    }
                } else {
                    bitmap = (Bitmap) data.getExtras().get("data");
                    setImage.setCameraImageDrawable(bitmap, iv_pic, tempPicturePath);
                    fpath = tempPicturePath;

                    // The size check still reads dimensions from temp.jpg on disk, while the
                    // bitmap scaled is the one from the extras.
                    BitmapFactory.Options options = getBitmapSize(setfile);

                    if (options.outWidth > options.outHeight) {

                        if (options.outHeight > 240) {
                            isHorizantal = true;
                            createThumbnail(bitmap, Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                        } else fpath = tempPicturePath;
                    } else {
                        if (options.outWidth > 240) {
                            isHorizantal = false;
                            createThumbnail(bitmap, Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                        } else fpath = tempPicturePath;
                    }
                }

            } else if (requestCode == TAKE_GALLERY) {
                // The picked content URI is resolved to a file path; when that fails the result is
                // dropped.
                Uri uri = data.getData();
                tempPicturePath = getRealPathFromURI(uri);
                if (tempPicturePath == null) return;

                File file = new File(tempPicturePath);
                long length = file.length();
                length = length / (1024 * 1024);

                setImage.setAlbumImageDrawble(tempPicturePath, iv_pic);
                BitmapFactory.Options options = getBitmapSize(file);

                Bitmap bmp = BitmapFactory.decodeFile(tempPicturePath);

                // Same 240-pixel rule on the shorter side as for camera pictures.
                if (options.outWidth > options.outHeight) {

                    if (options.outHeight > 240) {
                        isHorizantal = true;
                        createThumbnail(bmp, Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                    } else fpath = tempPicturePath;
                } else {
                    if (options.outWidth > 240) {
                        isHorizantal = false;
                        createThumbnail(bmp, Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                    } else fpath = tempPicturePath;
                }
            }
        }
    }

    public String getRealPathFromURI(Uri contentUri) {

        // Reads the file path from the MediaStore DATA column; returns null when there is no
        // cursor or the column is absent.
        String[] proj = {MediaStore.Images.Media.DATA};

        // managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0) return null;

        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onWebResult(CmdEnum nCmd, WebError nErr, String msg) {
        // On success for accountEdit the edited record is saved through userPref before the screen
        // closes; other commands are ignored.
        if (nErr == WebError.SUCCESS) {
            switch (nCmd) {
                case accountEdit:
                    userPref.setAccountInfo(userInfo);
                    finish();

                    break;

            }
        } else {
            // Errors show the server message, but not on an activity that is already finishing,
            // where a new dialog would have no live window.
            if(isFinishing() == false) {
                SimpleDialog dialog = new SimpleDialog(this);
                dialog.setMessage(msg);
                dialog.show();
            }
        }
    }

    /**
     * Runs imageDownload off the main thread with the URL as the first parameter, then decodes the
     * returned file on the main thread into iv_pic; rBmp holds the rotated bitmap.
     */
    class ImgTask extends AsyncTask<String, Void, String> {

        private ImageView imv;
        Bitmap rBmp;
        int i = 0;


        @Override
        protected String doInBackground(String... params) {
            return imageDownload(params[0]);
        }


        @Override
        protected void onPostExecute(String path) {

            if(path != null) {
                // A bounds-only decode gives the dimensions so the longer side can decide the
                // sample size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                int height = 0;

                if(options.outHeight > options.outWidth) height = options.outHeight;
                else height = options.outWidth;

                int scale = 800;

                Bitmap bitmap = null;
                // When the longer side exceeds 800, inSampleSize is the integer ratio, e.g.
                // 2400/800 = 3, to cut memory; smaller images are decoded at full size.
                if(scale < height) {
                    int minScaleFactor = height/scale;
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inSampleSize = minScaleFactor;
                    bitmap = BitmapFactory.decodeFile(path, option);

                    Matrix matrix = new Matrix();
                    int orientation = getImageOrientation(path);
                    // The EXIF rotation in degrees is applied through a matrix so the picture
                    // shows upright.
                    matrix.postRotate(orientation);

                    if (bitmap != null) rBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    bitmap = BitmapFactory.decodeFile(path);

                    Matrix matrix = new Matrix();
                    int orientation = getImageOrientation(path);
                    matrix.postRotate(orientation);

                    if (bitmap != null) rBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                // The view is updated only when decoding produced a bitmap.
                if (bitmap != null) {
                    iv_pic.setImageBitmap(rBmp);
                }
            }
        }

        public Bitmap getPhoto(String imagePath) {

            // Null or empty paths give null without touching the file system.
            if (imagePath == null) return null;
            if (imagePath.equals("")) return null;
            return loadContactPhoto(imagePath);
        }

        Bitmap loadContactPhoto(String imagePath) {
            Bitmap photo = null;

            // Builds a MINI_KIND frame thumbnail; null means none could be made.
            photo = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MINI_KIND);

            if (photo == null) {
                return null;
            }

            return photo;
        }

    }

    /**
     * Saves the image at strimage into the app's external pictures directory and returns that
     * path, reusing a file of the same name if it already exists; returns an empty string on
     * failure.
     */
    public String imageDownload(String strimage) {

        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            // The file name is the last token after splitting on both slash kinds, e.g. a/b/c.png
            // gives c.png.
            StringTokenizer st = new StringTokenizer(strimage, "\\/");
            String fileName = "";

            while (st.hasMoreTokens()) {
                fileName = st.nextToken();
            }
            File path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + fileName);
            File path2 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            if (path2.exists() == false) path2.mkdirs();

            // Existing files are not fetched again, so a changed image under the same name is not
            // refreshed.
            if (path.exists() == false) {
                URL imgUrl = new URL(strimage);
                URLConnection conn = imgUrl.openConnection();
                conn.connect();

                bis = new BufferedInputStream(conn.getInputStream());

                Bitmap imgbmp = BitmapFactory.decodeStream(bis);
                // Content BitmapFactory cannot decode yields an empty string and nothing is
                // written.
                if (imgbmp == null) return "";

                if (path.exists() == false) {
                    path.createNewFile();
                }

                fos = new FileOutputStream(path);
                // The bitmap is re-encoded as PNG at the cached path whatever extension the name
                // carries.
                imgbmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

                bis.close();
            } else {
                Bitmap imgbmp = BitmapFactory.decodeFile(path.getPath());
            }
            return path.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) bis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, since both successful paths return earlier.
        return "";
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees, 90, 180 or 270; any other tag value, a
     * missing tag or an unreadable file gives 0.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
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
}
