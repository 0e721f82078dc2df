/*
 * Holds one help entry, a question and its answer, read from a JSON object.
 */
package com.youdao.control.request.database;

import org.json.JSONObject;

public class HelpItemBase {

	public String question; // 问题
	public String answer; // 答案
	
	/**
	 * Not set by fromJson, so it keeps the value it had before parsing.
	 */
	public boolean isShow;

	public boolean fromJson(JSONObject object) {
		boolean back = false;
		if (object == null) {
			return back;
		} else {
			back = true;
			this.question = object.optString("question");
			this.answer = object.optString("answer");
		}
		return back;
	}

}
