/*
 * Collects a phone number and one photo, taken with the camera or picked from the gallery, and
 * submits them through BoundCarWz_Request. Tapping theimageleft opens the selected_pic chooser
 * overlay. onActivityResult resolves the returned image, compresses it into realPath and shows it
 * in theimageleft. The submit button checks the phone and realPath, encodes the file, and
 * loadParamsAwork builds the request map. The task reports back through onTaskAbort, which shows
 * toasts or routes to the login page, and onTaskDone, which reveals the thealertlayout panel.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.ImageUpLoadTool;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.InDes;
import com.youdao.control.img.read.ImageCache;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.img.read.PictureUtil;
import com.youdao.control.img.read.Utils_4_Image;
import com.youdao.control.request.BoundCarWz_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.CustomToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TheBoundSomeWzActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack {

	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible;
	private ImageView theimageleft, theimageright;//2张图
	private Button submit_btn;//提交
	private EditText sjh_edit;//手机号
	private RelativeLayout selected_pic;//选择图片，拍照或相册
	private TextView from_camera, from_gallery, changename_pic_cancle;
	/**
	 * realPath is the compressed file that submit encodes, and submit is refused while it is
	 * empty; mOriginalPath is the path resolved from the camera or gallery result before
	 * compression.
	 */
	private String realPath, mOriginalPath;
	
	/**
	 * MediaStore row created before the camera starts, so the camera writes the full-size photo
	 * there; it is deleted again if the capture is cancelled.
	 */
	private Uri photoUri;
	/**
	 * Both pickers launch with request code 1, so onActivityResult branches on this field rather
	 * than on requestCode.
	 */
	private int resultWhere;//1:拍照,2:相册
	private ImageFetcher mImageFetcher;
	
	/**
	 * Created on the first submit and reused on later ones, so the callback is registered only
	 * once.
	 */
	private BoundCarWz_Request task;
	private String requestType;
	
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageViewCon();//启用缓存
		setContentView(R.layout.break_detailpage);
		
		Intent intent=getIntent();
		Bundle mb=intent.getExtras();
		// The launching intent must carry extras, because mb is dereferenced without a check;
		// TheServerWorkActivity passes "2".
		requestType=mb.getString("requestType");
		
		initLogin();
		initView();
	}
	
	//启用图片缓存
	private void initImageViewCon() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "TheBoundSomeWzActivity");
		
		cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of app memory
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	private void initView() {
		title_left_invisible=(RelativeLayout)findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		titleBtnLeft=(ImageButton)findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		
		theimageleft=(ImageView)findViewById(R.id.theimageleft);
		theimageright=(ImageView)findViewById(R.id.theimageright);
		theimageleft.setOnClickListener(this);
		theimageright.setOnClickListener(this);
		
		submit_btn=(Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		sjh_edit=(EditText)findViewById(R.id.sjh_edit);
		// Prefills the phone field from the stored login data in lp.
		sjh_edit.setText(lp.getTel());
		
		selected_pic=(RelativeLayout)findViewById(R.id.selected_pic);
		selected_pic.setOnClickListener(this);
		from_camera=(TextView)findViewById(R.id.from_camera);
		from_gallery=(TextView)findViewById(R.id.from_gallery);
		changename_pic_cancle=(TextView)findViewById(R.id.changename_pic_cancle);
		
		from_camera.setOnClickListener(this);
		from_gallery.setOnClickListener(this);
		changename_pic_cancle.setOnClickListener(this);
		
		thealertlayout=(RelativeLayout)findViewById(R.id.thealertlayout);
		theiknowbtn=(Button)findViewById(R.id.theiknowbtn);
		theiknowbtn.setOnClickListener(this);
		therightclears=(ImageView)findViewById(R.id.therightclears);
		therightclears.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleBtnLeft || v.getId() == R.id.title_left_invisible) {//返回
			finish();
		} else if (v.getId() == R.id.theimageleft) {//请选择照片
			// Hides the keyboard attached to sjh_edit before the chooser overlay appears.
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(sjh_edit.getWindowToken(), 0);
			
			selected_pic.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.theimageright) {
			//跳转到查看图片的页面
			Intent intent=new Intent(TheBoundSomeWzActivity.this,TheBoundSomeShowImageActivity.class);
			// Opens the image viewer without passing any extras.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
		} else if (v.getId() == R.id.selected_pic) {//关闭选择图片
			selected_pic.setVisibility(View.GONE);
		} else if (v.getId() == R.id.from_camera) {//拍照
			resultWhere=1;
			selected_pic.setVisibility(View.GONE);
			photoUri=toCameraFile();
		} else if (v.getId() == R.id.from_gallery) {//相册
			resultWhere=2;
			selected_pic.setVisibility(View.GONE);
			//跳转到相册
			toGalleryFile();
			
		} else if (v.getId() == R.id.changename_pic_cancle) {//取消
			selected_pic.setVisibility(View.GONE);
		} else if (v.getId() == R.id.submit_btn) {//提交
			// Validation order: the trimmed phone must be non-empty, then exactly 11 characters
			// (only the length is checked), and only then must a photo exist.
			String tel=sjh_edit.getEditableText().toString().trim();
			if (TextUtils.isEmpty(tel)) {
				CustomToastUtils.makeText(this, R.drawable.failtoast, "手机号不能为空", 200).show();
			} else {
				if (tel.length() != 11) {
					CustomToastUtils.makeText(this, R.drawable.failtoast, "手机号不正确", 200).show();
				} else {
					
					if (TextUtils.isEmpty(realPath)) {
						CustomToastUtils.makeText(this, R.drawable.failtoast, "证件照片不能为空", 200).show();
					} else {
						// Takes the extension after the last dot, e.g. "/x/a.jpg" gives "jpg"; a
						// path with no dot makes lastIndexOf return -1, so the whole path is used.
						String suffixName=realPath.substring(realPath.lastIndexOf(".")+1, realPath.length());
						
						File file=new File(realPath);
						String dataStreamStr=ImageUpLoadTool.getDataStream_(file);
						// The upload value is the encoded file followed by "=" and the extension,
						// e.g. "<data>=jpg".
						dataStreamStr=dataStreamStr+"="+suffixName;
						
						loadParamsAwork(tel, dataStreamStr);
						
					}
				}
			}
		} else if (v.getId() == R.id.theiknowbtn) {
			thealertlayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.therightclears) {
			sjh_edit.setText("");
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(sjh_edit, InputMethodManager.SHOW_FORCED);//显示输入法
		}
	}
	
	//拍照
	private Uri toCameraFile() {
		Uri uri = null;
		// 判断是否挂载了SD卡  
		String storageState = Environment.getExternalStorageState();
		// When storage is not mounted the camera is not launched and null is returned, so photoUri
		// becomes null.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserting empty ContentValues creates a new external image entry whose URI is handed
			// to the camera as EXTRA_OUTPUT.
			uri = TheBoundSomeWzActivity.this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);// 采用ForResult打开
		}
		return uri;
	}
	
	//跳转到相册
	private void toGalleryFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
        intent.setType("image/*");  
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is treated as a cancel.
		switch (resultCode) {
		case Activity.RESULT_OK: {
			if (resultWhere == 2) {
				Uri selectedImageUri=data.getData();
				mOriginalPath = Utils_4_Image.getAbsoluteImagePath(TheBoundSomeWzActivity.this,selectedImageUri);
			} else if (resultWhere == 1) {
				mOriginalPath = Utils_4_Image.getFromPhotoImagePath(TheBoundSomeWzActivity.this, photoUri);
			}
			
			// If no path could be resolved, the previous realPath and preview stay unchanged.
			if (!TextUtils.isEmpty(mOriginalPath)) {
				realPath = PictureUtil.compressImage(mOriginalPath);
				// Shows the compressed file in theimageleft at 200x150 through the cached fetcher.
				mImageFetcher.loadImage(realPath, theimageleft, 200,150, 0,false);
			}
		}
			break;
		default:{//点击取消
			if(resultWhere == 1){
				// Removes the placeholder row that toCameraFile inserted, since no photo was
				// written to it.
				getContentResolver().delete(photoUri, null, null);
			}
		}
			break;
		}
	}
	
	

	//参数
	private void loadParamsAwork(String tel, String piccar) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", tel);
		map.put("piccar", piccar);
		
		map.put("customerid", lp.getToken());
		map.put("currentPubKey", lp.getPubKey());
		//极光推送的id
		String controlkey  =JPushInterface.getRegistrationID(getApplicationContext());
		map.put("controlkey", controlkey);
		// The fields are joined with commas, with an empty field after the token; e.g. token T,
		// time t, key K, flag Y gives ",T,,t,K,Y". The result is passed through
		// InDes.formatOriginalText before it is sent.
		String thelast=","+lp.getToken()+","+","+ TimeTools.initCurrentTm()+","+controlkey+","+lp.getIsBleLogin();
		thelast=InDes.formatOriginalText(thelast);
		map.put("thelast", thelast);
		
		// The first submit builds the task; later submits only replace its parameters and run it
		// again.
		if (task == null) {
			task = new BoundCarWz_Request(this, true, map);
			task.setCallBack(this);
		} else {
			task.resetParam(map, true);
		}
		task.exe();
	}
	
	
	
	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object data) {
		// Callbacks that arrive while the activity is finishing are ignored.
		if (isFinishing() == true || this == null) {
			return;
		}
		
		// A connection failure shows a fixed message; other failures read the server result from
		// the task.
		if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
			CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, getString(R.string.thenetunused), 200).show();
		} else {
			CommonResult ct = (CommonResult) task.getResult();
			if (ct != null) {
				// Error code 5555 opens the login page over the cleared stack and sends a
				// broadcast whose action and "gbvalue" extra are the same literal.
				if (ct.errorCode == 5555) {
					Intent intent = new Intent(getApplicationContext(),LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					//发送广播
					Intent mIntent = new Intent("发送广播");
					mIntent.putExtra("gbvalue", "发送广播");
					sendBroadcast(mIntent);
					
				} else {
					// Otherwise the server's msg is shown, guarding against makeText returning
					// null.
					Toast toast = CustomToastUtils.makeText(this, R.drawable.failtoast, ct.msg, 200);
					if (toast != null) {
						toast.show();
					}
				}
			}
		}
	}
	
	private RelativeLayout thealertlayout;
	private Button theiknowbtn;
	
	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (isFinishing() == true || this == null) {
			return;
		}
		if (lp != null) {
			// After a successful submit the flag is reset to "N", so the next thelast string ends
			// in N.
			lp.setIsBleLogin("N");
		}
		// The success panel stays visible until theiknowbtn hides it.
		thealertlayout.setVisibility(View.VISIBLE);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Clears YouDaoMsgReceiver.invite each time this screen comes to the front.
		YouDaoMsgReceiver.invite = null;
		super.onResume();
	}


	@Override
	protected void onFinishTheActivity() {
		finish();
	}
	
	
	private ImageView therightclears;
	
}
