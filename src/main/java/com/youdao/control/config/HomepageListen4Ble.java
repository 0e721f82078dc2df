/*
 * Holds one string: toSetHomePageValue stores it, requestBle4Qd returns it, null before any store.
 */
package com.youdao.control.config;

//主页到车机设置的监听
public abstract class HomepageListen4Ble {

	private String homepageRequest;

	public void toSetHomePageValue(String bleStr_) {
		homepageRequest = bleStr_;
	}

	public String requestBle4Qd() {
		return homepageRequest;
	}

}
