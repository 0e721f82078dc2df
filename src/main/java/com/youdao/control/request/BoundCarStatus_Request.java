/*
 * Asks selectnewCoordinate for data on one deviceId and customerId, and parses the reply into a
 * Car_LocalBase stored as the task result. Only the two ids are posted, with no thelastaction or
 * controlkey attached. The error-code branching and the fromJson check decide whether
 * exeBackground returns true.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.request.database.Car_LocalBase;
import com.youdao.control.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class BoundCarStatus_Request extends BaseTask{

	public BoundCarStatus_Request(Context ctx, boolean isprogressshow,Map<String, String> param){
		super(ctx, 35, isprogressshow,param, ctx.getResources().getString(R.string.loading_load_ing));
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
			// Code 3 ends with false and no notice. Code 1 calls noticeTaskAbort_Net, and other
			// non-negative codes call noticeTaskAbort. Only negative codes reach parsing.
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
				Car_LocalBase rter = new Car_LocalBase();
				boolean bool = false;
				try {
					bool = rter.fromJson(response.getBody());
				} catch (JSONException e) {
				}
				// This is stored even when fromJson failed or threw, before the abort check below.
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
		String url = hostValue_YD + "phone/mg/api/yc/selectnewCoordinate";

		String deviceId = param.get("deviceId");
		String customerId = param.get("customerId");

		PostRequest nrequest = new PostRequest(35, url);
		nrequest.setParams("deviceId", deviceId);
		nrequest.setParams("customerId", customerId);

		return nrequest;
	}
}
