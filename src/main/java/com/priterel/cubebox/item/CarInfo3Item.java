package com.priterel.cubebox.item;

import android.graphics.drawable.Drawable;

/**
 * Car list entry; path holds a Drawable.
 */
public class CarInfo3Item {
    public int car_id;
    public String model_code, model_name, maker, time;
    public Drawable path;
    public boolean isSelect = false;
}
