/*
 * Sends a POST to the delnouserrz endpoint with carId and userId, and parses the reply into a
 * CommonResult stored as the task result. exeBackground creates the request, sends it
 * synchronously and branches on the error code. Non-negative codes end the task, a negative code
 * leads to parsing, and only a true fromJson marks success.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class BoundCarSqCancle_Request extends BaseTask{

	public BoundCarSqCancle_Request(Context ctx, boolean isprogressshow,Map<String, String> param){
		super(ctx, 18, isprogressshow,param, ctx.getResources().getString(R.string.loading_load_ing));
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
			// Code 3 returns false without any abort notice. Code 1 reaches noticeTaskAbort_Net,
			// and other non-negative codes reach noticeTaskAbort.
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
				// This is assigned before the parse outcome is checked, so a failed parse still
				// leaves this object as result.
				result = rter;

				sender.destroy();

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
		String url = hostValue_YD + "phone/mg/api/yc/delnouserrz";

		String carId = param.get("carId");
		String userId = param.get("userId");

		PostRequest nrequest = new PostRequest(18, url);
		nrequest.setParams("carId", carId);
		nrequest.setParams("userId", userId);
		
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		String defaultKey = EncrypRSA.getKey(currentPubKey,thelast);
		// The derived key goes into thelastaction as-is, without URL encoding.
		nrequest.setParams("thelastaction", defaultKey);
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		
		return nrequest;
	}
}
