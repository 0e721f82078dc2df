/*
 * Bound service that runs a 20-minute countdown. startWorkThings records the car and user ids and
 * starts, or restarts, a one-second java.util.Timer whose task posts message 1 to a Handler. The
 * handler decrements mlCount; at 0 it sets isLetTheFdjClosed, sends ACTION_20_CLOSEDFDJ as a
 * broadcast and stops the timer. Clients read the flag with getTheFdjClosed and reset it with
 * setTheFdjClosed.
 */
package com.youdao.control;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Zc20MinToolsService extends Service {
	
	/** 20分钟关闭发电机的定时器*/
	public final static String ACTION_20_CLOSEDFDJ = "com.example.bluetooth.le.ACTION_20_CLOSEDFDJ";
	
	// 定时器对象
	private Timer timer = null;
	private TimerTask task_action = null;
	private Handler handler_Time = null;
	private Message msg_action = null;
	
	/** 当前的定时的剩余时间*/
	private int mlCount = -1;
	private String currentCarId;
	private String currentUserId;
	/** 每次定时器倒数的时间 20分钟*/
	private int currentDJS;
	/** 是否应该关闭发电机了*/
	private boolean isLetTheFdjClosed;

	/**
	 * Clients in the same process bind, then call getService to use the public methods directly.
	 */
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public Zc20MinToolsService getService() {
			return Zc20MinToolsService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		stopTimerRun();
		if (handler_Time != null) {
			handler_Time.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	public void startWorkThings(String currentCarId,String currentUserId){
		this.currentCarId = currentCarId;
		this.currentUserId = currentUserId;
		// 1200 ticks of one second each give the 20-minute countdown.
		currentDJS = 1200;
		goToWork();
	}
	
	public String getCurrentCarId(){
		return this.currentCarId;
	}
	public String getCurrentUserId(){
		return this.currentUserId;
	}
	
	/**
	 * @description 当前需要设置关闭时间的时候
	 * @return void
	 */ 
	public void toStopTheValueWithFdj(){
	}
	
	/** 当前发电机是否已经熄灭*/
	public boolean getTheFdjClosed(){
		return this.isLetTheFdjClosed;
	}
	/**
	 * @description 当前关闭发电机发送完短信以后  把当前发电机状态转换为没有关闭
	 * @return void
	 */ 
	public void setTheFdjClosed(){
		isLetTheFdjClosed = false;
	}
	
	/** 启动每秒一次的倒计时定时器*/
	@SuppressLint("HandlerLeak")
	private void goToWork(){
		if(handler_Time == null){
			// Created once on the calling thread's looper, so ticks are counted there rather than
			// on the Timer thread. goToWork must be called from a thread with a Looper, such as
			// the main thread.
			handler_Time = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// Example: starting from 1200, the 1200th tick brings mlCount to 0. The
						// broadcast fires 1200 s after scheduling, since the first tick comes at 1
						// s.
						mlCount--;
						// 每次倒计时结束 就关闭发电机的吧
						if (mlCount <= 0) {
							isLetTheFdjClosed = true;
							broadcastUpdate(ACTION_20_CLOSEDFDJ);
							Zc20MinToolsService.this.stopTimerRun();
							break;
						}
						// 未结束时继续交给默认处理
					default:
						super.handleMessage(msg);
						break;
					}
				}
			};
		}
		if (timer == null) {
			// -1 is the starting value and 0 is what stopTimerRun leaves, so both mean a fresh
			// countdown from currentDJS.
			if (mlCount == -1||mlCount ==0) {
				mlCount = currentDJS;
			}

			if (mlCount > 0) {
				if (task_action == null) {
					task_action = new TimerTask() {
						public void run() {
							// Each tick sends a separate Message, because a Message still in the
							// queue must not be sent again.
							if (msg_action == null)
								msg_action = new Message();
							else
								msg_action = Message.obtain();

							msg_action.what = 1;
							handler_Time.sendMessage(msg_action);
						}
					};
				}

				// A daemon timer, so it does not keep the process alive; it first fires after 1 s
				// and then every 1 s.
				timer = new Timer(true);
				timer.schedule(task_action, 1000, 1000);
			}
		} else {
			// Calling again while the timer runs restarts the count at currentDJS without starting
			// a second timer.
			if (currentDJS != mlCount) {
				mlCount = currentDJS;
			}
		}
	}
	
	private void stopTimerRun(){
		// The timer check makes a second call do nothing. A cancelled TimerTask cannot be
		// scheduled again, so it is cleared here and rebuilt by goToWork. Setting mlCount to 0
		// lets the next start reload the full count.
		if (timer != null) {
			timer.cancel();
			timer = null;
			task_action.cancel();
			task_action = null;
			mlCount = 0;
		}
	}

	/**
	 * @description 发送指定动作的广播
	 */
	private void broadcastUpdate(final String action) {
		// The broadcast carries only the action string, with no extras.
		final Intent intent = new Intent(action);
		this.sendBroadcast(intent);
	}
}
