/*
 * Parses a list reply whose "data" entries become BindCarItemGjcxBase items, keeping only items
 * that carry at least one secList entry.
 */
package com.youdao.control.request.adapter;

import com.youdao.control.request.database.BindCarItemGjcxBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindCarListGjAdapter extends CommonResult
{
	public List<BindCarItemGjcxBase>	albumList;
	//json格式解析
	@Override
	public boolean fromJson(String data) throws JSONException 
	{
		boolean b=true;
		// Replaced on every call, so a failed reply leaves an empty list.
		albumList = new ArrayList<BindCarItemGjcxBase>();
		if(!super.fromJson(data))
		{
			b=false;
		}
		else
		{
			JSONObject 	object 		= new JSONObject(data);
			JSONArray 	jsonArray 	= object.optJSONArray("data");
			if(jsonArray == null||jsonArray.length() == 0) 
			{
				
			}
			else
			{
	    		for (int i = 0; i < jsonArray.length(); i++) 
	    		{
	    			JSONObject 		jsonData 	= jsonArray.getJSONObject(i);
	    			BindCarItemGjcxBase album	= new BindCarItemGjcxBase();
	    			album.fromJson(jsonData);
	    			// Items with an empty secList are dropped, so albumList can be shorter than
	    			// the array; e.g. three entries where one has no secList yield two items.
	    			if(album.secList .size() > 0)
	    			{
	    				albumList.add(album);
	    			}
	    		}
			}
		}
		return b;
	}
}
