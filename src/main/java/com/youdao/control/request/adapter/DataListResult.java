package com.youdao.control.request.adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply whose "data" array is a list of items; the subclass reads one item.
 */
public abstract class DataListResult<T> extends CommonResult
{
	public List<T> albumList;

	protected abstract T parse(JSONObject jsonData) throws JSONException;

	//json格式解析
	@Override
	public boolean fromJson(String data) throws JSONException 
	{
		albumList = new ArrayList<T>();
		if(!super.fromJson(data))
		{
			return false;
		}
		JSONArray jsonArray = new JSONObject(data).optJSONArray("data");
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) 
		{
			albumList.add(parse(jsonArray.getJSONObject(i)));
		}
		return true;
	}
}
