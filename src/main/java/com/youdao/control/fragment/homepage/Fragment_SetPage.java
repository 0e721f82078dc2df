/*
 * Shows the settings screen of the home page and turns each tap into a saved preference, a screen
 * launch, a dialog or a server request. onCreateView reads the saved toggle states from the
 * LoginHelp instance into the button selection flags, and onClick changes the flag and the
 * preference together so they stay in step. The car-list and notification requests share this
 * fragment as their callback, so onTaskDone and onTaskAbort tell their results apart by task code.
 * Bluetooth and GSM actions go through the host HomePageMainActivity, which gets this fragment
 * back through SetFragmentCallBackIml.
 */
package com.youdao.control.fragment.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.activity.MyCarListActivity;
import com.youdao.control.activity.TheBoundSomeActivity;
import com.youdao.control.activity.TheBoundSomeBDActivity;
import com.youdao.control.activity.TheBoundSomeRZActivity;
import com.youdao.control.activity.TheBoundSomeSQActivity;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.activity.login.ResetPageActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.InDes;
import com.youdao.control.interfaceIml.SetFragmentCallBackIml;
import com.youdao.control.request.BindCarListRequest;
import com.youdao.control.request.CarBoundNofication_Request;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.BindCarItemBase;
import com.youdao.control.request.database.MyCar_DetailBase;
import com.youdao.control.request.utils.CustomToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置页面
 */
public class Fragment_SetPage extends Fragment implements View.OnClickListener, TaskCallBack,SetFragmentCallBackIml{
	 
	/**
	 * Request for the cars this user manages; built on the first onWork call and then reused with
	 * new parameters, so there is only one instance and one callback registration.
	 */
	private BindCarListRequest task_all;
	/**
	 * Request that sends the notification flag; built lazily in onWork_SendMes and reused the same
	 * way as task_all. onTaskAbort reads its result when the task code is 33.
	 */
	private CarBoundNofication_Request task_send;
    private RelativeLayout title_left_invisible;
    private ImageButton titleBtnLeft;
    private RelativeLayout rely1;
    private RelativeLayout rely2;
    private RelativeLayout rely3;
    private RelativeLayout rely4;
    private RelativeLayout rely5;
    private Button submit_btn;
    private Button therighcqbtn;
    private Button therighgzgyqdbtn;
    private Button therightbhbtn;
    private Button therighgzdkmbtn;
    private Button therightbtnn;
    private Button therighgcsmhbtn;
    /**
     * Latest warning dialog; each call to alertDialogLogin replaces it, and the button listeners
     * dismiss whichever dialog this field holds at that time.
     */
    private AlertDialog myDialog;
    
    /**
     * Reads and writes the saved login data and toggle states; onClick, the request builders and
     * onResume all use it.
     */
    private LoginHelp lp;
    /**
     * Set to 4, 3 or 2 before starting a screen for result; onActivityResult only has branches for
     * 3 and 2.
     */
    private int currentTAG;//标记上一个页面跳转过去的是其中的哪个按钮跳转
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    public View onCreateView(final LayoutInflater inflater,ViewGroup container, final Bundle savedInstanceState) {
    	// Created before any preference is read, because the toggle buttons below take their
    	// starting selection from it.
    	if(null == lp){
        	lp = new LoginHelp(getActivity());
        }
    	View view = inflater.inflate(R.layout.set_page, container, false);
    	title_left_invisible = (RelativeLayout) view.findViewById(R.id.title_left_invisible);
    	title_left_invisible.setOnClickListener(this);
    	titleBtnLeft = (ImageButton) view.findViewById(R.id.titleBtnLeft);
    	titleBtnLeft.setOnClickListener(this);
    	
    	rely1 = (RelativeLayout) view.findViewById(R.id.rely1);
    	rely2 = (RelativeLayout) view.findViewById(R.id.rely2);
    	rely3 = (RelativeLayout) view.findViewById(R.id.rely3);
    	rely4 = (RelativeLayout) view.findViewById(R.id.rely4);
    	rely5 = (RelativeLayout) view.findViewById(R.id.rely5);
    	rely1.setOnClickListener(this);
    	rely2.setOnClickListener(this);
    	rely3.setOnClickListener(this);
    	rely4.setOnClickListener(this);
    	rely5.setOnClickListener(this);
    	
    	submit_btn  = (Button) view.findViewById(R.id.submit_btn);
    	submit_btn.setOnClickListener(this);
    	
    	therightbhbtn  = (Button) view.findViewById(R.id.therightbhbtn);
    	therightbhbtn.setOnClickListener(this);
    	
    	therighgcsmhbtn  = (Button) view.findViewById(R.id.therighgcsmhbtn);
    	therighgcsmhbtn.setOnClickListener(this);
    	
    	therighgzdkmbtn  = (Button) view.findViewById(R.id.therighgzdkmbtn);
    	therighgzdkmbtn.setOnClickListener(this);
    	// The selected flag mirrors the saved value, and onClick uses that flag to decide which
    	// way to toggle.
    	therighgzdkmbtn.setSelected(lp.getZDKMValue());
    	
    	therighgzgyqdbtn = (Button) view.findViewById(R.id.therighgzgyqdbtn);
    	therighgzgyqdbtn.setOnClickListener(this);
    	therighgzgyqdbtn.setSelected(lp.getZDQDValue());
    	
    	therighcqbtn = (Button) view.findViewById(R.id.therighcqbtn);
    	therighcqbtn.setOnClickListener(this);
    	
   	    therightbtnn = (Button) view.findViewById(R.id.therightbtnn);
       	therightbtnn.setOnClickListener(this);
       	// Shows the saved sound setting; the server side of this switch changes only when the user
       	// taps it.
       	if(lp.getSoundValue()){
       		therightbtnn.setSelected(true);
       	}else{
       		therightbtnn.setSelected(false);
       	}
        return view;
    }
    
   
    
    @Override
	public void onClick(View v) {
		// Every row except the title and submit buttons first rejects the guest login name "游客"
		// with a toast and does nothing else.
		if (v.getId() == R.id.rely1) {	
			if(lp.getLoginName().equals("游客")){
    			CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
    		}else{
	    		// No branch in onActivityResult matches 4, so a result from this screen is
	    		// ignored.
	    		currentTAG = 4;
		        Intent intent = new Intent(getActivity(), TheBoundSomeBDActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtra("requestType", "2");
		        startActivityForResult(intent, 1);
		        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    		}
		}else if (v.getId() == R.id.rely2) {		
			if(lp.getLoginName().equals("游客")){
    			CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
    		}else{
    			// Asks for the managed car list; the authorisation screen only opens later, in
    			// onTaskDone, if a bound car is found.
    			onWork();
    		}
		}else if (v.getId() == R.id.rely3) {		
			if(lp.getLoginName().equals("游客")){
    			CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
    		}else{
    			currentTAG = 3;
		        Intent intent = new Intent(getActivity(), TheBoundSomeRZActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtra("requestType", "2");
		        startActivityForResult(intent, 1);
		        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    		}
		}else if (v.getId() == R.id.rely4) {		
			if(lp.getLoginName().equals("游客")){
    			CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
    		}else{
	    		currentTAG = 2;
		        Intent intent = new Intent(getActivity(), MyCarListActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivityForResult(intent, 1);
		        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    		}
		}else if (v.getId() == R.id.titleBtnLeft || v.getId() == R.id.title_left_invisible) {	
			// Does nothing when the host is some other activity.
			if(getActivity() instanceof HomePageMainActivity){
				HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
				homepage.onSetGoneView();
			}
		}else if (v.getId() == R.id.submit_btn) {	
			// Clears the saved login flag before going to the login page and closing the host
			// activity.
			lp.saveLoginSuccessApp(false);
			
			Intent intent = new Intent(getActivity(), LoginPageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}else if (v.getId() == R.id.rely5) {		
			if(lp.getLoginName().equals("游客")){
    			CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
    		}else{
    			// Stays empty when the host is not HomePageMainActivity; with that host and no car
    			// detail loaded, the tap is silently ignored.
    			String defaultMobile = "";
    			if(getActivity() instanceof HomePageMainActivity){
    				HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
    				MyCar_DetailBase mcarDetail = homepage.getBodyValue();
    				if(null == mcarDetail){
    					return;
    				}
		        	defaultMobile = mcarDetail.mobileD;
    			}
		        Intent intent = new Intent(getActivity(), ResetPageActivity.class);
		        intent.putExtra("defaultMobile", defaultMobile);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
		        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    		}
		}else if (v.getId() == R.id.therightbtnn) {	
			// Flips the saved value and the button together, then sends the new state to the
			// server as flag "0" (off) or "1" (on).
			if(therightbtnn.isSelected()){
				lp.saveSoundValue(false);
				therightbtnn.setSelected(false);
				
				//设置系统设置开关
				onWork_SendMes("0");
			}else{
				lp.saveSoundValue(true);
				therightbtnn.setSelected(true);
				
				//设置系统设置开关
				onWork_SendMes("1");
			}
		}else if (v.getId() == R.id.therightbhbtn) {	
			// Only changes the local preference; onResume reads it back into the button.
			if(therightbhbtn.isSelected()){
				lp.saveBhValue(false);
				therightbhbtn.setSelected(false);
			}else{
				lp.saveBhValue(true);
				therightbhbtn.setSelected(true);
			}
		}else if (v.getId() == R.id.therighgcsmhbtn) {	
			
			// With that host and no Bluetooth connection, it stops here with a toast and changes
			// no state.
			if(getActivity() instanceof HomePageMainActivity){
				HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
				if(!homepage.getBlueIsConnecte()){
					CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "蓝牙未连接,操作失败", 200).show();
					return;
				}
			}
			
			// Turning this off sends at once, while turning it on first needs the user to confirm
			// the warning. The button flips only later, in setBleBackValue, not here.
			if(therighgcsmhbtn.isSelected()){
				toSetCurrentMessage(1);
			}else{
				alertDialogLogin("警示","选择此项操作时，您管理项下的所有车辆都将具有此项功能，车辆熄火或蓝牙断开连接时，请确保任何人员均不能接触或占用玻璃的上升空间，谨防玻璃上升时咬合带来人员伤害！","取消","确定",1);
			}
		}else if (v.getId() == R.id.therighgzdkmbtn) {	
			if(therighgzdkmbtn.isSelected()){
				lp.saveZDKMValue(false);
				therighgzdkmbtn.setSelected(false);
			}else{
				lp.saveZDKMValue(true);
				therighgzdkmbtn.setSelected(true);
			}
		}else if (v.getId() == R.id.therighgzgyqdbtn) {	
			if(therighgzgyqdbtn.isSelected()){
				lp.saveZDQDValue(false);
				therighgzgyqdbtn.setSelected(false);
			}else{
				lp.saveZDQDValue(true);
				therighgzgyqdbtn.setSelected(true);
			}
		}else if (v.getId() == R.id.therighcqbtn) {	
			
			// Seconds, the same unit that toSetCurrentMessage saves.
			long currentTime = System.currentTimeMillis()/1000;
			long saveTime = lp.getGsmTime();
			
			/*
			 * 防止频繁操作
			 */
			if(saveTime == 0L || currentTime - saveTime >= 60){
				
				// Shown only when no time was ever saved (0) or at least 60 seconds have passed;
				// for example, saved 1000 and now 1059 gives 59, so the toast appears instead. The
				// time is saved only on confirm, so cancelling does not start the wait.
				alertDialogLogin("警示","重启车载GSM模块后,车载GSM模块需等待5分钟才可以正常工作,请确保GSM存在故障后,再点确定按钮！","取消","确定",2);
			}else{
				CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "操作过于频繁\n一分钟之后再尝试重启", 200).show();
			}
		}
	}
    
    
    
    /**
     * 警示页面
     * @param type 确定后执行的操作类型
     */
    private void  alertDialogLogin(String strTop,String strBody,String strBtnLeft,String strBtnRight,final int type){
  	    // The dialog is shown before its content view is replaced, and the custom views can only
  	    // be looked up after setContentView.
  	    myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alertdialogdefaultlayout);
		TextView textViewTop = (TextView)myDialog.getWindow().findViewById(R.id.alertTopID);
		textViewTop.setText(strTop);
	    TextView alertBodyID = (TextView)myDialog.getWindow().findViewById(R.id.alertBodyID);
	    alertBodyID.setText(strBody);
	    TextView btn_cancle = (TextView)myDialog.getWindow().findViewById(R.id.btn_cancle);
	    btn_cancle.setText(strBtnLeft);
	    TextView btn_submit = (TextView)myDialog.getWindow().findViewById(R.id.btn_submit);
	    btn_submit.setText(strBtnRight);
	    btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
        btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first and then runs the action chosen by type, so the dialog is gone
				// before any host call.
				myDialog.dismiss();
				toSetCurrentMessage(type);
			}
		});
    }
    
    /**
     * 与接触车联网通讯
     * @param type
     */
    private void toSetCurrentMessage(int type){
    	// Type 1 sends the Bluetooth command and type 2 saves the restart time and then sends the
    	// message. Any other type, or a host that is not HomePageMainActivity, does nothing.
    	if(getActivity() instanceof HomePageMainActivity){
			HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
			if(type == 1){
				homepage.sendBlueMessageBh(this);
			}else if(type == 2){
				
				long currentTime = System.currentTimeMillis()/1000;
				lp.saveGsmTime(currentTime);
				homepage.sendMsgMessageFromSetFragment(this);
			}
		}
    }
    
    /**
     * 请求我管理的所有车辆
     */
    private void onWork(){
		// The offset is always "0". The customer id is the saved token and the push registration
		// id is sent as controlkey.
		Map<String, String> param = new HashMap<String, String>();
		String controlkey = JPushInterface.getRegistrationID(getActivity());
		param.put("controlkey", controlkey);
		param.put("offset", "0");
		param.put("customerId", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		// Comma-joined fields with an empty slot between token and time, ending with the BLE login
		// flag; the whole string then goes through InDes.formatOriginalText.
		String thelast = "," + lp.getToken() + ",," + TimeTools.initCurrentTm() + "," + controlkey+","+lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		// Reusing the task keeps the callback from the first call, and resetParam swaps in the new
		// parameters.
		if (null == task_all) {
			task_all = new BindCarListRequest(getActivity(), true, param);
			task_all.setCallBack(this);
		}else{
			task_all.resetParam(param, true);
		}
		task_all.exe();
	}
    
    /**
     * Same parameter and thelast layout as onWork plus the flag value, but the task is built and
     * reset with false where onWork passes true.
     */
    private void onWork_SendMes(String vlaue){
    	Map<String, String> param = new HashMap<String, String>();
		param.put("flag", vlaue);
		param.put("customerId", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		String controlkey = JPushInterface.getRegistrationID(getActivity());
		param.put("controlkey", controlkey);
		String thelast = "," + lp.getToken() + ",," + TimeTools.initCurrentTm() + "," + controlkey+","+lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		if (null == task_send) {
			task_send = new CarBoundNofication_Request(getActivity(), false, param);
			task_send.setCallBack(this);
		}else{
			task_send.resetParam(param, false);
		}
		task_send.exe();
    }
    
    
    @Override
	public void onTaskAbort(int taskCode, int errorCode, Object result) {
    	// Results can arrive after the fragment is detached; without an activity, the toasts and
    	// intents below cannot be created.
    	if(getActivity() == null){
 	 		return;
 	 	}
 	 	// A network exception only shows the generic toast, without reading any task result.
 	 	if(errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){
 	 		CustomToastUtils.makeText(getActivity().getApplicationContext(), R.drawable.failtoast, getString(R.string.thenetunused), 200).show();
 	 	}else{
 	 		CommonResult c;
 	 		// Chooses the task whose result to read from the task code: 33 means task_send, and
 	 		// any other code means task_all.
 	 		if(taskCode == 33){
 				c = (CommonResult) task_send.getResult();
 			}else{
 				c = (CommonResult) task_all.getResult();
 			}
 	 		if(c != null){
 	 			// Error code 5555 opens the login page and sends a broadcast whose action and
 	 			// extra are the same string; any other error shows the server message.
 	 			if (c.errorCode == 5555) {
 	 				Intent intent = new Intent(getActivity(),LoginPageActivity.class);
 	 				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	 				startActivity(intent);
 	 				
 	 				//发送广播
 	 				Intent mIntent = new Intent("发送广播");
 	 				mIntent.putExtra("gbvalue", "发送广播");
 	 				getActivity().sendBroadcast(mIntent);
 	 			} else{
 	 				Toast t = CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, c.msg, 200);
 	 				if(t != null){
 	 					t.show();
 	 				}
 	 			}
 	 		}
 	 	}
	}


	@Override
	public void onTaskDone(int taskCode, Object result) {
		// Same guard as in onTaskAbort for results that arrive after the fragment is detached.
		if(getActivity() == null){
 	 		return;
 	 	}
		// After any successful task the BLE login flag is set to "N", so later thelast strings end
		// with N.
		if(lp != null){
			lp.setIsBleLogin("N");
		}
		// The notification result (code 33) needs no handling; only the car-list result is read.
		if(taskCode != 33){
			BindCarListAdapter rt = (BindCarListAdapter) result;
			List<BindCarItemBase> albums = rt.albumList;
			boolean isTheRealWay = false;
			// Stops at the first car whose status1 is not "0"; for example, statuses "0","1" give
			// true at index 1, and an empty list gives false.
			for(int i=0;i<albums.size();i++){
				 if(!albums.get(i).status1.equals("0")){
					 isTheRealWay = true;
					 break;
				 }
			}
			if(isTheRealWay){
				MyCar_DetailBase mcarDetail = null;
				if(getActivity() instanceof HomePageMainActivity){
					HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
				    mcarDetail = homepage.getBodyValue();
				}
			    //进入授权页面
			    if(mcarDetail != null){
				     Intent intent = new Intent(getActivity(), TheBoundSomeSQActivity.class);
				     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				     intent.putExtra("requestDevId", mcarDetail.deviceId);
				     intent.putExtra("requestPlate", mcarDetail.platename);
				     startActivity(intent);
				     getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			    }
		    }else{
			     CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "您还没有绑定车辆,不能授权", 200).show();
		    }
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and super.onActivityResult is called only in that case.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Result of the car-list screen: the extras say whether all cars were removed and
			// whether the current car is gone.
			if(currentTAG == 2){
				if (data != null){
					//是否选择了车辆
					boolean isTheResultCode = data.getExtras().getBoolean("isTheResultCode");
					//所有车辆都被删除 是否显示改变当前车辆（只有所有都被删除时才有效）
					boolean isTheReaultCodeJb = data.getExtras().getBoolean("isTheReaultCodeJb");
					//当前车辆是否被删除
					boolean isCurrentCarNone = data.getExtras().getBoolean("isCurrentCarNone");
					//是否是当前显示车辆
					boolean isCurrentShow = data.getExtras().getBoolean("isCurrentShow");
					// Opens the binding screen and closes the host only when the extra
					// isTheReaultCodeJb is true and isCurrentCarNone is false; in every other case
					// the host reloads its data and hides this page.
					if(isTheReaultCodeJb && !isCurrentCarNone){
						 Intent intent = new Intent(getActivity(), TheBoundSomeActivity.class);
						 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(intent);
						 getActivity().finish();
					}else{
						HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
						homepage.toLoadCurrentdate();
						homepage.onSetGoneView();
					}
				}
			}else if(currentTAG == 3){
				// Result of the screen started with tag 3: "1" only reloads the host, and any
				// other value also hides this page.
				String	isRefresh  = data.getExtras().getString("isRefresh");
				if(isRefresh.equals("1")){
					if(getActivity() instanceof HomePageMainActivity){
						HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
						homepage.toLoadCurrentdate();
					}
				}else{
					if(getActivity() instanceof HomePageMainActivity){
						HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
						homepage.toLoadCurrentdate();
						homepage.onSetGoneView();
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
    }
	
	 @Override
	    public void onResume() {
		 	// Reads these two toggles from preferences on every resume, because onCreateView does
		 	// not set them and their values can change while other screens are open.
		 	therightbhbtn.setSelected(lp.getBhValue());
		 	therighgcsmhbtn.setSelected(lp.getGcSmValue());
	        super.onResume();
	    }
	
	 
	@Override
	public void setBleBackValue() {
		if(therighgcsmhbtn.isSelected()){
			lp.saveGcSmValue(false);
			therighgcsmhbtn.setSelected(false);
		}else{
			lp.saveGcSmValue(true);
			therighgcsmhbtn.setSelected(true);
		}
	}
}
