/*
 * Public-field record holding three image URLs, a type integer for each, and an iId.
 */
package com.youdao.control.interfaceIml;

public class ImageDataBase {
	
	public String imageUrl1;
	public String imageUrl2;
	public String imageUrl3;
    
	public int iId;
	
	public int type1;
    public int type2;
    public int type3;
}
