/*
 * Submits an order to the saveMgOrders endpoint with its detail, the receiver's name, phone and
 * address, and an inviter, then parses the reply into a CommonResult. createRequest copies these
 * entries from the param map into the POST. exeBackground sends the POST synchronously, then
 * stores the parsed result or raises an abort notice, returning whether the run succeeded.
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

public class BoundCarDD_Request extends BaseTask {

	public BoundCarDD_Request(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 41 matches the one passed to PostRequest in createRequest.
		super(context, 41, showLoadingDialog,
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
			// A negative error code is success. Code 3 fails without notice, code 1 raises the
			// network abort notice, and other non-negative codes raise the plain abort notice.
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
				// The CommonResult is stored before the parse outcome is checked. A failed parse
				// then raises abort code 1 and returns false.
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
		String url = hostValue_YD+"phone/mg/api/yc/saveMgOrders";
		String mgOrderDetaile = param.get("mgOrderDetaile");
		// This request reads the all-lowercase key customerid and sends it under that name, so
		// callers must fill in that spelling.
		String customerid = param.get("customerid");
		String receiver = param.get("receiver");
		String receiverPhone = param.get("receiverPhone");
		String receiverAddress = param.get("receiverAddress");
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		String controlkey = param.get("controlkey");
		String inviter = param.get("inviter");
		PostRequest nrequest = new PostRequest(41, url);
		nrequest.setParams("mgOrderDetaile", mgOrderDetaile);
		nrequest.setParams("customerid", customerid);
		nrequest.setParams("receiver", receiver);
		nrequest.setParams("receiverPhone", receiverPhone);
		nrequest.setParams("receiverAddress", receiverAddress);
		nrequest.setParams("inviter", inviter);
		// thelast is converted with the caller's public key, then URL-encoded as UTF-8 and sent as
		// thelastaction alongside controlkey.
		thelast = EncrypRSA.getKey(currentPubKey,thelast);
		try {
			nrequest.setParams("thelastaction", URLEncoder.encode(thelast,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		nrequest.setParams("controlkey", controlkey);
		return nrequest;
	}

}
