package com.priterel.cubebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.priterel.cubebox.Activity.CarInfoActivity;
import com.priterel.cubebox.Activity.Content2Activity;
import com.priterel.cubebox.Activity.ContentActivity;
import com.priterel.cubebox.Activity.Contents2Activity;
import com.priterel.cubebox.Activity.DashBoardHudActivity;
import com.priterel.cubebox.Activity.DownloadActivity;
import com.priterel.cubebox.Activity.HarvestActivity;
import com.priterel.cubebox.Activity.IntroActivity;
import com.priterel.cubebox.Activity.LoginActivity;
import com.priterel.cubebox.Activity.MainActivity;
import com.priterel.cubebox.Activity.RequestActivity;
import com.priterel.cubebox.Activity.TermActivity;
import com.priterel.cubebox.Activity.WebActivity;
import com.priterel.cubebox.Dialog.FirstDialog;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.Push.CubeBoxPush;
import com.priterel.cubebox.service.Push.FireBaseToken;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.view.ReverseAbleRelativeLayout;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** J34 web pages, J35 manual pages, J36 push, J37 screens opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    private Application app;

    @Before
    public void setUp() {
        AppRun.port();
        app = RuntimeEnvironment.getApplication();
        BTManager.getInstance(app, new Handler()); // as MainActivity makes it; these screens need it
    }

    @After
    public void tearDown() {
        BTManager.releaseInstance();
    }

    private static Intent web(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
    }

    private static boolean follow(WebActivity activity, String url) {
        WebView view = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(view).getWebViewClient();
        return client.shouldOverrideUrlLoading(view, url);
    }

    private static String started(Activity activity) {
        return AppRun.next(activity).getComponent().getClassName();
    }

    @Test
    public void j34WebPageLoadsItsUrlUnderItsTitleAndBackAspClosesIt() {
        WebActivity web = AppRun.start(WebActivity.class,
                web(Define.URL_NOTICE).putExtra("isShowTitle", true).putExtra("title", "Notices"));
        assertEquals(Define.URL_NOTICE, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.rl_title).getVisibility());
        assertEquals("Notices", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(follow(web, Define.URL_NOTICE + "view.asp?idx=2")); // an ordinary link stays in the page
        assertFalse(web.isFinishing());
        assertTrue(follow(web, Define.URL_NOTICE + "back.asp"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageWithoutTitleHidesTheBarAndHandsTelAndSmsToThePhone() {
        WebActivity web = AppRun.start(WebActivity.class, web(Define.URL_FAQ));
        assertEquals(View.GONE, web.findViewById(R.id.rl_title).getVisibility());
        assertTrue(follow(web, "tel:0212345678"));
        Intent dial = AppRun.next(web);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        assertTrue(follow(web, "sms:01012345678"));
        Intent sms = AppRun.next(web);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:01012345678", sms.getDataString());
        assertFalse(web.isFinishing());
    }

    @Test
    public void partnerPageAsksForLocationLoadsWhenAllowedAndClosesOnRefusal() {
        String url = Define.URL_PARTNER + "tok1";
        WebActivity refused = AppRun.start(WebActivity.class, web(url));
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertNull(shadowOf((WebView) refused.findViewById(R.id.web_view)).getLastLoadedUrl());
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        WebActivity allowed = AppRun.start(WebActivity.class, web(url));
        allowed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(url, shadowOf((WebView) allowed.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertFalse(allowed.isFinishing());
    }

    @Test
    public void j35FirstStartShowsTheFiveManualPagesAndTheirEndReturnsToIntro() {
        IntroActivity intro = AppRun.start(IntroActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(intro);
        // No server here: the network error page comes first, and its retry goes on to the manual.
        assertTrue(AppRun.until(() -> shadow.peekNextStartedActivityForResult() != null, 15000));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(AppRun.until(() -> shadow.peekNextStartedActivityForResult() != null, 5000));
        Intent manualIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Content2Activity.class.getName(), manualIntent.getComponent().getClassName());

        Content2Activity manual = AppRun.start(Content2Activity.class, manualIntent);
        ViewPager pager = manual.findViewById(R.id.vp_pager);
        LinearLayout dots = manual.findViewById(R.id.content_indicator);
        int[] images = {R.drawable.contents01, R.drawable.contents02, R.drawable.contents03, R.drawable.contents04, R.drawable.contents05};
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(images[i], shadowOf(page(pager, i).getDrawable()).getCreatedFromResId());
            assertEquals(5, dots.getChildCount());
            assertEquals(R.drawable.content_dot2, shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.content_dot1, shadowOf(((ImageView) dots.getChildAt((i + 1) % 5)).getDrawable()).getCreatedFromResId());
        }
        manual.findViewById(R.id.btn_start).performClick();
        assertTrue(manual.isFinishing());
        assertTrue(DataManager.getInstance().isBackfromContent());

        shadow.receiveResult(manualIntent, Activity.RESULT_CANCELED, null);
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof FirstDialog, 5000));
        assertTrue(new UserPref(app).getBoolean("is_show_manual", false));
    }

    /** The image on the pager's page at position, once the pager has laid it out. */
    private static ImageView page(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.iv_contents);
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void storedManualShowsEachStoredImageAndStartOnlyOnItsLastPage() {
        UserPref pref = new UserPref(app);
        for (int i = 1; i <= 5; i++) {
            pref.setString("contents0" + i, new File(app.getFilesDir(), "c" + i + ".png").getPath());
        }
        ContentActivity manual = AppRun.start(ContentActivity.class, new Intent(app, ContentActivity.class));
        ViewPager pager = manual.findViewById(R.id.vp_pager);
        View start = manual.findViewById(R.id.btn_start);
        assertEquals(View.GONE, start.getVisibility());
        Bitmap third = ((BitmapDrawable) page(pager, 2).getDrawable()).getBitmap();
        assertEquals(pref.getString("contents03"), shadowOf(third).getCreatedFromPath());
        pager.setCurrentItem(4, false);
        assertEquals(View.VISIBLE, start.getVisibility());
        pager.setCurrentItem(3, false);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(4, false);
        start.performClick();
        assertTrue(manual.isFinishing());
        assertTrue(DataManager.getInstance().isBackfromContent());
    }

    @Test
    public void infoPageShowsTheImageOfItsIdxAndTheFirstWithoutOne() {
        Contents2Activity info = AppRun.start(Contents2Activity.class, new Intent(app, Contents2Activity.class).putExtra("idx", 2));
        assertEquals(R.drawable.info03, shadowOf(((ImageView) info.findViewById(R.id.iv_contents)).getDrawable()).getCreatedFromResId());
        info.findViewById(R.id.ll_close).performClick();
        assertTrue(info.isFinishing());
        Contents2Activity plain = AppRun.start(Contents2Activity.class, new Intent(app, Contents2Activity.class));
        assertEquals(R.drawable.info01, shadowOf(((ImageView) plain.findViewById(R.id.iv_contents)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j36PushMessagePostsACubeboxNotificationThatOpensMain() {
        Map<String, String> data = new HashMap<>();
        data.put("body", "Your weekly report is ready");
        data.put("url", Define.URL_NOTICE);
        Robolectric.setupService(CubeBoxPush.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(manager).getNotification(0);
        assertEquals("cubebox", note.getChannelId());
        assertEquals("Your weekly report is ready", shadowOf(note).getContentText().toString());
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Define.URL_NOTICE, open.getStringExtra("url"));
    }

    @Test
    public void refreshedTokenIsStoredAndTheLoginSendsTheStandInsToken() throws Exception {
        FirebaseInstanceId.setToken("token-2");
        Robolectric.setupService(FireBaseToken.class).onTokenRefresh();
        assertEquals("token-2", DataManager.getResid(app));

        // The non-member login at start posts the push token; read it off the loopback port.
        try (ServerSocket server = new ServerSocket(AppRun.port())) {
            server.setSoTimeout(10000);
            AppRun.start(IntroActivity.class, new Intent());
            try (Socket s = server.accept()) {
                s.setSoTimeout(3000);
                InputStream in = s.getInputStream();
                StringBuilder request = new StringBuilder();
                byte[] buf = new byte[4096];
                int n;
                while (!request.toString().contains("send_date") && (n = in.read(buf)) > 0) {
                    request.append(new String(buf, 0, n, "UTF-8"));
                }
                assertTrue(URLDecoder.decode(request.toString(), "UTF-8").contains("\"push_token\":\"token-2\""));
            }
        }
    }

    @Test
    public void j37DownloadScreenControlsOpenWhatTheySay() {
        DownloadActivity a = AppRun.start(DownloadActivity.class, new Intent(app, DownloadActivity.class));
        a.findViewById(R.id.btn_car_add).performClick();
        Intent car = AppRun.next(a);
        assertEquals(CarInfoActivity.class.getName(), car.getComponent().getClassName());
        assertTrue(car.getBooleanExtra("new", false));
        assertTrue(a.isFinishing());

        assertEquals(MainActivity.class.getName(), clickOnFreshDownload(R.id.btn_cube_set));
        assertEquals(MainActivity.class.getName(), clickOnFreshDownload(R.id.tv_text2));
        assertEquals(LoginActivity.class.getName(), clickOnFreshDownload(R.id.btn_cube_call));
        UserPref pref = new UserPref(app);
        pref.setBoolean("isLogin", true);
        pref.setString("email", "a@b.c");
        pref.setString("pw", "pw1234");
        assertEquals(RequestActivity.class.getName(), clickOnFreshDownload(R.id.btn_cube_call));

        DownloadActivity back = AppRun.start(DownloadActivity.class, new Intent(app, DownloadActivity.class));
        back.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(back));
    }

    private String clickOnFreshDownload(int id) {
        DownloadActivity a = AppRun.start(DownloadActivity.class, new Intent(app, DownloadActivity.class));
        a.findViewById(id).performClick();
        assertTrue(a.isFinishing());
        return started(a);
    }

    @Test
    public void harvestTermAndHudScreensCloseFromTheirOwnControls() {
        HarvestActivity harvest = AppRun.start(HarvestActivity.class, new Intent(app, HarvestActivity.class));
        harvest.findViewById(R.id.ll_btn2).performClick();
        harvest.findViewById(R.id.tv_next).performClick();
        assertFalse(harvest.isFinishing());
        harvest.findViewById(R.id.ll_btn1).performClick();
        assertTrue(harvest.isFinishing());

        TermActivity term = AppRun.start(TermActivity.class, new Intent(app, TermActivity.class));
        term.findViewById(R.id.ll_back).performClick();
        assertTrue(term.isFinishing());

        DashBoardHudActivity hud = AppRun.start(DashBoardHudActivity.class, new Intent(app, DashBoardHudActivity.class));
        assertEquals("100", ((TextView) hud.findViewById(R.id.tv_speed)).getText().toString());
        assertEquals("100", ((TextView) hud.findViewById(R.id.tv_rpm)).getText().toString());
        assertTrue(((ReverseAbleRelativeLayout) hud.findViewById(R.id.rr_layout)).isReverse());
        hud.findViewById(R.id.btn_out).performClick();
        assertTrue(hud.isFinishing());
    }

    @Test
    public void screensOpenedWithoutTheCubeManagerGoBackToIntro() {
        BTManager.releaseInstance(); // the app was not started from its launcher
        Class<?>[] screens = {WebActivity.class, ContentActivity.class, Contents2Activity.class, DownloadActivity.class,
                HarvestActivity.class, TermActivity.class, DashBoardHudActivity.class};
        for (Class<?> type : screens) {
            @SuppressWarnings("unchecked")
            Activity a = AppRun.start((Class<Activity>) type, web(Define.URL_FAQ).setClass(app, type));
            assertEquals(type.getSimpleName(), IntroActivity.class.getName(), started(a));
            assertTrue(a.isFinishing());
        }
    }
}
