/*
 * Shows a title-less dialog on a transparent window with an HTML-formatted message, three action
 * buttons and a close area. Each action button calls its own listener, if one was set, with which
 * 0 and then dismisses; the close area only dismisses. The three setters can be called in any
 * order after construction and before the user taps.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.R;

public class DashBoardDemoDialog extends Dialog implements View.OnClickListener{

    private Context mContext = null;

    private TextView tv_text2;
    private Button btn_1, btn_2;
    private Button btn_demo;
    private LinearLayout btn_close;

    private DialogInterface.OnClickListener mbtninfo = null;
    private DialogInterface.OnClickListener mbtnset = null;
    private DialogInterface.OnClickListener mbtndemo = null;

    public DashBoardDemoDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_dashboarddemo);
        initResource();
    }

    private void initResource(){
        tv_text2 = (TextView)findViewById(R.id.tv_text2);
        // The string resource is parsed as HTML, so markup in it is shown as formatting rather
        // than as text.
        tv_text2.setText(Html.fromHtml(mContext.getResources().getString(R.string.demodashboard3)));
        btn_1 = (Button)findViewById(R.id.btn_1);
        btn_2 = (Button)findViewById(R.id.btn_2);
        btn_demo = (Button) findViewById(R.id.btn_demo);
        btn_close = (LinearLayout) findViewById(R.id.btn_close);

        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_demo.setOnClickListener(this);
        btn_close.setOnClickListener(this);
    }

    /**
     * Listener for btn_1; setbtn2 and setdemo below do the same for btn_2 and btn_demo.
     */
    public void setbtn1(DialogInterface.OnClickListener listener){
        mbtninfo = listener;
    }

    public void setbtn2(DialogInterface.OnClickListener listener){
        mbtnset = listener;
    }

    public void setdemo(DialogInterface.OnClickListener listener){
        mbtndemo = listener;
    }

    @Override
    public void onClick(View view) {
        // Each branch runs its listener before dismiss, so the listener sees the dialog still
        // showing; a button whose listener was never set just closes the dialog.
        if(view == btn_1){
            if(mbtninfo != null){
                mbtninfo.onClick(this, 0);
            }
            dismiss();
        } else if(view == btn_2){
            if(mbtnset != null){
                mbtnset.onClick(this, 0);
            }
            dismiss();
        } else if (view == btn_demo){
            if(mbtndemo != null){
                mbtndemo.onClick(this, 0);
            }
            dismiss();
        } else if (view == btn_close){
            dismiss();
        }
    }
}
