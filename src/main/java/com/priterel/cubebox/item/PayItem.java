/*
 * Holds pay, title and path strings, none of them initialized.
 */
package com.priterel.cubebox.item;

public class PayItem {
    public String pay;
    public String title;
    public String path;
}
