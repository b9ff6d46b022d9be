package com.priterel.cubebox.item;

/**
 * Address holder whose three fields start empty rather than null.
 */
public class AddrItem {
    public String postcode = "";
    public String zonecode = "";
    public String fullRoadAddr = "";
}
