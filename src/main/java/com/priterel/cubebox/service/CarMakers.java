/*
 * Maps a car maker's name to emblem drawable resource IDs by comparing it with the maker-name
 * string resources in the current locale. Three parallel arrays share one index: a name at
 * position i goes with the emblem and the list emblem at the same position. Both lookup methods
 * scan the names in order, resolve each with Context.getString, and return the drawable at the
 * first matching index. An empty or unknown name gets a fixed fallback drawable. The other two
 * methods expose the arrays by index and by length.
 */
package com.priterel.cubebox.service;

import android.content.Context;

import com.priterel.cubebox.R;

public class CarMakers {


    /**
     * String resource IDs of the maker names, 64 entries. Entry i must stay aligned with
     * MAKER_EMBLEMS[i] and MAKER_EMBLEMS_LIST[i], so a new maker is appended to all three arrays
     * at the same position. The fields are static and not final, so reassigning one changes every
     * lookup.
     */
    static int[] MAKER_NAMES = {
            R.string.car1, R.string.car2, R.string.car3, R.string.car4, R.string.car5,
            R.string.car6, R.string.car7, R.string.car8, R.string.car9, R.string.car10,
            R.string.car11, R.string.car12, R.string.car13, R.string.car14, R.string.car15,
            R.string.car16, R.string.car17, R.string.car18, R.string.car19, R.string.car20,
            R.string.car21, R.string.car22, R.string.car23, R.string.car24, R.string.car25,
            R.string.car26, R.string.car27, R.string.car28, R.string.car29, R.string.car30,
            R.string.car31, R.string.car32, R.string.car33, R.string.car34, R.string.car35,
            R.string.car36, R.string.car37, R.string.car38, R.string.car39, R.string.car40,
            R.string.car41, R.string.car42, R.string.car43, R.string.car44, R.string.car45,
            R.string.car46, R.string.car47, R.string.car48, R.string.car49, R.string.car50,
            R.string.car51, R.string.car52, R.string.car53, R.string.car54, R.string.car55,
            R.string.car56, R.string.car57, R.string.car58, R.string.car59, R.string.car60,
            R.string.car61, R.string.car62, R.string.car63, R.string.car64,
    };

    /**
     * Emblem drawables returned by getResId, one per name index; entry 63 is emblem_64, which is
     * also the fallback there.
     */
    static int[] MAKER_EMBLEMS = {
            R.drawable.emblem_01, R.drawable.emblem_02, R.drawable.emblem_03, R.drawable.emblem_04, R.drawable.emblem_05,
            R.drawable.emblem_06, R.drawable.emblem_07, R.drawable.emblem_08, R.drawable.emblem_09, R.drawable.emblem_10,
            R.drawable.emblem_11, R.drawable.emblem_12, R.drawable.emblem_13, R.drawable.emblem_14, R.drawable.emblem_15,
            R.drawable.emblem_16, R.drawable.emblem_17, R.drawable.emblem_18, R.drawable.emblem_19, R.drawable.emblem_20,
            R.drawable.emblem_21, R.drawable.emblem_22, R.drawable.emblem_23, R.drawable.emblem_24, R.drawable.emblem_25,
            R.drawable.emblem_26, R.drawable.emblem_27, R.drawable.emblem_28, R.drawable.emblem_29, R.drawable.emblem_30,
            R.drawable.emblem_31, R.drawable.emblem_32, R.drawable.emblem_33, R.drawable.emblem_34, R.drawable.emblem_35,
            R.drawable.emblem_36, R.drawable.emblem_37, R.drawable.emblem_38, R.drawable.emblem_39, R.drawable.emblem_40,
            R.drawable.emblem_41, R.drawable.emblem_42, R.drawable.emblem_43, R.drawable.emblem_44, R.drawable.emblem_45,
            R.drawable.emblem_46, R.drawable.emblem_47, R.drawable.emblem_48, R.drawable.emblem_49, R.drawable.emblem_50,
            R.drawable.emblem_51, R.drawable.emblem_52, R.drawable.emblem_53, R.drawable.emblem_54, R.drawable.emblem_55,
            R.drawable.emblem_56, R.drawable.emblem_57, R.drawable.emblem_58, R.drawable.emblem_59, R.drawable.emblem_60,
            R.drawable.emblem_61, R.drawable.emblem_62, R.drawable.emblem_63, R.drawable.emblem_64,
    };

    /**
     * List-style emblem drawables returned by getResIdList, indexed like MAKER_NAMES.
     */
    static int[] MAKER_EMBLEMS_LIST = {
            R.drawable.emblem1, R.drawable.emblem2, R.drawable.emblem3, R.drawable.emblem4, R.drawable.emblem5,
            R.drawable.emblem6, R.drawable.emblem7, R.drawable.emblem8, R.drawable.emblem9, R.drawable.emblem10,
            R.drawable.emblem11, R.drawable.emblem12, R.drawable.emblem13, R.drawable.emblem14, R.drawable.emblem15,
            R.drawable.emblem16, R.drawable.emblem17, R.drawable.emblem18, R.drawable.emblem19, R.drawable.emblem20,
            R.drawable.emblem21, R.drawable.emblem22, R.drawable.emblem23, R.drawable.emblem24, R.drawable.emblem25,
            R.drawable.emblem26, R.drawable.emblem27, R.drawable.emblem28, R.drawable.emblem29, R.drawable.emblem30,
            R.drawable.emblem31, R.drawable.emblem32, R.drawable.emblem33, R.drawable.emblem34, R.drawable.emblem35,
            R.drawable.emblem36, R.drawable.emblem37, R.drawable.emblem38, R.drawable.emblem39, R.drawable.emblem40,
            R.drawable.emblem41, R.drawable.emblem42, R.drawable.emblem43, R.drawable.emblem44, R.drawable.emblem45,
            R.drawable.emblem46, R.drawable.emblem47, R.drawable.emblem48, R.drawable.emblem49, R.drawable.emblem50,
            R.drawable.emblem51, R.drawable.emblem52, R.drawable.emblem53, R.drawable.emblem54, R.drawable.emblem55,
            R.drawable.emblem56, R.drawable.emblem57, R.drawable.emblem58, R.drawable.emblem59, R.drawable.emblem60,
            R.drawable.emblem61, R.drawable.emblem62, R.drawable.emblem63, R.drawable.emblem64,
    };

    /**
     * The comparison is exact and case-sensitive, and it uses the text for the current locale. A
     * name stored while another language was active will not match and falls to the default.
     * Example: if maker equals the text of R.string.car3, the loop stops at i=2 and returns
     * emblem_03. If two names resolve to the same text, the lower index wins. A null maker throws
     * NullPointerException at isEmpty.
     */
    public static int getResId(Context context, String maker) {
        // An empty name skips the scan and gets the same drawable as an unmatched one.
        if(maker.isEmpty()) return R.drawable.emblem_64;
        for(int i=0; i<MAKER_NAMES.length; i++){
            if(maker.equals( context.getString(MAKER_NAMES[i])))
                return MAKER_EMBLEMS[i];
        }
        // No name matched. The result equals the last array entry, so an unknown maker looks like
        // the 64th maker.
        return R.drawable.emblem_64;
    }

    /**
     * Same scan as getResId, but it returns from MAKER_EMBLEMS_LIST. The empty and not-found cases
     * both give emblem_list64_on.
     */
    public static int getResIdList(Context context, String maker) {
        if(maker.isEmpty()) return R.drawable.emblem_list64_on;
        for(int i=0; i<MAKER_NAMES.length; i++){
            if(maker.equals( context.getString(MAKER_NAMES[i])))
                return MAKER_EMBLEMS_LIST[i];
        }
        return R.drawable.emblem_list64_on;
    }

    /**
     * Returns a string resource ID, not the text; for example, index 0 gives R.string.car1. The
     * context is not used. An index outside 0 to 63 throws ArrayIndexOutOfBoundsException.
     */
    public static int getResIdName(Context context, int index) {
        return MAKER_NAMES[index];
    }

    /**
     * Reads the emblem array's length, which equals the names array's length (64), so it is also a
     * valid bound for getResIdName.
     */
    public static int getSize() {
        return MAKER_EMBLEMS.length;
    }

}
