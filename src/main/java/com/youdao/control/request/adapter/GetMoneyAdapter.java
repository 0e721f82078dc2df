package com.youdao.control.request.adapter;

import com.youdao.control.request.database.GetMoneyBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mgAdaptationBrand reply: unit price per brand (data array).
 */
public class GetMoneyAdapter extends DataListResult<GetMoneyBase>
{
	@Override
	protected GetMoneyBase parse(JSONObject jsonData) throws JSONException
	{
		GetMoneyBase album = new GetMoneyBase();
		album.fromJson(jsonData);
		return album;
	}
}
