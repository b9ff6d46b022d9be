/*
 * Holds a banner's code, name, image path and image link, all initially empty.
 */
package com.priterel.cubebox.item;

public class BannerItem {
    public String banner_code = "";
    public String banner_name = "";
    public String banner_img_path = "";
    public String banner_img_link = "";
}
