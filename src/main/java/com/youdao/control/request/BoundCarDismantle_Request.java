/*
 * Looks up the record for a device id at the chopinfind endpoint and parses the reply into a
 * Car_DismantleBase stored in result. exeBackground sends the request built by createRequest
 * synchronously, then stores the parsed object or raises an abort notice.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.request.database.Car_DismantleBase;
import com.youdao.control.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class BoundCarDismantle_Request extends BaseTask {

	public BoundCarDismantle_Request(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 54 matches the one passed to PostRequest in createRequest.
		super(context, 54, showLoadingDialog,
				param, context.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean result = true;
		Context context = ctx.get();
		if (context != null) {
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse mBaseResponse = sender.send(request);
			// Negative error codes are successes. Code 3 fails silently, code 1 triggers the
			// network notice, and the others trigger the plain abort notice.
			if(mBaseResponse.getErrorCode()>=0){
				if (mBaseResponse.getErrorCode() == 3) {
					sender.destroy();
					result = false;
				}else{
					sender.destroy();
					if(mBaseResponse.getErrorCode()==1){
						noticeTaskAbort_Net(mBaseResponse.getErrorCode());
					}else{
						noticeTaskAbort();	
					}
					result = false;
				}
			} else {
				Car_DismantleBase rter = new Car_DismantleBase();
				boolean succ = true;
				try {
					succ = rter.fromJson(mBaseResponse.getBody());
				} catch (JSONException e) {
					succ = false;
				}
				// result is set even when parsing fails. That case raises abort code 1 and returns
				// false.
				this.result = rter;
				sender.destroy();
				if (!succ) {
					noticeTaskAbort(1);
					result = false;
				}
			}
		}else{
			result = false;
		}
		return result;
	}
	
	private PostRequest createRequest() {
		String url = hostValue_YD+"phone/mg/api/yc/chopinfind";
		String deviceId = param.get("deviceId");
		PostRequest nrequest = new PostRequest(54, url);
		// Only deviceId is sent; unlike most of these requests, this one adds no thelastaction or
		// controlkey field.
		nrequest.setParams("deviceId", deviceId);
		return nrequest;
	}
}
