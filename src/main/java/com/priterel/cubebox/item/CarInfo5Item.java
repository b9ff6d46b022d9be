/*
 * Pairs an id and oil_name with a checked flag that starts false.
 */
package com.priterel.cubebox.item;

/**
 * Fuel option entry.
 */
public class CarInfo5Item {
    public int id;
    public String oil_name;
    public boolean isChecked = false;
}
