/*
 * Receives JPush broadcasts and acts only on ACTION_NOTIFICATION_RECEIVED. It clears the JPush
 * notifications already shown and forwards the extra JSON to the registered screen callback. It
 * sets the static hasNew flag unless that screen is HomePageMainActivity, then hands the JSON and
 * alert text to OutLineService for its own notification. Other actions are received and ignored.
 */
package com.youdao.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;

import org.json.JSONException;
import org.json.JSONObject;

public class YouDaoMsgReceiver extends BroadcastReceiver{
	/** 是否有未查看的推送消息*/
	public static boolean hasNew = false;
	/**
	 * A static listener: while non-null it receives every payload, and it outlives each receiver
	 * instance.
	 */
	public static ReceiverInterface4activity invite;
	private static LoginHelp lp;
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Built once from the first receiving context and kept in a static field.
		if(lp==null) lp = new LoginHelp(ctx);
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			JPushInterface.clearAllNotifications(ctx);
			String bundlevalue = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String title = bundle.getString(JPushInterface.EXTRA_ALERT);
			// A notification without extra JSON is cleared but neither forwarded nor posted again.
			if(bundlevalue!=null){
				// 刷新控车界面车辆的状态
				if(invite!=null) invite.receiver4RefreshView(bundlevalue);
				
				// Set when no screen is registered or the registered one is not the home page. It
				// is only ever set to true here.
				if(invite==null) {
					hasNew = true;
				}else{
					if(!(invite instanceof HomePageMainActivity)){
						hasNew = true;
					}
				}
				
				Intent intentOutLineService = new Intent(ctx, OutLineService.class);
				intentOutLineService.putExtra("data", bundlevalue);
				intentOutLineService.putExtra("title", title);
				ctx.startService(intentOutLineService);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
		} else {
		}
	}
	
	/**
	 * @description 读取推送数据中的余额字段
	 * @return void
	 */ 
	private void toLetTheAmountCurrent(String bundlevalue){
		JSONObject obj = null;
		try {
			obj = new JSONObject(bundlevalue);
		} catch (JSONException e) {
		}
		
		obj.optInt("useAmount");
		obj.optInt("unUseAmount");
		obj.optString("pointValue");
	}
	
}
