/*
 * Runs a subclass's exeBackground on a new thread and reports its lifecycle back through a
 * DefaultHandler, which calls taskStart, taskAbort or taskDone on the handler's thread. run posts
 * CALLBACK_TASK_START, calls exeBackground, and posts CALLBACK_TASK_DONE only if it returns true.
 * A subclass reports failure by calling one of the noticeTaskAbort overloads. These store an error
 * code and data in shared fields and then post CALLBACK_TASK_ERR. The lifecycle hooks here are
 * empty, so subclasses override the ones they need.
 */
package cn.evrovia.net.task;

/**
 * 异步线程任务,此类为抽象类,子类只需要继承此类,
 * 	Example:<code>
 * 		class MyLoginTask extends AsyncBaseTask{
 * 			MyLoginTask(){
 * 				super(01)
 * 			}
 * 
 * 			protected boolean exeBackground(){
 * 				// 你的逻辑	
 * 			}
 * 		}
 * </code>
 * 		<code>
 * 			MyLoginTask task = new MyLoginTask();
 * 			task.setCallBack(caller);
 * 			task.exe();
 * 		</code>
 * 	
 * */
public abstract class AsyncBaseTask implements Runnable , Task {
	/**
	 * Error code recorded by the no-argument and Object-only noticeTaskAbort overloads.
	 */
	public static final int ERR_CODE_NET_EXCEPTION = 0;
	/**
	 * Error code recorded by noticeTaskAbort_Net.
	 */
	public static final int ERR_CODE_NET_CONNECT_EXCEPTION = 16;
	
	protected int taskCode;
	protected TaskCallBack callBack;
	protected DefaultHandler callBackHandler;

	/**
	 * 任务未抛出的异常(Object)
	 */
	protected Object abortErrData;
	
	
	/**
	 * Written together with abortErrData just before the error message is posted, so taskAbort
	 * reads the values of the latest abort.
	 */
	protected int abortErrCode;
	
	public AsyncBaseTask(int taskCode){
		this(taskCode,null);
	}
	
	
	
	public AsyncBaseTask(int taskCode,DefaultHandler callBackHandler){
		this.taskCode = taskCode;
		// A DefaultHandler made here binds to the looper of the thread running the constructor.
		// Build the task on a thread with a looper, such as the main thread, so the hooks run
		// there.
		this.callBackHandler = callBackHandler!=null?callBackHandler:new DefaultHandler(this);
	}
	

	/**
	 * 设置该任务的回调函数
	 * @param callBack 回调对象
	 * */
	public void setCallBack(TaskCallBack callBack){
		this.callBack = callBack;
	}

	public void taskStart() {
		
	}
	
	@Override
	public void taskAbort(){

	}
	

	public void taskDone(){

	}

	
	@Override
	public void exe(){
 		// Every call starts a fresh thread, so calling exe twice runs exeBackground twice at the
 		// same time.
 		Thread t = new Thread(this);
 		t.start();
 	}
	
	/**
	 * 返回该任务的编号,该编号是此任务的唯一标识.
	 * */
	@Override
	public int getTaskCode(){
		return this.taskCode;
	}

	@Override
	public void run(){
		callBackHandler.sendEmptyMessage(CALLBACK_TASK_START);
		// Runs on the worker thread, while the start message is handled on the handler's thread.
		boolean isOk = exeBackground();
		// On false no done message is sent; only a noticeTaskAbort call from the subclass tells
		// the handler side about the failure.
		if(isOk){
			callBackHandler.sendEmptyMessage(CALLBACK_TASK_DONE);
		}
	}
	
	/**
	 * 子线程的逻辑部分,是此类的抽象方法
	 * @return boolean 返回逻辑是否正常
	 * 			true:正常	
	 *  		false:不正常
	 * */
	abstract protected boolean exeBackground(); 
	
	
	protected void noticeTaskAbort(){
		noticeTaskAbort(AsyncBaseTask.ERR_CODE_NET_EXCEPTION,null);
	}


	protected void noticeTaskAbort_Net(int NetCode){
		// Records ERR_CODE_NET_CONNECT_EXCEPTION (16) with no error data.
		noticeTaskAbort(ERR_CODE_NET_CONNECT_EXCEPTION,null);
	}
	
	protected void noticeTaskAbort(Object errData){
		noticeTaskAbort(AsyncBaseTask.ERR_CODE_NET_EXCEPTION,errData);
	}
	
	protected void noticeTaskAbort(int errCode , Object errData){
		// The fields are set before the message is sent, so the taskAbort that handles it can read
		// them.
		this.abortErrCode = errCode;
		this.abortErrData = errData;
		callBackHandler.sendEmptyMessage(CALLBACK_TASK_ERR);
	}

	
}
