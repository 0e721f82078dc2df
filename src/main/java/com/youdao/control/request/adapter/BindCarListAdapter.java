/*
 * Parses a bound-car list reply: the base class checks the status, then each object in the "data"
 * array becomes a BindCarItemBase and hascarId is read from the top level.
 */
package com.youdao.control.request.adapter;

import com.youdao.control.request.database.BindCarItemBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindCarListAdapter extends CommonResult
{
	public List<BindCarItemBase>albumList;
	public String hascarId;
	//json格式解析
	@Override
	public boolean fromJson(String data) throws JSONException 
	{
		boolean b=true;
		// Reset before the status check, so albumList is an empty list rather than null whenever
		// the reply is a failure.
		albumList = new ArrayList<BindCarItemBase>();
		if(!super.fromJson(data))
		{
			b=false;
		}
		else
		{
			JSONObject object 		= new JSONObject(data);
			JSONArray 	jsonArray 	= object.optJSONArray("data");
			// optString yields "" when hascarId is absent.
			hascarId = object.optString("hascarId");
			if(jsonArray == null||jsonArray.length() == 0) 
			{
				
			}
			else
			{
	    		for (int i = 0; i < jsonArray.length(); i++) 
	    		{
	    			// A non-object entry throws JSONException out of this method.
	    			JSONObject jsonData = jsonArray.getJSONObject(i);
	    			BindCarItemBase album	= new BindCarItemBase();
	    			album.fromJson(jsonData);
	    			albumList.add(album);
	    		}
			}
		}
		return b;
	}
}
