package com.priterel.cubebox.userUtil;

import java.util.regex.Pattern;

public class Util_Pattern {

    /**
     * 8 to 20 printable ASCII characters without spaces, with at least one letter and one digit.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[\\x21-\\x7E]{8,20}$");

    public static boolean passwordCheck(String pw) {
        // matches() needs the whole string to fit. A null pw throws.
        return PASSWORD.matcher(pw).matches();
    }
}
