/*
 * Shows a title-less dialog on a transparent window with one OK button; the tap calls the listener
 * from setOkBtn, if set, with which 0 and then dismisses.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.priterel.cubebox.R;

public class FirstDialog extends Dialog implements View.OnClickListener{

    private Button btn_ok;

    private DialogInterface.OnClickListener okClickListener = null;

    public FirstDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_cubefirst);
        initResource();
    }

    private void initResource(){
        btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Left null, the OK tap only closes the dialog.
     */
    public void setOkBtn(DialogInterface.OnClickListener listener){
        okClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if( v == btn_ok  ) {
            if ( okClickListener != null )
                okClickListener.onClick(this, 0);
            dismiss();
        }
    }
}
