/*
 * Dispatches the three Task message codes to the matching lifecycle method of one task, on the
 * handler's looper thread. Any other code goes to Handler's default handling.
 */
package cn.evrovia.net.task;

import android.os.Handler;
import android.os.Message;

/**
 * 默认的Handler
 * */
public class DefaultHandler extends Handler{
	protected Task task;
	public DefaultHandler(Task task) {
		super() ;
		this.task = task;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == Task.CALLBACK_TASK_START){
			task.taskStart();
		}else if (msg.what == Task.CALLBACK_TASK_ERR){
			task.taskAbort();
		}else if(msg.what == Task.CALLBACK_TASK_DONE){
			task.taskDone();
		}else{
			super.handleMessage(msg);
		}
	}
}
