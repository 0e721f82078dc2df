/*
 * Parses a help-center response into two lists: entries from "data.list" go to aHelp1 and entries
 * from "data.warn" go to aHelp2. Success depends only on the base class accepting the text. A
 * missing "data" or empty arrays still return true, with the lists left empty.
 */
package com.youdao.control.request.adapter;

import com.youdao.control.request.database.HelpItemBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpListAdapter extends CommonResult {
	
	/**
	 * Holds the raw response text, stored only after the base class accepts it.
	 */
	public String jsonValue;
	public List<HelpItemBase> aHelp1;
	public List<HelpItemBase> aHelp2;
	
	@Override
	public boolean fromJson(String json) throws JSONException {
		
		this.aHelp1 = new ArrayList<HelpItemBase>();
		this.aHelp2 = new ArrayList<HelpItemBase>();
		
		boolean back = false;
		if (super.fromJson(json)) {
			// Set before the payload is inspected, so every return from here on reports success.
			back = true;
			this.jsonValue = json;
			JSONObject object = new JSONObject(json);
			JSONObject data = object.optJSONObject("data");
			if (data == null) {
				return back;
			}
			
			JSONArray lastArray1 = data.optJSONArray("list");
			// An empty or missing "list" only skips aHelp1. Parsing goes on to "warn".
			if (lastArray1 == null || lastArray1.length() == 0) {
				// Nothing to read from list; warn is still read below.
			} else {
				for (int i = 0; i < lastArray1.length(); i++) {
					JSONObject arrayObject = lastArray1.getJSONObject(i);
					HelpItemBase album = new HelpItemBase();
					boolean typeBack = album.fromJson(arrayObject);
					if (typeBack) {
						this.aHelp1.add(album);
					}
				}
			}
			
			JSONArray lastArray2 = data.optJSONArray("warn");
			if (lastArray2 == null || lastArray2.length() == 0) {
				// Same outcome as falling through to the end: true, with aHelp2 left empty.
				return back;
			} else {
				for (int i = 0; i < lastArray2.length(); i++) {
					JSONObject arrayObject = lastArray2.getJSONObject(i);
					HelpItemBase album = new HelpItemBase();
					boolean typeBack = album.fromJson(arrayObject);
					if (typeBack) {
						this.aHelp2.add(album);
					}
				}
			}
			
		}
		return back;
	}

}
