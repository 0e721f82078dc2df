/*
 * One row of the brand list: a brand, or a group header when initType is 1.
 */
package com.youdao.control.fragment.conect;

public class SearchBrandBase {
	
	public String id;
	public String name;
	public String logo;
    public int initType;//1 表示分组标题项
	public int selecteType;

}
