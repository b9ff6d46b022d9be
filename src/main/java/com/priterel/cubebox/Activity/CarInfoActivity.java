/*
 * Runs a six-page car registration wizard: maker, year, model, displacement (cc), fuel type and
 * car number, in that order. Each page is a fragment made in PagerAdapter.getItem, and its
 * callback writes the user's choice into a field of this activity. The Next button checks the
 * current page's field and then moves forward; if the field is missing, it asks the user whether
 * to skip. On the last page, runRegCar posts all the fields. onWebResult then handles each reply
 * in turn: the maker list, the model list, the registration, and finally a member or non-member
 * login that refreshes the stored user info before the activity leaves.
 */
package com.priterel.cubebox.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.priterel.cubebox.Fragment.Fragment_CarInfo2;
import com.priterel.cubebox.Fragment.Fragment_CarInfo3;
import com.priterel.cubebox.Fragment.Fragment_CarInfo4;
import com.priterel.cubebox.Fragment.Fragment_CarInfo5;
import com.priterel.cubebox.Fragment.Fragment_CarInfo6;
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

/**
 * Listens for clicks on the three navigation views and receives every web reply (carMakers,
 * carModel, carReg, login, nonMemberLogin) through onWebResult, so all of its state changes come
 * through these two entry points.
 */
public class CarInfoActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {

    PagerAdapter adapter;
    /**
     * Swiping is turned off in init, so pages change only through setCurrentItem calls from the
     * buttons, the handler and the page 0 callback.
     */
    CustomViewPager vp_car_info;

    LinearLayout ll_back;

    LinearLayout ll_btns;
    LinearLayout back;
    LinearLayout next;

    TextView tv_state;
    TextView tv_next;

    ImageView iv_bar;

    private final String TAG = "CarInfoActivity";

    /**
     * Message codes for handler; of these, only NEXT has a case in handleMessage.
     */
    public static final int NEXT = 0;
    public static final int SAVE = 1;
    public static final int BACK = 2;

    /**
     * These list objects are handed to pages 0 and 2 when those pages are made, then cleared and
     * refilled in onWebResult and passed to the fragments again.
     */
    ArrayList<CarInfoItem> infoItems = new ArrayList<>();
    ArrayList<CarInfo3Item> info3Items = new ArrayList<>();


    CarMakersPro carMakersPro;
    CarModelPro carModelPro;
    UserPref userPref;
    CarRegEditPro carRegEditPro;


    /**
     * The wizard's selections; an empty string or NotSelected means the user has made no choice
     * yet, which is what onClick checks.
     */
    String maker_code = "";
    String maker_name = "";
    Drawable maker_drawable;

    String model_code =  "";
    String model_name = "";


    /**
     * Starts empty, but init sets it to the current four-digit year, so page 1 has a default
     * choice.
     */
    String theYear = "";

    /**
     * Sentinel value (-1) for cc and oil_id; runRegCar sends an empty displacement for it but
     * sends the fuel type as "-1".
     */
    public static int NotSelected = -1;
    /**
     * Set by the page 3 callback and sent as car_displacement.
     */
    int cc = NotSelected;//배기량
    int oil_id = NotSelected;
    String car_number = "";


    /**
     * Indexed by page position, so it must hold one entry for each of the adapter's six pages;
     * each title is passed through Html.fromHtml and may carry markup.
     */
    int[] titleNames = {R.string.car_info1
                        ,R.string.car_info2
                        ,R.string.car_info3
                        ,R.string.car_info4
                        ,R.string.car_info5
                        ,R.string.car_info6};


    /**
     * Progress bar image for each page position, shown in onPageSelected; also six entries,
     * matching getCount.
     */
    int[] car_info_step = {R.drawable.progressbar_step1,
            R.drawable.progressbar_step2,
            R.drawable.progressbar_step3,
            R.drawable.progressbar_step4,
            R.drawable.progressbar_step5,
            R.drawable.progressbar_step6};



    /**
     * Read from the "first" extra in onCreate; false when the extra is absent.
     */
    boolean isFirst = false;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NEXT://탭에서 바로 넘어갈때

                    if(cc == NotSelected){
                        dialog = new SimpleDialog(CarInfoActivity.this);
                        dialog.setMessage(R.string.no_cc);
                        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Pressing OK skips the missing choice and advances anyway; Cancel
                                // leaves the user on the same page.
                                if(adapter.getCount()!=vp_car_info.getCurrentItem()){
                                    vp_car_info.setCurrentItem(vp_car_info.getCurrentItem()+1);
                                }
                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        dialog.show();
                    }else{
                        if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                            vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);
                        }
                    }

                    break;
            }
        }
    };
    /**
     * Reused across registration attempts; runRegCar overwrites each field before every post.
     */
    UserCarInfoItem userCarInfoItem = new UserCarInfoItem();
    SimpleDialog dialog;

    LoginPro loginPro;
    NonMemberLoginPro nonMemberLoginPro;

    Intent intent;



    /**
     * Kept so onWebResult can push fresh lists into pages 0 and 2; both are set in getItem when
     * the adapter creates those pages.
     */
    Fragment_CarInfo1 mFragment_carInfo1;
    Fragment_CarInfo3 mFragment_carInfo3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);




        if(getIntent()!=null){
            // Missing extras give false, so the activity is not treated as a first run unless the
            // caller sets "first".
            isFirst = getIntent().getBooleanExtra("first", false);
        }

        // Without a BTManager instance the activity sends the user to the intro screen; the return
        // stops init and the maker request from running on an activity that is already finishing.
        if(BTManager.getInstance()==null) {
            Define.gotoIntro(this);
            this.finish();
            return;
        }


        userPref = new UserPref(getApplicationContext());
        // init must run before getMakerCar, because the maker reply reads mFragment_carInfo1,
        // which only exists once the adapter is attached.
        init();
        getMakerCar();


    }


    @Override
    public void onBackPressed() {
        // The "request" extra decides the exit: when it is true the activity just closes and
        // returns to its caller, otherwise MainActivity is opened.
        super.onBackPressed();
        if(getIntent().getBooleanExtra("request",false))
            finish();
        else
            moveMain();
    }

    private void moveMain(){
        Intent intent = new Intent(this,MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already at the top of the task instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void moveCubeAdd(){
        Intent intent = new Intent(CarInfoActivity.this, CarAddCompleteActivity.class);
        startActivity(intent);
        finish();
    }

    public void init(){

        tv_state = (TextView)findViewById(R.id.tv_state);
        // onPageSelected does not fire for the initial page, so the title for page 0 is set here
        // by hand.
        tv_state.setText(Html.fromHtml(getResources().getString(titleNames[0])));
        ll_btns = (LinearLayout)findViewById(R.id.ll_btns);
        // The back and next buttons are hidden on page 0, where choosing an emblem moves straight
        // to page 1 through the onEmblem callback.
        ll_btns.setVisibility(View.GONE);
        tv_next = (TextView)findViewById(R.id.tv_next);
        iv_bar = (ImageView)findViewById(R.id.iv_bar);


        vp_car_info = (CustomViewPager)findViewById(R.id.vp_pager);
        vp_car_info.setPagingEnabled(false);
        adapter = new PagerAdapter(getSupportFragmentManager());
        vp_car_info.setAdapter(adapter);

        vp_car_info.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the title, button row, keyboard, Next label and progress bar, all from
                // the position of the new page.
                String title = getResources().getString(titleNames[position]);
                tv_state.setText(Html.fromHtml(title));

                if(position == 0){
                    ll_btns.setVisibility(View.GONE);
                }else{
                    ll_btns.setVisibility(View.VISIBLE);
                }

                InputMethodManager imm = (InputMethodManager)CarInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Page 3 (displacement input) forces the soft keyboard open; every other page
                // hides it.
                if(position == 3){
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }else{
                    // getCurrentFocus() is null when no view holds focus; then there is no keyboard to hide.
                    if(getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // The last page (position 5) relabels Next as Save, because Next there calls
                // runRegCar instead of advancing.
                if(position == adapter.getCount()-1){
                    tv_next.setText(R.string.save);
                }else{
                    tv_next.setText(R.string.next);

                }

                iv_bar.setBackground(getResources().getDrawable(car_info_step[position]));


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(this);
        next = (LinearLayout)findViewById(R.id.next);
        next.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        // Defaults the year to the current year as "yyyy", e.g. a four-digit string such as the
        // year shown on the device clock.
        theYear = Util_Date.getNowTimeToString("yyyy");
    }



    @Override
    public void onClick(View view) {
        if (view == ll_back) {
            if (getIntent().getBooleanExtra("request", false))
                finish();
            else
                moveMain();

        } else if (view == next) {

            // Each page checks its own field: maker_code on page 0, theYear on page 1, model_name
            // on page 2, cc on page 3, oil_id on page 4 and car_number on page 5. For example,
            // pressing Next on page 2 with no model chosen shows the no_car_model dialog, where OK
            // goes to page 3 and Cancel stays.
            if (vp_car_info.getCurrentItem() == 0) {
                if (maker_code.equals("")) {


                    dialog = new SimpleDialog(this);
                    dialog.setMessage(R.string.no_emblem);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(adapter.getCount()!=vp_car_info.getCurrentItem()){
                                vp_car_info.setCurrentItem(vp_car_info.getCurrentItem()+1);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();

                } else {
                    if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                        vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);

                        if(vp_car_info.getCurrentItem()==1){

                        }
                    }
                }
            } else if (vp_car_info.getCurrentItem() == 1) {//년식을 하지않은채로 다음을 하려고

                if(theYear.equals("")){
                    dialog = new SimpleDialog(this);
                    dialog.setMessage(R.string.no_year);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(adapter.getCount()!=vp_car_info.getCurrentItem()){
                                vp_car_info.setCurrentItem(vp_car_info.getCurrentItem()+1);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();
                }else{
                    if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                        vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);
                    }
                }



            } else if (vp_car_info.getCurrentItem() == 2) {

                if (model_name.equals("")) {

                    dialog = new SimpleDialog(this);
                    dialog.setMessage(R.string.no_car_model);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(adapter.getCount()!=vp_car_info.getCurrentItem()){
                                vp_car_info.setCurrentItem(vp_car_info.getCurrentItem()+1);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();
                } else {
                    if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                        vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);
                    }
                }
            } else if (vp_car_info.getCurrentItem() == 3) {
                if (cc == NotSelected) {
                    dialog = new SimpleDialog(this);
                    dialog.setMessage(R.string.no_cc);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(adapter.getCount()!=vp_car_info.getCurrentItem()){
                                vp_car_info.setCurrentItem(vp_car_info.getCurrentItem()+1);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();
                } else {
                    if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                        vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);

                    }
                }

            } else if (vp_car_info.getCurrentItem() == 4) {
                if (oil_id == NotSelected) {
                    dialog = new SimpleDialog(this);
                    dialog.setMessage(R.string.no_oil);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(adapter.getCount()!=vp_car_info.getCurrentItem()){
                                vp_car_info.setCurrentItem(vp_car_info.getCurrentItem()+1);
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();
                } else {
                    if (adapter.getCount() != vp_car_info.getCurrentItem()) {
                        vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() + 1);
                    }
                }

            } else if (vp_car_info.getCurrentItem() == 5) {
                // An empty car number still lets the user register: OK calls runRegCar with an
                // empty car_num.
                if (car_number.equals("")) {
                    dialog = new SimpleDialog(this);
                    dialog.setMessage(R.string.no_car_numb);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    runRegCar();
                                }
                            });
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();
                } else {
                    runRegCar();
                }
            }
        } else if (view == back) {

            // Page 0 has no previous page, so Back does nothing there.
            if (vp_car_info.getCurrentItem() != 0)
                vp_car_info.setCurrentItem(vp_car_info.getCurrentItem() - 1);
        }
    }

    /**
     * Builds the request from the current fields. For example, with cc = 1600 and oil_id = 2,
     * car_displacement is "1600" and car_fuel_type is "2"; with both unset, they become "" and
     * "-1".
     */
    private void runRegCar(){
        if(carRegEditPro==null)
            carRegEditPro = new CarRegEditPro();

        // The token is read from the "ltk" preference written at login.
        userCarInfoItem.token = userPref.getString("ltk");
        userCarInfoItem.cmst_code = maker_code;
        userCarInfoItem.cmst_name = maker_name;
        userCarInfoItem.csub_code = model_code;
        userCarInfoItem.csub_name = model_name;
        userCarInfoItem.car_year = theYear;

        userCarInfoItem.car_fuel_type = String.valueOf(oil_id);

        userCarInfoItem.car_displacement = cc<0?"":String.valueOf(cc);

        userCarInfoItem.car_num = car_number;

        // The reply arrives in onWebResult as carReg.
        carRegEditPro.postJson(this, userCarInfoItem,this);
    }

    /**
     * Called once from onCreate; the reply fills infoItems for page 0.
     */
    private void getMakerCar(){
        if(carMakersPro==null)
            carMakersPro = new CarMakersPro();

        carMakersPro.postJson(this, this);
    }

    /**
     * Sends the maker_code held at call time, so the model list matches the maker chosen before
     * page 2 was created.
     */
    private void getModelCar(){
        if(carModelPro==null)
            carModelPro = new CarModelPro();

        carModelPro.postJson(this,maker_code, this);
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError err, String msg) {
        // Routes by error first and then by command; any error other than SUCCESS takes the
        // default branch, whatever the command.
        switch (err) {
            case SUCCESS:
                switch (cmd) {
                    case carMakers:
                        // Rebuilds the maker list from scratch, so a repeated reply replaces
                        // entries instead of adding to them; each item's id is its index in the
                        // server list.
                        infoItems.clear();
                        CarInfoItem item;
                        for(int i=0;i<carMakersPro.carMakerItems.size();i++){
                            item = new CarInfoItem();
                            CarMakerItem carMakerItem = carMakersPro.carMakerItems.get(i);
                            // A maker's logo is found by matching its server name to the CarMakers
                            // resource names. If no name matches, drawable stays unset for that
                            // maker.
                            for(int j = 0; j < CarMakers.getSize(); j++){
                                String makerName = getString(CarMakers.getResIdName(this, j));
                                if(carMakerItem.cmst_name.equals(makerName)==true){
                                    item.drawable = getResources().getDrawable(CarMakers.getResIdList(this, makerName));
                                    break;
                                }
                            }
                            item.name = carMakerItem.cmst_name;
                            item.code = carMakerItem.cmst_code;
                            item.id = i;
                            infoItems.add(item);
                        }
                        // Page 0 may not be made yet; it is then made from infoItems, the list filled here.
                        if (mFragment_carInfo1 != null)
                            mFragment_carInfo1.setCarInfoItems(infoItems);
                        break;
                    case carReg:
                        // After a successful registration, the user logs in again so the stored
                        // user info is refreshed: a member with the saved email and password, a
                        // guest with the device UUID.
                        if (userPref.isLoginUser())
                            runLogin();
                        else {
                            runNonMemberLogin();
                        }
                        break;
                    case carModel:
                        // Every model item shares the maker logo and name chosen on page 0; time
                        // holds the model's csub_remark.
                        info3Items.clear();
                        CarInfo3Item carInfo3Item;
                        for(int i=0;i<carModelPro.carModelItems.size();i++){
                            carInfo3Item = new CarInfo3Item();
                            carInfo3Item.car_id = i;
                            carInfo3Item.path = maker_drawable;
                            carInfo3Item.maker = maker_name;
                            carInfo3Item.model_code = carModelPro.carModelItems.get(i).csub_code;
                            carInfo3Item.model_name = carModelPro.carModelItems.get(i).csub_name;
                            carInfo3Item.time = carModelPro.carModelItems.get(i).csub_remark;
                            info3Items.add(carInfo3Item);
                        }
                        // Never null here: getModelCar is only called from getItem(2), right after
                        // this field is set.
                        mFragment_carInfo3.setCarItems(info3Items);
                        break;
                    case nonMemberLogin:
                        // An app_version of "0" skips the version check. When
                        // VersionCheck.versionChecked is set, the login info is not saved and the
                        // activity stays where it is.
                        if (!nonMemberLoginPro.app_version.equals("0")) {
                            VersionCheck.check(this, nonMemberLoginPro.app_version);
                        }

                        if (!VersionCheck.versionChecked) {
                            userPref.setLoginInfo(nonMemberLoginPro.userInfo, false);
                            if(getIntent().getBooleanExtra("request",false))
                                finish();
                            else
                                moveCubeAdd();
                        }
                        break;
                    case login:
                        if (!loginPro.app_version.equals("0")) {
                            VersionCheck.check(this, loginPro.app_version);
                        }

                        if (!VersionCheck.versionChecked) {
                            userPref.setLoginInfo(loginPro.userInfo, true);
                            if(getIntent().getBooleanExtra("request",false))
                                finish();
                            else
                                moveCubeAdd();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                // The server message is shown only while the activity is not finishing, so no
                // dialog is opened on an activity that is closing.
                SimpleDialog dialog = new SimpleDialog(this);
                if (!CarInfoActivity.this.isFinishing()) {
                    dialog.setMessage(msg);
                    dialog.show();
                }
                switch (cmd) {
                    case carModel:
                        // A failed model request empties the model list, so the stale list from an
                        // earlier maker is dropped.
                        info3Items.clear();
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    private void runNonMemberLogin() {
        if (nonMemberLoginPro == null)
            nonMemberLoginPro = new NonMemberLoginPro();
        // Guest login sends the device UUID and the current Firebase messaging token.
        nonMemberLoginPro.postJson(this, userPref.getUUID(), FirebaseInstanceId.getInstance().getToken(), this);
    }

    private void runLogin() {
        if (loginPro == null)
            loginPro = new LoginPro();
        // Member login reuses the email and password saved in preferences, plus the Firebase
        // messaging token.
        loginPro.postJson(this, userPref.getString("email"), userPref.getString("pw"), FirebaseInstanceId.getInstance().getToken(), this);
    }

    @SuppressLint("StaticFieldLeak")
    class ImgTask extends AsyncTask<String, Void, String> {
        int i = 0;
        private ImageView imv;

        @Override
        protected String doInBackground(String... urls) {
            return imageDownload(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }


    /**
     * Caches a remote image under cubebox/ on external storage, named after the last segment of
     * its URL, and returns the file path. For example, ".../img/car.png" becomes cubebox/car.png.
     * It returns "" if any step throws.
     */
    public String imageDownload(String path) {

        try {

            // the file name is the last path segment of the URL
            StringTokenizer st = new StringTokenizer(path, "\\/");
            String img_name = "";

            while (st.hasMoreTokens()) {
                img_name = st.nextToken();
            }


            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/");
            final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/" + img_name);

            if (!root.exists()) {
                root.mkdirs();
            }

            // A file that already exists counts as cached, and its path is returned without any
            // network access.
            if (!file.exists()) {
                URL url = new URL(path);
                URLConnection conn = url.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                // The image is decoded and then re-encoded as JPEG at quality 100, whatever the
                // file extension in its name.
                Bitmap bm = BitmapFactory.decodeStream(bis);


                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);

                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                bis.close();


            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates each page through its fragment's create factory and connects the page's callback to
     * this activity's fields. Because FragmentStatePagerAdapter can destroy pages and call getItem
     * again, the stored fragment references and the model request are renewed each time a page is
     * recreated.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Choosing an emblem stores the maker and jumps straight to page 1, which is
                    // why page 0 needs no Next button.
                    mFragment_carInfo1 = Fragment_CarInfo1.create(position, CarInfoActivity.this, handler, infoItems, new Fragment_CarInfo1.onEmblem() {
                        @Override
                        public void select(String name, String code, Drawable path) {
                            maker_name = name;
                            maker_code = code;
                            maker_drawable = path;
                            vp_car_info.setCurrentItem(1);
                        }
                    });
                    return mFragment_carInfo1;
                case 1:
                    // Receives the current theYear, so a recreated page shows the year already
                    // chosen.
                    return Fragment_CarInfo2.create(position, null, theYear, new Fragment_CarInfo2.onYearSelect() {
                        @Override
                        public void select(String year) {
                            theYear = year;
                        }
                    });
                case 2:
                    mFragment_carInfo3 = Fragment_CarInfo3.create(position, CarInfoActivity.this, handler, info3Items, new Fragment_CarInfo3.onSelectListener() {
                        @Override
                        public void selected(String code, String name) {
                            model_code = code;
                            model_name = name;
                        }
                    });
                    // Starting the model request here ties it to page creation; the reply fills
                    // the page through mFragment_carInfo3.
                    getModelCar();
                    return mFragment_carInfo3;
                case 3:
                    return Fragment_CarInfo4.create(position, CarInfoActivity.this, handler, new Fragment_CarInfo4.onCC() {
                        @Override
                        public void getcc(int option) {
                            cc = option;
                        }
                    });

                case 4:

                    return Fragment_CarInfo5.create(position, CarInfoActivity.this, handler, new Fragment_CarInfo5.onSelectListener() {
                        @Override
                        public void selected(int id) {
                            oil_id = id;
                        }
                    });

                case 5:
                    return Fragment_CarInfo6.create(position, CarInfoActivity.this, handler, new Fragment_CarInfo6.onCarNumb() {
                        @Override
                        public void car(String id) {
                            car_number = id;
                        }
                    }, "");
                default:
                    // Never reached, since getCount limits positions to 0 through 5.
                    return null;
            }


        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the base behaviour, so existing pages are not recreated when the data set
            // changes.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // Must stay equal to the lengths of titleNames and car_info_step, which onPageSelected
            // indexes by position.
            return 6;
        }
    }




}
