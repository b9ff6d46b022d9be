/*
 * Holds a user's car data as strings, all null until set.
 */
package com.priterel.cubebox.item;

public class UserCarInfoItem {
    public String token;
    public String car_num;
    public String car_code, car_year, car_fuel_type, car_fuel_tank, car_fuel_efficiency, car_displacement;
    public String cmst_code, cmst_name, csub_code, csub_name;
    public String car_change_type;
    public String obd_sn;

    /**
     * Forces car_change_type to "1" unless it is already "1" or "2", so null or any other value
     * becomes "1".
     */
    public void check_change_type() {
        if (!("1".equals(car_change_type) || "2".equals(car_change_type)))
            car_change_type = "1";
    }
}
