/*
 * Lets the user pick a production year: a row shows the current year text, and tapping it opens a
 * YearPickerDialog. The chosen year is written to the label through the car_year format string and
 * sent as a plain decimal string to the static onYearSelect callback. create stores the handler
 * and callback in static fields and puts the page number and default text into the arguments,
 * which onCreateView reads back to fill the label.
 */
package com.priterel.cubebox.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.YearPickerDialog;
import com.priterel.cubebox.R;

//생산년식지정
public class Fragment_CarInfo2 extends Fragment {

    public static Handler handler;
    public static onYearSelect yearSelect;
    LinearLayout ll_year;
    TextView tv_year;

    public static Fragment_CarInfo2 create(int pageNumber, Handler h, String defaultValue,onYearSelect y) {
        handler = h;
        yearSelect = y;
        Fragment_CarInfo2 fragment = new Fragment_CarInfo2();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        args.putString("defaultValue", defaultValue);
        fragment.setArguments(args);
        return fragment;
    }
    private void setYear(String y) {
        tv_year.setText(y);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_carinfo2, container, false);

        ll_year = rootView.findViewById(R.id.ll_year);
        ll_year.setOnClickListener(clickListener);

        tv_year = rootView.findViewById(R.id.tv_year);
        Bundle args = getArguments();
        // Shows the default text given to create; without arguments the label keeps the text from
        // the layout.
        if(args != null){
            String defaultValue = args.getString("defaultValue");
            tv_year.setText(defaultValue);
        }

        return rootView;
    }

    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            // A new dialog is built on each tap; for a pick of 2015 the label gets car_year
            // formatted with 2015 and yearSelect gets the string "2015".
            YearPickerDialog yd = new YearPickerDialog(getContext());
            yd.setbtnClickListener(new YearPickerDialog.btnClickListener() {
                @Override
                public void onButton0(int year) {
                    tv_year.setText(String.format(getResources().getString(R.string.car_year), year));
                    yearSelect.select(String.valueOf(year));
                }
            });
            yd.show();
        }
    };


    /**
     * Host callback; receives the year as digits only, without the car_year formatting.
     */
    public interface onYearSelect {
        void select(String year);
    }
}
