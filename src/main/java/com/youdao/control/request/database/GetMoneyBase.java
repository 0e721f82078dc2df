/*
 * Holds one priced entry with an id, brand id, unit price, sign and name, read from a JSON object.
 * fromJson returns false only for a null object.
 */
package com.youdao.control.request.database;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMoneyBase {

	public String id;
	public String brandId;
	public int unitPrice;
	public String sign; // 符号
	public String name; // 名字

	public boolean fromJson(JSONObject object) throws JSONException {
		boolean back = false;
		if (object != null) {
			back = true;
			this.id = object.optString("id"); // 商品id
			this.brandId = object.optString("brandId");
			// optInt turns a missing or non-numeric value into 0.
			this.unitPrice = object.optInt("unitPrice");
			this.sign = object.optString("sign");
			this.name = object.optString("name");
		}
		return back;
	}

}
