/*
 * Single-method callback passing a length as a string together with an int type.
 */
package com.youdao.control.interfaceIml;

public interface TheEditChangeCallBack {

	public void callEditChange(String length,int type);
}
