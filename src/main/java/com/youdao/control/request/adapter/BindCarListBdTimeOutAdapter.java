package com.youdao.control.request.adapter;

import com.youdao.control.request.database.MyCar_DetailBdTimeOutBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * carsetupcs reply: the bindings of a device (data array), read when the binding SMS timed out.
 */
public class BindCarListBdTimeOutAdapter extends DataListResult<MyCar_DetailBdTimeOutBase>
{
	@Override
	protected MyCar_DetailBdTimeOutBase parse(JSONObject jsonData) throws JSONException
	{
		MyCar_DetailBdTimeOutBase album = new MyCar_DetailBdTimeOutBase();
		album.fromJson(jsonData);
		return album;
	}
}
