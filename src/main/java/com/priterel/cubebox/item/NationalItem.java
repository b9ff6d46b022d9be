/*
 * Pairs an NCode string with an NName string.
 */
package com.priterel.cubebox.item;

public class NationalItem {
    public String NCode;
    public String NName;
}
