/*
 * Lets the user edit one attribute of a bound car, either its plate or its brand and model, as
 * chosen by the "requestType" extra, and submits the change with a BoundCar_EditBand_Request.
 * onCreate reads the intent extras, and initView then shows only the widgets for that mode and
 * pre-fills them from "requestValue". Plate mode takes the province and letter prefix from a
 * WheelMain picker and keeps its code in currentSetCode. Brand mode takes its values from
 * CarBrandFragment callbacks. The submit click validates the input and calls the matching
 * onStartWork overload, and the task callbacks either finish with RESULT_OK or show an error.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.youdao.control.config.TimeTools;
import com.youdao.control.config.ValidateUtil;
import com.youdao.control.encryption.InDes;
import com.youdao.control.fragment.CarBrandFragment;
import com.youdao.control.fragment.conect.BrandCityCallBack;
import com.youdao.control.request.BoundCar_EditBand_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.override.wheelView.WheelMain;

import java.util.HashMap;
import java.util.Map;

public class TheBoundSomeEditActivity extends DefaultActivity implements View.OnClickListener,TaskCallBack{
	
	private TextView titleName;
	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible;
	
	private TextView some_text;
	private EditText some_text_value;
	
	private Button submit_btn;
	private TextView some_text_value2;
	
	
	//三个参数
	private String requestType;
	/**
	 * The car's current value from the intent. In plate mode it is split into province, letter and
	 * number; in brand mode it is shown unchanged.
	 */
	private String requestValue;
	private String requestCarId;
	
	private String deviceCode;
	
	private RelativeLayout layoutx4;
	private FrameLayout pp_layout;
	
	@Override
	@SuppressLint("InlinedApi") public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		requestType=intent.getExtras().getString("requestType");
		requestValue=intent.getExtras().getString("requestValue");
		deviceCode=intent.getExtras().getString("deviceCode");
		requestCarId=intent.getExtras().getString("requestCarId");
		setContentView(R.layout.boundcar_editsome);
		initLogin();
		initView();
	}
	
	private String currentBrand,currentBrandCode,currentModelValue,currentModelValueCode;
	private String currentBrandVal,currentBrandCodeVal;
	private CarBrandFragment fragment_pp;
	
	private RelativeLayout theclickplatelayout;
	private TextView thetextvvv,thetextvv1;
	private RelativeLayout pick_layout;
	private TextView bottom_t_left_id,bottom_t_right_id;
	private WheelMain wheelMain;
	/**
	 * Numeric province code plus letter, prepended to the typed number on submit. For "京A12345",
	 * "京" is index 0, so this becomes "32A" and the plate sent is "32A12345".
	 */
	private String currentSetCode;
	
	
	//省份简称
	private String[] str_csjc = {"京","津","冀","晋","蒙","辽","吉","黑","沪","苏",
	        	  	   	   			"浙","皖","闽","赣","鲁", "豫","鄂","湘","粤","桂",
	        	  	   	   			"琼","渝", "川","贵","云", "藏","陕","甘","青","宁","新"};
	/**
	 * Parallel to str_csjc by index; both hold 31 entries, so a province's position in str_csjc
	 * selects its code here.
	 */
	private String[] str_csjc_code={"32","33","38","39","12","40","10","11","34","13",
			"14","15","37","16","17","18","19","20","36","21",
			"22","35", "25","24","23","31", "26", "27", "29","28","30"};
	
	//英文字母
	private String[] str_ywzm = {"A","B","C","D","E","F","G","H","I",
			"J","K","L","M", "N","O","P","Q","R","S","T","U","V","W","X","Y","Z"
	};
	/**
	 * Binds the views and their listeners, then configures plate mode (requestType "1") or brand
	 * mode. The brand fragment is attached in both modes.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		titleName=(TextView)findViewById(R.id.titleName);
		titleBtnLeft=(ImageButton)findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		
		title_left_invisible=(RelativeLayout)findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		
		some_text=(TextView)findViewById(R.id.some_text);
		some_text_value=(EditText)findViewById(R.id.some_text_value);
		// Touching the number field hides the wheel picker. Returning false lets the EditText
		// still take focus and open the keyboard.
		some_text_value.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				pick_layout.setVisibility(View.GONE);
				return false;
			}
		});
		theclickplatelayout=(RelativeLayout)findViewById(R.id.theclickplatelayout);
		theclickplatelayout.setOnClickListener(this);
		some_text_value2=(TextView)findViewById(R.id.some_text_value2);
		submit_btn=(Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		
		
		thetextvvv=(TextView)findViewById(R.id.thetextvvv);
		thetextvv1=(TextView)findViewById(R.id.thetextvv1);
		pick_layout=(RelativeLayout)findViewById(R.id.pick_layout);
		bottom_t_left_id=(TextView)findViewById(R.id.bottom_t_left_id);
		bottom_t_right_id=(TextView)findViewById(R.id.bottom_t_right_id);
		bottom_t_left_id.setOnClickListener(this);
		bottom_t_right_id.setOnClickListener(this);
		
		wheelMain=new WheelMain(pick_layout);
		
		//车牌
		if("1".equals(requestType)){
			some_text.setText("车牌");
			titleName.setText("修改车牌");
			if(!TextUtils.isEmpty(requestValue)){
				// Assumes at least two characters. The first is the province, the second the
				// letter and the rest the number typed by the user.
				String province=requestValue.substring(0, 1);
				String letter=requestValue.substring(1,2);
				String number=requestValue.substring(2,requestValue.length());
				currentSetCode=str_csjc_code[getSGLX(province)]+letter;
				thetextvvv.setText(province);
				thetextvv1.setText(letter);
				some_text_value.setText(number);
			}
			some_text_value2.setVisibility(View.GONE);
		}else{
			some_text.setText("品牌车型");
			titleName.setText("修改品牌车型");
			// Brand mode hides both plate inputs and shows the current brand and model as text
			// until a new choice is confirmed.
			some_text_value.setVisibility(View.GONE);
			theclickplatelayout.setVisibility(View.GONE);
			some_text_value2.setText(requestValue);
		}
		
		layoutx4=(RelativeLayout)findViewById(R.id.layoutx4);
		layoutx4.setOnClickListener(this);
		pp_layout=(FrameLayout)findViewById(R.id.pp_layout);
		
		//品牌
		initPpFragment();
	}
	
  /**
   * Linear search of str_csjc. An unknown or null key yields 0, so the first province's code is
   * used rather than an out-of-range index.
   */
  public int getSGLX(String defaultKey){
    	
    	int i_=-1;
  		for(int i=0;i<str_csjc.length;i++){
  			if(str_csjc[i].equals(defaultKey)){
  				i_=i;
  				break;
  			}
  		}
  		if(i_==-1){
  			i_=0;
  		}
  		return i_;
    }
	
	//品牌
	private void initPpFragment(){
		// Reuses a fragment found under the tag if there is one, otherwise creates one. The
		// callback is set again each time before replace() puts the fragment into
		// pp_replace_layout.
		FragmentManager mgr=getSupportFragmentManager();
		FragmentTransaction transaction=mgr.beginTransaction();
		fragment_pp=(CarBrandFragment)mgr.findFragmentByTag("TheBoundSomeBDActivity");
		if(fragment_pp==null){
			fragment_pp=new CarBrandFragment();
		}
		fragment_pp.setCallBackListen(new WantFragment4Brand());
		transaction.replace(R.id.pp_replace_layout, fragment_pp);
		transaction.commit();
	}
	/**
	 * Receives the brand choice in two steps. A call with isTheSelected false only stores a
	 * pending brand. A call with true commits that pending brand together with the model, hides
	 * the overlay and shows "brand-model", or only the brand if the model is empty.
	 */
	private class WantFragment4Brand implements BrandCityCallBack{
		@Override
		public void brandCallBackListen(String brandValue,String brandCode,String value_Sec_,
				String value_Sec_Code,boolean isTheSelected) {
			if(isTheSelected){
				pp_layout.setVisibility(View.GONE);
				currentBrand=currentBrandVal;
				currentBrandCode=currentBrandCodeVal;
				currentModelValue=value_Sec_;
				currentModelValueCode=value_Sec_Code;
				if(TextUtils.isEmpty(currentModelValue)){
					some_text_value2.setText(currentBrand);
				}else{
					some_text_value2.setText(currentBrand+"-"+currentModelValue);
				}
			}else{
				currentBrandVal=brandValue;
				currentBrandCodeVal=brandCode;
			}
		}
	}
	
	/**
	 * One request object is reused. The first submit creates it and registers this activity as
	 * callback; later submits only reset its parameters.
	 */
	private BoundCar_EditBand_Request task;
	/**
	 * Sends a plate edit. "thelast" is a comma-joined string that starts with a comma,
	 * ",token,deviceCode,time,controlkey,isBleLogin", passed through InDes.formatOriginalText
	 * before sending.
	 */
	private void onStartWork(String editValue){
		Map<String,String> param=new HashMap<String,String>();
		param.put("plate",editValue);
		param.put("carId",requestCarId);
		param.put("currentPubKey",lp.getPubKey());
		String controlkey = JPushInterface.getRegistrationID(
				getApplicationContext());
		param.put("controlkey", controlkey);
		String thelast=","+lp.getToken()+","+deviceCode+","+TimeTools.initCurrentTm()+","+controlkey+","+lp.getIsBleLogin();
		thelast=InDes.formatOriginalText(thelast);
		param.put("thelast",thelast);
		if(task==null){
			task=new BoundCar_EditBand_Request(this,true,param);
			task.setCallBack(this);
		}else{
			task.resetParam(param,true);
		}
		task.exe();
	}
	
	/**
	 * Sends a brand edit using the codes, not the display names, from the last confirmed fragment
	 * callback. The other parameters are built as in the plate overload.
	 */
	private void onStartWork(String brand,String model){
		Map<String,String> param=new HashMap<String,String>();
		param.put("brand",brand);
		param.put("model",model);
		param.put("carId",requestCarId);
		String controlkey = JPushInterface.getRegistrationID(
				getApplicationContext());
		param.put("controlkey", controlkey);
		param.put("currentPubKey",lp.getPubKey());
		String thelast=","+lp.getToken()+","+deviceCode+","+TimeTools.initCurrentTm()+","+controlkey+","+lp.getIsBleLogin();
		thelast=InDes.formatOriginalText(thelast);
		param.put("thelast",thelast);
		if(task==null){
			task=new BoundCar_EditBand_Request(this,true,param);
			task.setCallBack(this);
		}else{
			task.resetParam(param,true);
		}
		task.exe();
	}
	
	
	@Override
	public void onTaskAbort(int taskCode,int errorCode, Object data) {
		if(isFinishing()||this==null)return;
		if(errorCode==AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){
			CustomToastUtils.makeText(getApplicationContext(),
					R.drawable.failtoast,
					getString(R.string.thenetunused), 200).show();
		}else{
			CommonResult c = null;
			if (taskCode == 36) 
				c = (CommonResult) task.getResult();
			if (c != null) {
				if(c.errorCode==5555){
					Intent intent=new Intent(getApplicationContext(),LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Intent mIntent = new Intent("发送广播");
					mIntent.putExtra("gbvalue", "发送广播");
					sendBroadcast(mIntent);
				}else{
					Toast t = CustomToastUtils.makeText(TheBoundSomeEditActivity.this,
							R.drawable.failtoast, c.msg, 200);
					if (t != null) 
						t.show();
				}
			}
		}
	}
	
	@Override
	public void onTaskDone(int taskCode, Object result) {
		if(isFinishing()||this==null)return;
		if(lp!=null){
			lp.setIsBleLogin("N");
		}
		CustomToastUtils.makeText(TheBoundSomeEditActivity.this,
					R.drawable.failtoast, "修改成功", 200).show();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.titleBtnLeft||v.getId()==R.id.title_left_invisible){
			setResult(RESULT_CANCELED);
			finish();
		}else if(v.getId()==R.id.submit_btn){
			if("1".equals(requestType)){
				String cpValue=some_text_value.getEditableText().toString().trim();
				if(TextUtils.isEmpty(cpValue)){
					CustomToastUtils.makeText(TheBoundSomeEditActivity.this,
							R.drawable.failtoast, "车牌不能为空", 200).show();
				}else{
					// Validation uses the visible province and letter characters, but the value
					// sent uses currentSetCode as the prefix in place of them.
					String strCo=thetextvvv.getText().toString()+thetextvv1.getText().toString()+cpValue;
					if(!ValidateUtil.isCarCode(strCo)){
						CustomToastUtils.makeText(TheBoundSomeEditActivity.this,
								R.drawable.failtoast, "请正确输入车牌号", 200).show();
					}else{
						cpValue=currentSetCode+cpValue;
						onStartWork(cpValue);
					}
				}
			}else{
				// currentBrand is only set by a confirmed fragment selection, so submitting
				// without choosing a new brand is rejected.
				if(TextUtils.isEmpty(currentBrand)){
					CustomToastUtils.makeText(TheBoundSomeEditActivity.this,
							R.drawable.failtoast, "请选择品牌", 200).show();
				}else{
					onStartWork(currentBrandCode,currentModelValueCode);
				}
			}
		}else if(v.getId()==R.id.layoutx4){
			// The brand overlay opens only in brand mode, since layoutx4 stays clickable in both
			// modes.
			if(!"1".equals(requestType)){
				fragment_pp.toVisibleBrand();
				pp_layout.setVisibility(View.VISIBLE);
			}
		}else if(v.getId()==R.id.theclickplatelayout){
			// The keyboard is hidden before the wheel is shown so the two do not overlap.
			goneTheinput();
			wheelMain.initDateTimePicker("", str_csjc, str_ywzm);
			pick_layout.setVisibility(View.VISIBLE);
		}else if(v.getId()==R.id.bottom_t_left_id){
			pick_layout.setVisibility(View.GONE);
		}else if(v.getId()==R.id.bottom_t_right_id){
			pick_layout.setVisibility(View.GONE);
			thetextvvv.setText(wheelMain.getCurrentValue_t1());
			thetextvv1.setText(wheelMain.getCurrentValue_t2());
			// Uses the first wheel's index as a position in str_csjc_code, which holds because
			// str_csjc was passed to the picker in the same order.
			currentSetCode=str_csjc_code[wheelMain.three_1.getCurrentItem()]+wheelMain.getCurrentValue_t2();
		}
	}

	
	private InputMethodManager imm;
	/**
	 * Gets the InputMethodManager lazily, then hides the keyboard using the plate field's window
	 * token.
	 */
	private void goneTheinput(){
		if(imm==null){
			imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		imm.hideSoftInputFromWindow(some_text_value.getWindowToken(), 0);
	}
	
	@Override
	protected void onResume() {
		// Clears the static invite field on YouDaoMsgReceiver each time this screen comes to the
		// front.
		YouDaoMsgReceiver.invite=null;
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_CANCELED, the same as the title back button.
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onFinishTheActivity() {
		finish();
	}

	
}
