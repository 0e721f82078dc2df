/*
 * Contract for a launchable task: message codes for start, error and done, the matching hooks, an
 * identifier, and exe.
 */
package cn.evrovia.net.task;

public interface Task {
	public static final int CALLBACK_TASK_START  = 1;
	public static final int CALLBACK_TASK_ERR = 2;
	public static final int CALLBACK_TASK_DONE = 3;

	public void taskStart();
	public void taskAbort();
	public void taskDone();
	
	public int getTaskCode();
	
	/**
	 * 开始执行任务
	 */
	public void exe();
}
