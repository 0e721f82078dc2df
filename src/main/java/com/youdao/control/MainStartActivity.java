/*
 * Splash screen that shows a stored logo, loads configuration and starts an Umeng update check,
 * which runs only over Wi-Fi. On each start it saves the Bluetooth address and device ID if they
 * are not yet stored. Both the update-result listener and the dialog listener post the same
 * GotoMain runnable on versonHandler after 1500 ms. That runnable opens the login page and closes
 * this screen.
 */
package com.youdao.control;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.Configuration;
import com.youdao.control.config.LoginHelp;

public class MainStartActivity extends Activity {

	private ImageView thecenimg;
	private ImageView thefirstload;

	private LoginHelp lp;
	private Handler versonHandler;
	private GotoMain gotoMain;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_main);
		lp = new LoginHelp(this);
		lp.saveBackApp(false);
		thecenimg = (ImageView) findViewById(R.id.thecenimg);
		thefirstload = (ImageView) findViewById(R.id.thefirstload);

		String logo = lp.getLogo(); // 获取到资源ID的字符
		int resultId=0;
		if(TextUtils.isEmpty(logo)){
			resultId = 0;
		}else{
			// getIdentifier returns 0 when no drawable with that name exists, so an unknown name
			// is handled the same way as an empty one.
			resultId = this.getResources().getIdentifier(logo,"drawable", "com.youdao.control");
		}
		// With id 0 the fallback image is shown, and setBackgroundResource(0) leaves the centre
		// image without a background.
		if (resultId == 0)
			thefirstload.setVisibility(View.VISIBLE);
		thecenimg.setBackgroundResource(resultId);

		gotoMain = new GotoMain();
		versonHandler = new Handler();

		Configuration.initConfig(getApplicationContext());
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(getApplicationContext());
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// 状态 2 或者没有可用更新时,进入登录页
				if(updateStatus == 2 || updateInfo==null || (updateInfo!=null && updateInfo.hasUpdate == false)){
					// Moves on for status 2 or when no update is available. Any other result
					// leaves the screen waiting for the dialog listener.
					versonHandler.postDelayed(gotoMain, 1500);
				}
			}
		});
		
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				// 6: 用户选择暂不更新
				if(status == 6){
					// Only status 6 moves on; other dialog buttons leave the splash screen open.
					versonHandler.postDelayed(gotoMain, 1500);
				}
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		initTheBlueTooth();
		super.onStart();
	}
	
	private void initTheBlueTooth(){
		// Runs on every onStart but only asks the hardware when the stored value is empty. A value
		// that comes back empty is looked up again on the next start.
		String bluethood = lp.getBlueTooth();
		if(TextUtils.isEmpty(bluethood)){
			BluetoothAdapter cBtAdapter = BluetoothAdapter.getDefaultAdapter();
			if(cBtAdapter != null){
				bluethood = cBtAdapter.getAddress();
				lp.saveBlueTooth(bluethood);
			}
		}
		String imei = lp.getIMEI();
		if(TextUtils.isEmpty(imei)){
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
			// If getDeviceId gives null or empty, the isEmpty check above makes the next onStart
			// try again.
			imei = telephonyManager.getDeviceId();
			lp.setImei(imei);
		}
	}
	
	private class GotoMain implements Runnable{

		@Override
		public void run() {
			Intent intent = new Intent(getApplicationContext(), LoginPageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Finishing here keeps the splash screen out of the back stack, so Back from login
			// does not return to it.
			finish();
		}
		
	}
	

	@Override
	protected void onResume() {
		// JPush and Umeng session tracking are paired with the matching calls in onPause.
		JPushInterface.onResume(this);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
