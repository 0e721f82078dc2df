/*
 * Binds a vehicle to the signed-in account. The user enters a plate, a brand and model, a device
 * account and password, an in-car phone number and an auxiliary Bluetooth address. Submit
 * validates the fields and requests a time value from the server (task code 52), then texts an
 * encoded binding payload to the in-car number and starts a 20-second countdown behind a loading
 * dialog. The outcome arrives either as a pushed JSON message in receiver4RefreshView, or, once
 * the countdown ends, from a re-query (task code 38). In every mode except requestType "1",
 * onResume also loads the current bind list (task code 7), and pkCarList uses it to refuse devices
 * bound to another customer.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.ScreenInfo;
import com.youdao.control.config.TimeTools;
import com.youdao.control.config.ValidateUtil;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.InDes;
import com.youdao.control.fragment.CarBrandFragment;
import com.youdao.control.fragment.conect.BrandCityCallBack;
import com.youdao.control.interfaceIml.ReceiverInterface4activity;
import com.youdao.control.request.BindCarListRequest;
import com.youdao.control.request.BoundCarReGet_Request;
import com.youdao.control.request.BoundGetTime_Request;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.adapter.BindCarListBdTimeOutAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.BindCarItemBase;
import com.youdao.control.request.database.GetTimeBase;
import com.youdao.control.request.database.MyCar_DetailBdTimeOutBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.override.wheelView.WheelMain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TheBoundSomeBDActivity extends DefaultActivity implements View.OnClickListener,TaskCallBack,ReceiverInterface4activity
{
	/**
	 * Public static sizes for the plate wheel, written by initHeight on every onCreate from the
	 * screen density, so they are readable without an instance of this activity.
	 */
	public static int defaultSize_wheel_item_height=0;
	public static int defaultSize_wheel_textsize=0;
	public static int defaultSize_wheel_textsize_center=0;
	public static int defaultSize_request_slt=0;
	
	/**
	 * Read from the launching intent's extras; the value "1" skips the bind-list load, sends back
	 * navigation to TheBoundSomeActivity and sends a successful bind to the home page.
	 */
	private String requestType;
	private ImageButton  titleBtnLeft;
	private RelativeLayout title_left_invisible;
	private RelativeLayout theclickplatelayout;
	private TextView thetextvvv;
	private TextView thetextvv1;
	private EditText cp_text_value;
	private EditText sbzh_text_value;
	private EditText sbmm_text_value;
	private EditText czhm_text_value;
	private EditText fblydz_text_value;
	private Button submit_btn;
	private RelativeLayout layout2;
	private TextView ppcx_text_value;
	private RelativeLayout pick_layout;
	private TextView bottom_t_left_id;
	private TextView bottom_t_right_id;
	private WheelMain wheelMain;
	/**
	 * The 31 characters for the wheel's first column; index-aligned with str_csjc_code, which also
	 * has 31 entries.
	 */
	private String [] str_csjc ={"京","津","冀","晋","蒙","辽","吉","黑","沪","苏","浙","皖","闽","赣","鲁","豫","鄂","湘","粤","桂","琼","渝","川","贵","云","藏","陕","甘","青","宁","新"};
	/**
	 * Code for the character at the same index; currentSetCode is this code plus the chosen
	 * letter, e.g. index 0 with "A" gives "32A".
	 */
	private String [] str_csjc_code ={"32","33","38","39","12","40","10","11","34","13","14","15","37","16","17","18","19","20","36","21","22","35","25","24","23","31","26","27","29","28","30"};
	private String [] str_ywzm={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private FrameLayout pp_layout;
	private CarBrandFragment fragment_pp;
	/**
	 * Committed brand, set only when the brand fragment reports a final selection; submit refuses
	 * to proceed while it is empty.
	 */
	private String currentBrand;
	private String currentBrandCode;
	/**
	 * Pending brand and code from the fragment's first-step callback, copied into currentBrand and
	 * currentBrandCode only on the final selection.
	 */
	private String currentBrandVal;
	private String currentBrandCodeVal;
	private String currentModelValue;
	private String currentModelValueCode;
	/**
	 * Prefix that replaces the two displayed plate characters when the plate is sent.
	 */
	private String currentSetCode;
	
	private BindCarListRequest task_all;
	private BoundCarReGet_Request taskGet;
	
	/**
	 * Bind list from task 7; stays null until that task completes, and while null pkCarList
	 * reports no conflict.
	 */
	private List<BindCarItemBase> database;
	private InputMethodManager imm;
	
	/**
	 * Remaining countdown seconds; -1 means never started and 0 means stopped, and in both cases
	 * goToGetCallBack reloads it from currentDJS.
	 */
	private int mlCount=-1;
    private Timer timer 			= null;
    private TimerTask task_action	= null;
    private Handler handler_Time	= null;   
    private Message msg_action      = null;
    /**
     * Countdown length in seconds, set to 20 by toSendMess before each start.
     */
    private int currentDJS;
    /**
     * Receives what 1 when the countdown hits zero and re-queries the server with the device
     * account as it reads at that moment, so edits made during the countdown change the queried
     * id.
     */
    @SuppressLint("HandlerLeak")
	private Handler hdrTimeOver=new Handler()
    {
    	@Override
    	public void dispatchMessage(Message msg) 
    	{
    		if(msg.what==1)
    		{
    			String sbzhValue 		 = sbzh_text_value.getEditableText().toString().trim();
    			loadParamsAwork(sbzhValue);
    		}
    		// Still passes the message on so normal callback and handleMessage dispatch happens.
    		super.dispatchMessage(msg);
    	}
    };
    
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before the layout is set so the static wheel sizes exist before WheelMain is built
		// in initView.
		initHeight();
		
		Intent intent=getIntent();
		Bundle bu  	  =intent.getExtras();
		// Expects the launching intent to carry an extras bundle.
		requestType	  =bu.getString("requestType");
		
		setContentView(R.layout.boundcar_bd);
		initLogin();
		
		initView();
		
      // Registers the send-result receiver after the views exist.
      toinitSmsValue();
	}
	
	/**
	 * Three density tiers: above 320 dpi, above 240 dpi, and the rest; e.g. a 480 dpi screen gets
	 * item height 50, text 40, centre text 56 and 240 for defaultSize_request_slt.
	 */
	private void initHeight()
	{
		 ScreenInfo screenInfo = new ScreenInfo(this);
		   if(screenInfo.getDensityDpi()>320)
		   {
			   defaultSize_wheel_item_height=50;
			   defaultSize_wheel_textsize=40;
			   defaultSize_wheel_textsize_center=56;
			   defaultSize_request_slt=240;
		   }
		   else if(screenInfo.getDensityDpi()>240)
		   {
			   defaultSize_wheel_item_height=40;
			   defaultSize_wheel_textsize=30;
			   defaultSize_wheel_textsize_center=46;
			   defaultSize_request_slt=160;
		   }
		   else
		   {
			   defaultSize_wheel_item_height=30;
			   defaultSize_wheel_textsize=20;
			   defaultSize_wheel_textsize_center=36;
			   defaultSize_request_slt=120;
		   }
	}
	
	private void toinitSmsValue()
	{
		initSmsValue();
		// The action matches the PendingIntent built in toSendMess, so the send-result broadcast
		// reaches the inherited sendMessage receiver.
		IntentFilter sentIntent 				=new IntentFilter("SENT_SMS_ACTION");
		registerReceiver(sendMessage,sentIntent);
	}
	
	@Override
	protected void onDestroy() 
	{
		if(sendMessage!=null)
		{
			// Pairs with the registration in toinitSmsValue.
			unregisterReceiver(sendMessage);
		}
		
	     // Stops the timer thread so no ticks are posted after the activity is gone.
	     stopTimerRun();
		super.onDestroy();
	}
	
	private void initView()
	{
		title_left_invisible   						= (RelativeLayout)findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		titleBtnLeft 			= (ImageButton)findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		theclickplatelayout				= (RelativeLayout)findViewById(R.id.theclickplatelayout);
		theclickplatelayout.setOnClickListener(this);
		thetextvvv						= (TextView)findViewById(R.id.thetextvvv);
		// Shows the first wheel entries as the default prefix and sets currentSetCode to match, so
		// a plate can be submitted without opening the wheel.
		thetextvvv.setText(str_csjc[0]);
		thetextvv1						= (TextView)findViewById(R.id.thetextvv1);
		thetextvv1.setText(str_ywzm[0]);
		currentSetCode					=str_csjc_code[0]+str_ywzm[0];
		cp_text_value					= (EditText)findViewById(R.id.cp_text_value);
		sbzh_text_value					= (EditText)findViewById(R.id.sbzh_text_value);
		sbmm_text_value					= (EditText)findViewById(R.id.sbmm_text_value);
		czhm_text_value					= (EditText)findViewById(R.id.czhm_text_value);
		
		fblydz_text_value				= (EditText)findViewById(R.id.fblydz_text_value);
		
		submit_btn						= (Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		layout2							= (RelativeLayout)findViewById(R.id.layout2);
		layout2.setOnClickListener(this);
		ppcx_text_value					= (TextView)findViewById(R.id.ppcx_text_value);
		
		pick_layout						= (RelativeLayout)findViewById(R.id.pick_layout);
		bottom_t_left_id				= (TextView)findViewById(R.id.bottom_t_left_id);
		bottom_t_right_id				= (TextView)findViewById(R.id.bottom_t_right_id);
		bottom_t_left_id.setOnClickListener(this);
		bottom_t_right_id.setOnClickListener(this);
		
	    // The wheel draws into pick_layout, which the plate click shows and the wheel buttons or a
	    // text-field touch hide.
	    wheelMain 						= new WheelMain(pick_layout);
	    
	    pp_layout						= (FrameLayout)findViewById(R.id.pp_layout);
	    initPpFragment();
	    
	    // Touching any of these fields hides the plate wheel.
	    cp_text_value.setOnTouchListener(new OntouchPersonal());
	    sbzh_text_value.setOnTouchListener(new OntouchPersonal());
	    sbmm_text_value.setOnTouchListener(new OntouchPersonal());
	    czhm_text_value.setOnTouchListener(new OntouchPersonal());
	}
	
	 /**
	  * Returns false so the EditText still handles the touch itself (focus, cursor, keyboard).
	  */
	 private class OntouchPersonal implements View.OnTouchListener
	 {
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			pick_layout.setVisibility(View.GONE);
			return false;
		}
	 }

	
	private void initPpFragment()
	{
		 FragmentManager 	  mgr 		  =getSupportFragmentManager();
		 FragmentTransaction transaction = mgr.beginTransaction();
		 // Looks for an existing fragment under the activity tag and otherwise creates one; either
		 // way the callback is set again so results reach this instance.
		 fragment_pp 					 =(CarBrandFragment)mgr.findFragmentByTag("TheBoundSomeBDActivity");
		 if(fragment_pp==null)
		 {
			 fragment_pp 					 =new CarBrandFragment();
		 }
		 
		 fragment_pp.setCallBackListen(new WantFragment4Brand());
		 transaction.replace(R.id.pp_replace_layout, fragment_pp);
		 transaction.commit();
	}

	
	@Override
	public void onClick(View v) 
	{
		// Submit checks fields in order and stops at the first failure with a toast; only when all
		// pass does it call onWorkGetTime.
		if(v.getId()==R.id.submit_btn)
		{
			String cpValue=cp_text_value.getEditableText().toString().trim();
			if(TextUtils.isEmpty(cpValue))
			{
				CustomToastUtils.makeText(this, R.drawable.failtoast,
						"请输入车牌号",
						200).show();
			}
			else
			{
				// Validation uses the displayed characters plus the typed text, but the value sent
				// uses the numeric prefix, e.g. "京"+"A"+"12345" is checked while "32A12345" is
				// sent.
				String strCo=thetextvvv.getText().toString()+thetextvv1.getText().toString()+cpValue;
				if(!ValidateUtil.isCarCode(strCo))
				{
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"请正确输入车牌号",
							200).show();
					return;
				}
				cpValue=currentSetCode+cpValue;
				if(TextUtils.isEmpty(currentBrand))
				{
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"请选择品牌",
							200).show();
					return;
				}
				
				String sbzhValue=sbzh_text_value.getEditableText().toString().trim();
				if(TextUtils.isEmpty(sbzhValue))
				{
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"请输入设备账号",
							200).show();
					return;
				}
				else
				{
					// Refuses a device account that the loaded bind list shows under another
					// customer.
					if(pkCarList(sbzhValue))
					{
						CustomToastUtils.makeText(this, R.drawable.failtoast,
								"已经认证过车辆,不能绑定",
								200).show();
						return;
					}
				}
				
				String sbmmValue=sbmm_text_value.getEditableText().toString().trim();
				if(TextUtils.isEmpty(sbmmValue))
				{
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"请输入设备密码",
							200).show();
					return;
				}
				
				String czsjValue=czhm_text_value.getEditableText().toString().trim();
				if(TextUtils.isEmpty(czsjValue))
				{
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"请输入车载手机号",
							200).show();
					return;
				}
				
				// Requires both the mobile-number check and exactly 11 characters.
				if(!ValidateUtil.isMobileNO(czsjValue) || czsjValue.length()!=11)
				{
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"车载手机号不正确",
							200).show();
					return;
				}
				
				String fblyValue = fblydz_text_value.getEditableText().toString().trim();
				if(TextUtils.isEmpty(fblyValue))
				{
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"副板蓝牙地址不能为空",
							200).show();
					return;
				}
				// Strips both ASCII and full-width colons, e.g. "AA:BB：CC" becomes "AABBCC".
				fblyValue=fblyValue.replaceAll(":","");
				fblyValue=fblyValue.replaceAll("：","");
				// Sends "-1" as the model when only a brand was chosen; the stored Bluetooth value
				// goes in as the second address, and true shows a loading dialog.
				onWorkGetTime(currentBrandCode,TextUtils.isEmpty(currentModelValueCode)?"-1":currentModelValueCode,cpValue,sbzhValue,sbmmValue,czsjValue,fblyValue,lp.getBlueTooth(),true);
			}
		}
		else if(v.getId()==R.id.layout2)
		{
			// Opens the brand overlay and hides the keyboard so it does not cover the list.
			fragment_pp.toVisibleBrand();
			pp_layout.setVisibility(View.VISIBLE);
			InputMethodManager imm 		=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(cp_text_value.getWindowToken(), 0);
		}
		else if(v.getId()==R.id.titleBtnLeft || v.getId()==R.id.title_left_invisible)
		{
			// With requestType "1", back returns to TheBoundSomeActivity; otherwise it cancels
			// back to the caller.
			if(!TextUtils.isEmpty(requestType) && requestType.equals("1"))
			{
				isGoToBondSome();
			}
			else
			{
				
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
		else if(v.getId()==R.id.theclickplatelayout)
		{
			// Hides the keyboard first so the wheel panel is visible, and rebuilds the wheel from
			// both arrays each time.
			goneTheinput();
			wheelMain.initDateTimePicker("", str_csjc, str_ywzm);
			pick_layout.setVisibility(View.VISIBLE);
		}
		else if(v.getId()==R.id.bottom_t_left_id)
		{
			pick_layout.setVisibility(View.GONE);
		}
		else if(v.getId()==R.id.bottom_t_right_id)
		{
			pick_layout.setVisibility(View.GONE);
			thetextvvv.setText(wheelMain.getCurrentValue_t1());
			thetextvv1.setText(wheelMain.getCurrentValue_t2());
			// Takes the code from the first column's index, which works because the wheel was
			// filled from str_csjc in the same order as str_csjc_code.
			currentSetCode=str_csjc_code[wheelMain.three_1.getCurrentItem()]+wheelMain.getCurrentValue_t2();
		}
	}
	
	/**
	 * True only when an entry has the same deviceId and a customerid different from the current
	 * token; entries owned by the current user never block, and a null list gives false.
	 */
	private boolean pkCarList(String devicedId)
	{
		if(database!=null)
		{
			for(int i=0;i<database.size();i++)
			{
				BindCarItemBase bindItem=database.get(i);
				if(bindItem.deviceId.equals(devicedId))
				{
					if(!bindItem.customerid.equals(lp.getToken()))
					{
	    				return true;
					}
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Gets the input manager once and caches it; the device account field's window token hides the
	 * keyboard for the whole window.
	 */
	private void goneTheinput()
	{
		if(imm==null)
		{
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		}
		imm.hideSoftInputFromWindow(sbzh_text_value.getWindowToken(),0);
	}
	
	
	/**
	 * Builds the task 38 query asking whether the device is now bound; the clear text
	 * ",token,,time,key,flag" is passed through InDes.formatOriginalText before sending.
	 */
	private void loadParamsAwork(String devId)
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("deviceId", devId);
		param.put("currentPubKey", lp.getPubKey());
		String controlkey	  	  = JPushInterface.getRegistrationID(getApplicationContext());
		param.put("controlkey",controlkey);
		
		StringBuffer sb 		  = new StringBuffer();
		sb.append(",");
		sb.append(lp.getToken());
		sb.append(",");
		sb.append(",");
		sb.append(TimeTools.initCurrentTm());
		sb.append(",");
		sb.append(controlkey);
		sb.append(",");
		sb.append(lp.getIsBleLogin());
		
		String thelast      =	sb.toString();
		thelast				=	InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		param.put("customerId", lp.getToken());
		
		// Reuses one request object across countdown expiries and resets its parameters instead of
		// creating a new one.
		if(taskGet == null)
		{
			taskGet	  = new BoundCarReGet_Request(this, true, param);
			taskGet.setCallBack(this);
		}
		else
		{
			taskGet.resetParam(param, true);
		}
		taskGet.exe();
	}
	

	
	/**
	 * Builds the binding SMS: a formatted "BD,token,device,password,time,key," string is
	 * Base64-encoded and URL-encoded, then joined by commas with brand, model, plate, phone, the
	 * literal "c", thebdValue and the BLE-login flag.
	 */
	private void toSendMess(String brand,String model,String plate,String devCode,String pwdMes,String mobileD,String fbBleAddress,String thebdValue,String resultTime)
	{
		String controlkey	  			=	JPushInterface.getRegistrationID(getApplicationContext());
		String thelast      			=	"BD,"+lp.getToken()+","+devCode+","+pwdMes+","+resultTime+","+controlkey+",";
		thelast                   		=   InDes.formatOriginalText(thelast);
		String defaultKey 			    =	Base64.encode(thelast.getBytes());
		try 
		{
			// URL encoding turns the Base64 characters '+', '/' and '=' into percent escapes;
			// UTF-8 is always supported, so the catch is not reached in practice.
			defaultKey								=URLEncoder.encode(defaultKey.trim(),"UTF-8");
		} catch (UnsupportedEncodingException e) 
		{
		}
		String defaultStr							=defaultKey+","+brand+","+model+","+plate+","+mobileD+","+"c"+","+thebdValue+","+lp.getIsBleLogin();
		
		Intent sentIntent 							=new Intent("SENT_SMS_ACTION");
		sentIntent.putExtra("sendMess", 1);
		// Carries extra sendMess 1 under the action registered in toinitSmsValue, so the send
		// result reaches the inherited receiver.
		PendingIntent sentPI 						=PendingIntent.getBroadcast(this, 0,sentIntent,0);

		//得到短信管理器
		android.telephony.SmsManager smsManager 	    =android.telephony.SmsManager.getDefault();
	    // The message goes to the in-car number the user typed, not to a server.
	    smsManager.sendTextMessage(mobileD, null, defaultStr, sentPI,null);
	    // Shows the loading dialog and arms a 20-second countdown, after which hdrTimeOver
	    // re-queries the server.
	    setDialoadShow();
	    currentDJS=20;
	    goToGetCallBack();
	}
	
	// Counts down once per second; when it runs out, re-queries the binding state from the server
	@SuppressLint("HandlerLeak")
	private void goToGetCallBack()
	{
		 // The tick handler is created once and reused across countdowns.
		 if(handler_Time == null)
	        {
	      	  handler_Time = new Handler()
		    	{
			        public void handleMessage(Message msg)
			        {
			              switch(msg.what)
			              {
			              	case 1:
			              		// Each tick removes one second; at zero or below it hides the
			              		// dialog and triggers the server re-query.
			              		mlCount--;
			              		if(mlCount<=0)
			              		{
			              			setDialoadGone();
			              			hdrTimeOver.sendEmptyMessage(1);
			              		}
			              	return;
			              }
			            super.handleMessage(msg);
			        }
		    	};
	        }
	        
	        if(timer == null)
	        {
	      	    // Reloads the count only from the unset or stopped states, so a countdown that is
	      	    // still running keeps its remaining seconds.
	      	    if(mlCount== -1 ||mlCount== 0)
	      	    {
	      	    	mlCount = currentDJS;
	      	    }
	      	    if(mlCount> 0)
	      	    {
		      	  if(null == task_action)
		      	  {
		      		task_action=new TimerTask()
	      			{
	      			  @Override
	      			  public void run() 
	      			  {
	      				// Each tick sends a new Message object, because a message already handed
	      				// to a queue must not be sent again.
	      				if(msg_action == null)
	      				{
	      				  msg_action=new Message();
	      				}
	      				else
	      				{
	      				  msg_action=Message.obtain();
	      				}
	      				msg_action.what = 1;
	      				handler_Time.sendMessage(msg_action);
	      			  }
	      			};
		      	   }
	      	       // Daemon timer whose first tick comes after 1 s and then every 1 s, so 20 ticks
	      	       // take about 20 seconds.
	      	       timer   =new  Timer(true);
	      	       timer.schedule(task_action,1000,1*1000);
	      	    }
	        }
	        else
	        {
	        	// When a timer already runs, a new send only resets the remaining count to
	        	// currentDJS instead of starting a second timer.
	        	if(currentDJS!=mlCount)
	        	{
	        		mlCount=currentDJS;
	        	}
	        }
	}
	
	/**
	 * Does nothing when no timer exists; otherwise cancels both the timer and the task and zeroes
	 * the count so the next start reloads currentDJS.
	 */
	private void stopTimerRun()
	{
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
			task_action.cancel();
			task_action=null;
			mlCount=0;
		}
	}
	@Override
	protected void hitDialoadGone() 
	{
		// Stops the countdown whenever the base class dismisses the dialog through this hook.
		stopTimerRun();
		super.hitDialoadGone();
	}
	/**
	 * Blocks a second time request while one is in flight; both task callbacks clear it.
	 */
	private boolean isClickTwo=false;
	private void onWorkGetTime(String brand,String model,String plate,String devCode,String pwdMes,String mobileD,String fbBleAddress,String bluetoothAddress,boolean isHasLoad)
	{
		if(!isClickTwo)
		{
			isClickTwo=true;
			Map<String,String> param=new HashMap<String, String>();
			param.put("reqMessBrand", brand);
			param.put("reqMessModel", model);
			param.put("reqMessPlate", plate);
			param.put("reqMessDevCode", devCode);
			param.put("reqMesspwdMes", pwdMes);
			param.put("reqMessMobleD", mobileD);
			param.put("reqMessFbAddress", fbBleAddress);
			param.put("reqMessBlueAddress", bluetoothAddress);
			
			BoundGetTime_Request task_getTime=new BoundGetTime_Request(this, isHasLoad, param);
			task_getTime.setCallBack(this);
			task_getTime.exe();
		}
	}
	
	/**
	 * Codes 7, 38 and 52 are this class's bind-list, re-query and time requests; a network failure
	 * shows a generic toast, and a 52 failure shows its own toast and returns.
	 */
	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object data) 
	{
		if(isFinishing() || this==null)
		{
			return;
		}
		isClickTwo=false;
		if(errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION)
		{
			CustomToastUtils.makeText(getApplicationContext(), 
					R.drawable.failtoast, 
					getString(R.string.thenetunused), 
					200).show();
		}
		else
		{
			CommonResult c = null;
			if(taskCode == 7)
			{
				c = (CommonResult)task_all.getResult();
			}
			else if(taskCode==38)
			{
				c=(CommonResult)taskGet.getResult();
			}
			else if(taskCode==52)
			{
				CustomToastUtils.makeText(getApplicationContext(), 
						R.drawable.failtoast, 
						"获取时间失败", 
						200).show();
				return;
			}
			
			if(c != null)
			{
				// Error code 5555 opens the login page on a cleared stack and sends a broadcast
				// whose action and "gbvalue" extra use the same fixed text.
				if(c.errorCode == 5555)
				{
					Intent intent=new Intent(getApplicationContext(),LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Intent mIntent = new Intent("发送广播");
					mIntent.putExtra("gbvalue", "发送广播");
					sendBroadcast(mIntent);
				}
				else
				{
					// Any other server error shows the server's message, and shows nothing if the
					// toast could not be built.
					Toast t = CustomToastUtils.makeText(this, 
							R.drawable.failtoast, 
							c.msg, 
							200);
					if(t != null)
					{
						t.show();
					}
				}
			}
		}		
	}
	
	@Override
	public void onTaskDone(int taskCode, Object result) 
	{
		if(isFinishing() || this==null)
		{
			return;
		}
		isClickTwo=false;
		if(lp!=null)
		{
			// Resets the BLE-login flag to "N" after any completed task, so later payloads carry
			// "N".
			lp.setIsBleLogin("N");
		}
		if(taskCode == 38)
		{
			// Looks for an entry with all three fields present whose deviceId equals the current
			// device field; the first match saves its id, opens the home page with isTheCurrent
			// "2" and finishes, and with no match the screen stays.
			BindCarListBdTimeOutAdapter cItem = (BindCarListBdTimeOutAdapter)taskGet.getResult();
			List<MyCar_DetailBdTimeOutBase> bindList=cItem.albumList;
			String sbzhValue=sbzh_text_value.getEditableText().toString().trim();
			for(int l=0;l<bindList.size();l++)
			{
				MyCar_DetailBdTimeOutBase bdTOut=bindList.get(l);
				if(!TextUtils.isEmpty(bdTOut.customerId) && !TextUtils.isEmpty(bdTOut.id) && !TextUtils.isEmpty(bdTOut.deviceId))
				{
					if(bdTOut.deviceId.equals(sbzhValue))
					{
						lp.saveCarId(bdTOut.id);
						Intent intent=new Intent(this,HomePageMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isTheCurrent", "2");
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
						finish();
						break;
					}
				}
			}
		}
		else if(taskCode == 7)
		{
			// Stores the list that pkCarList checks on submit.
			BindCarListAdapter bundldate = (BindCarListAdapter)result;
			database = bundldate.albumList;
		}
		else if(taskCode==52)
		{
			// Does not send the SMS while the base class reports a loading dialog as showing.
			if(showLoadingDialog && loadingDialog != null)
			{
	    		return;
	    	}
			GetTimeBase getBase=(GetTimeBase)result;
			// Sends only with a non-empty server time, which becomes resultTime in the payload;
			// the other arguments come from the response object, with reqMessFbAddress going to
			// thebdValue.
			if(!TextUtils.isEmpty(getBase.dataTime))
			{
				toSendMess(getBase.reqMessBrand, getBase.reqMessModel,	getBase.reqMessPlate, getBase.reqMessDevCode, getBase.reqMesspwdMes,getBase.reqMessMobleD, getBase.reqMessBlueAddress,getBase.reqMessFbAddress,getBase.dataTime);
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Same routing as the title back button.
		if(!TextUtils.isEmpty(requestType) && requestType.equals("1"))
		{
			isGoToBondSome();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	private void isGoToBondSome()
	{
		Intent intent=new Intent(this,TheBoundSomeActivity.class);
		// Clears the stack down to TheBoundSomeActivity and then finishes this screen before
		// applying the transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.f_slide_in,R.anim.f_slide_out);
	}
	
	@Override
	protected void onResume() 
	{
		// Routes pushed messages to receiver4RefreshView only while this screen is in the
		// foreground; onPause clears it again.
		YouDaoMsgReceiver.invite    				= this;
		// In requestType "1" mode the bind list is never loaded, so database stays null and
		// pkCarList always returns false.
		if(TextUtils.isEmpty(requestType) || (!requestType.equals("1")))
		{
			onWork();
		}
		super.onResume();
	}
	@Override
	protected void onPause() 
	{
		YouDaoMsgReceiver.invite    				= null;
		super.onPause();
	}
	
	/**
	 * Requests the first page (offset "0") of the customer's bound cars, using the same formatted
	 * thelast layout as loadParamsAwork.
	 */
	private void onWork()
	{
		Map<String, String> param = new HashMap<String, String>();
		String controlkey		  = JPushInterface.getRegistrationID(this);
	  	param.put("controlkey",controlkey );
		param.put("offset", "0");  
		param.put("customerId", lp.getToken());  
		param.put("currentPubKey", lp.getPubKey());
		StringBuffer sb = new StringBuffer();
		sb.append(",");
		sb.append(lp.getToken());
		sb.append(",");
		sb.append(",");
		sb.append(TimeTools.initCurrentTm());
		sb.append(",");
		sb.append(controlkey);
		sb.append(",");
		sb.append(lp.getIsBleLogin());
		String thelast = sb.toString();
		thelast=InDes.formatOriginalText(thelast);
		param.put("thelast",thelast);
		// Reuses the request object on later resumes and only resets its parameters.
		if(task_all == null)
		{
			task_all  = new BindCarListRequest(this, true, param);
			task_all.setCallBack(this);
		}
		else
		{
			task_all.resetParam(param, true);
		}
		task_all.exe();
	}
	

	@Override
	public void receiver4RefreshView(String bunldate) 
	{
		JSONObject obj 	= null;
		try 
		{
			// Unparseable text leaves obj null; the dialog is still hidden, and the method then
			// returns without a message.
			obj = new JSONObject(bunldate);
		} catch (JSONException e) {}
		setDialoadGone();
		if(obj==null)
		{
			return;
		}
		
		String resultCode=obj.optString("resultCode");
		// A present non-zero resultCode is a failure, and the toast appears only if
		// getErrorCodeValue maps that code to text.
		if(!TextUtils.isEmpty(resultCode) && !resultCode.equals("0"))
		{
			String strdefault=getErrorCodeValue(resultCode);    				
			if(!TextUtils.isEmpty(strdefault))
			{
				CustomToastUtils.makeText(this, R.drawable.failtoast, 
						"绑定失败\n"+strdefault, 
						200).show();
			}
		}
		else
		{
			// With resultCode absent or "0", a present non-zero rc is checked the same way.
			String rc_=obj.optString("rc");
			if(!TextUtils.isEmpty(rc_) && !rc_.equals("0"))
			{
				String strdefault=getErrorCodeValue(rc_);    				
				if(!TextUtils.isEmpty(strdefault))
				{
					CustomToastUtils.makeText(this, R.drawable.failtoast, 
							"绑定失败\n"+strdefault, 
							200).show();
				}
			}
			else
			{
				// Success needs at least one code present (and so "0"), controlkey "bdcl" and a
				// non-empty carId, e.g. {"resultCode":"0","controlkey":"bdcl","carId":"9"};
				// anything else is ignored.
				if(!TextUtils.isEmpty(resultCode) || !TextUtils.isEmpty(rc_))
				{
					String str_default=obj.optString("controlkey");
					String carId=obj.optString("carId");
					if(!TextUtils.isEmpty(str_default) && str_default.equals("bdcl") && !TextUtils.isEmpty(carId))
					{
						// In requestType "1" mode the new car id is saved and the home page
						// opened; otherwise the caller gets RESULT_OK.
						if(!TextUtils.isEmpty(requestType) && requestType.equals("1"))
						{
							lp.saveCarId(carId);
							Intent intent=new Intent(this,HomePageMainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("isTheCurrent", "2");
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
						}
						else
						{
							setResult(RESULT_OK);
							overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
						}
						finish();
					}
				}
			}
		}
	}
	
	@Override
	protected void onFinishTheActivity() 
	{
		// Base-class hook that closes this screen.
		finish();
	}
	
	/**
	 * The brand fragment reports in two steps: a call with isTheSelected false records the brand
	 * as pending, and a later call with true commits it together with the model and hides the
	 * overlay.
	 */
	private class WantFragment4Brand implements BrandCityCallBack
	{
		@Override
		public void brandCallBackListen(String brandValue, String brandCode,
				String value_Sec_,String value_Sec_Code, boolean isTheSelected) 
		{
			 if(isTheSelected)
			 {
				pp_layout.setVisibility(View.GONE);
				currentBrand        	= currentBrandVal;
				currentBrandCode    	= currentBrandCodeVal;
				currentModelValue   	= value_Sec_;
				currentModelValueCode	= value_Sec_Code;
				
				// Shows "Brand-Model", or the brand alone when no model was chosen; in that case
				// submit sends "-1" as the model code.
				if(TextUtils.isEmpty(currentModelValue))
				{
					ppcx_text_value.setText(currentBrand);
				}
				else
				{
					ppcx_text_value.setText(currentBrand+"-"+currentModelValue);
				}
			 }
			 else
			 {
				currentBrandVal		= brandValue;
				currentBrandCodeVal = brandCode;
			 }
		}
	}
}
