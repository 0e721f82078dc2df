package com.youdao.control.request.database;

import java.util.List;

/**
 * 帮助中心的父类型
 */
public class HelpAllItemBase {

	// 区分有二级子目录的和直接拨打电话的
	public boolean isTheCallPhone;
	// 父类型里面的logo
	public int logoList;
	// 父类型里面的标题
	public String titleList;
	// 父类型的子类型
	public List<HelpItemBase> theCurList;

}
