package com.youdao.control.request.adapter;

import com.youdao.control.request.database.MyCar_DetailBdTimeOutBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * carsetupcs reply: the bindings of a device (data array), read when the binding SMS timed out.
 */
public class BindCarListBdTimeOutAdapter extends CommonResult
{
	public List<MyCar_DetailBdTimeOutBase>albumList;
	//json格式解析
	@Override
	public boolean fromJson(String data) throws JSONException 
	{
		boolean b=true;
		albumList = new ArrayList<MyCar_DetailBdTimeOutBase>();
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
	    			MyCar_DetailBdTimeOutBase album	= new MyCar_DetailBdTimeOutBase();
	    			album.fromJson(jsonData);
	    			albumList.add(album);
	    		}
			}
		}
		return b;
	}
}
