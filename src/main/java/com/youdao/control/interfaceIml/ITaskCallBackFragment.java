/*
 * Callback with one method taking a string-to-string parameter map and one taking no arguments.
 */
package com.youdao.control.interfaceIml;

import java.util.Map;

public interface ITaskCallBackFragment {

	public void toWorkSomething(Map<String,String> param);
	
	public void toClickBack();
}
