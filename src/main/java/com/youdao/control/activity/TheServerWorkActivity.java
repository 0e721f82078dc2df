/*
 * Presents a service menu with two rows. rely1 opens TheBoundSomeWzActivity with requestType "2",
 * and rely2 opens TheBoundSomeDDActivity. Both are started for a result with request code 1, the
 * CLEAR_TOP flag and the slide animation. Leaving via back reports RESULT_CANCELED.
 */
package com.youdao.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.youdao.control.R;

//服务办理
public class TheServerWorkActivity extends DefaultActivity implements View.OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.break_page);
		
		initLogin();
		initView();
	}

	private void initView() {
		title_left_invisible=(RelativeLayout)findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		titleBtnLeft=(ImageButton)findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		
		rely1=(RelativeLayout)findViewById(R.id.rely1);
		rely1.setOnClickListener(this);
		rely2=(RelativeLayout)findViewById(R.id.rely2);
		rely2.setOnClickListener(this);
	}

	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible,rely1,rely2;
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rely1) {
			
			//跳转到下一页
			Intent intent = new Intent(this, TheBoundSomeWzActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle mb=new Bundle();
			// TheBoundSomeWzActivity reads this extra unconditionally in onCreate, so it must
			// always be set here.
			mb.putString("requestType", "2");
			intent.putExtras(mb);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
			
		} else if (v.getId() == R.id.titleBtnLeft || v.getId()==R.id.title_left_invisible) {//返回
			finish();
		} else if (v.getId() == R.id.rely2) {
			//跳转到下一页
			Intent intent = new Intent(this, TheBoundSomeDDActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
			
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before finishing so the caller receives RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}
	
}
