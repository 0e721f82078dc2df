/*
 * Posts to updatepwd whichever of deviceId, mobileD, carId, devicePwd, brand with model, and plate
 * the caller filled in, then parses the reply into a CommonResult stored as the task result. Each
 * field is added only when TextUtils.isEmpty reports it non-empty, so null and "" are both
 * skipped. exeBackground sends synchronously, releases the sender and branches on the error code.
 * It reports success only for a negative code followed by a true fromJson.
 */
package com.youdao.control.request;

import android.content.Context;
import android.text.TextUtils;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCar_EditPwd_Request extends BaseTask{

	public BoundCar_EditPwd_Request(Context ctx, boolean isprogressshow,Map<String, String> param){
		super(ctx, 9, isprogressshow,param, ctx.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean isSuccess = false;
		Context tempContext = ctx.get();
		if (tempContext != null) {
			PostRequest nrequest = createRequest();

			SyncHttpRequestSender sender = SyncHttpRequestSender
					.normalSender(tempContext);
			BaseResponse response = sender.send(nrequest);

			// 判断异常
			int error = response.getErrorCode();
			// Code 3 returns false without a notice. Code 1 reaches noticeTaskAbort_Net, and other
			// codes of zero or more reach noticeTaskAbort.
			if (error >= 0 && error == 3) {
				sender.destroy();
			} else if (error >= 0) {
				sender.destroy();
				if (error == 1) {
					noticeTaskAbort_Net(error);
				} else {
					noticeTaskAbort();
				}
			} else {
				CommonResult rter = new CommonResult();
				boolean bool = false;
				try {
					bool = rter.fromJson(response.getBody());
				} catch (JSONException e) {
				}
				result = rter;

				sender.destroy();

				// bool stays false when fromJson throws, since the JSONException is dropped, so
				// malformed bodies end in noticeTaskAbort(1).
				if(!bool){
					noticeTaskAbort(Integer.valueOf(1));
				}else{
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	private PostRequest createRequest() {
		String url = hostValue_YD + "phone/mg/api/yc/updatepwd";
		String deviceId = param.get("deviceId");
		String mobileD = param.get("mobileD");
		String devicePwd = param.get("devicePwd");
		String brand = param.get("brand");
		String model = param.get("model");
		String plate = param.get("plate");
		String carId = param.get("carId");

		PostRequest nrequest = new PostRequest(9, url);
		if (!TextUtils.isEmpty(deviceId)){
			nrequest.setParams("deviceId", deviceId);
		}
		if (!TextUtils.isEmpty(mobileD)){
			nrequest.setParams("mobileD", mobileD);
		}
		
		if (!TextUtils.isEmpty(carId)){
			nrequest.setParams("carId", carId);
		}
		
		
		if (!TextUtils.isEmpty(devicePwd)){
			nrequest.setParams("devicePwd", devicePwd);
		}
		// A non-empty brand brings model along even when model is empty. model alone is never
		// sent.
		if (!TextUtils.isEmpty(brand)){
			nrequest.setParams("brand", brand);
			nrequest.setParams("model", model);
		}
		if (!TextUtils.isEmpty(plate)){
			nrequest.setParams("plate", plate);
		}
		
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");

		// Without a non-empty thelast, no thelastaction is added and currentPubKey goes unused.
		if (!TextUtils.isEmpty(thelast)){
			String defaultKey = EncrypRSA.getKey(currentPubKey,thelast);
			try {
				nrequest.setParams("thelastaction", URLEncoder.encode(defaultKey,"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
			}
		}
		String controlkey = param.get("controlkey");
		// controlkey is set on every call, with no emptiness check.
		nrequest.setParams("controlkey", controlkey);
		
		return nrequest;
	}
}
