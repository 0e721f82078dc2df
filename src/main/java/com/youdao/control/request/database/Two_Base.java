/*
 * Plain holder of public fields with no methods; callers set and read them directly.
 */
package com.youdao.control.request.database;

/**
 * 
 * 用 于返回两个字符串 或 两个整型的存储
 *
 */
public class Two_Base {

	public String theId;
	public String firstStr;
	public String secondStr;
	public int theSpId1;
	public int theSpId2;
	public String theValue1;
	public String theValue2;
	
}
