package com.priterel.cubebox.item;

/**
 * Model entry keyed by cmst_code and csub_code.
 */
public class CarModelItem {
    public String cmst_code, csub_code, csub_name, csub_image, csub_remark;
}
