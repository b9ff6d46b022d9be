/*
 * Address holder whose postcode, zonecode and road address all start as empty strings.
 */
package com.priterel.cubebox.item;

public class AddrItem {
    public String postcode = "";
    public String zonecode = "";
    public String fullRoadAddr = "";
}
