/*
 * Takes the engine displacement as a number typed into one field, regroups it with commas as the
 * user types, and reports the plain integer to the static onCC callback. An emptied field is
 * reported as CarInfoActivity.NotSelected. Pressing the keyboard's Done key sends
 * CarInfoActivity.NEXT to the static handler given to create. The context, handler and callback
 * are static, so they hold the values from the latest create call.
 */
package com.priterel.cubebox.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.priterel.cubebox.Activity.CarInfoActivity;
import com.priterel.cubebox.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

//배기량
public class Fragment_CarInfo4 extends Fragment {

    private int mPageNumber;

    @SuppressLint("StaticFieldLeak")
    public static Context mContext;
    public static Handler handler;
    EditText et_cc;
    int ccsel;
    public static onCC cc;

    public static Fragment_CarInfo4 create(int pageNumber, Context context, Handler h,onCC c) {
        mContext = context;
        handler = h;
        Fragment_CarInfo4 fragment = new Fragment_CarInfo4();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        cc = c;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_carinfo4, container, false);

        et_cc = (EditText)rootView.findViewById(R.id.et_cc);
        // Focusable in touch mode so that requestFocus can give the field focus as soon as the
        // view is built.
        et_cc.setFocusableInTouchMode(true);
        et_cc.requestFocus();
        et_cc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher removes itself before calling setText and adds itself back at the
                // end, because setText would otherwise call afterTextChanged again and recurse;
                // the re-add follows the catch, so it runs on both paths.
                et_cc.removeTextChangedListener(this);

                try {
                    String originalString = editable.toString();

                    Long longval;
                    // Existing separators are stripped so the whole number can be parsed again,
                    // e.g. "12,345" with a 6 typed at the end is "12,3456", which parses to 123456
                    // and is shown as "123,456".
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    // An emptied field stays empty and is reported as NotSelected below; a value
                    // too large for a long throws NumberFormatException, which is caught, so the
                    // callback is not called and the previous ccsel is kept.
                    longval = originalString.isEmpty() ? null : Long.parseLong(originalString);

                    // Locale.US keeps the comma as the group separator whatever the device locale,
                    // which matches the comma stripping before and after formatting.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = longval == null ? "" : formatter.format(longval);

                    //setting text after format to EditText
                    et_cc.setText(formattedString);
                    // setText replaces the whole text, so the caret is moved back to the end.
                    et_cc.setSelection(et_cc.getText().length());

                    if(et_cc.getText().toString().equals("")) {
                        ccsel = CarInfoActivity.NotSelected;
                    } else {
                        String s = et_cc.getText().toString();
                        s = s.replace(",","");
                        // A value that fits a long but not an int, e.g. 3000000000, is formatted
                        // and shown but fails here; the catch then skips the callback and ccsel
                        // keeps its earlier value.
                        ccsel = Integer.parseInt(s);
                    }
                    cc.getcc(ccsel);

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                et_cc.addTextChangedListener(this);
            }
        });
        et_cc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done key sends NEXT to the shared handler and consumes the event;
                    // other actions go on to the default handling.
                    handler.sendEmptyMessage(CarInfoActivity.NEXT);
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }
    /**
     * Host callback receiving the displacement, or NotSelected when the field is empty.
     */
    public interface onCC {
        void getcc(int ccsel);
    }
}
