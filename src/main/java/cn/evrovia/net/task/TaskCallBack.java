/*
 * Receives a task's result or its error code and data, keyed by task code.
 */
package cn.evrovia.net.task;

/**
 * 任务报告类
 * */
public interface TaskCallBack { 
	public void onTaskDone(int taskCode,Object data);	
	public void onTaskAbort(int taskCode,int errorCode,Object errData);
}
