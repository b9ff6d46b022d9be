/*
 * Runs a three-page wizard for editing a registered car: page 0 picks the maker, page 1 the model
 * and page 2 the number plate. onCreate reads the displacement, fuel and year from the launching
 * intent and requests the maker list, and each server reply comes back through onWebResult, which
 * fills the lists shown by the page fragments. Fragment callbacks write maker_code/maker_name,
 * model_code/model_name and car_number into shared fields, which runRegCar later reads to post the
 * edit. A successful edit triggers a fresh login (member or non-member), whose success stores the
 * returned user info and closes the screen. imageDownload keeps a file cache of images in external
 * storage.
 */
package com.priterel.cubebox.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.Fragment.CustomViewPager;
import com.priterel.cubebox.Fragment.Fragment_CarInfo1;
import com.priterel.cubebox.Fragment.Fragment_CarInfo3;
import com.priterel.cubebox.Fragment.Fragment_CarInfo6;
import com.priterel.cubebox.MyApplication;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.CarInfo3Item;
import com.priterel.cubebox.item.CarInfoItem;
import com.priterel.cubebox.item.CarMakerItem;
import com.priterel.cubebox.item.UserCarInfoItem;
import com.priterel.cubebox.service.CarMakers;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.service.VersionCheck;
import com.priterel.cubebox.userUtil.Util_Date;
import com.priterel.cubebox.web.CarMakersPro;
import com.priterel.cubebox.web.CarModelPro;
import com.priterel.cubebox.web.CarRegEditPro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.LoginPro;
import com.priterel.cubebox.web.NonMemberLoginPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CarEdit2Activity extends AppCompatActivity implements View.OnClickListener, ResultListener {
    private final String TAG = CarEdit2Activity.class.getSimpleName();

    CustomViewPager vp_car_info;
    LinearLayout ll_back;
    LinearLayout ll_btns;
    LinearLayout back;      // vp to <-----
    LinearLayout next;      // vp to ----->
    TextView tv_state;
    TextView tv_next;

    /**
     * Emblem of the chosen maker, handed in by the page 0 callback and copied into every model
     * item built from the carModel reply.
     */
    Drawable maker_drawable;
    /**
     * Maker list shown on page 0, rebuilt from the carMakers reply; it is also passed to
     * Fragment_CarInfo1.create when page 0 is built.
     */
    ArrayList<CarInfoItem> infoItems = new ArrayList<>();
    ArrayList<CarInfo3Item> info3Items = new ArrayList<>();
    Fragment_CarInfo3 mFragment_carInfo3;
    Fragment_CarInfo1 mFragment_carInfo1;

    /**
     * Displacement and fuel id from the launching intent; both default to NotSelected (-1) when
     * the extra is absent.
     */
    int cc;
    int oil_id;
    String maker_code = "";
    String maker_name = "";
    String theYear = "";
    String model_code = "";
    String model_name = "";
    String car_number = "";

    SimpleDialog dialog;
    Intent intent;
    PagerAdapter adapter;
    /**
     * Marker for a value the user never picked, used as the intent default and compared against cc
     * in the handler.
     */
    public static int NotSelected = -1;
    /**
     * Page titles indexed by pager position in onPageSelected, so its length has to match
     * PagerAdapter.getCount (3).
     */
    int titleNames[] = {R.string.car_info1, R.string.car_info3, R.string.car_info6};
    UserPref userPref;

    CarRegEditPro carRegEditPro;
    NonMemberLoginPro nonMemberLoginPro;
    LoginPro loginPro;
    CarMakersPro carMakersPro;
    CarModelPro carModelPro;

    /**
     * Passed to every page fragment through create; only msg.what == NEXT is acted on, other
     * values fall through the switch unhandled.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NEXT:
                    // With no displacement chosen, the user is warned but may still go on: OK
                    // advances one page, Cancel stays.
                    if (cc == NotSelected) {
                        dialog = new SimpleDialog(CarEdit2Activity.this);
                        dialog.setMessage(R.string.no_cc);
                        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                                    vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);
                                }
                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                    } else {
                        if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                            vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);
                        }
                    }
                    break;
            }
        }
    };

    UserCarInfoItem userCarInfoItem = new UserCarInfoItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_edit2);
        // Without a Bluetooth manager the screen goes back to the intro and returns before
        // userPref exists, so nothing else in onCreate runs.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        userPref = new UserPref(getApplicationContext());
        init();

        // These reads come after init(), so the intent's year replaces the current-year value that
        // init() stored in theYear.
        cc = getIntent().getIntExtra("cc", NotSelected);
        oil_id = getIntent().getIntExtra("oil", NotSelected);
        theYear = getIntent().getStringExtra("year");

        // Requested last so the carMakers reply can fill infoItems; if page 0 exists by then it is
        // updated through setCarInfoItems.
        getMakerCar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void init() {
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_state.setText(Html.fromHtml(getResources().getString(titleNames[0])));
        ll_btns = (LinearLayout) findViewById(R.id.ll_btns);
        ll_btns.setVisibility(View.GONE);
        tv_next = (TextView) findViewById(R.id.tv_next);
        vp_car_info = (CustomViewPager) findViewById(R.id.vp_pager);
        // Swiping is turned off, so pages change only through setCurrentItem from the buttons, the
        // handler and the maker callback.
        vp_car_info.setPagingEnabled(false);

        adapter = new PagerAdapter(getSupportFragmentManager());
        vp_car_info.setAdapter(adapter);
        vp_car_info.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page sets its title, button row, keyboard state and the
                // next-button label.
                String state = getResources().getString(titleNames[position]);
                tv_state.setText(Html.fromHtml(state));
                // Page 0 has no back/next row; picking an emblem there moves to page 1 through the
                // callback in PagerAdapter.
                if (position == 0) {
                    ll_btns.setVisibility(View.GONE);
                } else {
                    ll_btns.setVisibility(View.VISIBLE);
                }

                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (position == 3) {
                    mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    View focusView = getCurrentFocus();
                    if (focusView != null) {
                        mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    }
                }

                // On the last page (position 2) the next button reads "save", and onClick sends
                // the edit from that page.
                if (position == adapter.getCount() - 1) {
                    tv_next.setText(R.string.save);
                } else {
                    tv_next.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(CarEdit2Activity.this);

        next = (LinearLayout) findViewById(R.id.next);
        next.setOnClickListener(CarEdit2Activity.this);

        ll_back.setOnClickListener(this);

        theYear = Util_Date.getNowTimeToString("yyyy");
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three clickable views: ll_back closes the screen, next validates the
        // current page and moves on or saves, back steps one page left unless already on page 0.
        if (v == ll_back) {
            finish();
        } else if (v == next) {
            // Page 0 advances without checks, because the maker is chosen on the page itself.
            if (vp_car_info.getCurrentItem() == 0) {
                if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                    vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);
                }
            } else if (vp_car_info.getCurrentItem() == 1) {
                // An empty model name only warns; OK moves on without a model, and runRegCar later
                // fills in a fixed code.
                if (model_name.equals("")) {
                    dialog = new SimpleDialog(CarEdit2Activity.this);
                    dialog.setMessage(R.string.no_car_model);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                                vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                } else {
                    if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                        vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);
                    }
                }
            } else if (vp_car_info.getCurrentItem() == 2) {
                // An empty plate number also only warns; OK still sends the edit, Cancel keeps the
                // user on page 2.
                if (car_number.equals("")) {
                    dialog = new SimpleDialog(CarEdit2Activity.this);
                    dialog.setMessage(R.string.no_car_numb);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runRegCar();
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                } else {
                    runRegCar();
                }
            }
        } else if (v == back) {
            if (vp_car_info.getCurrentItem() != 0) {
                vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() - 1);
            }
        }
    }

    /**
     * Builds the edit request from the fields the page callbacks filled and posts it; the
     * CarRegEditPro instance is made once and reused on later saves.
     */
    private void runRegCar() {
        if (carRegEditPro == null)
            carRegEditPro = new CarRegEditPro(CmdEnum.carEdit);
        UserCarInfoItem item = new UserCarInfoItem();
        item.token = userPref.getString("ltk");
        item.cmst_code = maker_code;
        // The substitution writes into the field itself, so model_code keeps the fixed code for
        // any later save.
        if (model_code.equals("")) {
            model_code = "CS9999";
        }
        item.csub_code = model_code;
        item.cmst_name = maker_name;
        item.csub_name = model_name;
        // The car being edited is identified only by the intent's car_code extra.
        item.car_code = getIntent().getStringExtra("car_code");
        item.car_num = car_number;
        item.car_year = theYear;
        // Fuel is sent as is, so an unselected value goes out as "-1", unlike displacement.
        item.car_fuel_type = String.valueOf(oil_id);
        item.car_displacement = cc < 0 ? "" : String.valueOf(cc); // an unset cc stays empty, as the wizard sends it
        carRegEditPro.postJson(this, item, this);
    }

    /**
     * Re-logs in as a guest with the stored device id and the Firebase token; the reply lands in
     * the nonMemberLogin case.
     */
    private void runNonMemberLogin() {
        if (nonMemberLoginPro == null)
            nonMemberLoginPro = new NonMemberLoginPro();
        nonMemberLoginPro.postJson(this, userPref.getUUID(), FirebaseInstanceId.getInstance().getToken(), this);
    }

    /**
     * Re-logs in with the stored email and password plus the Firebase token; the reply lands in
     * the login case.
     */
    private void runLogin() {
        if (loginPro == null)
            loginPro = new LoginPro();
        loginPro.postJson(this, userPref.getString("email"), userPref.getString("pw"), FirebaseInstanceId.getInstance().getToken(), this);
    }

    private void getMakerCar() {
        if(carMakersPro == null)
            carMakersPro = new CarMakersPro();
        carMakersPro.postJson(this, this);
    }

    /**
     * Uses maker_code, so it must run after the page 0 callback has stored the chosen maker.
     */
    private void getModelCar() {
        if(carModelPro == null)
            carModelPro = new CarModelPro();
        carModelPro.postJson(this, maker_code, this);
    }

    /**
     * Single sink for all five requests: success is dispatched by cmd, and any other error shows
     * the server message.
     */
    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String msg) {
        switch (error) {
            case SUCCESS:
                switch (cmd) {
                    case carMakers:
                        infoItems.clear();
                        for (int i = 0; i < carMakersPro.carMakerItems.size(); i++) {
                            CarInfoItem item = new CarInfoItem();
                            CarMakerItem makerItem = carMakersPro.carMakerItems.get(i);
                            // Matches the server's maker name against each localized name from
                            // CarMakers to pick an emblem; a maker with no match keeps the item's
                            // default drawable.
                            for (int j = 0; j < CarMakers.getSize(); j++) {
                                String makerName = getString(CarMakers.getResIdName(this, j));
                                if (makerItem.cmst_name.equals(makerName)) {
                                    item.drawable = getResources().getDrawable(CarMakers.getResIdList(this, makerName));
                                    break;
                                }
                            }
                            item.name = makerItem.cmst_name;
                            item.code = makerItem.cmst_code;
                            // id is the position in the server list, e.g. the third maker returned
                            // gets id 2.
                            item.id = i;
                            infoItems.add(item);
                        }
                        // Page 0 may not be made yet; it is then made from infoItems.
                        if (mFragment_carInfo1 != null)
                            mFragment_carInfo1.setCarInfoItems(infoItems);
                        break;
                    case carModel:
                        // Each model item reuses the maker name and emblem chosen on page 0;
                        // csub_remark goes into the time field.
                        info3Items.clear();
                        for (int i = 0; i < carModelPro.carModelItems.size(); i++) {
                            CarInfo3Item item = new CarInfo3Item();
                            item.car_id = i;
                            item.path = maker_drawable;
                            item.maker = maker_name;
                            item.model_code = carModelPro.carModelItems.get(i).csub_code;
                            item.model_name = carModelPro.carModelItems.get(i).csub_name;
                            item.time = carModelPro.carModelItems.get(i).csub_remark;
                            info3Items.add(item);
                        }
                        // Page 1 is built together with page 0 as the pager's neighbour, so by the
                        // time a maker is picked this fragment exists.
                        mFragment_carInfo3.setCarItems(info3Items);
                        break;
                    // A finished edit is followed by a login of the same kind as the stored
                    // session, so the stored user info is refreshed from the server.
                    case carEdit:
                        if (userPref.isLoginUser()) {
                            runLogin();
                        } else {
                            runNonMemberLogin();
                        }
                        break;
                    case login:
                        // A version of "0" skips the check; any other value is passed to
                        // VersionCheck.check.
                        if (!loginPro.app_version.equals("0")) {
                            VersionCheck.check(this, loginPro.app_version);
                        }

                        // When the version check has set versionChecked, nothing is stored and the
                        // screen stays open.
                        if (!VersionCheck.versionChecked) {
                            userPref.setLoginInfo(loginPro.userInfo, true);
                            if (userPref.isRunBackground()) {
                                ((MyApplication) getApplication()).setAlarm();
                            }
                            finish();
                        }
                        break;
                    case nonMemberLogin:
                        if (!nonMemberLoginPro.app_version.equals("0")) {
                            VersionCheck.check(this, nonMemberLoginPro.app_version);
                        }

                        if (!VersionCheck.versionChecked) {
                            userPref.setLoginInfo(nonMemberLoginPro.userInfo, false);
                            finish();
                        }
                        break;
                }
                break;
            // On failure the message dialog is shown only while the activity is not finishing, and
            // a failed model request empties the model list.
            default:
                SimpleDialog dialog = new SimpleDialog(this);
                if (!isFinishing()) {
                    dialog.setMessage(msg);
                    dialog.show();
                }
                switch (cmd){
                    case carModel:
                        info3Items.clear();
                        break;
                }
        }
    }

    /**
     * Creates the three pages on demand and keeps references to pages 0 and 1 so replies can push
     * data into them; a page built again replaces the stored reference.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Choosing an emblem stores the maker, jumps to page 1 and requests that
                    // maker's models, whose reply fills page 1.
                    mFragment_carInfo1 = Fragment_CarInfo1.create(0, CarEdit2Activity.this, handler, infoItems, new Fragment_CarInfo1.onEmblem() {
                        @Override
                        public void select(String maker_nm, String maker_cd, Drawable maker_dr) {
                            maker_name = maker_nm;
                            maker_code = maker_cd;
                            maker_drawable = maker_dr;
                            vp_car_info.setCurrentItem(1);
                            getModelCar();
                        }
                    });
                    return mFragment_carInfo1;
                case 1:
                    // The model callback only stores the code and name; the next button checks
                    // model_name when leaving page 1.
                    mFragment_carInfo3 = Fragment_CarInfo3.create(2, CarEdit2Activity.this, handler, info3Items, new Fragment_CarInfo3.onSelectListener() {
                        @Override
                        public void selected(String model_cd, String model_nm) {
                            model_code = model_cd;
                            model_name = model_nm;
                        }
                    });
                    return mFragment_carInfo3;
                case 2:
                    // The plate page starts from the intent's car_num extra, and every change is
                    // copied into car_number for runRegCar.
                    return Fragment_CarInfo6.create(5, CarEdit2Activity.this, handler, new Fragment_CarInfo6.onCarNumb() {
                        @Override
                        public void car(String num) {
                            car_number = num;
                        }
                    }, getIntent().getStringExtra("car_num"));
                default:
                    return null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Fixed at three pages, matching titleNames and the position checks in onClick.
         */
        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Runs imageDownload on a background thread for the first URL passed to execute.
     */
    @SuppressLint("StaticFieldLeak")
    class ImgTask extends AsyncTask<String, Void, String> {
        private ImageView imv;
        int i = 0;

        @Override
        protected String doInBackground(String... params) {
            return imageDownload(params[0]);
        }

        @Override
        protected void onPostExecute(String path) {
        }
    }

    /* 이미지의 요청에 의해 존재된다면 그 이미지를 불러오고 그렇지 않으면 다운로드틀 받는다.
    하는 함수이다. */
    public String imageDownload(String mUrl) {
        try {
            // The last token after splitting on slashes and backslashes is the file name, e.g.
            // "a/b/car.png" gives "car.png".
            StringTokenizer st = new StringTokenizer(mUrl, "\\/");
            String fileNameNet = "";
            while (st.hasMoreTokens()) {
                fileNameNet = st.nextToken();
            }
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/");
            File f2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/" + fileNameNet);
            // Creates the cubebox folder on first use so the image file can be written into it.
            if (!f.exists()) f.mkdirs();
            // An image already in the cache is returned by path with no network access; only a
            // missing file is downloaded.
            if (!f2.exists()) {
                URL m = new URL(mUrl);// 미디어 주소를 이 URL 객체에 넣어줍니다.
                URLConnection conn = m.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                // URL 경로의 이미지나 동영상을 바이트 단위로 읽어오겠다는 의미
                Bitmap img = BitmapFactory.decodeStream(bis);
                // Data that BitmapFactory cannot decode yields "" and no file is created.
                if (img == null) {
                    bis.close();
                    return "";
                }
                if (!f2.exists()) f2.createNewFile();
                FileOutputStream fos = new FileOutputStream(f2);
                // The image is always re-encoded as JPEG at quality 100, whatever the source
                // format; data that does not decode returned "" above, before the file was made.
                img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                bis.close();
            }
            // Path of the cached file, whether it already existed or was just written.
            return f2.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /////////////////////////////////////////////////////////// 메세지 핸들러
    public static final int NEXT = 0;
    /**
     * Message codes for the handler; only NEXT has a case in handleMessage.
     */
    public static final int SAVE = 1;
    public static final int BACK = 2;
}
