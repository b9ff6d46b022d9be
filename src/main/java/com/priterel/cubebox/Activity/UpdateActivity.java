/*
 * Shows the vehicle adapter's firmware version next to the newer one stored in preferences,
 * downloads the firmware file when needed and drives the update over Bluetooth. Screen state comes
 * from setUpdateState, whose value is kept in update_type, while isUpdating and isFail carry
 * progress across callbacks. Control starts in onCreate, then in onStart, which asks for location
 * and then for Bluetooth before connecting. Updates start from the button dialog or from a launch
 * intent with work_type 3. The activity is registered with the BTManager singleton as its
 * Bluetooth, receive and firmware-update listener until runFinish clears all three.
 */
package com.priterel.cubebox.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTListener;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.bt.EnumBTState;
import com.priterel.cubebox.obd.CMD;
import com.priterel.cubebox.obd.FWUpdateListener;
import com.priterel.cubebox.obd.PacketCheck;
import com.priterel.cubebox.obd.ReceiveListener;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.FileManger;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.view.PointMiniGraph;
import com.priterel.cubebox.web.CmdEnum;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class UpdateActivity extends AppCompatActivity implements View.OnClickListener, BTListener, FWUpdateListener, ReceiveListener {

 final String TAG = "UpdateActivity";
 TextView tv_per;
 PointMiniGraph circleGraph;
 TextView tv_now_ver, tv_new_ver;
 TextView tv_update;
 ImageView iv_update;
 Button btn_update;
 TextView tv_tx;
 private ProgressDialog progressDialog;
 /**
  * Overwritten in onCreate from the "fw_ver" preference before any comparison uses it.
  */
 short fwNewVer = 114;
 UserPref userPref;
 final int REQUEST_ENABLE_BT = 1;
 final int CMD_RETURN_TIMEOUT = 1000 * 6;
 RelativeLayout rl_graph;
 /**
  * Used as the graph's value range in init and as the end value that drawGraphAnimated must reach
  * before it marks the screen updated.
  */
 long fileLength = 100;

 LinearLayout ll_back;

 /**
  * Indexed by state value: UPDATED (0), NOT_DOWNLOAD (1) and NOT_UPDATED (2) pick the first,
  * second and third image, so these constants must stay in 0..2.
  */
 int[] images = new int[]{R.drawable.firmware_img_new, R.drawable.firmware_img_down, R.drawable.firmware_img_update};
 private static int NOT_DOWNLOAD = 1;// new version - not download
 private static int NOT_UPDATED = 2; // have download file not updated
 private static int UPDATING = 3;    // updating..
 private static int NOT_CONNECTED = 4;
 private static int UPDATED = 0;

 String obdMacAddress = "";

 BluetoothAdapter mBluetoothAdapter = null;
 BTManager btManager;
 Handler handler;

 boolean isUpdating = false;
 boolean isFail = false;
 int work_type = 0;
 /**
  * Holds the last value passed to setUpdateState; onBTState reads it to decide what a disconnect
  * means.
  */
 int update_type = NOT_CONNECTED;
 EnumBTState preState = EnumBTState.disconnected;

 private ProgressDialog pdlgFWdown;

 /**
  * Non-null while the GPS dialog is showing, which keeps onStart from stacking a second one.
  */
 AlertDialog.Builder gsDialog = null;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_update);
  btManager = BTManager.getInstance(); //initialize bluetooth
  // Without the Bluetooth singleton nothing on this screen can work, so the app returns to the
  // intro screen.
  if (btManager == null) { // bluetooth null check
   Define.gotoIntro(this);
   finish();
   return;
  }
  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  userPref = new UserPref(this);
  // For example, fwNewVer 114 against a device reporting 113 selects NOT_UPDATED below and starts
  // the download further down.
  fwNewVer = (short) userPref.getInt("fw_ver");
  handler = new Handler();
  if (getIntent() != null) {
   work_type = getIntent().getIntExtra("work_type", 0);
  }
  init();
  short fwVer = btManager.getFWVer();
  setVer(String.valueOf(fwVer), String.valueOf(fwNewVer));
  BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
  if (bluetoothManager != null) {
   mBluetoothAdapter = bluetoothManager.getAdapter();
  }
  this.btManager.setBtListener(this);
  this.btManager.setReceiveParserListener(this);
  this.btManager.setFwUpdateListener(this);
  // Value 3 starts the update at once, 4 shows the failure text, and any other value picks the
  // screen from the connection state and a version comparison.
  switch (work_type) {
   case 3://doing firmware update
    setUpdateState(UPDATING);
    startFWUpdate(); //firmware update
    break;
   case 4://update fail
    isFail = true;
    setUpdateState(NOT_UPDATED);// not upgrade
    break;
   default:// normal case
    if (btManager.isBtConnected()) {// bluetooth connected
     if (fwNewVer > fwVer) { //server firmware version is bigger than connected bluetooth
      setUpdateState(NOT_UPDATED); // not upgrade
     } else {
      setUpdateState(UPDATED);
     }
    } else {
     setUpdateState(NOT_CONNECTED); // not bluetooth connected
    }
    break;
  }

  // Runs whatever work_type was, so the file is fetched or handed to BTManager even when an update
  // is starting.
  if (fwNewVer > fwVer) {
   downloadUpdateFile(userPref.getString("fw_url"));//Firmware not Updated
  }
 }

 @Override
 protected void onNewIntent(Intent intent) {
  super.onNewIntent(intent);
  // Unlike onCreate, values other than 3 and 4 leave the current screen unchanged.
  work_type = intent.getIntExtra("work_type", 0);
  switch (work_type) {
   case 3:
    // Set before the task runs, so a disconnect during the reboot is reported as a failure rather
    // than ending the screen.
    isUpdating = true;
    setUpdateState(UPDATING);
    startFWUpdate();
    break;
   case 4:
    isFail = true;
    setUpdateState(NOT_UPDATED);
    break;
  }
 }

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  switch (requestCode) {
   case REQUEST_ENABLE_BT:
    if (resultCode == RESULT_OK) {
     // Completes the connection that onStart skipped while Bluetooth was off.
     connectOBD(); //bluetooth on
    }
    break;
   default:
    super.onActivityResult(requestCode, resultCode, data);
  }
 }

 @Override
 protected void onStart() {
  super.onStart();
  // On Lollipop and later the location check comes first; returning early keeps the Bluetooth
  // request and the connection from running until location is on.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
   //gps on check
   if (!chkGpsService()) {
    gpsOnDialog();
    return;
   }
  }
  // Each early return leaves connectOBD to a later onStart or to onActivityResult.
  if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
   btOn(); //bluetooth on
   return;
  }
  connectOBD();
 }

 @Override
 protected void onStop() {
  super.onStop();
 }

 @Override
 protected void onDestroy() {
  super.onDestroy();
 }

 @Override
 public void onBackPressed() {
  // Routed through finishCheck so leaving during an update is refused.
  finishCheck();
 }

 public void init() {
  ll_back = findViewById(R.id.ll_back);
  rl_graph = findViewById(R.id.rl_graph);
  tv_per = (TextView) findViewById(R.id.tv_per);
  circleGraph = (PointMiniGraph) findViewById(R.id.circleGraph);
  // A sweep from 270 to 630 degrees covers a full circle from the same starting angle.
  circleGraph.setAngleRange(270f, 270f + 360f, false);
  circleGraph.setValueRange(0f, (float) fileLength, false);
  circleGraph.setValue(0f, true);

  tv_now_ver = (TextView) findViewById(R.id.tv_now_ver);
  tv_new_ver = (TextView) findViewById(R.id.tv_new_ver);
  tv_update = findViewById(R.id.tv_update);
  tv_tx = findViewById(R.id.tv_tx);
  iv_update = findViewById(R.id.iv_update);
  btn_update = findViewById(R.id.btn_update);

  ll_back.setOnClickListener(this);
  btn_update.setOnClickListener(this);
 }

 private void setVer(String now, String newVer) {
  tv_now_ver.setText("V" + now);
  tv_new_ver.setText("V" + newVer);
 }

 /**
  * Every branch except the last sets the image, text, button and version colours for one idle
  * state; the final else covers UPDATING and any unknown value by showing only the progress graph.
  */
 private void setUpdateState(int state) {
  update_type = state;
  if (state == UPDATED) {
   iv_update.setBackground(getResources().getDrawable(images[state]));
   iv_update.setVisibility(View.VISIBLE);
   rl_graph.setVisibility(View.GONE);
   tv_update.setText(Html.fromHtml(getResources().getString(R.string.update_center1)));
   btn_update.setVisibility(View.GONE);
   tv_tx.setTextColor(getResources().getColor(R.color.black));
   tv_new_ver.setTextColor(getResources().getColor(R.color.black));
  } else if (state == NOT_DOWNLOAD) {
   iv_update.setBackground(getResources().getDrawable(images[state]));
   iv_update.setVisibility(View.VISIBLE);
   rl_graph.setVisibility(View.GONE);
   tv_update.setText(Html.fromHtml(getResources().getString(R.string.update_center2)));
   btn_update.setVisibility(View.VISIBLE);
   btn_update.setTextColor(getResources().getColor(R.color.black));
   btn_update.setBackgroundColor(getResources().getColor(R.color.main_1));
   btn_update.setText(R.string.update_btn);
   tv_tx.setTextColor(getResources().getColor(R.color.record_error));
   tv_new_ver.setTextColor(getResources().getColor(R.color.record_error));
  } else if (state == NOT_UPDATED) {
   iv_update.setBackground(getResources().getDrawable(images[state]));
   iv_update.setVisibility(View.VISIBLE);
   rl_graph.setVisibility(View.GONE);
   // isFail chooses between the failure text and the normal update prompt for the same button.
   if (isFail) {
    tv_update.setText(Html.fromHtml(getResources().getString(R.string.update_fail)));
   } else {
    tv_update.setText(Html.fromHtml(getResources().getString(R.string.update_center3)));
   }
   btn_update.setVisibility(View.VISIBLE);
   btn_update.setTextColor(getResources().getColor(R.color.white));
   btn_update.setBackgroundColor(getResources().getColor(R.color.btn_green));
   btn_update.setText(R.string.update_update);
   tv_tx.setTextColor(getResources().getColor(R.color.record_error));
   tv_new_ver.setTextColor(getResources().getColor(R.color.record_error));
  } else if (state == NOT_CONNECTED) {
   // images has only three entries, so this state uses its own drawable instead of images[state].
   iv_update.setBackgroundResource(R.drawable.obd_check_img);
   iv_update.setVisibility(View.VISIBLE);
   rl_graph.setVisibility(View.GONE);
   tv_update.setText(Html.fromHtml(getResources().getString(R.string.update_not_connected)));
   btn_update.setVisibility(View.GONE);
   tv_tx.setTextColor(getResources().getColor(R.color.black));
   tv_new_ver.setTextColor(getResources().getColor(R.color.black));
  } else {
   tv_update.setText(R.string.update_1);
   rl_graph.setVisibility(View.VISIBLE);
   iv_update.setVisibility(View.GONE);
   btn_update.setVisibility(View.GONE);
  }
 }

 @Override
 public void onClick(View view) {
  if (view == ll_back) { // back button
   finishCheck();
  } else if (view == btn_update) {
   // Updates start only after the user confirms; cancel just closes the dialog.
   SimpleDialog dialog = new SimpleDialog(this);
   dialog.setMessage(R.string.update_2);
   //ok
   dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
     setUpdateState(UPDATING);
     startFWUpdate(); // firmware update
    }
   });
   //cancel
   dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    } //cancel
   });
   dialog.show();
  }
 }

 @Override
 public void onBTState(EnumBTState enumBTState) {
  switch (enumBTState) {
   case obd_connected: //connect obd bluetooth
    // Stored so connectOBD reconnects to this same device later.
    obdMacAddress = btManager.getDeviceAddress();
    runOnUiThread(new Runnable() {
     @Override
     public void run() {
      short fwVer = btManager.getFWVer();
      setVer(String.valueOf(fwVer), String.valueOf(fwNewVer));
      if (fwNewVer > fwVer) {
       setUpdateState(NOT_UPDATED); // Need Update
      } else {
       setUpdateState(UPDATED); //Updated
      }
     }
    });
    break;
   case disconnected: //disconnect obd bluetooth
    // With no device connected, a disconnect leaves a screen that cannot proceed; the dialog
    // cannot be cancelled and closing it ends the activity.
    if (update_type == NOT_CONNECTED) {
     runOnUiThread(new Runnable() {
      @Override
      public void run() {
       SimpleDialog dialog = new SimpleDialog(UpdateActivity.this);
       dialog.setMessage(R.string.update_need);
       dialog.setCancelable(false);
       dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
         runFinish();
        }
       });
       dialog.show();


      }
     });
    } else {
     // A link lost mid-update is treated as a failed update.
     if (isUpdating) {
      onFWUpdateState(EnumFWUPDATEState.fail);
     }
    }
    break;
  }
  preState = enumBTState;
 }

 @Override
 public void onChanged(byte[] command) {
 }

 @Override
 public void onReceive(byte[] buff) {
 }


 @Override
 public void onReceivedPacket(final byte[] rcvByt, int rcvByteLen) {
  byte cmd = rcvByt[PacketCheck.IDX_CMD];
 }

 /**
  * Puts the device into update mode and waits for its update packet; the result is 0 when that
  * packet arrives (or was already seen), 1 when the reboot command fails to send, 2 after a minute
  * without it, and 3 on any exception.
  */
 private class FWUpdateAsyncTask extends AsyncTask<Integer, Integer, Integer> {
  @Override
  protected void onPreExecute() {
   super.onPreExecute();
  }

  @Override
  protected Integer doInBackground(Integer... integers) {
   try {
    final String deviceAddress = btManager.getDeviceAddress();
    // A device already in update mode needs no reboot, so the task succeeds at once.
    if (btManager.isRcvFWUpdatePacket()) { // firmware update check
     return 0;
    }
    publishProgress(1);
    btManager.startFWUpdate(); // firmware update start

    // The reboot command is what makes the device come back in update mode; a send failure stops
    // the task before the wait loop.
    if (!btManager.send(CMD.Reboot, new byte[]{0x55})) {
     // firmware update send command failed
     return 1;
    }
    long startTime = System.currentTimeMillis();
    // Polls about every 500 ms for up to 60 seconds, reconnecting whenever the link drops, since
    // the device disconnects while it reboots.
    do {
     if (!btManager.isBtConnected()) {
      Thread.sleep(500);
     }
     if (btManager.getEnumBTState() == EnumBTState.disconnected) { //disconnect
      // The reconnect is posted to the UI thread while this background thread keeps sleeping and
      // polling.
      runOnUiThread(new Runnable() {
       @Override
       public void run() {
        btManager.connect(deviceAddress);
       }
      });
      Thread.sleep(500);
     } else {
      if (btManager.isRcvFWUpdatePacket()) { // Update Success
       break;
      } else {
       Thread.sleep(500);
      }
     }
    } while (System.currentTimeMillis() - startTime < 60 * 1000);// 60sec check 1min
    // Checked again after the loop because the loop also ends on timeout.
    if (!btManager.isRcvFWUpdatePacket()) {
     return 2;
    } else {
     return 0;
    }
   } catch (Exception e) {
    e.printStackTrace();
    return 3;
   }
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
   super.onProgressUpdate(values);
   switch (values[0]) {
    case 1:
     closeProgress();
     progressDialog = new ProgressDialog(UpdateActivity.this);
     progressDialog.setMessage(getString(R.string.update_wait));
     progressDialog.setCancelable(false);
     progressDialog.show();
     break;
   }
  }

  @Override
  protected void onPostExecute(Integer result) {
   super.onPostExecute(result);
   closeProgress();
   if (result == 0) {
    // Only marks that the transfer phase has begun; completion and failure arrive later through
    // onFWUpdateState.
    isUpdating = true; // update success
   } else {
    // Every non-zero result shows the failure text via isFail and offers the update button again.
    isFail = true;
    setUpdateState(NOT_UPDATED); //not updated
   }
  }
 }

 private void closeProgress() {
  if (progressDialog != null) {
   progressDialog.dismiss();
  }
  // Cleared even when already null, so calling this twice is harmless.
  progressDialog = null;
 }

 private void startFWUpdate() {
  new FWUpdateAsyncTask().execute();
 }

 @Override
 public void onFWUpdateState(EnumFWUPDATEState enumFWUPDATEState) {
  switch (enumFWUPDATEState) {
   case start:
   case fw_sending:
    isUpdating = true;
    break;
   case end:
    isUpdating = false;
    isFail = false;
    break;
   case fail: // update failed
    isUpdating = false;
    isFail = true;
    runOnUiThread(new Runnable() {
     @Override
     public void run() {
      setUpdateState(NOT_UPDATED); // not upgraded
     }
    });
    break;
  }
 }

 @Override
 public void onFWFileSend(final int pos, final int total) {
  runOnUiThread(new Runnable() {
   @Override
   public void run() {
    // The graph's range is reset to the real packet count on the first packet, replacing the
    // fileLength default.
    if (pos == 0) {
     circleGraph.setValueRange(0f, (float) total, false);
    }
    circleGraph.setValue(pos + 1, true);
    int percent = ((pos+1) * 100) / total;
    tv_per.setText(percent+"%");
   }
  });
 }

 private void finishCheck() {
  // While an update runs the screen cannot be left; the user only sees a message.
  if (isUpdating) {
   SimpleDialog dialog = new SimpleDialog(this);
   dialog.setMessage(R.string.update_back);
   dialog.show();
  } else {
   runFinish();
  }
 }

 private void runFinish() {
  // Detaches all three callbacks so the singleton stops calling into this activity once it is
  // finished.
  btManager.setBtListener(null);
  btManager.setReceiveParserListener(null);
  btManager.setFwUpdateListener(null);
  // The link is kept when a device is registered; otherwise reconnecting is turned off and the
  // connection closed.
  if (!userPref.isRegOBD()) {
   btManager.setReConnect(false);
   btManager.disconnect("UpdateActivity - runFinish");
  }
  finish();
 }

 private void connectOBD() {
  if (btManager != null) {
   // The serial number is cleared before each connection attempt.
   btManager.setCube_obd_sn("");
   // Without an address from an earlier obd_connected event, BTManager picks the device itself.
   if (obdMacAddress.isEmpty()) {
    // no known OBD address yet
    btManager.connect();
   } else {
    btManager.connect(obdMacAddress);
   }
  }
 }

 private void btOn() {
  if (mBluetoothAdapter != null) {
   if (mBluetoothAdapter.isEnabled() == false) {
    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
   }
  }
 }

 private boolean chkGpsService() {
  String gps = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
  // True when the allowed-providers setting contains "gps".
  return !(gps.indexOf("gps", 0) < 0);
 }

 // GPS On Dialog
 private void gpsOnDialog() {

  if (gsDialog != null) return;

  gsDialog = new AlertDialog.Builder(this);
  gsDialog.setCancelable(false);
  gsDialog.setMessage(R.string.ble_gps_on);
  //cancel
  gsDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
   @Override
   public void onClick(DialogInterface dialog, int which) {
    // Without location the screen cannot continue, so declining closes it.
    runFinish();
   }
  });
  //ok
  gsDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
   @Override
   public void onClick(DialogInterface dialog, int which) {
    // gsDialog is reset so the prompt can appear again if location is still off when onStart runs
    // after the settings screen.
    turnGPSOn();
    gsDialog = null;
   }
  });
  gsDialog.create().show();
 }

 private void turnGPSOn() {
  Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
  intent.addCategory(Intent.CATEGORY_DEFAULT);
  startActivity(intent);
 }

 @SuppressLint("StaticFieldLeak")
 class drawGraphAnimated extends AsyncTask<Integer, Integer, Integer> {

  int end = 0;

  @Override
  protected Integer doInBackground(Integer... progress) {
   for (int i = 0; i <= 100; i++) {
    try {
     publishProgress(1, i);
     Thread.sleep(20);
     // end trails the loop, so an interrupted sleep leaves it below 100.
     end = i;
    } catch (Exception e) {
     e.printStackTrace();
     break;
    }
   }
   return end;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
   switch (values[0]) {
    case 1:
     circleGraph.setValue((float) values[1], true);
     tv_per.setText(values[1] + "%");
     break;
   }
  }

  @Override
  protected void onPostExecute(Integer end) {
   super.onPostExecute(end);
   // Only a full run reaching fileLength (100) marks the screen as updated.
   if (end == fileLength) {
    setUpdateState(UPDATED);
   }
  }
 }


 public void downloadUpdateFile(String downUrl) {
  Log.d(TAG, "downloadUrl = " + downUrl);
  // The file path depends on the version, so a file already downloaded for fwNewVer is handed
  // straight to BTManager without a new request.
  File f = FileManger.getUpdateFilePath(fwNewVer);
  Log.d(TAG, "update file = " + f.getAbsolutePath());
  if (f.exists()) {
   if (btManager != null) btManager.setFwFile(fwNewVer);
   return;
  }

  // The dialog cannot be cancelled, which blocks the screen until one of the handlers dismisses
  // it.
  pdlgFWdown = new ProgressDialog(UpdateActivity.this);
  pdlgFWdown.setMessage(getString(R.string.fw_down_wait));
  pdlgFWdown.setCancelable(false);
  pdlgFWdown.show();

  AsyncHttpClient client = new AsyncHttpClient();
  client.get(downUrl, null, new FileAsyncHttpResponseHandler(f) {
   @Override
   public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
    Log.d(TAG, "onFailure statusCode = " + statusCode);
    file.delete(); // a partial file would be taken as downloaded on the next visit
    pdlgFWdown.dismiss();
    pdlgFWdown = null;
    // A failed download ends the screen, since there is nothing to install.
    runFinish();
   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, File file) {
    Log.d(TAG, "onSuccess statusCode = " + statusCode);
    // Registers the new file with BTManager, which presumably uses it for the transfer that
    // FWUpdateAsyncTask starts.
    if (btManager != null) btManager.setFwFile(fwNewVer);
    pdlgFWdown.dismiss();
    pdlgFWdown = null;
   }
  });
 }

 @Override
 public void onUploadServer(CmdEnum cmdEnum, boolean b) {
 }


}
