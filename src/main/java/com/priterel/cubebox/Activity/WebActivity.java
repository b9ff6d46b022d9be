/*
 * Shows a web page in a full-screen WebView. The page address, an optional title and whether to
 * show the title bar come from the intent extras "url", "title" and "isShowTitle". onCreate first
 * checks for a BTManager instance; without one, it sends the user back to the intro and closes.
 * Otherwise it binds the views, and for partner pages on Android 6.0 and later it loads only once
 * fine location permission is held, closing if the permission is refused. While loaded, the page
 * can close the screen through a "/back.asp" link, open the dialer or messaging app, and raise
 * native alert and confirm dialogs. It can also hand a picked address back through the
 * "webInterface" JavaScript bridge, which stores it on DataManager and closes the screen.
 */
package com.priterel.cubebox.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.AddrItem;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.Define;

public class WebActivity extends AppCompatActivity {
    private final String TAG = "WebActivity";
    /**
     * Request code sent with the location request and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST_LOCATION = 0;

    RelativeLayout rl_title;
    TextView tv_title;
    WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        // Without a BTManager instance the screen sets up no views and loads nothing; it opens the
        // intro through Define.gotoIntro and closes itself.
        if(BTManager.getInstance()==null){
            Define.gotoIntro(this);
            this.finish();
        } else {
            initRes();

            // Only addresses containing this partner path need location. From API 23 (M) the
            // permission is granted at run time, so loading waits on permissionCheck; on older
            // versions permissions are granted at install, so the page loads at once.
            if (getIntent().getStringExtra("url").contains("Cuwebbe/#/pageIndex?flag=partner&token=")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionCheck();
                } else {
                    initWebView();
                }
            } else {
                initWebView();
            }
        }
    }

    /**
     * Binds the three views; it runs before initWebView, which reads every one of them.
     */
    private void initRes(){
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        tv_title = (TextView)findViewById(R.id.tv_title);
        web_view = (WebView)findViewById(R.id.web_view);
    }

    /**
     * Configures the WebView, attaches the JavaScript bridge and both clients, and only then loads
     * the intent's URL, so the first page load already goes through the custom clients and can
     * reach the bridge.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView(){
        web_view.getSettings().setUseWideViewPort(true);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setPluginState(WebSettings.PluginState.ON);
        //웹 페이지 확대 기능 추가.
        web_view.getSettings().setUseWideViewPort(true);
        //웹 페이지 로딩 해줌. 우선순위를 높임.
        web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 웹뷰 캐시 사용 안 함.
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 로컬 스토리지 사용
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.getSettings().setDatabaseEnabled(true);
        web_view.getSettings().setAppCacheEnabled(true);
        web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Page scripts reach the loadPage method of webViewGet as
        // window.webInterface.loadPage(...); only methods marked @JavascriptInterface are exposed
        // this way.
        web_view.addJavascriptInterface(new webViewGet(), "webInterface");
        web_view.setWebViewClient(new CustomWebViewClient());
        web_view.setWebChromeClient(new CustomWebChromeClient());

        if(getIntent()!=null) {
            // The title bar is hidden unless the caller passed isShowTitle as true.
            rl_title.setVisibility(getIntent().getBooleanExtra("isShowTitle", false) ? View.VISIBLE : View.GONE);
            tv_title.setText(getIntent().getStringExtra("title"));
            web_view.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    /**
     * With the permission already held, the page loads straight away. Otherwise the system prompt
     * is shown and the answer arrives in onRequestPermissionsResult, which either loads or closes.
     */
    private void permissionCheck(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            initWebView();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case MY_PERMISSION_REQUEST_LOCATION:
                // One permission was requested, so the first result is its answer; refusing closes
                // the screen rather than showing the page without location.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    finish();
                } else {
                    initWebView();
                }
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Any URL containing "/back.asp" is treated as a close request: the screen finishes
            // and the URL is never loaded.
            if(url.contains("/back.asp")){
                finish();
                return true;
            }

            // tel: links open the dialer with the number filled in; nothing is dialled until the
            // user confirms there.
            if(url.startsWith("tel:")){
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(callIntent);
                return true;
            }

            // ACTION_SENDTO with an sms: URI opens a messaging app addressed to that number.
            if(url.startsWith("sms:")){
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(smsIntent);
                return true;
            }

            // Returning false lets the WebView load every other URL itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        // A dialog closed with back answers the page's alert or confirm as cancelled.
        private DialogInterface.OnCancelListener cancelsOnBack(final JsResult result) {
            return new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            };
        }

        /**
         * Returning true tells the WebView the app shows the dialog itself. The page's alert()
         * stays blocked until finalRes is confirmed or cancelled, so each way out of the dialog
         * must call one of them.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult finalRes) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finalRes.confirm();
                        }
                    })
                    .setCancelable(true)
                    .setOnCancelListener(cancelsOnBack(finalRes))
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult finalRes) {
            // The page's confirm() returns true when OK calls confirm, and false when Cancel or
            // the back key calls cancel.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {
                                    finalRes.confirm();
                                }})
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finalRes.cancel();
                                }
                            })
                    .setCancelable(true)
                    .setOnCancelListener(cancelsOnBack(finalRes))
                    .create()
                    .show();

            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Only the page this screen was opened with gets the location, not pages it links to.
            callback.invoke(origin, getIntent().getStringExtra("url").startsWith(origin + "/"), false);
        }
    }

    /**
     * Object exposed to page scripts as "webInterface"; its method is called from JavaScript, not
     * from the activity.
     */
    public class webViewGet {
        @JavascriptInterface
        public void loadPage(String postcode , String zonecode, String fullRoadAddr){
            AddrItem item = new AddrItem();
            item.postcode = postcode;
            item.zonecode = zonecode;
            item.fullRoadAddr = fullRoadAddr;
            // The address parts are kept together in a new AddrItem that replaces whatever
            // DataManager.getInstance().addritem held before; the screen then closes.
            DataManager.getInstance().addritem = item;
            finish();
        }
    }

}
