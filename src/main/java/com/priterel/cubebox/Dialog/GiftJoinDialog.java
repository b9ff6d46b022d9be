/*
 * Shows a title-less dialog on a transparent window with an HTML-formatted message, a join button
 * and a cancel button. Join calls the listener from setJoin, if set, with which 0 before
 * dismissing; cancel only dismisses.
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
import android.widget.TextView;

import com.priterel.cubebox.R;

public class GiftJoinDialog extends Dialog implements View.OnClickListener {

    private Context mContext = null;

    private TextView tv_txt;
    private Button btn_join;
    private Button btn_cancel;

    private DialogInterface.OnClickListener mbtnJoin = null;

    public GiftJoinDialog(Context context) {
        super(context);
        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_gift);
        initResource();
    }

    private void initResource(){
        tv_txt = (TextView)findViewById(R.id.tv_txt);
        // The message resource is parsed as HTML, so its markup is rendered as formatting.
        tv_txt.setText(Html.fromHtml(mContext.getResources().getString(R.string.gift_popup_msg_2)));
        btn_join = (Button)findViewById(R.id.btn_join);
        btn_join.setOnClickListener(this);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
    }

    public void setJoin( DialogInterface.OnClickListener listener ){
        mbtnJoin = listener;
    }

    @Override
    public void onClick(View view) {

        // The join listener runs while the dialog is still showing, and dismiss follows even when
        // no listener was set.
        if(view == btn_join){
            if(mbtnJoin != null){
                mbtnJoin.onClick(this, 0);
            }
            dismiss();
        } else if(view == btn_cancel){
            dismiss();
        }
    }
}
