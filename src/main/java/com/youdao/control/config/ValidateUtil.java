package com.youdao.control.config;

import android.text.TextUtils;

/**
 * Checks of what the user types.
 */
public class ValidateUtil {

	/** A Chinese mobile number: 11 digits, "1" then 3-9, e.g. "13812345678". */
	public static boolean isMobileNO(String mobile) {
		return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * A licence plate as the forms put it together: the province character (picked from a
	 * wheel; may be left out), the city letter and the typed number of 5 letters or digits
	 * (6 for new-energy cars), e.g. "苏A12345" or "A12345". I and O are not used; the last place
	 * may be 挂, 学 or 警.
	 */
	public static boolean isCarCode(String plate) {
		return !TextUtils.isEmpty(plate)
				&& plate.matches("[\\u4e00-\\u9fa5]?[A-Z][A-HJ-NP-Z0-9]{4,5}[A-HJ-NP-Z0-9挂学警]");
	}
}
