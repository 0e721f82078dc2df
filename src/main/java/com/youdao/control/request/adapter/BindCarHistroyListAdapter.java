package com.youdao.control.request.adapter;

import com.youdao.control.request.database.BindCarHistroyItemBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * myInfoList reply: the messages of a car, one page (data array).
 */
public class BindCarHistroyListAdapter extends CommonResult
{
	public List<BindCarHistroyItemBase>albumList;
	//json格式解析
	@Override
	public boolean fromJson(String data) throws JSONException 
	{
		boolean b=true;
		albumList = new ArrayList<BindCarHistroyItemBase>();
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
	    			BindCarHistroyItemBase album	= new BindCarHistroyItemBase();
	    			album.fromJson(jsonData);
	    			albumList.add(album);
	    		}
			}
		}
		return b;
	}
}
