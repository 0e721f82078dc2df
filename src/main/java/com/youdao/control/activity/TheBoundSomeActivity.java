/*
 * Offers three choices that each open another screen with requestType "1", and sends every way
 * back to the login screen. The first two choices finish this screen after starting theirs, while
 * the third leaves it underneath. The title button, its surrounding area and the system back key
 * all go through gotoLoginPage.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.login.LoginPageActivity;

/**添加车辆类型页面*/
public class TheBoundSomeActivity extends DefaultActivity implements View.OnClickListener{

	private RelativeLayout title_left_invisible,rely1,rely2,rely3;
	private ImageButton titleBtnLeft;
	
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boundcar_page);
		initLogin();
		initView();	
	}

	private void initView() {
		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible= (RelativeLayout) findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		
		rely1=(RelativeLayout) findViewById(R.id.rely1);
		rely2=(RelativeLayout) findViewById(R.id.rely2);
		rely3=(RelativeLayout) findViewById(R.id.rely3);
		
		rely1.setOnClickListener(this);
		rely2.setOnClickListener(this);
		rely3.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// rely1 and rely2 replace this screen; rely3 opens TheServerWorkActivity without
		// finishing, so going back from it shows this screen again.
		if(v.getId()==R.id.rely1){
			Intent intent = new Intent(this, TheBoundSomeBDActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("requestType", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
			finish();
		}else if(v.getId()==R.id.rely2){
			Intent intent = new Intent(this, TheBoundSomeRZActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("requestType", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
			finish();
		}else if(v.getId()==R.id.rely3){
			Intent intent = new Intent(this, TheServerWorkActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("requestType", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
		}else if(v.getId()==R.id.titleBtnLeft||v.getId()==R.id.title_left_invisible){
			gotoLoginPage();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Clears YouDaoMsgReceiver.invite on every resume, as MyCarListActivity does.
		YouDaoMsgReceiver.invite=null;
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// gotoLoginPage already finishes this screen; super.onBackPressed then runs the default
		// handling as well.
		gotoLoginPage();
		super.onBackPressed();
	}
	
	private void gotoLoginPage(){
		Intent intent = new Intent(this, LoginPageActivity.class);
		// CLEAR_TOP brings an existing login screen forward and closes the screens above it in the
		// task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		// Uses the f_slide animations instead of the slide pair used when moving forward.
		overridePendingTransition(R.anim.f_slide_in,R.anim.f_slide_out);
	}
	
}
