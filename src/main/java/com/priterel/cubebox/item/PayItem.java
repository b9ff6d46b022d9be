package com.priterel.cubebox.item;

/**
 * Payment entry.
 */
public class PayItem {
    public String pay;
    public String title;
    public String path;
}
