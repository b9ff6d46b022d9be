package com.priterel.cubebox.userUtil;

public class Util_Byte {

    /**
     * The tag followed by each byte as two hex digits, e.g. "packet FF AF 00 20 70 FA".
     */
    public static String hexToString(String tag, byte[] data) {
        StringBuilder sb = new StringBuilder(tag);
        for (byte b : data) {
            // A byte prints unsigned, so -1 gives "FF". Empty data returns the tag alone.
            sb.append(String.format(" %02X", b));
        }
        return sb.toString();
    }
}
