/*
 * Shows one of three bundled info images, chosen by the "idx" intent extra, with a close row that
 * finishes the screen. Without the Bluetooth manager it goes back to the intro instead.
 */
package com.priterel.cubebox.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;

public class Contents2Activity extends AppCompatActivity implements View.OnClickListener {
    ImageView iv_contents;
    UserPref userPref;

    int[] img_paths = {R.drawable.info01,R.drawable.info02,R.drawable.info03};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contents);
        if(BTManager.getInstance()==null){
            Define.gotoIntro(this);
            finish();
            return;
        }
        userPref = new UserPref(getApplicationContext());

        iv_contents = (ImageView) findViewById(R.id.iv_contents);
        findViewById(R.id.ll_close).setOnClickListener(this);

        // A missing intent or extra falls back to the first image.
        int idx = getIntent()!=null?getIntent().getIntExtra("idx",0):0;
        setContents(idx);
    }

    public void setContents(int position){
        // position must be 0, 1 or 2; any other value throws when the array is indexed.
        iv_contents.setImageResource(img_paths[position]);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() ==  R.id.ll_close)
            finish();
    }
}
