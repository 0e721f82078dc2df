package com.youdao.control.interfaceIml;

/**
 * 
 * @ClassName: TheFragment4ActivityListen
 *
 * @desc:侦听activity的输入控制器
 */
public interface TheFragment4ActivityListen {
	/**
	 * @desc:返回键监听
	 * @return
	 */
	public abstract boolean onBackPressListen4Fragment();
	
	/**
	 * 
	 * @func:onSlidingMenuScrollEndListen 
	 * @dec:侧边栏向右滑动监听
	 */
	public abstract void onSlidingMenuScrollEndListen();
}
