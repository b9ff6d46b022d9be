/*
 * Shows ten fault-category tiles whose highlight follows the DTC flags in btManager.getDtcInfo,
 * plus a list bound to items. onCreate looks up the views, binds the adapter, paints the tiles and
 * then simulates a reload click, which shows a non-cancelable progress dialog and sends
 * CMD.Diag_DTC when OBD is connected. Replies handled in onReceivedPacket reload dtcInfo and
 * repaint the tiles on the main thread. Tapping a tile toggles its entry in isSels, resizes and
 * reskins it, and scrolls the list to the same position.
 */
package com.priterel.cubebox.Activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.DtcProgressDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.RecordAdapter;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.RecordItem;
import com.priterel.cubebox.obd.CMD;
import com.priterel.cubebox.obd.PacketCheck;
import com.priterel.cubebox.obd.ReceiveListener;
import com.priterel.cubebox.obd.item.DtcInfo;
import com.priterel.cubebox.service.Define;

import java.util.ArrayList;

public class RecordActivity extends AppCompatActivity implements View.OnClickListener,ReceiveListener {
    private final String TAG = RecordActivity.class.getSimpleName();
    LinearLayout ll_back,ll_reload;
    ImageView[] iv_rcds;
    TextView[] tv_rcds;
    LinearLayout[] ll_rcds;
    ListView lv_list;
    RecordAdapter adapter;
    private BTManager btManager;

    /**
     * The list the adapter shows; onReceivedPacket clears and rebuilds it before refreshing the
     * adapter.
     */
    ArrayList<RecordItem> items = new ArrayList<>();

    /**
     * drawables, drawables_on, typeNames and the three resource ID arrays are all indexed by
     * tile position 0 to 9 and must keep the same length and order.
     */
    int[] drawables = {R.drawable.vehicle01_off, R.drawable.vehicle02_off, R.drawable.vehicle03_off,
            R.drawable.vehicle04_off, R.drawable.vehicle05_off, R.drawable.vehicle06_off,
            R.drawable.vehicle07_off, R.drawable.vehicle08_off, R.drawable.vehicle09_off, R.drawable.vehicle10_off };
    int[] drawables_on = {R.drawable.vehicle01_on, R.drawable.vehicle02_on, R.drawable.vehicle03_on,
            R.drawable.vehicle04_on, R.drawable.vehicle05_on, R.drawable.vehicle06_on,
            R.drawable.vehicle07_on, R.drawable.vehicle08_on, R.drawable.vehicle09_on, R.drawable.vehicle10_on };
    int[] typeNames = {R.string.record_1, R.string.record_2, R.string.record_3,
            R.string.record_4, R.string.record_5, R.string.record_6,
            R.string.record_7, R.string.record_8, R.string.record_9, R.string.record_10};

    int[] iv_rcd_res_id = {R.id.iv_rcd1,R.id.iv_rcd2,R.id.iv_rcd3, R.id.iv_rcd4, R.id.iv_rcd5,
            R.id.iv_rcd6,R.id.iv_rcd7,R.id.iv_rcd8, R.id.iv_rcd9, R.id.iv_rcd10};
    int[] tv_rcd_res_id = {R.id.tv_rcd1,R.id.tv_rcd2,R.id.tv_rcd3, R.id.tv_rcd4, R.id.tv_rcd5,
            R.id.tv_rcd6,R.id.tv_rcd7,R.id.tv_rcd8, R.id.tv_rcd9, R.id.tv_rcd10};
    int[] ll_rcd_res_id = {R.id.ll_rcd1,R.id.ll_rcd2,R.id.ll_rcd3, R.id.ll_rcd4, R.id.ll_rcd5,
            R.id.ll_rcd6,R.id.ll_rcd7,R.id.ll_rcd8, R.id.ll_rcd9, R.id.ll_rcd10};
    /**
     * One selection flag per tile, all false at start; toggled and read only in onClick.
     */
    boolean[] isSels = new boolean[10];
    DtcInfo dtcInfo = new DtcInfo();

    DtcProgressDialog dtcProgressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // Without a BTManager singleton it returns to the intro before any view is looked up, so
        // nothing below runs.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        btManager = BTManager.getInstance();
        // The tiles take their first state from the DTC flags the manager already holds, before
        // any reload reply comes in.
        dtcInfo = btManager.getDtcInfo();
        init();
        addRecordItems();
        setList();
        setRecordState();
        // performClick runs onClick with ll_reload, so it must come after init has found that view
        // and set this activity as its listener.
        ll_reload.performClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each start so parsed packets reach this activity's onReceivedPacket.
        btManager.setReceiveParserListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onReceivedPacket(byte[] bytes, int i) {
        byte cmd = bytes[PacketCheck.IDX_CMD];
        // Diag_DTC and Noti_DTC are the replies that carry DTC flags; UI updates are posted to the
        // main thread because this callback may come from the Bluetooth side.
        if (cmd == CMD.Diag_DTC || cmd == CMD.Noti_DTC) {
            // dtcInfo is reread from the manager rather than parsed from the packet bytes here.
            dtcInfo = btManager.getDtcInfo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRecordState();
                    items.clear();
                    addRecordItems();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
            return;
        }
        if (v == ll_reload) {
            dtcProgressDialog = new DtcProgressDialog(this);
            // Not cancelable, so the back key does not close the dialog and the empty cancel
            // listener is not reached that way.
            dtcProgressDialog.setCancelable(false);
            dtcProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dtcProgressDialog.show();
            // When OBD is not connected the dialog is still shown but no request goes out.
            if (btManager.isOBDConnected()) {
                btManager.send(CMD.Diag_DTC, null);
            }
            return;
        }
        // Tiles are matched by identity against ll_rcds; position i also serves as the list
        // position and the drawable index.
        for (int i = 0; i < ll_rcds.length; i++) {
            if (v == ll_rcds[i]) {
                isSels[i] = !isSels[i];
                // The tile's current activation is passed through, so a selection change alters
                // size and image but keeps the fault color.
                setSelectedState(iv_rcds[i],tv_rcds[i], i, iv_rcds[i].isActivated(), isSels[i]);
                lv_list.setSelection(i);
                return;
            }
        }
    }

    public void init(){
        // Each view array takes its length from its resource ID array, so all three hold ten
        // entries.
        iv_rcds = new ImageView[iv_rcd_res_id.length];
        tv_rcds = new TextView[tv_rcd_res_id.length];
        ll_rcds = new LinearLayout[ll_rcd_res_id.length];

        for(int i = 0; i < iv_rcd_res_id.length; i++){
            iv_rcds[i] = (ImageView)findViewById(iv_rcd_res_id[i]);
        }
        for(int i = 0; i < tv_rcd_res_id.length; i++){
            tv_rcds[i] = (TextView)findViewById(tv_rcd_res_id[i]);
        }
        for(int i = 0; i < ll_rcd_res_id.length; i++){
            ll_rcds[i] = (LinearLayout)findViewById(ll_rcd_res_id[i]);
            ll_rcds[i].setOnClickListener(this);
        }
        lv_list = findViewById(R.id.lv_list);
        ll_back = findViewById(R.id.ll_back);
        ll_reload = findViewById(R.id.ll_reload);
        ll_back.setOnClickListener(this);
        ll_reload.setOnClickListener(this);
    }
    public void addRecordItems(){
        for (int i = 0; i < typeNames.length; i++) {
        }

    }

    private void setRecordState() {
        for (int i = 0; i < iv_rcds.length; i++) {
            // Tile i is activated when dtcInfo.isDTC(i) is true and its label turns red, otherwise
            // gray; selection size and image are not touched here.
            iv_rcds[i].setActivated(dtcInfo.isDTC(i));
            tv_rcds[i].setTextColor(iv_rcds[i].isActivated() ? getResources().getColor(R.color.red) : getResources().getColor(R.color.gray));
        }
    }

    public void setList(){
        adapter = new RecordAdapter(this,R.layout.item_record,items);
        lv_list.setAdapter(adapter);
    }



    /**
     * A selected tile gets 60 dp, its _on drawable and 15 sp text; an unselected one gets 55 dp,
     * its _off drawable and 14 sp; the label color follows activation in both cases.
     */
    public void setSelectedState(ImageView img ,TextView text ,int index, boolean activation, boolean selection){
        if(selection) {
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.width = convertDpToPixel(60);
            params.height = convertDpToPixel(60);
            img.setLayoutParams(params);
            img.setBackground(getResources().getDrawable(drawables_on[index]));
            img.setActivated(activation);
            text.setTextSize(15);
            if(activation){
                text.setTextColor(getResources().getColor(R.color.red));
            } else{
                text.setTextColor(getResources().getColor(R.color.gray));
            }
        }else{
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.width = convertDpToPixel(55);
            params.height = convertDpToPixel(55);
            img.setLayoutParams(params);
            img.setBackground(getResources().getDrawable(drawables[index]));
            img.setActivated(activation);
            text.setTextSize(14);
            if(activation){
                text.setTextColor(getResources().getColor(R.color.red));
            } else{
                text.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    public static int convertDpToPixel(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline using the system display metrics, so 60
        // dp at 480 dpi gives 60 times 3, which rounds to 180 px.
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }
}
