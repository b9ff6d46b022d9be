/*
 * Maps oil codes and gear-change codes to string resources.
 */
package com.priterel.cubebox.service;

import android.content.Context;

import com.priterel.cubebox.R;

public class Oils {
	static int[] oils = { R.string.oil1,R.string.oil2,R.string.oil3,R.string.oil5 };
	static int[] changes = { R.string.gear1,R.string.gear2 };
    /**
     * Parallel to oils: the code at index i names resource oils[i], so code 6 gives the fourth
     * entry.
     */
    static String[] oilCodes = new String[]{"0","1","2","6"};

	public static int getChangeSize(){ return changes.length; }
	public static int getOilSize(){ return oils.length; }
	static public String getOilNameByCode(Context c, String code){
		String defOil = c.getString(oils[0]); // 기본값
		// An empty or unknown code falls back to the first oil.
		if(code.equals("")) return defOil;

		for (int i=0; i<oils.length; i++) {
			if(code.equals(oilCodes[i])) {
				return c.getString(oils[i]);
			}
		}

		return defOil;
	}
	static public String getOilCodeByPos(int pos){
		// pos must be from 0 to 3.
		return oilCodes[pos];
	}
	static public String getChangs(Context c, String code){
        if(code.equals(" "))
            return c.getString(changes[0]);

		// Only code 1 or a single space gives the first change entry, and every other code gives
		// the second.
		return  c.getString((code.equals("1"))? changes[0]: changes[1]);
	}
}
