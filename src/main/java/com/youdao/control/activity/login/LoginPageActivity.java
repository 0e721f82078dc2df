/*
 * Runs the gesture-password login screen. The user types a name and draws a pattern on
 * LocusPassWordView, and onComplete passes both to onStartWork. onStartWork sends them with device
 * details and the public key through UnLoginRequest. Each onStart loads the cached public key from
 * lp and then asks the server for a fresh one, so a login sent before that reply arrives carries
 * the cached key. Both requests report back through onTaskDone and onTaskAbort, which tell them
 * apart by code 24 and either store results in lp and navigate or show an error. The guest button
 * skips the server and writes fixed guest values straight to lp.
 */
package com.youdao.control.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.activity.DefaultActivity;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.activity.TheBlueLoginMainActivity;
import com.youdao.control.activity.TheBoundSomeActivity;
import com.youdao.control.config.TimeTools;
import com.youdao.control.request.LoginGetPubKeyRequest;
import com.youdao.control.request.UnLoginRequest;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.GetPubKeyBase;
import com.youdao.control.request.database.LoginBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginPageActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, LocusPassWordView.OnCompleteListener {

	/** 进行用户登录验证的网络请求事件 */
	private UnLoginRequest task;
	/** 手势密码控件 */
	private LocusPassWordView locusPassWordView;
	/** 当前用户密码 */
	private String currentPaswd;
	/** 记录上一次点击的时间 防止重复点击 */
	private long lastClick;
	/** 获取公钥 */
	private LoginGetPubKeyRequest getTask;
	/** 通过服务器返回的公钥记录当前值 */
	private String currentPubKey;
	/** 是否以游客身份登录 */
	private boolean currentGo;

	/** 用户输入名称的显示框 */
	private EditText mine_name_edit;
	/** 点击进入注册页面 */
	private TextView quick_register;
	/** 进入忘记密码的页面 */
	private TextView quick_forgetpassword;
	/** 游客 */
	private TextView ykfwbtn;
	/** 删除用户输入的名称 */
	private ImageView therightclears;
	/** 进入蓝牙登录页面的按钮 */
	private ImageView imageavatar;
	/** 判断当前手机是否支持蓝牙的标示 */
	private boolean isTheBlue;
	
	/**
	 * The layout must be set before initView looks up the views. The Bluetooth flag is computed
	 * last, which is enough because click callbacks only run after onCreate returns on the main
	 * thread.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initLogin();
		initView();
		initUFCValue(HomePageMainActivity.class);
		isTheBlue=isCurrentSDK();
	}

	/***
	 *判断 系统版本是否支持蓝牙功能
	  */
	private boolean isCurrentSDK() 
	{
		// JELLY_BEAN_MR2 is API level 18; on older systems the avatar button only shows a failure
		// toast.
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		mine_name_edit = (EditText) findViewById(R.id.mine_name_edit);
		// A stored name equal to the guest name is not prefilled, so after a guest session the
		// field starts empty.
		String loginNames = lp.getLoginName();
		if (!TextUtils.isEmpty(loginNames)&&!loginNames.equals("游客")) {
			mine_name_edit.setText(loginNames);
		}
		quick_register = (TextView) findViewById(R.id.quick_register);
		quick_register.setOnClickListener(this);
		quick_forgetpassword = (TextView) findViewById(R.id.quick_forgetpassword);
		quick_forgetpassword.setOnClickListener(this);
		therightclears = (ImageView) findViewById(R.id.therightclears);
		therightclears.setOnClickListener(this);
		imageavatar = (ImageView) findViewById(R.id.imageavatar);
		imageavatar.setOnClickListener(this);
		locusPassWordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		locusPassWordView.setOnCompleteListener(this);
		ykfwbtn = (TextView) findViewById(R.id.ykfwbtn);
		ykfwbtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Clears the login-success flag each time the screen comes to the foreground; onTaskDone
		// sets it back to true only after a successful login reply.
		lp.saveLoginSuccessApp(false);
		// Foreground dispatch routes NFC tags to this activity while it is visible; when
		// nfcAdapter is null the call is skipped.
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					mNfcTagFilters, mTechLists);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.quick_register) {
			Intent intent = new Intent(LoginPageActivity.this,
					RegisterPageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			finish();
		} else if (v.getId() == R.id.quick_forgetpassword) {
			// A tap counts only when more than 2000 ms have passed since the last counted one,
			// e.g. taps at 10000 and 11500 open the page once. Unlike register and Bluetooth, this
			// path does not finish the login screen.
			if (System.currentTimeMillis() - lastClick > 2000) {
				lastClick = System.currentTimeMillis();
				Intent intent = new Intent(LoginPageActivity.this,
						ForgetWordPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		} else if (v.getId() == R.id.therightclears) {
			mine_name_edit.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Flag 2 is InputMethodManager.SHOW_FORCED, so the keyboard opens even though the
			// field was not tapped.
			imm.showSoftInput(mine_name_edit, 2);
		} else if (v.getId() == R.id.ykfwbtn) {// 游客访问
			onYKloginLocal();
		} else if(v.getId()==R.id.imageavatar)
		{
			if(!isTheBlue)
			{
				CustomToastUtils.makeText(this,R.drawable.failtoast, "您的手机不支持此蓝牙操作", 200).show();
			}else
			{
			Intent intent = new Intent(LoginPageActivity.this,
					TheBlueLoginMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			finish();
			}
		}
	}

	private void onYKloginLocal() {// 游客访问
		// Writes fixed guest values into lp without contacting the server and does not finish this
		// activity, so back returns here.
		lp.saveToken("120");
		lp.saveLoginName("游客");
		lp.saveCarId("00120");
		lp.saveSoundValue(true);
		Intent i = new Intent(getApplicationContext(),
				HomePageMainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("isTheCurrent", "1");
		startActivity(i);
	}

	private void onStartWork(String pName, String pWord) {
		// onTaskDone reads currentGo later to choose between guest and regular home-page extras.
		if (pName.equals("游客")) {
			currentGo = true;
		} else {
			currentGo = false;
		}
		// Kept until the reply arrives because onTaskDone saves it together with the returned
		// account data.
		currentPaswd = pWord;
		Map<String, String> param = new HashMap<String, String>();
		param.put("loginName", pName);
		param.put("password", pWord);
		String registrationId = JPushInterface.getRegistrationID(this);
		param.put("deviceID", registrationId);
		param.put("time", TimeTools.initCurrentTm());
		param.put("mac", lp.getIMEI());
		param.put("rnum", new StringBuilder().append(TimeTools.getsjNum())
				.toString());
		// This may still be the cached key loaded in onStart if the fresh public-key reply has not
		// arrived yet.
		param.put("currentPubKey", currentPubKey);
		// The request is built once and reused with new parameters on later attempts, so the
		// callback is registered only once.
		if (task == null) {
			task = new UnLoginRequest(this, true, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, true);
		}
		task.exe();
	}

	/** 访问服务器在获取公钥 */
	private void getPubKeyWork() {
		Map<String, String> param = new HashMap<String, String>();
		String controlkey=JPushInterface.getRegistrationID(getApplicationContext());
		param.put("controlkey",controlkey);
		// A new request replaces getTask on every onStart; onTaskAbort reads this object's result
		// when the request mode is 24.
		getTask = new LoginGetPubKeyRequest(this, true, param);
		getTask.setCallBack(this);
		getTask.exe();
	}

	@Override
	public void onTaskAbort(int requestMode, int taskCode, Object arg) {
		if (isFinishing() || this == null) {
			return;
		}
		// Code 16 shows only the generic network message, with no server text and no error mark on
		// the pattern.
		if (taskCode == 16) {
			CustomToastUtils
					.makeText(getApplicationContext(),
							R.drawable.failtoast,
							getString(R.string.thenetunused), 200).show();
		} else {
			CommonResult result;
			// Mode 24 reads the public-key request's result. Any other mode is treated as the
			// login request, and its failure also marks the drawn pattern as wrong.
			if (requestMode == 24) {
				result = (CommonResult) getTask.getResult();
			} else {
				if (task == null) {
					return;
				}
				result = (CommonResult) task.getResult();
				locusPassWordView.markError();
			}
			if (result != null) {
				Toast toasts = CustomToastUtils.makeText(this,
						R.drawable.failtoast, result.msg, 200);
				if (toasts != null) {
					toasts.show();
				}
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (isFinishing() || this == null) {
			return;
		}
		// Code 24 carries the public-key reply. The key goes into both the field and lp, and the
		// method returns without navigating.
		if (taskCode == 24) {
			GetPubKeyBase getPubKeyBase = (GetPubKeyBase) result;
			currentPubKey = getPubKeyBase.publickey;
			lp.savePubKey(currentPubKey);

			/** 比较服务器返回的版本与本地记录的版本 */
			String curVersion = getPubKeyBase.version;
			String lpVersion = lp.getPubVersion4Help();
			// The flag is false only when both versions are non-empty and equal. For example,
			// stored "3" with server "3" gives false, while an empty stored value, or "3" against
			// "4", gives true. The server version is then saved in every case.
			if (!TextUtils.isEmpty(lpVersion) && !TextUtils.isEmpty(curVersion)
					&& curVersion.equals(lpVersion)) {
				lp.savePubVersion4HelpBoo(false);
			} else {
				lp.savePubVersion4HelpBoo(true);
			}
			lp.savePubVersion4HelpNet(curVersion);
			return;
		}
		LoginBase loginBase = (LoginBase) result;
		if (lp == null || loginBase == null) {
			return;
		}
		// Account data is saved before navigation so the next screen can read it from lp.
		lp.saveToken(loginBase.id);
		lp.saveTel(loginBase.mobile);
		lp.saveLoginName(loginBase.name);
		lp.savePassWord(currentPaswd);
		lp.saveCarId(loginBase.carId);
		lp.saveSoundValue(loginBase.isclock);
		lp.saveLoginSuccessApp(true);
		String bindstatus = loginBase.bindstatus;
		// Clears the drawn pattern so a return to this screen starts with an empty grid.
		locusPassWordView.clearPassword();
		/** 如果返回的状态位或者车牌信息为空 */
		if (TextUtils.isEmpty(bindstatus) || TextUtils.isEmpty(loginBase.carId)) {
			// A missing bind status or car id sends the user to the binding screen instead of
			// home, and this screen is closed.
			Intent intent = new Intent(getApplicationContext(),
					TheBoundSomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		Intent intent = new Intent(getApplicationContext(),
				HomePageMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The guest branch leaves this screen on the stack. A regular user also gets the Bluetooth
		// address and device id as extras, and this screen is finished.
		if (currentGo) {// 游客
			intent.putExtra("isTheCurrent", "1");
			startActivity(intent);
		} else {// 普通用户
			intent.putExtra("isTheCurrent", "2");
			intent.putExtra("isTheCurrentBlue",loginBase.bluetoothAddress);
			intent.putExtra("isTheCurrentDevicedId",loginBase.deviceId);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onStart() {
		// The cached key is loaded before the network request, so a login started right away still
		// has a key to send.
		currentPubKey = lp.getPubKey();
		getPubKeyWork();
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onComplete(String password) {// 如果用户输入密码完毕
		// An empty or whitespace-only name stops the login and clears the drawn pattern so the
		// user can redraw after typing.
		String pName = mine_name_edit.getEditableText().toString().trim();
		if (TextUtils.isEmpty(pName)) {
			CustomToastUtils.makeText(this, R.drawable.failtoast, "用户名不能为空",
					200).show();
			locusPassWordView.clearPassword();
			return;
		}
		// Strips commas from the value the view reports, e.g. "1,4,7,8" becomes "1478", before it
		// is sent as the password.
		password = password.replaceAll(",", "");
		onStartWork(pName, password);
	}

	@Override
	public void onCompleteError() {
		
	}

	@Override
	public void ontouchListen() {
		// Hides the keyboard when the pattern view calls ontouchListen, so it does not cover the
		// grid.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mine_name_edit.getWindowToken(), 0);
	}
}
