/*
 * Converts between java.util.Date and a six-byte packet date. Each packet byte is read as an
 * unsigned value. Both directions use the default-time-zone Calendar, so a packet date is always
 * taken as local time.
 */
package com.priterel.cubebox.obd;

import java.util.Calendar;
import java.util.Date;

/**
 * Packet dates are six bytes: year - 2000, month (1-12), day, hour, minute, second.
 */
public class Util_OBD {

    private static final int PACKET_DATE_SIZE = 6;

    /**
     * Fixed-width fields keep their padding; callers trim where they need to.
     */
    public static String byteToString(byte[] data, String charsetName) {
        try {
            return new String(data, charsetName);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Date packetDateToDate(byte[] data, int offset) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the same six bytes always give the
        // same Date.
        cal.clear();
        // Masking with 0xFF reads each byte unsigned, and the month byte 1-12 becomes Calendar's
        // 0-11. For example, bytes 24 3 15 become 15 March 2024.
        cal.set(2000 + (data[offset] & 0xFF), (data[offset + 1] & 0xFF) - 1, data[offset + 2] & 0xFF,
                data[offset + 3] & 0xFF, data[offset + 4] & 0xFF, data[offset + 5] & 0xFF);
        return cal.getTime();
    }

    public static byte[] nowDateToPacketDate() {
        Calendar cal = Calendar.getInstance();
        byte[] date = new byte[PACKET_DATE_SIZE];
        date[0] = (byte) (cal.get(Calendar.YEAR) - 2000);
        date[1] = (byte) (cal.get(Calendar.MONTH) + 1);
        date[2] = (byte) cal.get(Calendar.DAY_OF_MONTH);
        date[3] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        date[4] = (byte) cal.get(Calendar.MINUTE);
        date[5] = (byte) cal.get(Calendar.SECOND);
        return date;
    }
}
