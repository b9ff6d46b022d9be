/*
 * Lists partner agents near the device and hands the list to a map screen. onCreate builds the
 * three search-type choices from string resources and binds the views. When a last known GPS fix
 * exists, it passes that fix to onLocationChange, which stores it and posts the list request;
 * onWebResult then refills the adapter's list in place. Opening the map, from a row or from the
 * map button, first checks on Lollipop and later that the GPS provider is on, and otherwise shows
 * a settings prompt. When allowed, it puts the current list and location into the DataManager
 * singleton before starting SearchMapActivity.
 */
package com.priterel.cubebox.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.Dialog.SimpleListDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.PartnerSearchAdapter;
import com.priterel.cubebox.item.PartnerSearchItem;
import com.priterel.cubebox.item.SimpleListItem;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.LocationChangeListener;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.PartnerDetailPro;
import com.priterel.cubebox.web.PartnerListPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PartnerSearchActivity extends AppCompatActivity implements View.OnClickListener, ResultListener, LocationChangeListener {
    LinearLayout ll_back, ll_setplace, ll_type;
    Button btn_1, btn_2;
    TextView tv_type;
    ListView lv_list;
    Intent intent;
    Location location;
    /**
     * Backing list of the adapter. It is cleared and refilled but not replaced, so the adapter
     * keeps seeing the current entries.
     */
    ArrayList<PartnerSearchItem> items = new ArrayList<>();
    PartnerListPro partnerListPro;
    PartnerSearchAdapter adapter;
    ArrayList<SimpleListItem> simpleListItems = new ArrayList<>();
    /**
     * Labels for the type picker; each label's index becomes its item id, "0" to "2".
     */
    int[] simpletxt = new int[]{R.string.partner_search_type1, R.string.partner_search_type2, R.string.partner_search_type3};
    private UserPref userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_search);
        userPref = new UserPref(getApplicationContext());
        for (int i=0; i<simpletxt.length; i++){
            SimpleListItem item = new SimpleListItem();
            item.id = String.valueOf(i);
            item.name = getResources().getString(simpletxt[i]);
            simpleListItems.add(item);
        }
        init();
        // The partner list is asked for around the device's last known GPS fix, once there is one.
        Location last = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) onLocationChange(last);
        // Besides the list, one fixed agent's detail is requested on start, and its reply is not
        // handled in onWebResult.
        getTest();
    }

    public void init() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_setplace = (LinearLayout) findViewById(R.id.ll_setplace);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        tv_type = (TextView) findViewById(R.id.tv_type);
        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        lv_list = (ListView) findViewById(R.id.lv_list);

        adapter = new PartnerSearchAdapter(this, R.layout.item_partner_search, items, new PartnerSearchAdapter.ListItemClickListener() {
            @Override
            public void click(int id) {
                // From Lollipop on, the map opens only when GPS is on; otherwise the prompt to turn
                // it on is shown.
                if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP && !chkGpsService()){

                }else{
                    // The list and the fix are shared through DataManager rather than as extras.
                    // pos carries the tapped row's id, and isList is set to true here but not by
                    // the map button.
                    DataManager.getInstance().setPartnerSearchItems(items);
                    DataManager.getInstance().nowLoc = location;
                    Intent j = new Intent(PartnerSearchActivity.this, SearchMapActivity.class);
                    j.putExtra("isList",true);
                    j.putExtra("pos",id);
                    startActivity(j);
                }
            }
        });
        lv_list.setAdapter(adapter);

        ll_back.setOnClickListener(this);
        ll_setplace.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == ll_type) {
            // Only the chosen label is shown; the choice's id is not kept anywhere.
            SimpleListDialog dialog = new SimpleListDialog(this, simpleListItems, new SimpleListDialog.OnItemClicked() {
                @Override
                public void onClicked(String id, String text) {
                    tv_type.setText(text);
                }
            });
            dialog.show();
        } else if(v == ll_setplace){
            // Below Lollipop this button does nothing. From Lollipop on, chkGpsService shows the
            // prompt when GPS is off.
            if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP ){
                chkGpsService();

            }
        } else if(v == btn_1){

        } else if(v == btn_2){
            // Same check and hand-off as a row tap, but without the isList and pos extras.
            if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP && !chkGpsService()){
            }else{
                DataManager.getInstance().setPartnerSearchItems(items);
                DataManager.getInstance().nowLoc = location;
                Intent j = new Intent(PartnerSearchActivity.this, SearchMapActivity.class);
                startActivity(j);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private boolean chkGpsService() {

        // The setting is a comma-separated list of enabled providers. The check passes when "gps"
        // appears anywhere in it, as in "network,gps".
        String gps = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (gps.indexOf("gps", 0) < 0) {

            gpsOnDialog();
            return false;

        }

        return true;
    }

    /**
     * Non-null while a GPS prompt has been built and not yet answered with OK, so repeated checks
     * do not stack dialogs.
     */
    AlertDialog.Builder gsDialog = null;

    private void gpsOnDialog(){

        if(gsDialog != null)
            return;

        gsDialog = new AlertDialog.Builder(this);
        // Cannot be dismissed without a choice: cancel ends the activity and the process, and OK
        // opens the system location settings.
        gsDialog.setCancelable(false);
        gsDialog.setMessage(R.string.ble_gps_on);
        gsDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                startActivity(intent);
                // Cleared only on OK, so the next failed check can show a new prompt.
                gsDialog = null;
            }
        });

        AlertDialog alert = gsDialog.create();
        alert.show();
    }

    private void getPartnerList(){
        if (partnerListPro == null)
            partnerListPro = new PartnerListPro();
        // Expects location to be set; it is only called from onLocationChange after the field is
        // assigned. Longitude is sent before latitude, both as decimal strings.
        partnerListPro.postJson(this, "1", "0", "", String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()),this);
    }

    private void getTest(){
        PartnerDetailPro partnerDetailPro = new PartnerDetailPro();
        partnerDetailPro.postJson(this, "A00012", this);
    }

    @Override
    public void onLocationChange(Location l) {
        // Each new fix replaces the stored one and posts a fresh list request through the same
        // request object.
        location = l;
        getPartnerList();
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String result) {
        switch (error){
            case SUCCESS:
                switch (cmd){
                    case sendPartnerList:
                        // Refilled in place: the adapter was built on this list object.
                        items.clear();
                        items.addAll(partnerListPro.partnerSearchItems);
                        adapter.notifyDataSetChanged();
                        break;
                }
                break;
            default:
                SimpleDialog simpleDialog = new SimpleDialog(this);
                switch (cmd){
                    case sendSignUp:
                        break;
                }
                if (!isFinishing()){

                }
                break;
        }
    }
    // Caches the image under external storage by its file name and returns the local path
    public String imageDownload(String picUrl) {
        try {
            String fileName = "";
            // Both slash kinds split the URL, so the last token is the file name used as the cache
            // key. Two URLs ending in the same name share one cached file.
            StringTokenizer str = new StringTokenizer(picUrl, "\\/");

            while (str.hasMoreTokens()) {
                fileName = str.nextToken();
            }
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/cubepatner/");
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "cubebox/cubepatner/" + fileName);
            if (!directory.exists()) {
                // mkdirs also creates the missing parent folder.
                directory.mkdirs();
            }
            // A file already cached is reused without any network access.
            if (!file.exists()) {
                URL url = new URL(picUrl);


                URLConnection conn = url.openConnection();
                conn.connect();

                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                // The download is decoded to a bitmap and written back as JPEG at quality 100. The
                // cached file therefore holds JPEG data whatever the source format or file
                // extension.
                Bitmap bm = BitmapFactory.decodeStream(bis);
                // A response that does not decode as an image returns an empty string and leaves
                // no file behind.
                if (bm == null) return "";
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream outStream = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.close();

                bis.close();
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty string tells the caller the image is not available, as it does after any
        // exception above.
        return "";
    }

    /**
     * Runs imageDownload on a worker thread, because it may open a network connection; only the
     * first argument is used.
     */
    class ImgTask extends AsyncTask<String, Void,String>{
        private ImageView imv;

        int i = 0;
        @Override
        protected String doInBackground(String... string) {

            return imageDownload(string[0]);
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }
}
