/*
 * Sends one POST to the userrz endpoint and turns the reply into an RzBase, which it keeps as the
 * base task's result. exeBackground builds the request through createRequest from the shared param
 * map and sends it synchronously. It then branches on the response error code. A non-negative code
 * ends the task without parsing, and a negative code means there is a body to parse. Success is
 * reported only when RzBase.fromJson returns true.
 */
package com.youdao.control.request;

import android.content.Context;
import android.util.Log;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.database.RzBase;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCarRz_Request extends BaseTask{

	public BoundCarRz_Request(Context ctx, boolean isprogressshow,Map<String, String> param){
		super(ctx, 8, isprogressshow,param, ctx.getResources().getString(R.string.loading_load_ing));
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
			// Code 3 only releases the sender and returns false, with no abort notice. Code 1 goes
			// to noticeTaskAbort_Net, and any other non-negative code, such as 2, goes to
			// noticeTaskAbort.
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
				RzBase rter = new RzBase();
				boolean bool = false;
				try {
					bool = rter.fromJson(response.getBody());
				} catch (JSONException e) {
				}
				// result is set even when parsing failed, so it can hold a partly filled RzBase
				// when noticeTaskAbort(1) fires below.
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
		String url = hostValue_YD + "phone/mg/api/yc/userrz";

		String rdNum = param.get("rdNum");
		String deviceId = param.get("deviceId");
		String customerid = param.get("customerid");
		String bluetoothAddress = param.get("bluetoothAddress");

		// The id 8 matches the one given to the base task in the constructor.
		PostRequest nrequest = new PostRequest(8, url);
		nrequest.setParams("deviceId", deviceId);
		nrequest.setParams("rdNum", rdNum);
		nrequest.setParams("customerId", customerid);
		nrequest.setParams("bluetoothAddress", bluetoothAddress);
		
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		// The thelastaction value is derived from currentPubKey and thelast, then URL-encoded as
		// UTF-8. Every Java platform supports that charset, so the empty catch is not reached.
		String defaultKey = EncrypRSA.getKey(currentPubKey,thelast);
		try {
			nrequest.setParams("thelastaction", URLEncoder.encode(defaultKey,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		
		// Log the request without its key material
		StringBuffer buffer = new StringBuffer();
		buffer.append(url).append("?").append("deviceId=").append(deviceId).append("&").append("rdNum=").append(rdNum).append("&");
		buffer.append("customerId=").append(customerid).append("&").append("bluetoothAddress=").append(bluetoothAddress);
		Log.e("", buffer.toString());
		
		return nrequest;
	}
}
