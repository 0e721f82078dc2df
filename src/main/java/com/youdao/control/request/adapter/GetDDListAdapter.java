package com.youdao.control.request.adapter;

import com.youdao.control.request.database.GetDDItemBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mgOrdersList reply: the user's orders, one page (data array).
 */
public class GetDDListAdapter extends CommonResult
{
	public List<GetDDItemBase>albumList;
	//json格式解析
	@Override
	public boolean fromJson(String data) throws JSONException 
	{
		boolean b=true;
		albumList = new ArrayList<GetDDItemBase>();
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
	    			GetDDItemBase album	= new GetDDItemBase();
	    			album.fromJson(jsonData);
	    			albumList.add(album);
	    		}
			}
		}
		return b;
	}
}
