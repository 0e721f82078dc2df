/*
 * Holds one order summary read from a JSON object. The numeric order status is turned into a
 * display label through isCurrentStatus, using the same mapping as the order-detail parser.
 */
package com.youdao.control.request.database;

import org.json.JSONObject;

public class GetDDItemBase {

	public String id;
	public String customerid;
	public String addtime;
	public String updatetime;
	public String orderStatus;
	public int aggregateAmount;
	public String aggregateCounts;
	public String receiver;
	public String receiverPhone;
	public String receiverAddress;

	public boolean fromJson(JSONObject object) {
		boolean back = false;
		if (object != null) {
			back = true;
			this.id = object.optString("id");
			this.customerid = object.optString("customerid");
			this.addtime = object.optString("addtime");
			this.updatetime = object.optString("updatetime");
			// A missing status reads as 0 and gives "". For example, code 3 gives "配送中".
			this.orderStatus = isCurrentStatus(object.optInt("orderStatus"));
			this.aggregateAmount = object.optInt("aggregateAmount");
			this.aggregateCounts = object.optString("aggregateCounts");
			this.receiver = object.optString("receiver");
			this.receiverPhone = object.optString("receiverPhone");
			this.receiverAddress = object.optString("receiverAddress");
		}
		return back;
	}

	/**
	 * Only codes 1–4 and 6–8 have labels. Code 5, 0 and any other value give "".
	 */
	private String isCurrentStatus(int currentStr) {
		String defaultStr = "";
		if (currentStr == 1) {
			defaultStr = "未付款";
		} else if (currentStr == 2) {
			defaultStr = "代发货";
		} else if (currentStr == 3) {
			defaultStr = "配送中";
		} else if (currentStr == 4) {
			defaultStr = "待确认";
		} else if (currentStr == 6) {
			defaultStr = "完成";
		} else if (currentStr == 7) {
			defaultStr = "维修";
		} else if (currentStr == 8) {
			defaultStr = "提车";
		}
		return defaultStr;
	}

}
