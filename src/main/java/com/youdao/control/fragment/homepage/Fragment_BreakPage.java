/*
 * Screen with two entries and a back control. Tapping rely1 or rely2 opens TheBoundSomeWzActivity
 * or TheBoundSomeDDActivity for a result with request code 1. A guest login is first turned away
 * with a toast, and rely1 also passes requestType "2". The title button and the invisible strip
 * beside it ask the hosting HomePageMainActivity to hide this view.
 */
package com.youdao.control.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.youdao.control.R;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.activity.TheBoundSomeDDActivity;
import com.youdao.control.activity.TheBoundSomeWzActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.request.utils.CustomToastUtils;

public class Fragment_BreakPage extends Fragment  implements View.OnClickListener{
	
	private LoginHelp lp;
	private RelativeLayout rely1,rely2;
	private RelativeLayout title_left_invisible;
	private ImageButton titleBtnLeft;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)  {

		// Created once per fragment instance and reused when the view is rebuilt; onClick depends
		// on it, and clicks can only arrive after this view exists.
		if(lp == null)
			lp = new LoginHelp(getActivity());
		View view = inflater.inflate(R.layout.break_page, container, false);
		
		title_left_invisible = (RelativeLayout)view.findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		
		titleBtnLeft = (ImageButton) view.findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		
		rely1 = (RelativeLayout) view.findViewById(R.id.rely1);
		rely1.setOnClickListener(this);
		
		rely2 = (RelativeLayout) view.findViewById(R.id.rely2);
		rely2.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rely1){
			// Only a login name other than the guest name may open the next screen; the guest gets
			// a failure toast instead.
			if(lp.getLoginName().equals("游客")){
				CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
			}else{
				Intent intent = new Intent(getActivity(),TheBoundSomeWzActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target and finishes
				// the activities above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("requestType", "2");
				startActivityForResult(intent, 1);
				// Must follow the start call, because overridePendingTransition applies to the
				// transition that has just been started.
				getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}else if(v.getId() == R.id.titleBtnLeft || v.getId() == R.id.title_left_invisible){
			// The cast is guarded, so in any other host activity these buttons do nothing.
			if (getActivity() instanceof HomePageMainActivity) {
				HomePageMainActivity homepage=(HomePageMainActivity)getActivity();
				homepage.onSetGoneView();
		    }
		}else if(v.getId() == R.id.rely2){
			if(lp.getLoginName().equals("游客")){
				CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
			}else{
				Intent intent = new Intent(getActivity(),TheBoundSomeDDActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Results other than RESULT_OK are not passed on to super.
        if(resultCode == Activity.RESULT_OK){  
            super.onActivityResult(requestCode, resultCode, data);
           
        }  
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
