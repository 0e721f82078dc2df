/*
 * Base activity that the app's screens extend; it wires lifecycle steps to shared helpers. On
 * create it warns if there is no network and registers a receiver for ACTION_NAME. Each resume
 * runs the cache-reset hook, registers a home-key watcher and may send the user to the login page.
 * Each pause runs the cache-kill hook and unregisters the watcher. When the login redirect
 * happens, it broadcasts ACTION_NAME, and every live instance still registered routes that to
 * onFinishTheActivity. It also offers a loading dialog guarded by showLoadingDialog, NFC dispatch
 * values, an SMS result receiver and a server error-code lookup.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.youdao.control.R;
import com.youdao.control.YouDaoHomeWatcherReceiver;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.request.utils.MyDialog;

public class DefaultActivity extends FragmentActivity {

	
	/**
	 * Created lazily by setDialoadShow and reused, so each activity holds at most one loading
	 * dialog.
	 */
	protected MyDialog loadingDialog;

	/**
	 * Tracks whether loadingDialog is on screen; the show, hide and dismiss paths all keep it in
	 * step so the dialog is never shown twice.
	 */
	protected boolean showLoadingDialog;

	protected static final String STR_DEFAULT_ACTIVITY = "STR_DEFAULT_ACTIVITY";

	/**
	 * Stays null until initLogin runs; toFreshTheView reads it on every resume, so a subclass must
	 * set it before onResume.
	 */
	protected LoginHelp lp;

	protected NfcAdapter nfcAdapter;
	protected PendingIntent pendingIntent;
	protected IntentFilter[] mNfcTagFilters;
	protected String[][] mTechLists;
	protected BroadcastReceiver sendMessage;
	/**
	 * Used both as the broadcast action and as the extra value, and matched by mBroadcastReceiver
	 * to finish screens after a login redirect.
	 */
	public final String ACTION_NAME = "发送广播";

	/**
	 * Builds the helper only once, on the application context, so repeat calls keep the same
	 * instance.
	 */
	protected void initLogin() {
		if(lp==null){
			lp=new LoginHelp(
					this.getApplicationContext());
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// The network check and the receiver registration both run before the superclass onCreate.
		theLocNetConUse();
		registerBoradcastReceiver();	
		super.onCreate(savedInstanceState);
	}

	protected void theLocNetConUse() {
		if(!isNetworkConnected()){
			CustomToastUtils.makeText(
					this.getApplicationContext(),
					R.drawable.failtoast,
					getString(R.string.thenetunused),
					200)
					.show();
		}
	}

	protected void backPress() {
		finish();
		overridePendingTransition(R.anim.f_slide_in,
				R.anim.f_slide_out);
	}

	/**************************
	 * onResume
	 **************************/
	protected void onResume() {
		// The subclass hook runs first so cached data is restored before the view-refresh check
		// below.
		doSomeThingForReSetCache();
		registerHomeKeyReceiver();
		toFreshTheView();
		super.onResume();
	}

	/**
	 * 判断是否应该刷新本界面
	 */
	private void toFreshTheView() {
		// The redirect fires only if lp says the app went to the background and more than 300000
		// ms (5*60*1000) have passed since the saved run time. Example: saved time 1,000,000 and
		// now 1,400,000 gives 400,000, which is over 300000, so the login page opens. The flag is
		// cleared first, so one return from background triggers at most one check.
		long lastTime=lp.getRunTime();
		long currentTime=System.currentTimeMillis();
		if(lp.getBackApp()){
			lp.saveBackApp(false);
			if((currentTime-lastTime)>(5*60*1000)){
				Intent intent=new Intent(this.getApplicationContext(),LoginPageActivity.class);
				// CLEAR_TOP drops any activities above an existing LoginPageActivity in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Tells every registered DefaultActivity, this one included, to run
				// onFinishTheActivity.
				Intent mIntent=new Intent(ACTION_NAME);
				mIntent.putExtra("gbvalue", ACTION_NAME);
				this.sendBroadcast(mIntent);
			} 
		}
	}

	/**************************
	 * onPause
	 **************************/
	protected void onPause() {
		// Mirrors onResume: the subclass hook, then the watcher registered in onResume is
		// unregistered.
		onSomeThingForKillCache();
		unregisterHomeKeyReceiver();
		super.onPause();
	}

	protected void doSomeThingForReSetCache() {

	}

	protected void onSomeThingForKillCache() {

	}

	protected void doSomeThingActivity() {
		
	}

	/**
	 * Undoes the registration done in onCreate.
	 */
	protected void onDestroy() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Empty hook run when the ACTION_NAME broadcast arrives; subclasses override it to close
	 * themselves after a login redirect.
	 */
	protected void onFinishTheActivity() {

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only ACTION_NAME is in this receiver's filter, so the action is expected to match
			// and be non-null.
			if (action.equals(ACTION_NAME)) {
				onFinishTheActivity();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	protected boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If there is no active network the result is false; otherwise it reflects whether that
		// network is available.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	private YouDaoHomeWatcherReceiver mHomeKeyReceiver = null;

	/***
	 * 开启监控
	 */
	private void registerHomeKeyReceiver() {
		// A new watcher is made on each resume, so the field always refers to the one registered
		// most recently.
		mHomeKeyReceiver = new YouDaoHomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/***
	 * 关闭监控
	 */
	private void unregisterHomeKeyReceiver() {
		if (null != mHomeKeyReceiver) {
			unregisterReceiver(mHomeKeyReceiver);
		}
	}

	/**
	 * Only prepares the values that NFC foreground dispatch needs; nothing here turns dispatch on.
	 * The SINGLE_TOP pending intent sends tags back to the given activity class instead of
	 * stacking a new copy.
	 */
	protected void initUFCValue(Class<?> ClassName) {
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, ClassName).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		mNfcTagFilters = new IntentFilter[] { filter, };

		// Each inner array holds one tech, so a tag that supports any single one of these
		// technologies matches.
		mTechLists = new String[][] { new String[] { NfcA.class.getName() },
				new String[] { NfcB.class.getName() }, new String[] { NfcF.class.getName() },
				new String[] { NfcV.class.getName() }, new String[] { Ndef.class.getName() },
				new String[] { MifareClassic.class.getName() }, new String[] { MifareUltralight.class.getName() },
				new String[] { IsoDep.class.getName() }, new String[] { NdefFormatable.class.getName() } };
	}

	protected void setDialoadShow() {
		if (loadingDialog == null) {
			loadingDialog = new MyDialog(this, R.layout.dialog_progressbar,
					R.style.Theme_dialog);
			// Back cannot cancel the dialog; it only closes through setDialoadGone or another
			// dismiss call.
			loadingDialog.setCancelable(false);
			// 来捕捉dialog关闭事件;
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Resets the flag whatever closed the dialog, so the next setDialoadShow shows
					// it again.
					hitDialoadGone();
				}
			});
		}
		// Skips show when it is already visible, so repeated calls while loading are harmless.
		if (!showLoadingDialog) {
			loadingDialog.show();
			showLoadingDialog = true;
		}

	}

	protected void setDialoadGone() {
		// Does nothing when the dialog was never created or is already hidden.
		if (showLoadingDialog && loadingDialog != null) {
			loadingDialog.dismiss();
			showLoadingDialog = false;
		}
	}

	protected void hitDialoadGone() {
		showLoadingDialog = false;
	}
	
	@SuppressLint("HandlerLeak")
	protected Handler handler_sms=new Handler();

	protected void initSmsValue() {
		// Only builds the receiver once; nothing here registers it. It shows a toast based on the
		// broadcast's result code.
		if (sendMessage == null) {
			sendMessage = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Bundle intentExtra = intent.getExtras();
					// Broadcasts without extras are ignored.
					if (intentExtra == null)return;
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						CustomToastUtils.makeText(DefaultActivity.this.getApplicationContext(),
								 R.drawable.failtoast, getString(R.string.sms_success), 200)
							.show();
						break;
					default:
						// Any code other than RESULT_OK counts as a failure, which closes the
						// loading dialog before the failure toast.
						if(showLoadingDialog){
							setDialoadGone();
						}
						CustomToastUtils.makeText(DefaultActivity.this.getApplicationContext(),
								 R.drawable.failtoast, getString(R.string.sms_defeat), 200)
							.show();
						break;
					}
				}
			};
		}

	}
	
	/**
	 * Maps a server status string to a message: "0" gives "success" and each known code gives its
	 * text. Any other code gives an empty string. strRequest must not be null, since equals is
	 * called on it.
	 */
	protected String getErrorCodeValue(String strRequest) {
		String strBackValue="";
		if(strRequest.equals("0")){
			strBackValue= "success";
		}else if(strRequest.equals("939")||strRequest.equals("9")){
			strBackValue= "绑定失败";
		}else if(strRequest.equals("901")){
			strBackValue= "设备密码为空";
		}else if(strRequest.equals("902")){
			strBackValue= "蓝牙地址为空";
		}else if(strRequest.equals("903")){
			strBackValue= "设备帐号为空";
		}else if(strRequest.equals("904")){
			strBackValue= "设备id重复";
		}else if(strRequest.equals("905")){
			strBackValue= "车牌号重复";
		}else if(strRequest.equals("906")){
			strBackValue= "操作失败";
		}else if(strRequest.equals("907")){
			strBackValue= "车牌号为空";
		}else if(strRequest.equals("908")){
			strBackValue= "用户id为空";
		}else if(strRequest.equals("909")){
			strBackValue= "设备账号长度不能超过12位";
		}else if(strRequest.equals("910")){
			strBackValue= "操作指令为空！";
		}else if(strRequest.equals("911")){
			strBackValue= "数字签名不正确";
		}else if(strRequest.equals("912")){
			strBackValue= "无效指令";
		}else if(strRequest.equals("913")){
			strBackValue= "找不到该设备";
		}else if(strRequest.equals("914")){
			strBackValue= "车门处于开启状态";
		}else if(strRequest.equals("915")){
			strBackValue= "引擎处于开启状态";
		}else if(strRequest.equals("916")){
			strBackValue= "车牌为空";
		}else if(strRequest.equals("917")){
			strBackValue= "品牌为空";
		}else if(strRequest.equals("918")){
			strBackValue= "找不到该设备信息";
		}else if(strRequest.equals("919")){
			strBackValue= "设备密码不正确";
		}else if(strRequest.equals("920")){
			strBackValue= "车辆品牌值不对";
		}else if(strRequest.equals("921")){
			strBackValue= "uuid为空";
		}else if(strRequest.equals("922")){
			strBackValue= "车载设备操作结果";
		}else if(strRequest.equals("923")){
			strBackValue= "验证码为空";
		}else if(strRequest.equals("924")){
			strBackValue= "车载手机号为空";
		}else if(strRequest.equals("925")){
			strBackValue= "绑定失败，重新绑定！";
		}else if(strRequest.equals("926")){
			strBackValue= "车载操作结果为空";
		}else if(strRequest.equals("927")){
			strBackValue= "该账户已经绑定，无法进行认证操作！";
		}else if(strRequest.equals("928")){
			strBackValue= "车主信息为空";
		}else if(strRequest.equals("929")){
			strBackValue= "不能重复认证";
		}else if(strRequest.equals("930")){
			strBackValue= "验证码错误";
		}else if(strRequest.equals("931")){
			strBackValue= "验证码已过期,请重新获取！";
		}else if(strRequest.equals("932")){
			strBackValue= "验证码已使用或输入错误次数受限";
		}else if(strRequest.equals("933")){
			strBackValue= "设备编号不对";
		}else if(strRequest.equals("934")){
			strBackValue= "carId为空！";
		}else if(strRequest.equals("935")){
			strBackValue= "找不到车辆信息！";
		}else if(strRequest.equals("936")){
			strBackValue= "正在使用，不能取消！";
		}else if(strRequest.equals("937")){
			strBackValue= "车载手机号已存在";
		}else if(strRequest.equals("938")){
			strBackValue= "该车牌号长度过长";
		}else if(strRequest.equals("939")){
			strBackValue= "没有数据";
		}else if(strRequest.equals("940")){
			strBackValue= "x为空";
		}else if(strRequest.equals("941")){
			strBackValue= "y为空";
		}else if(strRequest.equals("942")){
			strBackValue= "修改密码不对";
		}else if(strRequest.equals("943")){
			strBackValue= "手机号码不合法！";
		}else if(strRequest.equals("944")){
			strBackValue= "电子签名为空";
		}else if(strRequest.equals("945")){
			strBackValue= "该手机号没有注册";
		}else if(strRequest.equals("946")){
			strBackValue= "设备唯一标示为空!";
		}else if(strRequest.equals("947")){
			strBackValue= "只有绑定用户才能操作!";
		}else if(strRequest.equals("948")){
			strBackValue= "设备账号不存在!";
		}else if(strRequest.equals("949")){
			strBackValue= "状态为空!";
		}
		return strBackValue;
	}
}
