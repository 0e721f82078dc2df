package com.youdao.control.request.adapter;

import com.youdao.control.request.database.GetDDItemBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mgOrdersList reply: the user's orders, one page (data array).
 */
public class GetDDListAdapter extends DataListResult<GetDDItemBase>
{
	@Override
	protected GetDDItemBase parse(JSONObject jsonData) throws JSONException
	{
		GetDDItemBase album = new GetDDItemBase();
		album.fromJson(jsonData);
		return album;
	}
}
