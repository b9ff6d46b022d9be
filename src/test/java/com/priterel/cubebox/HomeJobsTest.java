/*
 * Runs the app's home, activity, points, gift and habit screens under Robolectric against a
 * BackendServer that is started fresh for each test on AppRun's port, with one member added in
 * setUp. Each test first replays what the user did earlier through the app's own request classes
 * (logIn, logInWithCar, join, upload). It then starts MainActivity, clicks through to a screen and
 * polls its views with AppRun.until until the server's answers show. The helpers under "what the
 * user sees" turn pager pages, list rows and dialogs into strings to compare, and count
 * ProgressDialogs to tell how many requests a screen sent. Uploads are placed relative to this
 * week's Monday, so the expected weeks hold on whichever day the tests run.
 */
package com.priterel.cubebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.priterel.cubebox.Activity.ActiveActivity;
import com.priterel.cubebox.Activity.AlarmActivity;
import com.priterel.cubebox.Activity.AlarmSetActivity;
import com.priterel.cubebox.Activity.CarEditActivity;
import com.priterel.cubebox.Activity.CarInfoActivity;
import com.priterel.cubebox.Activity.DashBoardActivity;
import com.priterel.cubebox.Activity.EditActivity;
import com.priterel.cubebox.Activity.FriendActivity;
import com.priterel.cubebox.Activity.GiftActivity;
import com.priterel.cubebox.Activity.HabitActivity;
import com.priterel.cubebox.Activity.JoinActivity;
import com.priterel.cubebox.Activity.MainActivity;
import com.priterel.cubebox.Activity.PointActivity;
import com.priterel.cubebox.Activity.Record2Activity;
import com.priterel.cubebox.Activity.UpdateActivity;
import com.priterel.cubebox.Activity.WebActivity;
import com.priterel.cubebox.Dialog.AttainDialog;
import com.priterel.cubebox.Dialog.GiftJoinDialog;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.obd.item.LoginInfo;
import com.priterel.cubebox.obd.item.TripInfo;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.stub.BackendServer;
import com.priterel.cubebox.stub.CubeDevice;
import com.priterel.cubebox.web.AccountPro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.NonMemberLoginPro;
import com.priterel.cubebox.web.OBDPro;
import com.priterel.cubebox.web.SendObdPro;
import com.priterel.cubebox.web.WebError;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J14 home, J15 weekly activity, J16 points, J17 gifts, J18 driving habit, from trips uploaded to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Credentials of the one member that setUp adds; logIn uses them for each login.
     */
    private static final String MAIL = "kim@example.com", PW = "pw1234";
    /**
     * Monday of the current week; uploads and expected week pages are placed relative to it, so a
     * test behaves the same on any weekday.
     */
    private static final LocalDate MON = LocalDate.now().with(DayOfWeek.MONDAY);
    /**
     * Date format of the week and day headers in the pagers, which page and dayPage match against.
     */
    private static final DateTimeFormatter DOT = DateTimeFormatter.ofPattern("yyyy.MM.dd");
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads the values the app stores at login, such as ltk and car_code, which the request
     * helpers send with each call.
     */
    private final UserPref pref = new UserPref(app);
    /**
     * Replaced in anEndedSessionShowsTheServersMessageOnEachScreen, so tearDown stops whichever
     * instance is current.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        AppRun.ownAsyncTaskThread();
        // A new server starts with no trips, cars or sessions; only the member added next exists.
        server = BackendServer.start(AppRun.port());
        server.addMember(MAIL, PW, "Kim");
        DataManager.getInstance().isshown = true; // IntroActivity sets it on each start of the app
        BTManager.getInstance(app, new Handler()); // made by the app's start; the login screen needs it
    }

    @After
    public void tearDown() {
        // Undoes the getInstance call of setUp before the server goes down.
        BTManager.releaseInstance();
        server.stop();
    }

    /**
     * Uploads 120, 80.5 and 30 km on Monday to Wednesday; the metres add up to 230,500, shown as
     * 230 in tv_auto.
     */
    @Test
    public void j14HomeCountsUpToTheWeeksGoalAndItsDialogOpensGifts() {
        logInWithCar();
        upload(MON.atTime(8, 0), 120_000, 0); // three days of 100 points reach the goal of 300
        upload(MON.plusDays(1).atTime(8, 0), 80_500, 0);
        upload(MON.plusDays(2).atTime(8, 0), 30_000, 0);
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        Set<String> counted = new HashSet<>();
        // While it waits for AttainDialog, the loop records every text tv_point passes through, so
        // more than ten distinct values show that the points count up rather than jump straight to
        // 300.
        assertTrue(AppRun.until(() -> {
            counted.add(AppRun.text(main, R.id.tv_point));
            return ShadowDialog.getLatestDialog() instanceof AttainDialog;
        }, 10000));
        assertTrue(counted.size() > 10);
        assertEquals("300", AppRun.text(main, R.id.tv_point));
        assertEquals("300", AppRun.text(main, R.id.tv_goal));
        // The centre graph's val field is read by reflection and must hold the same 300.
        assertEquals(300f, (float) ReflectionHelpers.getField(main.findViewById(R.id.mainCenterGraph), "val"), 0);
        assertEquals("230", AppRun.text(main, R.id.tv_auto)); // km driven
        assertEquals("3", AppRun.text(main, R.id.tv_level));
        assertTrue(AppRun.text(main, R.id.tv_time).endsWith(" " + app.getString(R.string.basis)));
        assertEquals("3", AppRun.text(main, R.id.tv_bell_count)); // the stand-in's unread notices
        assertEquals("1", AppRun.text(main, R.id.tv_gift_count));
        // The gift area of the goal dialog must lead to GiftActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_gift).performClick();
        assertEquals(GiftActivity.class.getName(), next(main));
    }

    /**
     * Three cars are added, each followed by a login so the newest car is stored. Seven 10 km days
     * this week give 700 points. Last week's Monday, with abrupt score 10, shows 80 against
     * Tuesday's 100, making 180 in all.
     */
    @Test
    public void j15WeeklyActivityListIsPagedOnScrollAndSwipingShowsTheWeekBefore() {
        logInWithCar();
        AppRun.addCar("22NA2222", "2018", "1998");
        logIn();
        AppRun.addCar("33NA3333", "2018", "1998");
        logIn();
        for (int d = 0; d < 7; d++) upload(MON.plusDays(d).atTime(9, 0), 10_000, 0);
        upload(MON.minusDays(7).atTime(9, 0), 10_000, 10);
        upload(MON.minusDays(6).atTime(9, 0), 10_000, 0);
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.ll_main1).performClick();
        ActiveActivity active = AppRun.start(ActiveActivity.class, nextIntent(main));
        ListView list = active.findViewById(R.id.lv_list);
        ViewPager pager = active.findViewById(R.id.pager);
        assertTrue(AppRun.until(() -> list.getCount() == 10, 5000)); // 7 driving days, the goal, 3 cars: 2 pages
        assertTrue(page(pager, MON).contains("This week: 700 points|Up to last week: 180 points|Mon\n100|"));
        // Scrolling to the last row asks for the second page, which takes the count from 10 to 11
        // rows.
        scrollToEnd(list);
        assertTrue(AppRun.until(() -> list.getCount() == 11, 5000));
        List<String> rows = rows(list);
        assertTrue(rows.contains("Weekly goal reached"));
        assertEquals(3, rows.stream().filter(r -> r.equals("Car registered: Hyundai Avante")).count());
        assertEquals(R.drawable.activity_icon_fruition, icon(list, rows.indexOf("Weekly goal reached")));
        assertEquals(R.drawable.activity_icon_vehicle, icon(list, rows.indexOf("Car registered: Hyundai Avante")));
        // The progress dialogs are counted before the last scroll; an unchanged count after it
        // shows that no further page was requested.
        long asked = waits();
        scrollToEnd(list); // the last page: nothing more is asked for
        AppRun.until(() -> false, 500);
        assertEquals(asked, waits());

        // Swiping back one page loads the week before, where only that week's two uploads are
        // listed.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        assertTrue(AppRun.until(() -> list.getCount() == 2, 5000));
        assertTrue(page(pager, MON.minusDays(7)).contains("This week: 180 points|Up to last week: 0 points|Mon\n80|Tue\n100|"));
    }

    /**
     * Two members join naming this member's friend code, which gives two cash entries. Eleven
     * trips land two a day from 14 to 9 days before Monday: i/2 picks the day (i = 0 and 1 give 14
     * days back, i = 10 gives 9), i%2 picks hour 7 or 8, and trip i covers i+1 km. So 1+...+11 =
     * 66 km, plus Monday's 5 km, gives the 71 shown.
     */
    @Test
    public void j16PointHistoryOfEachKindIsPagedOnScrollAndTheCarouselTurns() throws Exception {
        logInWithCar();
        String code = server.account(MAIL).getString("mem_friend");
        join("lee@example.com", code); // each join naming the code gives the member cash
        join("park@example.com", code);
        for (int i = 0; i < 11; i++) upload(MON.minusDays(14 - i / 2).atTime(7 + i % 2, 0), (i + 1) * 1000, 0);
        upload(MON.atTime(7, 0), 5_000, 0);
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        assertTrue(AppRun.until(() -> "71".equals(AppRun.text(main, R.id.tv_auto)), 5000));
        main.findViewById(R.id.ll_cube_auto).performClick();
        PointActivity point = AppRun.start(PointActivity.class, nextIntent(main));
        ListView list = point.findViewById(R.id.lv_gift);
        assertTrue(AppRun.until(() -> list.getCount() == 10, 5000));
        scrollToEnd(list);
        assertTrue(AppRun.until(() -> list.getCount() == 14, 5000)); // 12 trips and 2 cash entries
        // Row 13, the last of 14, is the oldest trip: i = 0, 1 km at 07:00 fourteen days before
        // Monday.
        assertEquals("Line|Driving " + MON.minusDays(14) + ", 1 km|" + MON.minusDays(14) + " 07:00:00|Cube Auto|1 P|", AppRun.rowText(list, 13));
        long asked = waits();
        scrollToEnd(list);
        AppRun.until(() -> false, 500);
        assertEquals(asked, waits());

        // The cash kind reloads the list with its own entries, and row 1 must be a friend
        // invitation worth 1,000 cash.
        point.findViewById(R.id.btn_cash).performClick();
        assertTrue(AppRun.until(() -> list.getCount() == 2, 5000));
        assertTrue(AppRun.rowText(list, 1).startsWith("Line|Friend invitation|"));
        assertTrue(AppRun.rowText(list, 1).endsWith("|Cash|1,000 cash|"));
        // Back on Cube Auto, the list starts over at its first page with Monday's 5 km trip in row
        // 0.
        point.findViewById(R.id.btn_auto).performClick();
        assertTrue(AppRun.until(() -> list.getCount() == 10 && AppRun.rowText(list, 0).endsWith("Cube Auto|5 P|"), 5000));

        // The carousel reads left, centre and right. Next moves each value one place right, with
        // wrap-around, and Prev moves it one place left, so two Prev presses after Next end one
        // step left of the start.
        assertEquals("Cash2,000|Cube Auto71|Points100", carousel(point));
        point.findViewById(R.id.btn_next).performClick();
        assertEquals("Points100|Cash2,000|Cube Auto71", carousel(point));
        point.findViewById(R.id.btn_prv).performClick();
        point.findViewById(R.id.btn_prv).performClick();
        assertEquals("Cube Auto71|Points100|Cash2,000", carousel(point));
    }

    /**
     * Opening the gift screen with no cube shows the gift_no_cube message once. The two cards are
     * found by tags 0 and 1 on their clickable views, and each card, the add button and the shop
     * area must open WebActivity with its URL.
     */
    @Test
    public void j17GiftCardsComeFromTheServerAndOpenTheirPages() throws Exception {
        logInWithCar();
        for (int d = 0; d < 3; d++) { // the goal reached this week and the week before: two gifts
            upload(MON.plusDays(d).atTime(8, 0), 10_000, 0);
            upload(MON.minusDays(7 - d).atTime(8, 0), 10_000, 0);
        }
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.ll_main2).performClick();
        GiftActivity gift = AppRun.start(GiftActivity.class, nextIntent(main));
        assertEquals(1, told(app.getString(R.string.gift_no_cube)));
        ViewPager cards = gift.findViewById(R.id.vp_pager);
        // Both the adapter count and the attached child views must reach 2, because
        // findViewWithTag only searches the pages the pager has created.
        assertTrue(AppRun.until(() -> cards.getAdapter().getCount() == 2 && cards.getChildCount() == 2, 5000));
        assertEquals("2", AppRun.text(gift, R.id.tv_gift5));
        assertEquals("2", AppRun.text(gift, R.id.tv_gift_cnt));
        assertTrue(AppRun.allText((View) cards.findViewWithTag(0).getParent()).startsWith("Info|Convenience store|Gift voucher 3,000|~ "));
        assertTrue(AppRun.allText((View) cards.findViewWithTag(1).getParent()).startsWith("Info|Cafe|Americano (tall)|~ "));
        // The login token is read before the clicks, since the my-gift and shop URLs must carry
        // it.
        String ltk = pref.getString("ltk");
        cards.findViewWithTag(0).performClick();
        // The detail URL joins the member's custid and this week's Monday in yyyyMMdd form with a
        // hyphen.
        assertEquals(Define.getUrlMyGiftDetail(server.account(MAIL).getString("custid") + "-" + MON.format(DateTimeFormatter.BASIC_ISO_DATE)), webUrl(gift));
        gift.findViewById(R.id.btn_add).performClick();
        assertEquals(Define.getUrlMyGift(ltk), webUrl(gift));
        gift.findViewById(R.id.ll_gift).performClick();
        assertEquals(Define.getUrlGiftShop(ltk), webUrl(gift));
    }

    /**
     * Today's two trips add 12,345 + 20,000 = 32,345 m, shown as 32.3km, and 823 + 1,333 = 2,156 s
     * of driving, shown as 35 min. Yesterday's 7,000 m and 466 s show as 7.0km and 7 min.
     */
    @Test
    public void j18HabitShowsBannersTheDayAndItsWeekAndSwipingShowsTheDayBefore() {
        logInWithCar();
        LocalDate today = LocalDate.now();
        upload(today.atTime(8, 0), 12_345, 0);
        upload(today.atTime(15, 0), 20_000, 5);
        upload(today.minusDays(1).atTime(8, 0), 7_000, 20);
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.ll_safe).performClick();
        HabitActivity habit = AppRun.start(HabitActivity.class, nextIntent(main));
        ViewPager days = habit.findViewById(R.id.vp_pager);
        assertTrue(AppRun.until(() -> "32.3km|Score 90|35 min|".equals(dayPage(days, today)), 5000));
        assertEquals(2, ((ViewGroup) habit.findViewById(R.id.ll_ad)).getChildCount());
        // Each upload has one sudden start and 90 s of speeding, so today's two trips show 2 times
        // and 180 s as 3 min, and yesterday's one trip shows 1 times and 1 min.
        assertEquals("2 times|0 times|3 min|0 pts", graphs(habit));
        // On a Monday, yesterday falls in the previous week, so the week's total holds only
        // today's 90 points; on any other day it adds yesterday's 60 to make 150.
        boolean sameWeek = today.getDayOfWeek() != DayOfWeek.MONDAY;
        assertTrue(AppRun.until(() -> AppRun.text(habit, R.id.tv_all_point).equals((sameWeek ? 150 : 90) + " P"), 5000));
        // getValue runs from 1 for Monday to 7 for Sunday and picks today's tv_dayN_nmb column in
        // the week strip.
        int col = today.getDayOfWeek().getValue();
        assertEquals("90", AppRun.text(habit, habit.getResources().getIdentifier("tv_day" + col + "_nmb", "id", app.getPackageName())));

        // Swiping back without animation shows yesterday's page.
        days.setCurrentItem(days.getCurrentItem() - 1, false);
        assertTrue(AppRun.until(() -> "7.0km|Score 60|7 min|".equals(dayPage(days, today.minusDays(1))), 5000));
        assertEquals("1 times|0 times|1 min|0 pts", graphs(habit));
    }

    /**
     * Registers the cube's serial for the stored car, logs in again, then uploads 12 km already
     * driven today.
     */
    @Test
    public void j18LiveTripOfTheConnectedCubeIsAskedEveryFiveSecondsAndAddedToTheDay() {
        logInWithCar();
        CubeDevice cube = new CubeDevice();
        assertEquals(WebError.SUCCESS, AppRun.send(l -> new OBDPro(CmdEnum.obd_reg).postJson(app, pref.getString("ltk"), pref.getString("car_code"), cube.serial, l)));
        logIn(); // the cube registered [M008], then the login that stores it
        upload(LocalDate.now().atTime(0, 1), 12_000, 50); // 13 min 20 s with a day score of 0 so far
        // The adapter must report Bluetooth on before MainActivity starts, so that the screen can
        // link with the powered cube.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        cube.powerOn();
        try {
            MainActivity main = AppRun.start(MainActivity.class, new Intent()); // links by itself: Robolectric's gps provider is on
            assertTrue(AppRun.until(() -> BTManager.getInstance().isOBDConnected(), 15000));
            main.findViewById(R.id.ll_safe).performClick();
            HabitActivity habit = AppRun.start(HabitActivity.class, nextIntent(main));
            // Timing starts at the second request rather than the first, so the delay between
            // screen start and the first request is left out; from request 2 to request 5 there
            // are three intervals.
            assertTrue(AppRun.until(() -> asks(cube) == 2, 10000));
            long second = SystemClock.uptimeMillis();
            assertTrue(AppRun.until(() -> asks(cube) == 5, 10000));
            long every = (SystemClock.uptimeMillis() - second) / 3; // on the main looper's clock
            // Each interval must fall within 300 ms of five seconds.
            assertTrue(String.valueOf(every), every > 4700 && every < 5300);
            ViewPager days = habit.findViewById(R.id.vp_pager);
            // The distance pattern accepts any tenth above 12 km, since the cube's live trip adds
            // to the uploaded 12,000 m; 800 s of driving shows as 13 min.
            assertTrue(AppRun.until(() -> dayPage(days, LocalDate.now()).matches("12\\.\\dkm\\|Score 60\\|13 min\\|"), 5000));
            assertEquals("2 times|2 times|1 min|80 pts", graphs(habit)); // the server's day and the cube's drive
        } finally {
            // Powering the cube off in finally keeps it from staying on after a failed assertion.
            cube.powerOff();
        }
    }

    /**
     * At 360 by 640 dp, each of the five bottom tabs must be drawn with some height, wholly inside
     * the window.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void homeDrawerShowsTheMemberAndCarAndItsEntriesTabsAndLinksOpenTheirScreensAndBackTwiceExits() {
        logInWithCar();
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        View decor = main.getWindow().getDecorView();
        Rect window = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        for (int tab : new int[]{R.id.ll_main1, R.id.ll_main2, R.id.ll_main3, R.id.ll_main4, R.id.ll_main5}) {
            Rect shown = new Rect();
            assertTrue(main.findViewById(tab).getGlobalVisibleRect(shown) && shown.height() > 0 && window.contains(shown));
        }
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens and closes without animation, so the checks need no waiting; tv_no
        // stays hidden because the member has a car.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(main.findViewById(R.id.tv_name).isShown());
        assertFalse(main.findViewById(R.id.tv_no).isShown()); // the member has a car
        drawer.closeDrawer(Gravity.START, false);
        assertEquals("Hi, Kim", AppRun.text(main, R.id.tv_name));
        assertEquals("Avante", AppRun.text(main, R.id.tv_car_model));
        assertEquals("12GA3456", AppRun.text(main, R.id.tv_menu_car_num));
        assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
        assertEquals(R.drawable.emblem_01, shadowOf(main.findViewById(R.id.iv_profile).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.emblem_01, shadowOf(main.findViewById(R.id.iv_emblem).getBackground()).getCreatedFromResId());
        // Each pair is a clickable view and the screen its click must start.
        Object[][] opens = {{R.id.ll_menu1, PointActivity.class}, {R.id.ll_menu2, WebActivity.class}, {R.id.ll_menu3, Record2Activity.class},
                {R.id.ll_menu4, HabitActivity.class}, {R.id.ll_menu5, AlarmSetActivity.class}, {R.id.ll_menu6, UpdateActivity.class},
                {R.id.ll_menu7, FriendActivity.class}, {R.id.rl_bell, AlarmActivity.class}, {R.id.iv_profile, CarEditActivity.class},
                {R.id.ll_main1, ActiveActivity.class}, {R.id.ll_main2, GiftActivity.class}, {R.id.ll_main4, DashBoardActivity.class},
                {R.id.ll_main5, EditActivity.class}, {R.id.ll_top, CarEditActivity.class}, {R.id.ll_cube_auto, PointActivity.class},
                {R.id.ll_car_record, Record2Activity.class}, {R.id.ll_safe, HabitActivity.class}, {R.id.tv_point, ActiveActivity.class},
                {R.id.ll_info, WebActivity.class}};
        for (Object[] o : opens) {
            main.findViewById((int) o[0]).performClick();
            assertEquals(((Class<?>) o[1]).getName(), next(main));
        }
        // The partner menu passes the partner address with the login token appended as its url
        // extra.
        main.findViewById(R.id.ll_menu2).performClick();
        assertEquals(Define.URL_PARTNER + pref.getString("ltk"), nextIntent(main).getStringExtra("url"));
        // ll_main3 must start no screen.
        main.findViewById(R.id.ll_main3).performClick();
        assertNull(AppRun.next(main));

        // The first back press only shows the back toast. Idling 2.1 s lets the window for a
        // second press pass, so the next press again counts as a first and the app stays. The
        // third press comes right after and finishes MainActivity.
        main.onBackPressed();
        assertEquals(app.getString(R.string.back), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // too slow for a second press
        main.onBackPressed();
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Logs in as a non-member with the device UUID and stores the returned userInfo. The drawer
     * must greet a guest, and a gift tap must ask to join; joining opens JoinActivity and closes
     * the gift screen.
     */
    @Test
    public void aGuestSeesGuestInTheDrawerAndIsAskedToJoinBeforeGifts() {
        NonMemberLoginPro guest = new NonMemberLoginPro(); // as IntroActivity logs a non-member in [S003]
        // No progress dialog for this request.
        guest.isShowProgress = false;
        assertEquals(WebError.SUCCESS, AppRun.send(l -> guest.postJson(app, pref.getUUID(), "", l)));
        pref.setLoginInfo(guest.userInfo, false);
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        assertEquals("Hi, Guest", AppRun.text(main, R.id.tv_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        main.findViewById(R.id.ll_main2).performClick();
        GiftActivity gift = AppRun.start(GiftActivity.class, nextIntent(main));
        gift.findViewById(R.id.tv_gift2).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        assertTrue(join instanceof GiftJoinDialog);
        join.findViewById(R.id.btn_join).performClick();
        assertEquals(JoinActivity.class.getName(), next(gift));
        assertTrue(gift.isFinishing());
    }

    @Test
    public void withoutACarHomeAsksForOneAndTheWeekAndTheDayAskNothing() {
        logIn();
        // Progress dialogs counted before MainActivity starts; afterwards only one more may
        // appear.
        long asked = waits();
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        assertEquals(app.getString(R.string.no_car1), AppRun.text(main, R.id.tv_car_num));
        assertEquals(app.getString(R.string.no_car2), AppRun.text(main, R.id.tv_time));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_plus).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_car_add).getVisibility());
        main.findViewById(R.id.ll_top).performClick();
        assertEquals(CarInfoActivity.class.getName(), next(main));
        main.findViewById(R.id.ll_main1).performClick();
        ActiveActivity active = AppRun.start(ActiveActivity.class, nextIntent(main));
        main.findViewById(R.id.ll_safe).performClick();
        HabitActivity habit = AppRun.start(HabitActivity.class, nextIntent(main));
        assertTrue(AppRun.until(() -> ((ViewGroup) habit.findViewById(R.id.ll_ad)).getChildCount() == 2, 5000));
        AppRun.until(() -> false, 500);
        assertEquals(asked + 1, waits()); // only the banners were asked for
        // The week page still shows its header and zero points without data from the server.
        assertTrue(page(active.findViewById(R.id.pager), MON).startsWith(MON.format(DOT) + " ~ " + MON.plusDays(6).format(DOT) + "|This week: 0 points|"));
        assertEquals(0, ((ListView) active.findViewById(R.id.lv_list)).getCount());
        // With no car, the day shows 0.0km and empty score and time texts.
        assertEquals("0.0km|Point||", dayPage(habit.findViewById(R.id.vp_pager), LocalDate.now()));
    }

    /**
     * One Monday upload: this week lists the trip and the car, and the week before is empty with
     * zero points. Cube Auto has one row while cash shows its empty state, and the gift screen
     * shows its no-gift layout.
     */
    @Test
    public void anEmptyWeekNoCashAndNoGiftsShowTheirEmptyStates() {
        logInWithCar();
        upload(MON.atTime(9, 0), 10_000, 0);
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.ll_main1).performClick();
        ActiveActivity active = AppRun.start(ActiveActivity.class, nextIntent(main));
        ListView list = active.findViewById(R.id.lv_list);
        ViewPager pager = active.findViewById(R.id.pager);
        assertTrue(AppRun.until(() -> list.getCount() == 2, 5000)); // the trip and the car
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        assertTrue(AppRun.until(() -> list.getCount() == 0, 5000));
        assertTrue(AppRun.until(() -> page(pager, MON.minusDays(7)).contains("|This week: 0 points|Up to last week: 0 points|Mon\n0|"), 5000));

        main.findViewById(R.id.ll_cube_auto).performClick();
        PointActivity point = AppRun.start(PointActivity.class, nextIntent(main));
        ListView points = point.findViewById(R.id.lv_gift);
        assertTrue(AppRun.until(() -> points.getCount() == 1, 5000));
        point.findViewById(R.id.btn_cash).performClick();
        assertTrue(AppRun.until(() -> point.findViewById(R.id.iv_no_point).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, points.getVisibility());
        point.findViewById(R.id.btn_auto).performClick(); // a kind with entries hides the empty state again
        assertTrue(AppRun.until(() -> points.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, point.findViewById(R.id.iv_no_point).getVisibility());
        assertEquals(View.GONE, point.findViewById(R.id.tv_no_point).getVisibility());

        main.findViewById(R.id.ll_main2).performClick();
        GiftActivity gift = AppRun.start(GiftActivity.class, nextIntent(main));
        // Waits until no ProgressDialog is still showing, so the gift request has finished before
        // its empty state is checked.
        assertTrue(AppRun.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 5000));
        assertEquals(View.VISIBLE, gift.findViewById(R.id.ll_no_gift).getVisibility());
        assertEquals(View.GONE, gift.findViewById(R.id.vp_pager).getVisibility());
        assertEquals("0", AppRun.text(gift, R.id.tv_gift5));
        gift.findViewById(R.id.ll_gift).performClick(); // the shop stays closed without a gift
        assertNull(AppRun.next(gift));
    }

    /**
     * Restarting BackendServer on the same port drops the session the app still holds, so each
     * request that needs it fails with the server's message.
     */
    @Test
    public void anEndedSessionShowsTheServersMessageOnEachScreen() {
        logInWithCar();
        upload(MON.atTime(9, 0), 10_000, 0);
        server.stop();
        server = BackendServer.start(AppRun.port()); // the backend has forgotten the session
        String ended = "Your session has ended. Please log in again.";
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        assertTrue(AppRun.until(() -> told(ended) == 1, 5000));
        // After the first message, half a second more lets any later answer arrive before the home
        // figures are read.
        AppRun.until(() -> false, 500);
        assertEquals("0", AppRun.text(main, R.id.tv_goal));
        assertEquals("0", AppRun.text(main, R.id.tv_auto));
        assertEquals(0, pref.getLong("cube_auto")); // stale figures are not kept
        main.findViewById(R.id.ll_cube_auto).performClick();
        PointActivity point = AppRun.start(PointActivity.class, nextIntent(main));
        // The points screen shows the message in tv_err rather than in a dialog, and hides its
        // list.
        assertTrue(AppRun.until(() -> ended.equals(AppRun.text(point, R.id.tv_err)), 5000));
        assertEquals(View.GONE, point.findViewById(R.id.lv_gift).getVisibility());
        main.findViewById(R.id.ll_main2).performClick();
        GiftActivity gift = AppRun.start(GiftActivity.class, nextIntent(main));
        assertTrue(AppRun.until(() -> told(ended) == 2, 5000));
        assertEquals(View.VISIBLE, gift.findViewById(R.id.ll_no_gift).getVisibility());
        main.findViewById(R.id.ll_safe).performClick();
        HabitActivity habit = AppRun.start(HabitActivity.class, nextIntent(main));
        assertTrue(AppRun.until(() -> told(ended) == 4, 5000)); // the day, then the week
        assertEquals("0.0km|Score 0|0 min|", dayPage(habit.findViewById(R.id.vp_pager), LocalDate.now()));
    }

    // ----- what the user sees

    /** The "please wait" dialogs shown so far, one for each request a screen sent. */
    private static long waits() {
        // upload turns progress off, so its requests are not counted here.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    private static long told(String message) {
        // Counts every dialog shown so far, closed or not, whose tv_msg text equals message; each
        // failed request that reports by dialog adds one.
        return ShadowDialog.getShownDialogs().stream().filter(d -> message.equals(message(d))).count();
    }

    private static String message(Dialog d) {
        // A null dialog or one without tv_msg gives null, which never matches, because equals is
        // called on message.
        TextView t = d == null ? null : d.findViewById(R.id.tv_msg);
        return t == null ? null : t.getText().toString();
    }

    /** The week page of the activity pager that starts on the given Monday. */
    private static String page(ViewPager pager, LocalDate monday) {
        // The header is the week's first and last day joined by " ~ ". The method returns "" when
        // the pager has not created that week's page.
        String head = monday.format(DOT) + " ~ " + monday.plusDays(6).format(DOT) + "|";
        for (int i = 0; i < pager.getChildCount(); i++) if (AppRun.allText(pager.getChildAt(i)).startsWith(head)) return AppRun.allText(pager.getChildAt(i));
        return "";
    }

    /** Distance, score and driving time of the habit pager's page for the day, as it shows on screen. */
    private static String dayPage(ViewPager pager, LocalDate day) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            String t = AppRun.allText(pager.getChildAt(i));
            // Only a page that is on screen and whose text ends with the day and "|" is kept.
            // Dropping the last 11 characters removes that 10-character date and its separator,
            // which leaves distance, score and time.
            if (t.endsWith(day.format(DOT) + "|") && pager.getChildAt(i).getGlobalVisibleRect(new Rect())) return t.substring(0, t.length() - 11);
        }
        return "";
    }

    /** The live trip requests (0x81) the cube has had. */
    private static long asks(CubeDevice cube) {
        // Frames of three bytes or fewer are skipped, so index 3 can be read.
        return cube.received.stream().filter(f -> f.length > 3 && f[3] == (byte) 0x81).count();
    }

    private static String graphs(Activity a) {
        // The four habit graph labels, tv_graph1 to tv_graph4, joined by "|".
        return AppRun.text(a, R.id.tv_graph1) + "|" + AppRun.text(a, R.id.tv_graph2) + "|" + AppRun.text(a, R.id.tv_graph3) + "|" + AppRun.text(a, R.id.tv_graph4);
    }

    private static String carousel(Activity a) {
        // Each slot's two texts are joined without a separator, so "Cash" and "2,000" give
        // "Cash2,000".
        return AppRun.text(a, R.id.tv_left_point1) + AppRun.text(a, R.id.tv_left_point2) + "|" + AppRun.text(a, R.id.tv_center_point1)
                + AppRun.text(a, R.id.tv_center_point2) + "|" + AppRun.text(a, R.id.tv_right_point1) + AppRun.text(a, R.id.tv_right_point2);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The tv_state text of each row in list order, so an index here is also a list position
        // for icon().
        for (int i = 0; i < list.getCount(); i++) rows.add(((TextView) AppRun.row(list, i).findViewById(R.id.tv_state)).getText().toString());
        return rows;
    }

    private static int icon(ListView list, int position) {
        // The resource id that the row's state icon background was created from.
        return shadowOf(AppRun.row(list, position).findViewById(R.id.iv_state).getBackground()).getCreatedFromResId();
    }

    /** The user scrolls the list down to its last row and lets go. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last row scrolls it into view; the 200 ms that follow let the list lay
        // out.
        list.setSelection(list.getCount() - 1);
        AppRun.until(() -> false, 200);
        // The screen's own scroll listener is read from the list and told the scroll has stopped,
        // the state its paging responds to.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static Intent nextIntent(Activity a) {
        Intent next = AppRun.next(a);
        // Fails the test when the click started no screen.
        assertTrue(next != null);
        return next;
    }

    private static String next(Activity a) {
        return nextIntent(a).getComponent().getClassName();
    }

    private static String webUrl(Activity a) {
        Intent web = nextIntent(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("url");
    }

    // ----- what the user did before: log in, register a car, drive

    private void logIn() {
        // Each call logs the member in again and stores the login token and current car that later
        // requests read from pref.
        AppRun.logIn(MAIL, PW);
    }

    private void logInWithCar() {
        logIn();
        // The login after the car is added stores its car_code, which upload sends.
        AppRun.addCar("12GA3456", "2018", "1998");
        logIn();
    }

    /** Another member joins [C001] naming a friend code, as JoinActivity sends it. */
    private void join(String mail, String friendCode) {
        // Fills only the fields the join needs: the mail, a fixed password and the friend code
        // that earns the inviting member cash.
        UserInfo user = new UserInfo();
        user.mem_id = mail;
        user.mem_pwd = "pw5678";
        user.mem_friend_code = friendCode;
        assertEquals(WebError.SUCCESS, AppRun.send(l -> new AccountPro().postJson(app, user, l)));
    }

    /** A trip the cube kept, uploaded [OBD1] through SendObdPro as BTManager does; one sudden start, 90 s too fast. */
    private void upload(LocalDateTime on, long metres, int abruptScore) {
        TripInfo trip = new TripInfo();
        // The start time is packed as year minus 2000, month, day, hour, minute and 0 seconds, one
        // byte each.
        trip.onTime = new byte[]{(byte) (on.getYear() - 2000), (byte) on.getMonthValue(), (byte) on.getDayOfMonth(),
                (byte) on.getHour(), (byte) on.getMinute(), 0};
        trip.drivingDist = metres;
        // Metres divided by 15 gives seconds at 15 m/s, so 12,000 m gives 800 s.
        trip.drivingTime = (int) (metres / 15); // 54 km/h
        trip.suddenStartCount = 1;
        trip.overSpeedTime = 90;
        trip.abruptScore = abruptScore;
        SendObdPro pro = new SendObdPro();
        // With no progress dialog, uploads leave the count that waits() reads unchanged.
        pro.isShowProgress = false;
        // An empty LoginInfo and version "1.0" are sent with the trip.
        assertEquals(WebError.SUCCESS, AppRun.send(l -> pro.postJson(app, pref.getString("ltk"), pref.getString("car_code"), trip, new LoginInfo(), "1.0", l)));
    }
}
