package com.priterel.cubebox.item;

/**
 * Banner entry whose four fields all start as empty strings.
 */
public class BannerItem {
    public String banner_code = "";
    public String banner_name = "";
    public String banner_img_path = "";
    public String banner_img_link = "";
}
