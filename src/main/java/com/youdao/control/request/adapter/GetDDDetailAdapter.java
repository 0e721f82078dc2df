/*
 * Parses an order-detail response into order header fields and an item list for display. The order
 * fields come from the "mgOrders" object inside "data", and each entry of "MgOrderDetaileList"
 * becomes an item with typd 0. A final item with typd 1 and no parsed fields is always appended,
 * so a successful parse never yields an empty list. The result is false when the base class
 * rejects the text, when "data" is missing, or when "mgOrders" is missing.
 */
package com.youdao.control.request.adapter;

import com.youdao.control.request.database.GetDDDetailItemBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDDDetailAdapter extends CommonResult {

	public String id;
	public String addtime;
	public String updatetime;
	public String customerid;
	public String orderStatus;
	/**
	 * Read with optInt, so a missing or non-numeric value becomes 0.
	 */
	public int aggregateAmount;
	public String aggregateCounts;
	public String receiver;
	public String receiverPhone;
	public String receiverAddress;
	/**
	 * Rebuilt on every call, so an earlier parse never leaks items into a new one. A failed parse
	 * leaves it empty.
	 */
	public List<GetDDDetailItemBase> albumList;

	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean back = false;
		// Assigned before any check, so callers get an empty list rather than null even when
		// parsing fails.
		this.albumList = new ArrayList<GetDDDetailItemBase>();
		if (super.fromJson(json)) {
			JSONObject object = new JSONObject(json);
			JSONObject lastObject = object.optJSONObject("data");
			if (lastObject != null) {
				// 订单信息
				JSONObject mg = lastObject.optJSONObject("mgOrders");
				if (mg != null) {
					id = mg.optString("id");
					addtime = mg.optString("addtime");
					updatetime = mg.optString("updatetime");
					customerid = mg.optString("customerid");
					// The numeric code is turned into a label here. A missing code reads as 0,
					// which maps to "".
					orderStatus = isCurrentStatus(mg.optInt("orderStatus"));
					aggregateAmount = mg.optInt("aggregateAmount");
					aggregateCounts = mg.optString("aggregateCounts");
					receiver = mg.optString("receiver");
					receiverPhone = mg.optString("receiverPhone");
					receiverAddress = mg.optString("receiverAddress");
				} else {
					// Without the order header there is nothing to show, so the parse fails and
					// the item list stays empty.
					return false;
				}

				// 商品信息
				JSONArray lastArray = lastObject.optJSONArray("MgOrderDetaileList");
				GetDDDetailItemBase albumLast = new GetDDDetailItemBase();
				albumLast.typd = 1;
				// When there are no items, the list holds only the trailing typd 1 entry, so its
				// size is 1.
				if (lastArray == null || lastArray.length() == 0) {
					albumList.add(albumLast);
					return true;
				} else {
					for (int i = 0; i < lastArray.length(); i++) {
						// getJSONObject throws JSONException when an element is not an object, and
						// that aborts the whole parse.
						JSONObject arrayObject = lastArray.getJSONObject(i);
						GetDDDetailItemBase album = new GetDDDetailItemBase();
						boolean typeBack = album.fromJson(arrayObject);
						album.typd = 0;
						if (typeBack) {
							albumList.add(album);
						}
					}
					// The trailing entry always comes last. For example, two parsed items give a
					// list of size 3 with typd values 0, 0, 1.
					albumList.add(albumLast);
				}
				back = true;
			}
		}
		return back;
	}

	/**
	 * Maps codes 1–4 and 6–8 to fixed labels. Any other code, such as 0 or 5, gives "".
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
