package com.youdao.control.request.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import cn.evrovia.net.task.AsyncBaseTask;

import com.youdao.control.R;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Base of the request classes. The subclass does its HTTP work in exeBackground; this class shows
 * the loading dialog while the task runs and reports to the TaskCallBack with the task code:
 * onTaskDone(taskCode, result) or onTaskAbort(taskCode, abortErrCode, abortErrData).
 * Build it on the UI thread (the handler binds to that thread's Looper).
 */
public abstract class BaseTask extends AsyncBaseTask {

	/** Server base address, ends with "/". Set at start from the string resource yd_host. */
	public static String hostValue_YD;
	/** Prefix of the server's relative picture paths: hostValue_YD + "upload/". */
	public static String ImageUrl;

	protected WeakReference<Context> ctx;
	protected Map<String, String> param;
	protected Object result;

	private boolean showLoadingDialog;
	private String loadingText;
	private MyDialog loadingDialog;
	private Thread worker;

	public BaseTask(Context ctx, int taskCode, boolean showLoadingDialog, Map<String, String> param,
			String loadingText) {
		super(taskCode);
		this.ctx = new WeakReference<Context>(ctx);
		this.showLoadingDialog = showLoadingDialog;
		this.param = param;
		this.loadingText = loadingText;
	}

	public Object getResult() {
		return result;
	}

	/** New parameters and dialog flag for the next exe(); the last run's result is dropped. */
	public void resetParam(Map<String, String> param, boolean showLoadingDialog) {
		this.param = param;
		this.showLoadingDialog = showLoadingDialog;
		this.result = null;
	}

	@Override
	public void run() {
		worker = Thread.currentThread();
		super.run();
	}

	@Override
	public void taskStart() {
		Context c = ctx.get();
		if (showLoadingDialog && c instanceof Activity && !((Activity) c).isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = new MyDialog(c, R.layout.dialog_progressbar, R.style.Theme_dialog);
				// Back cancels the task: its thread is interrupted, the sender answers code 3
				// and the task ends without a callback.
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (worker != null) {
							worker.interrupt();
						}
					}
				});
			}
			loadingDialog.setMessage(loadingText);
			loadingDialog.show();
		}
	}

	@Override
	public void taskDone() {
		dismissDialog();
		if (callBack != null) {
			callBack.onTaskDone(taskCode, result);
		}
	}

	@Override
	public void taskAbort() {
		dismissDialog();
		if (callBack != null) {
			callBack.onTaskAbort(taskCode, abortErrCode, abortErrData);
		}
	}

	private void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
