/*
 * Drives the cube request and partner screens end to end under Robolectric against a local
 * BackendServer, checking each screen's text, the Intents it starts and what the server stores.
 * setUp starts the server with one member, creates the BTManager singleton and grants fine
 * location before any screen opens; tearDown resets payment approval, releases the singleton and
 * stops the server, so no test inherits another's state. The request tests share a chain of
 * helpers: openForm passes the request gate, fill and orderer complete the form, and text and
 * message read views and the latest dialog.
 */
package com.priterel.cubebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priterel.cubebox.Activity.CarInfoActivity;
import com.priterel.cubebox.Activity.MainActivity;
import com.priterel.cubebox.Activity.NicePayWebActivity;
import com.priterel.cubebox.Activity.PartnerDetailActivity;
import com.priterel.cubebox.Activity.PartnerSearchActivity;
import com.priterel.cubebox.Activity.PayActivity;
import com.priterel.cubebox.Activity.PayCompleteActivity;
import com.priterel.cubebox.Activity.RequestActivity;
import com.priterel.cubebox.Activity.RequestInputActivity;
import com.priterel.cubebox.Activity.SearchMapActivity;
import com.priterel.cubebox.Activity.WebActivity;
import com.priterel.cubebox.billing.BillingStandIn;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.stub.BackendServer;

import net.daum.mf.map.api.MapLayout;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J32 request a cube (CU00, M007, billing stand-in, CU01) and J33 partners (T013, map, T014), against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * One account serves three purposes: it is seeded into the server, used by logIn, and used by
     * requests() to find the stored requests.
     */
    private static final String MAIL = "lee@example.com", PW = "pw1234";
    private final Context app = RuntimeEnvironment.getApplication();
    private final UserPref pref = new UserPref(app);
    private BackendServer server;
    /**
     * Set by openForm and read by fill to drive the form back to resumed after the address page
     * finishes, so fill works only after openForm has run.
     */
    private ActivityController<RequestInputActivity> formRun;

    @Before
    public void setUp() {
        AppRun.ownAsyncTaskThread();
        // The server listens on AppRun.port(); requests() later reads what the app sent there.
        server = BackendServer.start(AppRun.port());
        server.addMember(MAIL, PW, "Lee");
        BTManager.getInstance(app, new Handler()); // as MainActivity makes it; these screens need it
        // Granted up front so partner search can read the last known location that here() sets.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // approval is set through a static method, so each test starts unapproved and tearDown
        // clears it again.
        BillingStandIn.setApproved(false);
    }

    @After
    public void tearDown() {
        BillingStandIn.setApproved(false);
        // Paired with the getInstance call in setUp, so the next test's setUp creates the instance
        // afresh.
        BTManager.releaseInstance();
        server.stop();
    }

    @Test
    public void j32RequestedCubeIsPaidOnceApprovedStoredAndThenRefused() throws Exception {
        logIn();
        // The car is added between two logins; the address test repeats this order after the car
        // wizard, before the form shows the car.
        AppRun.addCar("12GA3456", "2018", "1998");
        logIn();
        RequestInputActivity form = openForm();
        assertTrue(AppRun.until(() -> "Hyundai".equals(text(form, R.id.tv_car_model)), 5000)); // car box [M007]
        assertEquals("Model year 2018", text(form, R.id.tv_year));
        fill(form);
        form.findViewById(R.id.next).performClick();
        // PayActivity is started from the Intent the next button fired, so it receives what the
        // form passed on.
        PayActivity pay = AppRun.start(PayActivity.class, AppRun.next(form));
        View row = AppRun.row(pay.findViewById(R.id.lv_list), 0);
        assertEquals("CubeBox", text(row, R.id.tv_title));
        // The price is shown with a thousands separator, while the server stores the plain digits
        // checked below.
        assertTrue(text(row, R.id.tv_pay).contains("30,000"));
        pay.findViewById(R.id.btn_pay).performClick();
        NicePayWebActivity nice = AppRun.start(NicePayWebActivity.class, AppRun.next(pay));

        nice.findViewById(R.id.btn_pay).performClick(); // the stand-in answers unpaid
        // The refusal is read from tv_msg of the newest dialog and compared with the
        // pay_not_approved string.
        assertEquals(app.getString(R.string.pay_not_approved), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_msg));
        // An unapproved payment neither moves to another screen nor leaves a request on the
        // server.
        assertNull(AppRun.next(nice));
        assertEquals(0, requests().length());

        BillingStandIn.setApproved(true);
        nice.findViewById(R.id.btn_pay).performClick();
        // Built through a controller instead of AppRun.start, so the screen can be recreated
        // below.
        ActivityController<PayCompleteActivity> doneRun = Robolectric.buildActivity(PayCompleteActivity.class, AppRun.next(nice)).setup();
        assertTrue(AppRun.until(() -> requests().length() == 1, 5000)); // [CU01]
        // Remembered so that any dialog raised after recreation can be detected by identity.
        Dialog shown = ShadowDialog.getLatestDialog();
        doneRun.recreate(); // the screen turned: no second request, so no refusal of it shown
        // Passes only if no newer dialog appears during the full 2 s wait; until returns false on
        // timeout.
        assertFalse(AppRun.until(() -> ShadowDialog.getLatestDialog() != shown, 2000));
        PayCompleteActivity done = doneRun.get();
        assertEquals("Lee", text(done, R.id.tv_name));
        assertEquals("01012345678", text(done, R.id.tv_phone));
        assertEquals("01012345678", text(done, R.id.tv_request_phone));
        assertEquals("04001", text(done, R.id.tv_addr1));
        // The second and third address fields appear joined by a comma with no space after it.
        assertEquals("45 World Cup-ro, Mapo-gu,Apt 101", text(done, R.id.tv_addr2));
        JSONObject stored = requests().getJSONObject(0);
        // The stored amount is the ungrouped 30000, unlike the 30,000 shown on the pay screen.
        assertEquals("30000", stored.getString("bill_amt"));
        assertEquals("45 World Cup-ro, Mapo-gu", stored.getString("mem_address1"));

        RequestActivity again = AppRun.start(RequestActivity.class, new Intent()); // [CU00] now says bought
        assertTrue(AppRun.until(() -> app.getString(R.string.request_check).equals(message()), 5000));
        // Dismissing the already-bought message is what closes the gate screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.until(again::isFinishing, 2000)); // the gate stays shut
    }

    @Test
    public void requestFormAsksForAddressConsentsAndACarFirst() throws Exception {
        logIn();
        RequestInputActivity form = openForm();
        orderer(form);
        form.findViewById(R.id.next).performClick(); // no address yet
        // message() returns text only while the newest dialog is still showing.
        assertEquals(app.getString(R.string.no_address), message());

        ((EditText) form.findViewById(R.id.et_addr1)).setText("04001");
        ((EditText) form.findViewById(R.id.et_addr2)).setText("45 World Cup-ro");
        ((EditText) form.findViewById(R.id.et_addr3)).setText("Apt 101");
        form.findViewById(R.id.next).performClick(); // no car registered
        assertEquals(app.getString(R.string.no_car), message());
        form.findViewById(R.id.iv_emblem).performClick();
        // The wizard's Intent is taken from the for-result queue, so it can be answered later with
        // receiveResult.
        Intent wizard = shadowOf(form).getNextStartedActivityForResult().intent;
        // The same start is also read through AppRun.next and dropped, so the assertNull after the
        // missing consent sees only what the next button starts.
        AppRun.next(form);
        assertEquals(CarInfoActivity.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra("request", false));
        AppRun.addCar("12GA3456", "2018", "1998"); // what the wizard does, then back on the form
        logIn();
        // Delivering RESULT_OK makes the form show the car model within the 5 s wait below.
        shadowOf(form).receiveResult(wizard, Activity.RESULT_OK, null);
        assertTrue(AppRun.until(() -> "Hyundai".equals(text(form, R.id.tv_car_model)), 5000));

        form.findViewById(R.id.iv_agree1).performClick();
        form.findViewById(R.id.iv_agree2).performClick(); // the third consent is missing
        form.findViewById(R.id.next).performClick();
        assertEquals(app.getString(R.string.no_agree), message());
        // With a consent missing, the next button shows a message and starts nothing.
        assertNull(AppRun.next(form));
        form.findViewById(R.id.iv_agree3).performClick();
        form.findViewById(R.id.next).performClick();
        assertEquals(PayActivity.class.getName(), AppRun.next(form).getComponent().getClassName());
    }

    @Test
    public void j33PartnersNearTheDeviceAreListedNearestFirstMappedAndDetailed() {
        here(37.5560, 126.9100); // in Mapo: Mapo Auto Service is nearer than Gangnam Car Care
        PartnerSearchActivity search = AppRun.start(PartnerSearchActivity.class, new Intent());
        ListView list = search.findViewById(R.id.lv_list);
        assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 2, 5000)); // [T013]
        assertEquals("Mapo Auto Service", text(AppRun.row(list, 0), R.id.tv_title));
        // The distance is rendered with one decimal and a km suffix.
        assertEquals("0.1km", text(AppRun.row(list, 0), R.id.tv_far));
        assertEquals("Gangnam Car Care", text(AppRun.row(list, 1), R.id.tv_title));

        AppRun.row(list, 0).findViewById(R.id.ll_item).performClick();
        // A row click opens the map, but only with GPS on; the last test covers the GPS-off path.
        SearchMapActivity map = AppRun.start(SearchMapActivity.class, AppRun.next(search));
        assertEquals("Mapo Auto Service", text(map, R.id.tv_title)); // the row's partner preselected
        map.findViewById(R.id.ll_btn1).performClick();
        assertEquals("tel:010-5550-0122", AppRun.next(map).getDataString()); // its phone, before any marker is tapped
        // The map view is reached as the first child of rl_mapview, which is a MapLayout.
        MapView mapView = ((MapLayout) ((ViewGroup) map.findViewById(R.id.rl_mapview)).getChildAt(0)).getMapView();
        MapPOIItem gangnam = null;
        for (MapPOIItem m : mapView.getPOIItems()) if (m.getItemName().equals("Gangnam Car Care")) gangnam = m;
        assertEquals(3, mapView.getPOIItems().length); // two markers, the row's drawn again as selected
        // The marker is selected in code, and afterwards the bottom panel shows that partner's
        // name and address.
        mapView.selectPOIItem(gangnam, false);
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals("Gangnam Car Care", text(map, R.id.tv_title));
        assertEquals("12 Teheran-ro, Gangnam-gu, Seoul", text(map, R.id.tv_place));

        map.findViewById(R.id.iv_image).performClick();
        // Tapping the image opens the detail screen for the partner currently selected on the map.
        PartnerDetailActivity detail = AppRun.start(PartnerDetailActivity.class, AppRun.next(map));
        assertTrue(AppRun.until(() -> "Gangnam Car Care".equals(text(detail, R.id.tv_title)), 5000)); // [T014]
        assertEquals("010-5550-0111", text(detail, R.id.tv_phone));
        detail.findViewById(R.id.ll_btn1).performClick();
        assertEquals("tel:010-5550-0111", AppRun.next(detail).getDataString());
        assertEquals("38", text(detail, R.id.tv_comment));
        // Takes the first page of the pager; its image is filled only after the download finishes,
        // hence the wait.
        ImageView photo = ((ViewGroup) detail.findViewById(R.id.vp_pager)).getChildAt(0).findViewById(R.id.iv_image);
        assertTrue(AppRun.until(() -> photo.getDrawable() != null, 5000)); // downloaded and decoded

        server.stop(); // the server gone: the next detail request fails and leaves no number to dial
        // Remembered so that the dialog raised by the failing load can be told apart from older
        // ones.
        Dialog before = ShadowDialog.getLatestDialog();
        map.findViewById(R.id.iv_image).performClick();
        PartnerDetailActivity failed = AppRun.start(PartnerDetailActivity.class, AppRun.next(map));
        // Waits for a newer dialog that is no longer showing, that is one opened and closed during
        // the failed load.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        failed.findViewById(R.id.ll_btn1).performClick();
        // After the failure, the call button starts nothing.
        assertNull(AppRun.next(failed));
    }

    @Test
    public void withGpsOffAPartnerRowAsksForItInsteadOfOpeningTheMap() {
        here(37.4979, 127.0286);
        // Only the network provider is allowed, so GPS reads as off while a location is still
        // known.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network");
        PartnerSearchActivity search = AppRun.start(PartnerSearchActivity.class, new Intent());
        ListView list = search.findViewById(R.id.lv_list);
        assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 2, 5000));
        AppRun.row(list, 0).findViewById(R.id.ll_item).performClick();
        // The row click shows an alert asking for GPS instead of starting the map.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ble_gps_on), shadowOf(ask).getMessage().toString());
        assertNull(AppRun.next(search));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the positive button's handler runs before the started Intent
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppRun.next(search).getAction());
    }

    /** RequestActivity [CU00] finds nothing bought, its button opens the form. */
    private RequestInputActivity openForm() {
        RequestActivity gate = AppRun.start(RequestActivity.class, new Intent());
        // Waits until the gate has stored the product name in UserPref, which marks its product
        // query as done.
        assertTrue(AppRun.until(() -> "CubeBox".equals(pref.getString("good_name")), 5000)); // product and price stored
        // A gate that is not finishing means nothing has been bought yet; j32 checks the opposite
        // case after paying.
        assertFalse(gate.isFinishing());
        gate.findViewById(R.id.btn_request).performClick();
        // Kept in formRun so fill can later move the form through its lifecycle.
        formRun = Robolectric.buildActivity(RequestInputActivity.class, AppRun.next(gate)).setup();
        return formRun.get();
    }

    /** As a user fills the form: address through the postcode page, the same phone for the recipient, all consents. */
    private void fill(RequestInputActivity form) {
        orderer(form);
        form.findViewById(R.id.btn_searchaddr).performClick();
        Intent page = AppRun.next(form);
        // The address button opens WebActivity with Define.URL_FIND_ADDR as its url extra.
        assertEquals(Define.URL_FIND_ADDR, page.getStringExtra("url"));
        WebActivity web = AppRun.start(WebActivity.class, page);
        // The bridge is the object the activity registered on its WebView under the name
        // webInterface.
        WebActivity.webViewGet bridge = (WebActivity.webViewGet) shadowOf((WebView) web.findViewById(R.id.web_view))
                .getJavascriptInterface("webInterface");
        // Called off the main thread, as Android calls a JavaScript interface from page script on
        // a background thread.
        Thread js = new Thread(() -> bridge.loadPage("", "04001", "45 World Cup-ro, Mapo-gu")); // the page's script: a zone code, no old postcode
        js.start();
        // The web screen finishes after the bridge call, which means the address has been handed
        // back.
        assertTrue(AppRun.until(web::isFinishing, 5000));
        // Cycling the form to resumed, after which its fields hold the zone code and address from
        // the bridge.
        formRun.pause().stop().restart().resume(); // back on the form
        assertEquals("04001", text(form, R.id.et_addr1));
        assertEquals("45 World Cup-ro, Mapo-gu", text(form, R.id.et_addr2));
        ((EditText) form.findViewById(R.id.et_addr3)).setText("Apt 101");
        form.findViewById(R.id.ll_agree_all).performClick();
    }

    /** The orderer's name and phone, the prefix picked from its list, and "same as orderer" for the recipient. */
    private static void orderer(Activity form) {
        ((EditText) form.findViewById(R.id.et_name)).setText("Lee");
        // Opens the prefix dialog; its first row is 010, as the check on tv_phone4 below confirms.
        form.findViewById(R.id.ll_phone1).performClick();
        ListView prefixes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        AppRun.row(prefixes, 0).findViewById(R.id.tv_text).performClick();
        ((EditText) form.findViewById(R.id.et_phone2)).setText("1234");
        ((EditText) form.findViewById(R.id.et_phone3)).setText("5678");
        // Copies the orderer's phone to the recipient fields, which the two checks that follow
        // verify.
        form.findViewById(R.id.ll_phone_same).performClick();
        assertEquals("010", text(form, R.id.tv_phone4));
        assertEquals("5678", text(form, R.id.et_phone6));
    }

    private void here(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Becomes the GPS last known location that the partner screens read.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null when there is no dialog or the newest one is dismissed, so an old message is never
        // taken for the current one.
        return d == null || !d.isShowing() ? null : text(d.getWindow().getDecorView(), R.id.tv_msg);
    }

    private JSONArray requests() {
        // optJSONArray gives null when the account has no requests entry.
        return server.account(MAIL).optJSONArray("requests");
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Works for EditText too, since EditText is a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void logIn() {
        AppRun.logIn(MAIL, PW);
    }
}
