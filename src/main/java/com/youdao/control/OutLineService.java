/*
 * Turns a push payload into a status-bar notification when the app is not in the foreground. Each
 * start stores the JSON "data" and "title" extras in fields and runs PushThread. The thread checks
 * whether the top task belongs to this package and parses the status flags. It then picks a sound
 * and a tap target from LoginHelp settings, posts the notification under id 1 and stops the
 * service. When the app is in front, nothing is posted and the service keeps running.
 */
package com.youdao.control;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.config.LoginHelp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutLineService extends Service {
	private String data;
	private String noti_title;
	private LoginHelp lp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		if(lp==null) lp = new LoginHelp(getApplicationContext());
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if(intent!=null){
			// Each start overwrites these fields, and PushThread reads them only when it runs. A
			// thread started earlier can therefore see the values of a later start.
			data = intent.getExtras().getString("data");
			noti_title = intent.getExtras().getString("title");
			Thread t = new PushThread();
			t.start();
		}
	}
	
	private class PushThread extends Thread {
		@Override
		public void run() {
			// 先判断应用是否在运行
			ActivityManager amgr = (ActivityManager) OutLineService.this.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top task is checked: the app counts as running when that task's base
			// activity is from this package. On newer platform levels getRunningTasks may return
			// only the caller's own tasks.
			List<ActivityManager.RunningTaskInfo> taskInfos = amgr.getRunningTasks(1); 
			boolean isRunning = false;
			if(taskInfos!=null && !taskInfos.isEmpty()){
				ActivityManager.RunningTaskInfo info = taskInfos.get(0);
				if (info.baseActivity.getPackageName().equals(
						OutLineService.this.getPackageName())) {
					isRunning = true;
				}
			}
				
			if(lp==null) lp = new LoginHelp(getApplicationContext());
			JSONObject obj = new JSONObject();
			try {
				// Missing or invalid JSON leaves an empty object, so every status reads as 0 and
				// every string as empty.
				if (data != null) obj = new JSONObject(data);
			} catch (JSONException e) {}
			// optInt gives 0 for a missing key, so only an explicit 1 selects a sound below.
			int doorStatus = obj.optInt("doorStatus");
			int engineStatus = obj.optInt("engineStatus");
			int windowStatus = obj.optInt("windowStatus");
			String customerId = obj.optString("customerId");
			String controlkey = obj.optString("controlkey");
			// 如果应用不在前台运行
			if (!isRunning) {
				// 创建Notication的对象
				Notification notification = new Notification();
				// 指定标志为图片
				notification.icon = R.drawable.ic_launcher;
				// 默认为灯光 效果
				notification.defaults = Notification.DEFAULT_LIGHTS;
				// 点击后自动消失
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// 指定发生时间
				notification.when = System.currentTimeMillis();
				// 在状态栏显示的内容
				notification.tickerText = noti_title;

				// 判断是否是绑定车辆的用户
				if(doorStatus==1 && lp.getToken().equals(customerId) && lp.getSoundValue()){
					// Door, engine and window sounds play only for the bound user (token equal to
					// customerId) with sound turned on, and they are checked in that order.
					// Example: doorStatus 1 together with engineStatus 1 plays the door sound.
					notification.sound = Uri.parse("android.resource://" +
							getPackageName() + "/" + R.raw.door);
				}else if(engineStatus == 1 && lp.getToken().equals(customerId) && lp.getSoundValue()){
					notification.sound = Uri.parse("android.resource://" +
							getPackageName() + "/" + R.raw.carstart);
				}else if(windowStatus==1 && lp.getToken().equals(customerId) && lp.getSoundValue()){
					notification.sound = Uri.parse("android.resource://" +
							getPackageName() + "/" + R.raw.window);
				}else if(!TextUtils.isEmpty(controlkey) && controlkey.equals("CHOP") ){
					// The CHOP alarm sound plays whatever the sound setting or user match.
					notification.sound = Uri.parse("android.resource://" +
							getPackageName() + "/" + R.raw.warnsoul);
				}else{
					// Otherwise the default sound is added only when sound is on; lights are
					// always set.
					if(lp.getSoundValue()){
						// 指定Notication到来时发声
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
				}
				// 判断是否提醒标记
				if(lp.getBackApp() && lp.getLoginSuccessApp()){
					// With both LoginHelp flags set, a tap opens HomePageMainActivity with
					// isTheCurrent "2". SINGLE_TOP and CLEAR_TOP reuse an existing instance
					// instead of stacking a new one.
					Intent updatetintent = new Intent(OutLineService.this, HomePageMainActivity.class);
					updatetintent.putExtra("isTheCurrent", "2");
					updatetintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 用PendingIntent来将Notification跟Intent关联
					PendingIntent contentIntent = PendingIntent.getActivity(
							OutLineService.this.getApplicationContext(),
							0,
							updatetintent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// 指定通知被点击时的消息
					notification.setLatestEventInfo(OutLineService.this,
							"示例应用：您有一条新消息",
							noti_title, contentIntent);
					// 取得服务显示通知栏
					NotificationManager notificationManager = (NotificationManager) OutLineService.this
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// 发出通知
					notificationManager.notify(1, notification);
				}else{
					// 创建意向对象 加载MainStartActivity
					Intent updatetintent = new Intent();
					// Otherwise a tap launches MainStartActivity as a new task, kept out of
					// recents and history.
					updatetintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					updatetintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					updatetintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					updatetintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					updatetintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Both branches post with id 1 and request code 0 using FLAG_UPDATE_CURRENT. A
					// new push therefore replaces the previous notification and updates its
					// pending intent.
					updatetintent.setClass(OutLineService.this
							.getApplicationContext(), MainStartActivity.class);
					// 用PendingIntent来将Notification跟Intent关联
					PendingIntent contentIntent = PendingIntent.getActivity(
							OutLineService.this.getApplicationContext(),
							0,
							updatetintent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// 指定通知被点击时的消息
					notification.setLatestEventInfo(OutLineService.this,
							"示例应用：您有一条新消息",
							noti_title, contentIntent);
					// 取得服务显示通知栏
					NotificationManager notificationManager = (NotificationManager) OutLineService.this
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// 发出通知
					notificationManager.notify(1, notification);
				}
				// 停掉当前的service
				OutLineService.this.stopSelf();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
