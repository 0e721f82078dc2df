/*
 * Fetches a list from authorizedUsersList for one customerId and parses it into a CarSqListAdapter
 * kept as the task result. The flow is send, branch on the error code, then parse. Non-negative
 * codes stop early, a negative code means the body is parsed, and success requires fromJson to
 * return true.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.CarSqListAdapter;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCarSqGet_Request extends BaseTask{

	public BoundCarSqGet_Request(Context ctx, boolean isprogressshow,Map<String, String> param){
		super(ctx, 16, isprogressshow,param, ctx.getResources().getString(R.string.loading_load_ing));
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
			// Code 3 ends quietly with false. Code 1 triggers noticeTaskAbort_Net, and any other
			// code of zero or more triggers noticeTaskAbort.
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
				CarSqListAdapter rter = new CarSqListAdapter();
				boolean bool = false;
				try {
					bool = rter.fromJson(response.getBody());
				} catch (JSONException e) {
				}
				// This is set before the success check, so callers may read a partly parsed list
				// after noticeTaskAbort(1).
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
		String url = hostValue_YD + "phone/mg/api/yc/authorizedUsersList";

		String customerId = param.get("customerId");

		PostRequest nrequest = new PostRequest(16, url);
		nrequest.setParams("customerId", customerId);
		// Page size is fixed at 30, and no page number or offset parameter is sent.
		nrequest.setParams("pageSize", "30");
		
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		String defaultKey = EncrypRSA.getKey(currentPubKey,thelast);
		try {
			// The key derived from currentPubKey and thelast is URL-encoded in UTF-8 before being
			// set.
			nrequest.setParams("thelastaction", URLEncoder.encode(defaultKey,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		
		return nrequest;
	}
}
