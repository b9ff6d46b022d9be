package com.priterel.cubebox.item;

/**
 * Maker code and name pair.
 */
public class CarMakerItem {
    public String cmst_code, cmst_name;
}
