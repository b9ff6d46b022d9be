/*
 * Robolectric tests drive the app's content screens: web pages, the manual pagers, the info page,
 * push notifications, the token refresh and the screens opened by intent. Each screen is started
 * through AppRun after setUp has made a BTManager. Without one, every screen listed in the last
 * test finishes at once and starts IntroActivity. Web behaviour is checked by calling the WebView
 * shadow's WebViewClient and WebChromeClient directly, and launches are read back with
 * AppRun.next. tearDown releases BTManager and stops a BackendServer only when a test has started
 * one.
 */
package com.priterel.cubebox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.priterel.cubebox.Activity.*;
import com.priterel.cubebox.Dialog.FirstDialog;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.Push.CubeBoxPush;
import com.priterel.cubebox.service.Push.FireBaseToken;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.stub.BackendServer;
import com.priterel.cubebox.view.ReverseAbleRelativeLayout;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J34 web pages, J35 manual pages, J36 push, J37 screens opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    private Application app;
    /**
     * Null unless a test starts the backend; tearDown stops it only then.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        AppRun.ownAsyncTaskThread();
        AppRun.port();
        app = RuntimeEnvironment.getApplication();
        BTManager.getInstance(app, new Handler()); // as MainActivity makes it; these screens need it
        DataManager.getInstance().setBackfromContent(false); // app singletons outlive a test
    }

    @After
    public void tearDown() {
        // Released so that the next test's setUp makes a fresh one on its own Handler.
        BTManager.releaseInstance();
        if (server != null) server.stop();
    }

    /**
     * Puts only a "url" extra on the intent; tests whose screen takes no url pass null.
     */
    private <T extends Activity> T open(Class<T> type, String url) {
        return AppRun.start(type, new Intent(app, type).putExtra("url", url));
    }

    /**
     * Asks the page's WebViewClient whether it takes over the navigation. True means the app
     * handles the URL itself, by launching an intent or finishing. False means the WebView goes on
     * to load it.
     */
    private static boolean follow(WebActivity web, String url) {
        WebView view = web.findViewById(R.id.web_view);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** What the page's origin is told when the page asks for the location. */
    private static boolean geolocation(WebActivity web, String origin) {
        // A one-element array lets the lambda hand the answer back. It stays false if the callback
        // is never invoked, so an unanswered prompt reads as refused.
        boolean[] allowed = new boolean[1];
        shadowOf((WebView) web.findViewById(R.id.web_view)).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt(origin, (asker, allow, retain) -> allowed[0] = allow);
        return allowed[0];
    }

    /**
     * The last URL the WebView was told to load. It is null while nothing has been loaded, as on
     * the partner page before the permission answer.
     */
    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * Class name of the activity that the given screen started next.
     */
    private static String started(Activity activity) {
        return AppRun.next(activity).getComponent().getClassName();
    }

    /**
     * The drawable resource id that the ImageView's current drawable was created from, so images
     * compare as R.drawable ids.
     */
    private static int resId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void j34WebPageLoadsItsUrlUnderItsTitleAndBackAspClosesIt() {
        // Both "isShowTitle" and "title" are given here; the FAQ test omits them to get the bar
        // hidden.
        WebActivity web = AppRun.start(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("url", Define.URL_NOTICE).putExtra("isShowTitle", true).putExtra("title", "Notices"));
        assertEquals(Define.URL_NOTICE, loaded(web));
        assertEquals(View.VISIBLE, web.findViewById(R.id.rl_title).getVisibility());
        assertEquals("Notices", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(follow(web, Define.URL_NOTICE + "view.asp?idx=2")); // an ordinary link stays in the page
        assertFalse(web.isFinishing());
        WebView view = web.findViewById(R.id.web_view); // the page's alert, closed with the back key, lets its script go on
        // Built with no receiver; only the shadow's cancelled flag is read afterwards.
        JsResult alert = new JsResult(null);
        shadowOf(view).getWebChromeClient().onJsAlert(view, Define.URL_NOTICE, "Saved", alert);
        ShadowDialog.getLatestDialog().onBackPressed();
        // Runs the dialog's pending cancel callbacks before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alert).wasCancelled());
        // Unlike the ordinary link above, back.asp is taken over and closes the screen.
        assertTrue(follow(web, Define.URL_NOTICE + "back.asp"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageWithoutTitleHidesTheBarAndHandsTelAndSmsToThePhone() {
        // No "isShowTitle" extra, so the title bar starts hidden.
        WebActivity web = open(WebActivity.class, Define.URL_FAQ);
        assertEquals(View.GONE, web.findViewById(R.id.rl_title).getVisibility());
        // Returning true keeps the WebView from loading tel: itself; the screen starts ACTION_DIAL
        // instead, as the next intent shows.
        assertTrue(follow(web, "tel:0212345678"));
        Intent dial = AppRun.next(web);
        // Action and data are joined in one string so that a single assertEquals checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:0212345678", dial.getAction() + " " + dial.getDataString());
        assertTrue(follow(web, "sms:01012345678"));
        Intent sms = AppRun.next(web);
        assertEquals(Intent.ACTION_SENDTO + " sms:01012345678", sms.getAction() + " " + sms.getDataString());
        assertFalse(web.isFinishing());
    }

    @Test
    public void partnerPageAsksForLocationLoadsWhenAllowedAndClosesOnRefusal() {
        String url = Define.URL_PARTNER + "tok1";
        WebActivity refused = open(WebActivity.class, url);
        // The page waits for this permission answer before loading anything.
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertNull(loaded(refused));
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1}); // denied
        assertTrue(refused.isFinishing());

        // The first screen's request code and permissions are reused. This works because the same
        // screen asks with the same code each time.
        WebActivity allowed = open(WebActivity.class, url);
        allowed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0}); // granted
        assertEquals(url, loaded(allowed));
        assertFalse(allowed.isFinishing());
        Uri page = Uri.parse(url);
        // The authority keeps any port and the host drops it. The two origins therefore differ
        // only if URL_PARTNER carries a port, and "true false" then means only the exact origin is
        // allowed.
        assertEquals("true false", geolocation(allowed, page.getScheme() + "://" + page.getAuthority()) + " "
                + geolocation(allowed, page.getScheme() + "://" + page.getHost())); // another port is another origin
    }

    @Test
    public void j35FirstStartShowsTheFiveManualPagesAndTheirEndReturnsToIntro() {
        server = BackendServer.start(AppRun.port()); // the non-member login [S003] before the manual
        ShadowActivity intro = shadowOf(AppRun.start(IntroActivity.class, new Intent()));
        // Polls for up to 15 s until the intro screen has started the manual for a result.
        assertTrue(AppRun.until(() -> intro.peekNextStartedActivityForResult() != null, 15000));
        Intent manualIntent = intro.getNextStartedActivityForResult().intent;
        // Starts the manual with exactly the intent the intro built.
        Content2Activity manual = AppRun.start(Content2Activity.class, manualIntent);

        ViewPager pager = manual.findViewById(R.id.vp_pager);
        LinearLayout dots = manual.findViewById(R.id.content_indicator);
        int[] images = {R.drawable.contents01, R.drawable.contents02, R.drawable.contents03, R.drawable.contents04, R.drawable.contents05};
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            // page() scrolls without animation and finds the laid-out child, so each position is
            // checked against its own drawable.
            assertEquals(images[i], resId(page(pager, i)));
            assertEquals(5, dots.getChildCount());
            assertEquals(R.drawable.content_dot2, resId(dots.getChildAt(i)));
            // Dot i is the selected one and the next dot, wrapping via % 5, is unselected. For i =
            // 4 that is dot 0.
            assertEquals(R.drawable.content_dot1, resId(dots.getChildAt((i + 1) % 5)));
        }
        manual.findViewById(R.id.btn_start).performClick();
        assertTrue(manual.isFinishing() && DataManager.getInstance().isBackfromContent());

        // Reports the manual as closed with RESULT_CANCELED. The intro then shows FirstDialog and
        // records that the manual has been seen.
        intro.receiveResult(manualIntent, Activity.RESULT_CANCELED, null);
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof FirstDialog, 5000));
        assertTrue(new UserPref(app).getBoolean("is_show_manual", false));
    }

    /** The image on the pager's page at position, once the pager has laid it out. */
    private static ImageView page(ViewPager pager, int position) {
        // No smooth scroll; idling the main looper lets the pager lay out the new page before its
        // children are searched.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, one pager width apart. With a width of 480, position 2 is
            // the child whose left is 960.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.iv_contents);
            }
        }
        // Reached when the page is not among the laid-out children.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void storedManualShowsEachStoredImageAndStartOnlyOnItsLastPage() {
        UserPref pref = new UserPref(app);
        for (int i = 1; i <= 5; i++) {
            // Only paths are stored under contents01..contents05; the test checks which path each
            // bitmap was decoded from, not its pixels.
            pref.setString("contents0" + i, app.getFilesDir() + "/c" + i + ".png");
        }
        ContentActivity manual = open(ContentActivity.class, null);
        ViewPager pager = manual.findViewById(R.id.vp_pager);
        View start = manual.findViewById(R.id.btn_start);
        // The start button is hidden on the first page.
        assertEquals(View.GONE, start.getVisibility());
        BitmapDrawable third = (BitmapDrawable) page(pager, 2).getDrawable();
        assertEquals(pref.getString("contents03"), shadowOf(third.getBitmap()).getCreatedFromPath());
        // Visibility follows the current page; only index 4, the last of five, shows the button.
        pager.setCurrentItem(4, false);
        assertEquals(View.VISIBLE, start.getVisibility());
        pager.setCurrentItem(3, false);
        assertEquals(View.GONE, start.getVisibility());
        // Returns to the last page so the button is visible when clicked.
        pager.setCurrentItem(4, false);
        start.performClick();
        assertTrue(manual.isFinishing() && DataManager.getInstance().isBackfromContent());
    }

    @Test
    public void infoPageShowsTheImageOfItsIdxAndTheFirstWithoutOne() {
        // idx 2 selects the third image, info03, so idx counts from 0.
        Contents2Activity info = AppRun.start(Contents2Activity.class, new Intent(app, Contents2Activity.class).putExtra("idx", 2));
        assertEquals(R.drawable.info03, resId(info.findViewById(R.id.iv_contents)));
        info.findViewById(R.id.ll_close).performClick();
        assertTrue(info.isFinishing());
        // With no idx the first image, info01, is shown.
        assertEquals(R.drawable.info01, resId(open(Contents2Activity.class, null).findViewById(R.id.iv_contents)));
    }

    @Test
    public void j36PushMessagePostsACubeboxNotificationThatOpensMain() {
        AppRun.start(IntroActivity.class, new Intent()); // the app's start makes the channel
        Robolectric.setupService(CubeBoxPush.class).onMessageReceived(
                new RemoteMessage(Collections.singletonMap("body", "Your weekly report is ready")));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is posted under id 0.
        Notification note = shadowOf(manager).getNotification(0);
        assertEquals("cubebox", note.getChannelId());
        assertNotNull(manager.getNotificationChannel("cubebox"));
        assertEquals("Your weekly report is ready", shadowOf(note).getContentText().toString());
        // The notification's PendingIntent opens MainActivity and passes the body along as an
        // extra.
        Intent opens = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Your weekly report is ready", opens.getStringExtra("body"));
    }

    @Test
    public void refreshedTokenIsStoredAndTheLoginSendsTheStandInsToken() throws Exception {
        FirebaseInstanceId.setToken("token-2");
        // The refreshed token is stored where DataManager.getResid reads it back.
        Robolectric.setupService(FireBaseToken.class).onTokenRefresh();
        assertEquals("token-2", DataManager.getResid(app));

        // The non-member login at start posts the push token; read the request off the loopback port.
        try (ServerSocket server = new ServerSocket(AppRun.port())) {
            // accept() gives up after 10 s if the intro screen never posts.
            server.setSoTimeout(10000);
            AppRun.start(IntroActivity.class, new Intent());
            try (Socket s = server.accept()) {
                s.setSoTimeout(3000);
                InputStream in = s.getInputStream();
                String request = "";
                byte[] buf = new byte[4096];
                // Reads chunks until the body holds "send_date" or the stream ends.
                for (int n; !request.contains("send_date") && (n = in.read(buf)) > 0; ) {
                    request += new String(buf, 0, n, "UTF-8");
                }
                // Decoded first, because the JSON may arrive URL-encoded.
                assertTrue(URLDecoder.decode(request, "UTF-8").contains("\"push_token\":\"token-2\""));
            }
        }
    }

    @Test
    public void j37DownloadScreenControlsOpenWhatTheySay() {
        DownloadActivity a = open(DownloadActivity.class, null);
        // Adding a car opens CarInfoActivity with "new" set to true and closes the download
        // screen.
        a.findViewById(R.id.btn_car_add).performClick();
        Intent car = AppRun.next(a);
        assertEquals(CarInfoActivity.class.getName(), car.getComponent().getClassName());
        assertTrue(car.getBooleanExtra("new", false) && a.isFinishing());

        assertEquals(MainActivity.class.getName(), clickOnDownload(R.id.btn_cube_set));
        assertEquals(MainActivity.class.getName(), clickOnDownload(R.id.tv_text2));
        // With no stored login, the call control leads to the login screen.
        assertEquals(LoginActivity.class.getName(), clickOnDownload(R.id.btn_cube_call));
        UserPref pref = new UserPref(app);
        // With isLogin, email and pw stored, the same control opens RequestActivity.
        pref.setBoolean("isLogin", true);
        pref.setString("email", "a@b.c");
        pref.setString("pw", "pw1234");
        assertEquals(RequestActivity.class.getName(), clickOnDownload(R.id.btn_cube_call));

        DownloadActivity back = open(DownloadActivity.class, null);
        // Back goes to MainActivity rather than simply closing.
        back.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(back));
        assertTrue(back.isFinishing());
    }

    /**
     * Every click here finishes the screen, so each control gets a freshly opened one.
     */
    private String clickOnDownload(int id) {
        DownloadActivity a = open(DownloadActivity.class, null);
        a.findViewById(id).performClick();
        assertTrue(a.isFinishing());
        return started(a);
    }

    @Test
    public void harvestTermAndHudScreensCloseFromTheirOwnControls() {
        HarvestActivity harvest = open(HarvestActivity.class, null);
        harvest.findViewById(R.id.ll_btn2).performClick(); // wired, but onClick acts on ll_btn1 only
        harvest.findViewById(R.id.tv_next).performClick();
        assertFalse(harvest.isFinishing());
        harvest.findViewById(R.id.ll_btn1).performClick();
        assertTrue(harvest.isFinishing());

        TermActivity term = open(TermActivity.class, null);
        term.findViewById(R.id.ll_back).performClick();
        assertTrue(term.isFinishing());

        DashBoardHudActivity hud = open(DashBoardHudActivity.class, null);
        assertEquals("0", ((TextView) hud.findViewById(R.id.tv_speed)).getText().toString());     // no cube, no readings
        assertEquals("0", ((TextView) hud.findViewById(R.id.tv_rpm)).getText().toString());
        // The HUD starts mirrored.
        assertTrue(((ReverseAbleRelativeLayout) hud.findViewById(R.id.rr_layout)).isReverse());
        hud.findViewById(R.id.btn_out).performClick();
        assertTrue(hud.isFinishing());
    }

    @Test
    public void screensOpenedWithoutTheCubeManagerGoBackToIntro() {
        BTManager.releaseInstance(); // the app was not started from its launcher
        for (Class<? extends Activity> type : java.util.Arrays.asList(WebActivity.class, ContentActivity.class,
                Contents2Activity.class, DownloadActivity.class, HarvestActivity.class, TermActivity.class, DashBoardHudActivity.class)) {
            Activity a = Robolectric.buildActivity(type, new Intent(app, type).putExtra("url", Define.URL_FAQ)).create().get(); // finished in onCreate: not started further
            // The screen's simple name is the assertion message, so a failure names the screen
            // that did not return to the intro.
            assertEquals(type.getSimpleName(), IntroActivity.class.getName(), started(a));
            assertTrue(a.isFinishing());
        }
    }
}
