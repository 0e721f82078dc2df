/*
 * Posts phone, customerid and piccar to saveAccident, and reads the reply into a CommonResult kept
 * as the task result. exeBackground builds the request from the shared param map, sends it
 * synchronously, releases the sender and branches on the error code. Only a negative code with a
 * successful fromJson returns true.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCarWz_Request extends BaseTask{

	public BoundCarWz_Request(Context ctx, boolean isprogressshow,Map<String, String> param){
		super(ctx, 21, isprogressshow,param, ctx.getResources().getString(R.string.loading_load_ing));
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
			// Code 3 returns false silently. Code 1 goes to noticeTaskAbort_Net, and other
			// non-negative codes, such as 0, go to noticeTaskAbort.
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
				// result is assigned before the parse outcome is checked, so a failed parse still
				// exposes this object.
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
		String url = hostValue_YD + "phone/mg/api/yc/saveAccident";

		String phone = param.get("phone");
		String customerid = param.get("customerid");
		String piccar = param.get("piccar");
		
		PostRequest nrequest = new PostRequest(21, url);
		nrequest.setParams("phone", phone);
		// Keys are sent as written, with lower-case customerid here. piccar is passed as whatever
		// string the caller put in the map.
		nrequest.setParams("customerid", customerid);
		nrequest.setParams("piccar", piccar);
		
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		String defaultKey = EncrypRSA.getKey(currentPubKey,thelast);
		try {
			// The derived key is URL-encoded as UTF-8. That charset is always present on Java, so
			// the empty catch is not hit.
			nrequest.setParams("thelastaction", URLEncoder.encode(defaultKey,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		
		return nrequest;
	}
}
