/*
 * TimerTask whose every run hands off to the current ITaskCallBack, which setCallback can replace;
 * the callback must be non-null whenever the timer fires.
 */
package com.youdao.control.interfaceIml;

import java.util.TimerTask;

public class Task4Request extends TimerTask{

	ITaskCallBack callback;

	public void setCallback(ITaskCallBack callback) {
		this.callback = callback;
	}
	

	public Task4Request(ITaskCallBack callback) {
		super();
		this.callback = callback;
	}



	@Override
	public void run() {
		callback.taskRun();
	}

}
