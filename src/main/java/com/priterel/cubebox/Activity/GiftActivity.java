/*
 * Gift box screen built on BaseActivity. It shows badge counts saved in preferences, the user's
 * info, and a paged list of gift cards, then asks the server for fresh gift data. The
 * CustomAdapter is given GiftPro.giftItems; setGift(ArrayList) sizes the views from that list and
 * calls notifyDataSetChanged. After a gift result, onWebResult toggles the gift panel, sets its
 * count and refreshes the list. Bottom menu taps open another screen and finish this one. Gift
 * links open WebActivity for logged-in users and a join prompt for everyone else.
 */
package com.priterel.cubebox.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.GiftJoinDialog;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.CustomAdapter;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.GiftItem;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.GiftPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.util.ArrayList;

/**
 *  선물함
 */
public class GiftActivity extends BaseActivity implements View.OnClickListener, ResultListener {

    boolean isLogin;

    LinearLayout ll_main, ll_no_gift, ll_gift, ll_gift5, ll_main1, ll_main2, ll_main4, ll_main5;
    RelativeLayout ll_main3;

    ImageView iv_gift_ic, iv_main1, iv_main2, iv_main3, iv_main4, iv_main5;
    TextView tv_gift1, tv_gift2, tv_gift3, tv_gift4, tv_gift5, tv_gift_cnt, tv_use, tv_gift6;
    Button btn_add;
    View view_line;
    ViewPager vp_pager;

    /**
     * Request code sent with each WebActivity launch from this screen, for both the FAQ and the
     * gift links.
     */
    private final int REQUEST_CODE_WEB = 100;

    CustomAdapter adapter;
    /**
     * Created with the field, so giftItems already exists when onCreate builds the adapter and
     * calls setGift(ArrayList).
     */
    GiftPro giftPro = new GiftPro();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        if( BTManager.getInstance() == null ) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        // userPref must be set before showUserInfo, runGift, openWeb and onStart, since each of
        // them reads it.
        userPref = new UserPref(getApplicationContext());
        init();
        setList();
        // These calls use the long overload of setGift for the badge; the ArrayList overload needs
        // the adapter, which is only created further down.
        setBellCount(userPref.getLong("alarm_cnt"));
        setGift(userPref.getLong("gift_cnt"));
        showUserInfo();
        // The adapter must be assigned before setGift(ArrayList) below, because that method calls
        // adapter.notifyDataSetChanged.
        adapter = new CustomAdapter(getLayoutInflater(), giftPro.giftItems, GiftActivity.this, new CustomAdapter.onClickGift() {
            @Override
            public void clickedGift(int pos) {
                // Ignores a position past the end of the current list; for example, with two items
                // a tap reported at position 2 opens nothing.
                if (pos < giftPro.giftItems.size()) {
                    String url = Define.getUrlMyGiftDetail(giftPro.giftItems.get(pos).cust_gift_id);
                    openWeb(url);
                }
            }
        });
        vp_pager.setAdapter(adapter);
        setGift(giftPro.giftItems);
        // The request is sent last, so its callback finds the views, the adapter and the pager
        // already in place.
        runGift();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, including coming back from WebActivity, so
        // the no-cube notice shows again each time isRegOBD is false.
        if( !userPref.isRegOBD() ) {
            SimpleDialog simpleDialog = new SimpleDialog(this);
            simpleDialog.setMessage(R.string.gift_no_cube);
            simpleDialog.show();
        }
    }
    /**
     * 할당 받은 선물 or 해달 받은 포인트
     */
    private void setGift(long gift) {
        TextView tv_gift = (TextView)findViewById(R.id.tv_gift_count);
        // A zero count hides the badge instead of showing 0.
        if (gift == 0) {
            tv_gift.setVisibility(View.GONE);
        }
        else {
            tv_gift.setVisibility(View.VISIBLE);
            tv_gift.setText(String.valueOf(gift));
        }
    }

    /**
     * 사용자 정보
     */
    private void showUserInfo() {
        // isLogin is read once here and decides the tv_gift2 branch in onClick; openWeb checks
        // login state in userPref again on each call.
        isLogin = userPref.isLoginUser();
        userPref.getUserInfo(userInfo);
        setInfo(userInfo, isLogin);
    }

    /**
     * 선물 정보
     */
    private void runGift() {
        if(giftPro == null)
            giftPro = new GiftPro();
        giftPro.postJson(this, userPref.getString("ltk"), this);
    }

    @Override
    public void onWebResult(CmdEnum cmdEnum, WebError webError, String msg) {
        switch (webError) {
            case SUCCESS:
                switch (cmdEnum) {
                    case gift:
                        // gift_yn switches the panel between its on and off layouts, and gift_cnt
                        // fills the count that is visible only when the panel is on.
                        setGiftOn(giftPro.gift_yn);
                        setGiftCount(giftPro.gift_cnt);
                        setGift(giftPro.giftItems);
                        break;
                }
                break;
            default:
                if(!isFinishing()) {
                    SimpleDialog simpleDialog = new SimpleDialog(this);
                    simpleDialog.setMessage(msg);
                    simpleDialog.show();
                }
                // On any failure the panel goes back to off with count 0, and the pager is redrawn
                // from whatever giftItems currently holds.
                setGiftOn(false);
                setGiftCount(0);
                setGift(giftPro.giftItems);
                break;
        }
    }

    /**
     * 각종 버튼을 관리하는 곳
     * 하단 메뉴 버튼, faq, 선물 버튼
     */
    @Override
    public void onClick(View v) {
        // The base class gets each click first; the branches below then match this screen's views
        // by identity.
        super.onClick(v);
        if (v == ll_main1) {
            startActivity(new Intent(this, ActiveActivity.class));
            finish();
        }
        else if (v == ll_main3) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else if (v == ll_main4) {
            startActivity(new Intent(this, DashBoardActivity.class));
            finish();
        }
        else if (v == ll_main5) {
            startActivity(new Intent(this, EditActivity.class));
            finish();
        }
        else if (v == tv_use) {
            // FAQ
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("isShowTitle", false);
            intent.putExtra("url", Define.URL_FAQ);
            // The FAQ opens directly, without the login check that openWeb applies to gift links.
            startActivityForResult(intent, REQUEST_CODE_WEB);
        }
        else if (v == tv_gift2) {
            // Logged-in users go to ActiveActivity. Others get a join prompt, and its join button
            // opens JoinActivity and closes this screen.
            if(isLogin) {
                startActivity(new Intent(this, ActiveActivity.class));
                finish();
            }
            else{
                GiftJoinDialog giftJoinDialog = new GiftJoinDialog(this);
                giftJoinDialog.setJoin(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GiftActivity.this, JoinActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                giftJoinDialog.show();
            }
        }
        else if (v == btn_add) {
            String url = Define.getUrlMyGift(userPref.getString("ltk"));
            openWeb(url);
        }
        else if (v == ll_gift) {
            // ll_gift does nothing unless it is activated, which only happens through
            // setGiftOn(true) after a successful gift result with gift_yn set.
            if (ll_gift.isActivated()) {
                String url = Define.getUrlGiftShop(userPref.getString("ltk"));
                openWeb(url);
            }
        }
    }

    /**
     * view 인식
     */
    public void init() {
        ll_main = (LinearLayout)findViewById(R.id.ll_main);
        ll_gift = (LinearLayout)findViewById(R.id.ll_gift);
        ll_no_gift = (LinearLayout)findViewById(R.id.ll_no_gift);
        iv_gift_ic = (ImageView)findViewById(R.id.iv_gift_ic);
        view_line = findViewById(R.id.view_line);
        tv_use = (TextView)findViewById(R.id.tv_use);
        tv_use.setOnClickListener(this);
        tv_gift1 = (TextView)findViewById(R.id.tv_gift1);
        tv_gift2 = (TextView)findViewById(R.id.tv_gift2);
        tv_gift2.setOnClickListener(this);
        tv_gift3 = (TextView)findViewById(R.id.tv_gift3);
        tv_gift4 = (TextView)findViewById(R.id.tv_gift4);
        tv_gift5 = (TextView)findViewById(R.id.tv_gift5);
        ll_gift5 = (LinearLayout)findViewById(R.id.ll_gift5);
        tv_gift_cnt = (TextView)findViewById(R.id.tv_gift_cnt);
        tv_gift6 = (TextView)findViewById(R.id.tv_gift6);
        tv_gift6.setText(Html.fromHtml(getString(R.string.gift_tx5)));
        btn_add = (Button)findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        vp_pager = (ViewPager)findViewById(R.id.vp_pager);
        vp_pager.setClipToPadding(false);
        // Side padding of 10% of the screen width, e.g. 108 px on each side of a 1080 px screen;
        // with clipToPadding off, the neighboring pages show inside that padding.
        int padding = (int)(getResources().getDisplayMetrics().widthPixels * 0.1);
        vp_pager.setPadding(padding, 0, padding, 0);

        // Converts 8 dp to pixels using densityDpi/160 as the scale; a 480 dpi screen gives 3 × 8
        // = 24 px between pages.
        int pageMargin = (int) ((getResources().getDisplayMetrics().densityDpi / 160F) * 8F);
        vp_pager.setPageMargin(pageMargin);

        ll_main1 = (LinearLayout)findViewById(R.id.ll_main1);
        ll_main2 = (LinearLayout)findViewById(R.id.ll_main2);
        ll_main3 = (RelativeLayout) findViewById(R.id.ll_main3);
        ll_main4 = (LinearLayout)findViewById(R.id.ll_main4);
        ll_main5 = (LinearLayout)findViewById(R.id.ll_main5);
        ll_main1.setOnClickListener(this);
        ll_main2.setOnClickListener(this);
        ll_main3.setOnClickListener(this);
        ll_main4.setOnClickListener(this);
        ll_main5.setOnClickListener(this);
        iv_main1 = (ImageView)findViewById(R.id.iv_main1);
        iv_main2 = (ImageView)findViewById(R.id.iv_main2);
        iv_main3 = (ImageView)findViewById(R.id.iv_main3);
        iv_main4 = (ImageView)findViewById(R.id.iv_main4);
        iv_main5 = (ImageView)findViewById(R.id.iv_main5);
        ll_gift.setOnClickListener(this);
        iv_main2.setActivated(true);
        // The panel starts in its off state until the server answers.
        setGiftOn(false);
    }

    /**
     * 선물 버튼 눌림에 따라 ui 변경
     */
    public void setGiftOn(boolean is_activate) {
        ll_gift.setActivated(is_activate);
        iv_gift_ic.setActivated(is_activate);
        // The views switch as a group: the on state shows the count, tv_gift3, tv_gift4, ll_gift5
        // and the divider line, and the off state shows tv_gift1 and tv_gift2 instead.
        tv_gift_cnt.setVisibility(is_activate ? View.VISIBLE : View.GONE);
        tv_gift1.setVisibility(is_activate ? View.GONE : View.VISIBLE);
        tv_gift2.setVisibility(is_activate ? View.GONE : View.VISIBLE);
        tv_gift3.setVisibility(is_activate ? View.VISIBLE : View.GONE);
        tv_gift4.setVisibility(is_activate ? View.VISIBLE : View.GONE);
        ll_gift5.setVisibility(is_activate ? View.VISIBLE : View.GONE);
        view_line.setVisibility(is_activate ? View.VISIBLE : View.GONE);
    }

    public void setGiftCount(int cnt) {
        tv_gift_cnt.setText(String.valueOf(cnt));
    }

    public void setGift(ArrayList<GiftItem> items) {
        // tv_gift5 shows the item count, and an empty list swaps the pager for the no-gift view.
        tv_gift5.setText(String.valueOf(items.size()));
        if (items.size() > 0) {
            ll_no_gift.setVisibility(View.GONE);
            vp_pager.setVisibility(View.VISIBLE);
        }
        else {
            ll_no_gift.setVisibility(View.VISIBLE);
            vp_pager.setVisibility(View.GONE);

        }
        adapter.notifyDataSetChanged();
    }

    public void openWeb(String url) {
        // Login is checked on each call, so each link routed through here (pager cards, btn_add,
        // ll_gift) needs a logged-in user; otherwise the join prompt appears.
        if(userPref.isLoginUser()) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("isShowTitle", false);
            intent.putExtra("title", getString(R.string.gift));
            intent.putExtra("url", url);
            startActivityForResult(intent, REQUEST_CODE_WEB);
        }
        else {
            GiftJoinDialog giftJoinDialog = new GiftJoinDialog(this);
            giftJoinDialog.setJoin(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(GiftActivity.this, JoinActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            giftJoinDialog.show();
        }
    }

    /**
     * Keeps link navigation inside the given WebView: it loads the URL itself and returns true, so
     * the system does not hand the link to another app.
     */
    private class webViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}
