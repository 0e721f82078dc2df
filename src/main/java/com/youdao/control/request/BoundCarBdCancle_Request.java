/*
 * Posts a car id and customer id to the delcarsetup endpoint and parses the reply into a
 * CommonResult. exeBackground builds the request with createRequest and sends it synchronously. It
 * then stores the parsed result or raises an abort notice. Its boolean return tells the base task
 * whether the run succeeded.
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

public class BoundCarBdCancle_Request extends BaseTask {

	public BoundCarBdCancle_Request(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 19 matches the one passed to PostRequest in createRequest.
		super(context, 19, showLoadingDialog,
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
			// Any non-negative error code is a failure. Code 3 gets no notice, code 1 gets the
			// network notice, and the rest get the plain abort notice.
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
				CommonResult rter = new CommonResult();
				boolean succ = true;
				try {
					succ = rter.fromJson(mBaseResponse.getBody());
				} catch (JSONException e) {
					succ = false;
				}
				// The CommonResult is kept in result even when parsing fails. In that case abort
				// code 1 is raised and false is returned.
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
		String url = hostValue_YD+"phone/mg/api/yc/delcarsetup";
		String carId = param.get("carId");
		String customerId = param.get("customerId");
		PostRequest nrequest = new PostRequest(19, url);
		nrequest.setParams("carId", carId);
		nrequest.setParams("customerId", customerId);
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		// thelast is turned into a key with the caller's public key, then URL-encoded as UTF-8 and
		// sent as thelastaction next to controlkey.
		thelast = EncrypRSA.getKey(currentPubKey,thelast);
		try {
			nrequest.setParams("thelastaction", URLEncoder.encode(thelast,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		return nrequest;
	}

}
