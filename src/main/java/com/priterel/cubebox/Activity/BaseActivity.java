/*
 * Shared base for screens with a toolbar and a side navigation drawer that holds the user's name,
 * car details and a notification bell. A subclass must set a layout containing these view ids and
 * call setList before setInfo or setBellCount, because those methods use the fields setList fills
 * in. Every view click goes to onClick, which first closes the drawer and then opens the matching
 * screen without finishing the current one. userPref is never assigned here, so the subclass must
 * set it before the partner, friend or profile entries are tapped, because those branches read it.
 */
package com.priterel.cubebox.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.service.CarMakers;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.service.Define;

import de.hdodenhof.circleimageview.CircleImageView;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Circular image that shows the car maker's logo as its background; tapping it opens car
     * editing or car registration.
     */
    CircleImageView iv_profile;

    TextView tv_name, tv_menu_car_num, tv_car_model, tv_car_model_detail, tv_no;
    LinearLayout ll_name, ll_no, ll_login;
    Button btn_login, btn_caradd;
    TextView tv_bell_count;
    RelativeLayout rl_bell;

    LinearLayout ll_menu1, ll_menu2, ll_menu3, ll_menu4, ll_menu5, ll_menu6, ll_menu7;
    Toolbar toolbar;

    ImageView iv_user;
    protected UserInfo userInfo = new UserInfo();
    protected UserPref userPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * A count of 0 hides the bell badge; any other value, e.g. 5, is shown as the text "5".
     */
    public void setBellCount(long bell_cnt) {
        if(bell_cnt == 0) {
            tv_bell_count.setVisibility(View.GONE);
        } else {
            tv_bell_count.setVisibility(View.VISIBLE);
            tv_bell_count.setText(String.valueOf(bell_cnt));
        }
    }

    public void setInfo(UserInfo userInfo_, boolean isLogin) {
        // The login button and the name row are exclusive: logged-in users see their name, others
        // see the button.
        btn_login.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        ll_name.setVisibility(isLogin ? View.VISIBLE : View.GONE);

        String userName;
        // A logged-in user's name is used as it is, even if empty. A guest with no stored name
        // gets the guest label. The chosen name is then put into the menu_name format string.
        if(isLogin) {
            userName = userInfo_.mem_name;
        } else {
            if(userInfo_.mem_name.isEmpty()) {
                userName = getResources().getString(R.string.menu_guest);
            } else {
                userName = userInfo_.mem_name;
            }
        }
        tv_name.setText(String.format(getResources().getString(R.string.menu_name), userName));

        // A car counts as registered when its car code is non-empty. That decides between the
        // add-car button and the registered-car block, and between ll_login and ll_no.
        boolean isReg = !userInfo_.getCarCode().isEmpty();
        if(isReg) {
            btn_caradd.setVisibility(View.GONE);
        } else {
            btn_caradd.setVisibility(View.VISIBLE);
        }
        // CarMakers turns the maker name into a drawable id. Model and number texts are set even
        // when no car is registered.
        iv_profile.setBackgroundResource(CarMakers.getResId(this, userInfo_.carInfo.cmst_name));
        ll_login.setVisibility(isReg ? View.VISIBLE : View.GONE);
        ll_no.setVisibility(isReg ? View.GONE : View.VISIBLE);

        tv_car_model.setText(userInfo_.getModelName());
        tv_menu_car_num.setText(userInfo_.getCarNumber());
        tv_car_model_detail.setText(userInfo_.getModelName());
    }



    /**
     * Converts with the system display density, densityDpi divided by 160. At 480 dpi the factor
     * is 3, so 22 dp becomes 66 px and 16 dp becomes 48 px.
     */
    public static int convertDpToPixel(float dp){
        float density = Resources.getSystem().getDisplayMetrics().densityDpi/160f;
        return Math.round(dp*density);
    }

    public void setList() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        invalidateOptionsMenu();

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The default drawer icon is turned off and replaced with the menu icon scaled to 22 by 16
        // dp. icon_menu must be a bitmap drawable for the cast to work.
        toggle.setDrawerIndicatorEnabled(false);
        Drawable d = getResources().getDrawable(R.drawable.icon_menu);
        Drawable resized = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), convertDpToPixel(22), convertDpToPixel(16), true));
        toggle.setHomeAsUpIndicator(resized);

        // With the default indicator disabled the toggle no longer opens the drawer by itself, so
        // the navigation click opens it from the start edge.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });
        toggle.syncState();

        iv_profile = (CircleImageView)findViewById(R.id.iv_profile);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_menu_car_num = (TextView) findViewById(R.id.tv_menu_car_num);
        tv_car_model = (TextView) findViewById(R.id.tv_car_model);
        tv_car_model_detail = (TextView) findViewById(R.id.tv_car_model_detail);
        tv_no = (TextView) findViewById(R.id.tv_no);

        // Colors characters 0 to 3 and 6 to 8 of the layout's tv_no text white, so that text must
        // be at least nine characters long or setSpan throws.
        SpannableStringBuilder builder = new SpannableStringBuilder(tv_no.getText().toString());
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_no.setText(builder);

        tv_bell_count = (TextView) findViewById(R.id.tv_bell_count);

        btn_caradd = (Button)findViewById(R.id.btn_car_add);
        btn_login = (Button)findViewById(R.id.btn_login);

        ll_name = (LinearLayout)findViewById(R.id.ll_name);
        ll_no = (LinearLayout)findViewById(R.id.ll_no);
        ll_login = (LinearLayout)findViewById(R.id.ll_login);

        ll_menu1 = (LinearLayout)findViewById(R.id.ll_menu1);
        ll_menu2 = (LinearLayout)findViewById(R.id.ll_menu2);
        ll_menu3 = (LinearLayout)findViewById(R.id.ll_menu3);
        ll_menu4 = (LinearLayout)findViewById(R.id.ll_menu4);
        ll_menu5 = (LinearLayout)findViewById(R.id.ll_menu5);
        ll_menu6 = (LinearLayout)findViewById(R.id.ll_menu6);
        ll_menu7 = (LinearLayout)findViewById(R.id.ll_menu7);

        rl_bell = (RelativeLayout) findViewById(R.id.rl_bell);

        iv_profile.setOnClickListener(this);
        rl_bell.setOnClickListener(this);

        ll_menu1.setOnClickListener(this);
        ll_menu2.setOnClickListener(this);
        ll_menu3.setOnClickListener(this);
        ll_menu4.setOnClickListener(this);
        ll_menu5.setOnClickListener(this);
        ll_menu6.setOnClickListener(this);
        ll_menu7.setOnClickListener(this);

        btn_caradd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The drawer is closed for every click, including the bell and the profile image, before
        // the target screen starts.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        Intent intent;
        if(v==btn_caradd) {
            startActivity(new Intent(this, CarInfoActivity.class));
        } else if(v==ll_menu1) {
            intent = new Intent(this, PointActivity.class);
            startActivity(intent);
        } else if(v==ll_menu2) {
            intent = new Intent(this, WebActivity.class);
            // The partner page URL is the base URL with the stored "ltk" value appended.
            intent.putExtra("url", Define.URL_PARTNER+userPref.getString("ltk"));
            startActivity(intent);
        } else if(v==ll_menu3) {
            intent = new Intent(this, Record2Activity.class);
            startActivity(intent);
        } else if(v==ll_menu4) {
            intent = new Intent(this, HabitActivity.class);
            startActivity(intent);
        } else if(v==ll_menu5) {
            intent = new Intent(this, AlarmSetActivity.class);
            startActivity(intent);
        } else if(v==ll_menu6) {
            intent = new Intent(this, UpdateActivity.class);
            // Reorder-to-front brings an existing update screen forward instead of stacking a new
            // one; work_type 0 is passed to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("work_type", 0);
            startActivity(intent);
        } else if(v==ll_menu7) {
            // Friends need a logged-in user; anyone else is sent to login instead.
            if(userPref.isLoginUser()) {
                startActivity(new Intent(this, FriendActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if(v==btn_login) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if(v== iv_profile) {
            // A registered car opens editing; without one the car registration screen opens.
            if(userPref.isRegCar()) {
                startActivity(new Intent(this, CarEditActivity.class));
            } else {
                startActivity(new Intent(this, CarInfoActivity.class));
            }
        } else if(v==rl_bell) {
            intent = new Intent(this, AlarmActivity.class);
            startActivity(intent);
        }
    }
}
