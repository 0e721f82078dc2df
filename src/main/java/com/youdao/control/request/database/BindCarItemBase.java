/*
 * Holds one bound vehicle read from a JSON object. While parsing, the Bluetooth address is
 * reformatted into colon-separated pairs, and a non-empty picture path is prefixed with
 * BaseTask.ImageUrl. fromJson returns false only for a null object.
 */
package com.youdao.control.request.database;

import android.text.TextUtils;

import com.youdao.control.request.utils.BaseTask;

import org.json.JSONObject;

public class BindCarItemBase {

	public String id;
	public String customerid;
	public String bluetoothAddress; // 蓝牙地址
	public String deviceId; // 设备号
	public String plate; // 车牌号
	public String brand; // 车辆品牌
	public String model; // 车型号
	public String pictureUrl; // 车头像地址
	public String status; // 状态
	public String status1;
	public String addtime;
	public String platename; // 车牌名字
	public String modelname; // 车型名字
	public String brandname; // 车子品牌名字
	public String unRequestCount; // 未读的需求总数

	public boolean fromJson(JSONObject object) {
		boolean back = false;

		if (object == null) {
			return back;
		} else {
			back = true;
			this.id = object.optString("id");
			this.customerid = object.optString("customerid");
			this.bluetoothAddress = object.optString("bluetoothAddress");
			// Must run right after bluetoothAddress is assigned, because it rewrites that field in
			// place.
			setBleAddressVisible();
			this.deviceId = object.optString("deviceId");
			this.plate = object.optString("plate");
			this.brand = object.optString("brand");
			this.pictureUrl = object.optString("pictureUrl");
			// The check keeps a missing picture as "" instead of turning it into the bare prefix.
			if (!TextUtils.isEmpty(pictureUrl)) {
				pictureUrl = BaseTask.ImageUrl + pictureUrl;
			}
			this.status = object.optString("status");
			this.status1 = object.optString("status1");
			this.platename = object.optString("platename");
			this.modelname = object.optString("modelname");
			this.brandname = object.optString("brandname");
			this.unRequestCount = object.optString("unRequestCount");
		}

		return back;
	}
	
	
	/**
	 * 格式化蓝牙地址
	 */

	private void setBleAddressVisible() {
		// Only a 12-character value is rewritten. For example, "A1B2C3D4E5F6" becomes
		// "A1:B2:C3:D4:E5:F6". Values of any other length, including ones that already contain
		// colons, stay as they are.
		if (!TextUtils.isEmpty(bluetoothAddress) && bluetoothAddress.length() == 12) {
			String result = "";
			result += bluetoothAddress.substring(0, 2) +
					":" + bluetoothAddress.substring(2, 4) +
					":" + bluetoothAddress.substring(4, 6) +
					":" + bluetoothAddress.substring(6, 8) +
					":" + bluetoothAddress.substring(8, 10) +
					":" + bluetoothAddress.substring(10, 12);
			bluetoothAddress = result;
		}
	}

}
