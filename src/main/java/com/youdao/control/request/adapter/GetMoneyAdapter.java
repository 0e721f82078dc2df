package com.youdao.control.request.adapter;

import com.youdao.control.request.database.GetMoneyBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mgAdaptationBrand reply: unit price per brand (data array).
 */
public class GetMoneyAdapter extends CommonResult
{
	public List<GetMoneyBase>albumList;
	//json格式解析
	@Override
	public boolean fromJson(String data) throws JSONException 
	{
		boolean b=true;
		albumList = new ArrayList<GetMoneyBase>();
		if(!super.fromJson(data))
		{
			b=false;
		}
		else
		{
			JSONObject 	object 		= new JSONObject(data);
			JSONArray 	jsonArray 	= object.optJSONArray("data");
			if(jsonArray != null)
			{
	    		for (int i = 0; i < jsonArray.length(); i++) 
	    		{
	    			JSONObject jsonData = jsonArray.getJSONObject(i);
	    			GetMoneyBase album	= new GetMoneyBase();
	    			album.fromJson(jsonData);
	    			albumList.add(album);
	    		}
			}
		}
		return b;
	}
}
