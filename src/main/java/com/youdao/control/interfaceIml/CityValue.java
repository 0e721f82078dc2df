/*
 * Public-field holder pairing an item's type and string value with its selecteType.
 */
package com.youdao.control.interfaceIml;

public class CityValue {

	
	public int itemType;
	public String itemValue;
	public int selecteType;
}
