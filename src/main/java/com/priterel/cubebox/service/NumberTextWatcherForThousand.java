/*
 * Reformats an EditText's number with thousands commas as the user types, after fixing a leading
 * dot or zero and removing the old commas.
 */
package com.priterel.cubebox.service;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class NumberTextWatcherForThousand implements TextWatcher {

	EditText editText;
	
	public NumberTextWatcherForThousand(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		try {
			// The watcher detaches itself so that its own setText calls don't trigger it again,
			// and it reattaches on both the normal path and the exception path.
			editText.removeTextChangedListener(this);
			String value = editText.getText().toString();

			if (value != null && !value.equals("")) {
				if (value.startsWith(".")) {
					editText.setText("0.");
				}
				// A leading zero not followed by a dot, such as 05, clears the field.
				if (value.startsWith("0") && !value.startsWith("0.")) {
					editText.setText("");
				}

				String toGetVal = editText.getText().toString().replaceAll(",", "");
				if (!toGetVal.equals("")) editText.setText(getDecimalFormattedString(toGetVal));
				editText.setSelection(editText.getText().toString().length());
			}
			editText.addTextChangedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			editText.addTextChangedListener(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public static String getDecimalFormattedString(String value) {

		StringTokenizer lst = new StringTokenizer(value, ".");
		String str1 = "";
		String str2 = "";
		// A value like 123. gives one token, so str1 keeps the trailing dot, which is then set
		// aside below.
		if (lst.countTokens() > 1) {
			str1 = lst.nextToken();
			str2 = lst.nextToken();
		} else
			str1 = value;

		String str3 = "";
		int i = 0;
		int j = -1 + str1.length();
		if (str1.charAt(-1 + str1.length()) == '.') {
			j--;
			str3 = ".";
		}
		for (int k = j;; k--) {
			if (k < 0) {
				if (str2.length() > 0) str3 = str3 + "." + str2;
				return str3;
			}
			// Walks the integer part from right to left and adds a comma before every three
			// digits, so 1234567.89 becomes 1,234,567.89.
			if (i == 3) {
				str3 = "," + str3;
				i = 0;
			}
			str3 = str1.charAt(k) + str3;
			i++;
		}
	}

	//주어진 문자열에서 콤마(',')를 삭제한다.
	public static String trimCommaOfString(String string) {
		// remove ',' from string
		if (!string.contains(",")) return string; // nothing to do...
		return string.replace(",", "");
	}
}
