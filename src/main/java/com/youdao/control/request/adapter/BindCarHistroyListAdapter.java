package com.youdao.control.request.adapter;

import com.youdao.control.request.database.BindCarHistroyItemBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * myInfoList reply: the messages of a car, one page (data array).
 */
public class BindCarHistroyListAdapter extends DataListResult<BindCarHistroyItemBase>
{
	@Override
	protected BindCarHistroyItemBase parse(JSONObject jsonData) throws JSONException
	{
		BindCarHistroyItemBase album = new BindCarHistroyItemBase();
		album.fromJson(jsonData);
		return album;
	}
}
