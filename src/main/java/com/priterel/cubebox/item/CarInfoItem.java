package com.priterel.cubebox.item;

import android.graphics.drawable.Drawable;

/**
 * Car entry carrying both a Drawable and a path string.
 */
public class CarInfoItem {
    public int id;
    public String code, name;
    public Drawable drawable;
    public String path = "";
    public boolean isClicked = false;
}
