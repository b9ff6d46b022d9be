/*
 * Lets the user view and edit the registered car's details and its linked device code. On every
 * start it requests the car record with the "ltk" token and "car_code" stored in UserPref. The
 * success callback fills the form and copies year, change type and fuel type into theYear,
 * changeid and oilid, which the pickers then overwrite. Leaving through back compares the form
 * with the loaded record: if anything differs it posts an edit and closes only when the server
 * reports success, otherwise it closes at once. Deleting the device code asks for confirmation,
 * posts the delete, then clears the stored serial and disconnects Bluetooth.
 */
package com.priterel.cubebox.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.Dialog.SimpleListDialog;
import com.priterel.cubebox.Dialog.YearPickerDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.SimpleListItem;
import com.priterel.cubebox.item.UserCarInfoItem;
import com.priterel.cubebox.service.CarMakers;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.Oils;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CarInfoPro;
import com.priterel.cubebox.web.CarRegEditPro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.OBDPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the click listener for every tappable view and as the result listener for all three web
 * calls, and dispatches on the view or on the CmdEnum that comes back.
 */
public class CarEditActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {

    ImageView iv_image;
    EditText et_edit4,et_edit5,et_edit6;
    Button btn_del_code,btn_edit_code;
    TextView tv_cube_code,tv_number,tv_car_model,tv_model_detail,tv_edit1,tv_edit2,tv_edit3,tv_join;

    LinearLayout ll_nolog,ll_edit1,ll_edit2,ll_edit3,ll_edit4,ll_back;

    UserPref userPref;
    ArrayList<SimpleListItem> car_change_types;
    ArrayList<SimpleListItem> car_fuel_types;
    /**
     * changeid and oilid start at defaults and are replaced in setInfo once the record loads;
     * theYear stays null until the record loads or a year is picked.
     */
    String changeid = "1",oilid = "0",theYear;
    /**
     * Its userCarInfoItem is the baseline that isChange compares against and the source of the
     * identity codes sent by runEditCar.
     */
    CarInfoPro carInfoPro = new CarInfoPro();
    CarRegEditPro carRegEditPro;
    OBDPro obdPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_edit);
        // Without the Bluetooth manager singleton the screen goes back to the intro; the return
        // keeps init and the UserPref setup from running on a finishing activity.
        if(BTManager.getInstance()==null){
            Define.gotoIntro(this);
            finish();
            return;
        }
        car_change_types = new ArrayList<>();
        car_fuel_types = new ArrayList<>();
        init();
        userPref = new UserPref(getApplicationContext());

        carRegEditPro = new CarRegEditPro(CmdEnum.carEdit);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the screens opened here reloads the record, and
        // setInfo then replaces anything typed but not yet saved.
        runCarInfo();
        setLogin(userPref.isLoginUser());
    }

    public void init() {
        iv_image = (ImageView)findViewById(R.id.iv_image);
        iv_image.setOnClickListener(this);
        tv_number = (TextView)findViewById(R.id.tv_number);
        tv_car_model = (TextView)findViewById(R.id.tv_car_model);
        tv_model_detail = (TextView)findViewById(R.id.tv_model_detail);

        tv_edit1 = (TextView)findViewById(R.id.tv_edit1);
        tv_edit2 = (TextView)findViewById(R.id.tv_edit2);
        tv_edit3 = (TextView)findViewById(R.id.tv_edit3);
        tv_cube_code = (TextView)findViewById(R.id.tv_cube_code);
        tv_cube_code.setOnClickListener(this);
        btn_del_code = (Button) findViewById(R.id.btn_del_code);
        btn_edit_code = (Button)findViewById(R.id.btn_edit_code);

        btn_del_code.setOnClickListener(this);
        btn_edit_code.setOnClickListener(this);

        tv_join = (TextView)findViewById(R.id.tv_join);
        // Underlines the whole existing label text by spanning from index 0 to its length.
        SpannableString spanString = new SpannableString(tv_join.getText().toString());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        tv_join.setText(spanString);

        et_edit4 = (EditText)findViewById(R.id.et_edit4);
        et_edit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                // Text shorter than four characters is left as typed, so grouping starts at
                // "1000", which becomes "1,000"; deleting the last digit of "1,000" leaves "1,00",
                // which is four characters long and is rewritten as "100".
                if (s.toString().length() < 4) {
                    return;
                }
                // The watcher removes itself while it rewrites the text, because setText would
                // otherwise call afterTextChanged again from inside this call; it is added back at
                // the end whether or not formatting succeeded.
                et_edit4.removeTextChangedListener(this);
                try {
                    String originalString = s.toString();
                    Long longval;
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    // Non-digit input or a value beyond the long range makes parseLong throw; the
                    // catch leaves the text as typed.
                    longval = Long.parseLong(originalString);
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    // Groups digits by threes with US commas, e.g. 1234567 becomes "1,234,567".
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);
                    et_edit4.setText(formattedString);
                    // setText moves the cursor to the start, so it is put back at the end for
                    // further typing.
                    et_edit4.setSelection(et_edit4.getText().length());

                } catch (Exception nfe) {
                    nfe.printStackTrace();
                }
                et_edit4.addTextChangedListener(this);
            }
        });

        et_edit5 = (EditText)findViewById(R.id.et_edit5);
        // Displacement uses the same grouping as the fuel-tank field: no change below four
        // characters, and the watcher is detached while it rewrites the text.
        et_edit5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() < 4) {
                    return;
                }
                et_edit5.removeTextChangedListener(this);

                try {
                    String originalString = s.toString();

                    Long longval;
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    longval = Long.parseLong(originalString);

                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);

                    et_edit5.setText(formattedString);
                    et_edit5.setSelection(et_edit5.getText().length());

                } catch (Exception nfe) {
                    nfe.printStackTrace();
                }
                et_edit5.addTextChangedListener(this);
            }
        });

        // The fuel-efficiency field has no watcher, so it is sent and compared exactly as typed.
        et_edit6 = (EditText)findViewById(R.id.et_edit6);
        ll_nolog = (LinearLayout)findViewById(R.id.ll_nolog);
        ll_edit1 = (LinearLayout)findViewById(R.id.ll_edit1);
        ll_edit2 = (LinearLayout)findViewById(R.id.ll_edit2);
        ll_edit3 = (LinearLayout)findViewById(R.id.ll_edit3);
        ll_edit4 = (LinearLayout)findViewById(R.id.ll_edit4);
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_nolog.setOnClickListener(this);
        ll_edit1.setOnClickListener(this);
        ll_edit2.setOnClickListener(this);
        ll_edit3.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        // Fuel choices take their ids from Oils by position and their display names from those
        // ids; the ids are what oilid holds and what the server receives.
        for(int i = 0 ; i < Oils.getOilSize() ; i ++){
            SimpleListItem item = new SimpleListItem();
            item.id = Oils.getOilCodeByPos(i);
            item.name = Oils.getOilNameByCode(this,item.id);
            car_fuel_types.add(item);
        }

        // Change-type ids are 1-based strings "1" to "N", which matches the default changeid of
        // "1".
        for(int i = 0 ; i < Oils.getChangeSize() ; i++){
            SimpleListItem item = new SimpleListItem();
            item.id = String.valueOf(i + 1);
            item.name = Oils.getChangs(this,String.valueOf(i + 1));
            car_change_types.add(item);
        }
    }

    private void runCarInfo() {
        if(carInfoPro == null)
            carInfoPro = new CarInfoPro();

        // The reply arrives in onWebResult as carInfo, and carInfoPro.userCarInfoItem then holds
        // the loaded record.
        carInfoPro.postJson(this,userPref.getString("ltk"),userPref.getString("car_code"),this);
    }

    private void runEditCar(){
        if(carRegEditPro == null)
            carRegEditPro = new CarRegEditPro(CmdEnum.carEdit);

        // Maker, model, car code and number are copied unchanged from the loaded record; only
        // year, change type, fuel type and the three text fields come from the form.
        UserCarInfoItem userCarInfoItem = new UserCarInfoItem();
        userCarInfoItem.token = userPref.getString("ltk");
        userCarInfoItem.cmst_code = carInfoPro.userCarInfoItem.cmst_code;
        userCarInfoItem.csub_code = carInfoPro.userCarInfoItem.csub_code;
        userCarInfoItem.car_code = carInfoPro.userCarInfoItem.car_code;
        userCarInfoItem.car_num = carInfoPro.userCarInfoItem.car_num;
        userCarInfoItem.car_year = theYear;
        userCarInfoItem.car_change_type = changeid;
        userCarInfoItem.car_fuel_type = oilid;
        // Tank and displacement are sent as displayed, including any grouping commas their
        // watchers added.
        userCarInfoItem.car_fuel_tank = et_edit4.getText().toString();
        userCarInfoItem.car_fuel_efficiency = et_edit6.getText().toString();
        userCarInfoItem.car_displacement = et_edit5.getText().toString();
        carRegEditPro.postJson(this,userCarInfoItem,this);
    }

    private void runDelObdSn() {
        if(obdPro == null)
            obdPro = new OBDPro(CmdEnum.obd_del);

        String ltk = userPref.getString("ltk");
        String car_code = userPref.getString("car_code");
        // Sends whatever tv_cube_code currently shows as the serial to delete.
        String obd_sn = tv_cube_code.getText().toString();
        obdPro.postJson(this,ltk,car_code,obd_sn,this);
    }

    public void setLogin(boolean value){
        // The join prompt row is hidden for logged-in users and shown to everyone else.
        if(value)
            ll_nolog.setVisibility(View.GONE);
        else
            ll_nolog.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The back row does the same as the system back button, so an edited form is saved before
        // the screen closes.
        if(view == ll_back){
            if(isChange()){
                runEditCar();
            }else{
                finish();
            }
        }else if (view == ll_edit1) {
            YearPickerDialog yearPickerDialog = new YearPickerDialog(this);
            yearPickerDialog.setbtnClickListener(new YearPickerDialog.btnClickListener() {
                @Override
                public void onButton0(int year) {
                    tv_edit1.setText(String.format(getResources().getString(R.string.car_year),year));
                    // The label uses the car_year format resource, while theYear holds only the
                    // digits that isChange and runEditCar use.
                    theYear = String.valueOf(year);
                }
            });
            yearPickerDialog.show();
        } else if (view == ll_edit2) {
            new SimpleListDialog(this,car_change_types,new SimpleListDialog.OnItemClicked(){
                @Override
                public void onClicked(String id, String name) {
                    // The picked id replaces changeid; isChange compares that id, not the label,
                    // against the record.
                    changeid = id;
                    tv_edit2.setText(name);
                }
            }).show();
        } else if (view == ll_edit3) {
            new SimpleListDialog(this,car_fuel_types,new SimpleListDialog.OnItemClicked(){
                @Override
                public void onClicked(String id, String name) {
                    oilid = id;
                    tv_edit3.setText(name);
                }
            }).show();
        }else if (view == iv_image) {
            Intent intent = new Intent(this,CarEdit2Activity.class);
            // Commas are removed before parsing; an empty displacement goes as unset (-1). A fuel
            // type that is not an integer throws here.
            intent.putExtra("cc",carInfoPro.StringToInt(carInfoPro.userCarInfoItem.car_displacement.replace(",",""),CarEdit2Activity.NotSelected));
            intent.putExtra("oil",Integer.valueOf(carInfoPro.userCarInfoItem.car_fuel_type));
            // All extras come from the last loaded record, so unsaved edits in this form are not
            // passed on.
            intent.putExtra("year",carInfoPro.userCarInfoItem.car_year);
            intent.putExtra("car_code",carInfoPro.userCarInfoItem.car_code);
            intent.putExtra("car_num",carInfoPro.userCarInfoItem.car_num);
            startActivity(intent);
        } else if ( view == ll_nolog) {
            startActivity( new Intent(this,JoinActivity.class));
        }else if (view == btn_del_code){
            final SimpleDialog simpleDialog = new SimpleDialog(this);
            simpleDialog.setMessage(R.string.cube_confirm_del);
            // Only the positive button runs the delete; the negative button adds no action.
            simpleDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    runDelObdSn();
                }
            });

            simpleDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int i) {

                }
            });
            simpleDialog.show();
        }else if(view == btn_edit_code || view == tv_cube_code){
            Intent intent = new Intent(this,CubeBoxAddActivity.class);
            // Tapping the code or the edit button opens the add screen, and isEdit tells it
            // whether UserPref already has a device registered.
            intent.putExtra("isEdit",userPref.isRegOBD());
            startActivity(intent);
        }
    }

    @Override
    public void onWebResult(CmdEnum cmdEnum, WebError error, String message) {
        // On success, carInfo fills the form, carEdit closes the screen, and obd_del clears the
        // device state. On any error the message is shown in a dialog, and no dialog is shown if
        // the activity is already finishing.
        switch (error) {
            case SUCCESS:
                switch (cmdEnum) {
                    case carInfo:
                        setInfo(carInfoPro.userCarInfoItem);
                        break;
                    case carEdit:
                        finish();
                        break;
                    case obd_del:
                        // The stored serial is cleared first; then reconnect is turned off before
                        // disconnect is called on the Bluetooth manager.
                        userPref.setString("obd_sn","");
                        setCodeTxt("");
                        BTManager btManager = BTManager.getInstance();
                        btManager.setReConnect(false);
                        btManager.disconnect("CarEditActivity - obd_del");
                        break;
                }
                break;
            default:
                if(!isFinishing()) {
                    SimpleDialog simpleDialog = new SimpleDialog(this);
                    simpleDialog.setMessage(message);

                    switch (cmdEnum) {
                        case carInfo:
                            // A failed load leaves no record to edit, so dismissing the error
                            // closes the screen; a failed edit or delete keeps it open.
                            simpleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            break;
                    }

                    simpleDialog.show();
                }
                break;
        }
    }

    private void setInfo(UserCarInfoItem item) {
        // The maker image is looked up by maker name, and both model views show the sub-model
        // name.
        iv_image.setBackgroundResource(CarMakers.getResId(this,item.cmst_name));
        theYear = item.car_year;
        tv_edit1.setText(String.format(getResources().getString(R.string.yearset), item.car_year));
        tv_number.setText(item.car_num);
        tv_car_model.setText(item.csub_name);
        tv_model_detail.setText(item.csub_name);
        tv_edit2.setText(Oils.getChangs(this,item.car_change_type));
        tv_edit3.setText(Oils.getOilNameByCode(this,item.car_fuel_type));
        // Setting tank and displacement runs their watchers, so loaded values of four or more
        // digits appear grouped.
        et_edit4.setText(item.car_fuel_tank);
        et_edit5.setText(item.car_displacement);
        et_edit6.setText(item.car_fuel_efficiency);

        // Syncing the ids and theYear with the record makes isChange return false right after a
        // load.
        changeid = item.car_change_type;
        oilid = item.car_fuel_type;
        setCodeTxt(item.obd_sn);
    }

    public void setCodeTxt(String code){
        // An empty code shows the grey input prompt; any other code is shown in green.
        if(code.equals("")){
            tv_cube_code.setTextColor(getResources().getColor(R.color.graye));
            tv_cube_code.setText(R.string.car_code_input);
        }else{
            tv_cube_code.setTextColor(getResources().getColor(R.color.btn_green));
            tv_cube_code.setText(code);
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes the screen stays open until the edit succeeds; on an edit error the
        // error dialog is shown and the screen stays open.
        if(isChange()){
            runEditCar();
        }else{
            finish();
        }
    }

    /**
     * Compares the loaded record with the current form. Tank and displacement are compared without
     * commas, so the grouping their watchers add does not count as a change.
     */
    private boolean isChange(){
        UserCarInfoItem item = carInfoPro.userCarInfoItem;

        if(!item.car_year.equals(theYear))
            return true;
        if(!item.car_change_type.equals(changeid))
            return true;
        if(!item.car_fuel_type.equals(oilid))
            return true;
        if(!item.car_fuel_tank.replace(",","").equals(et_edit4.getText().toString().replace(",","")))
            return true;
        // Fuel efficiency has no watcher and is compared as typed, so "12.5" against "12.50"
        // counts as a change.
        if(!item.car_fuel_efficiency.equals(et_edit6.getText().toString()))
            return true;
        if(!item.car_displacement.replace(",","").equals(et_edit5.getText().toString().replace(",","")))
            return true;

        return false;
    }
}
