/*
 * Requests one page of the customer's cars from the myRzCarList endpoint and parses the reply into
 * a BindCarListAdapter. createRequest builds the POST from the param map, and exeBackground sends
 * it synchronously. exeBackground then either stores the parsed adapter in result or raises an
 * abort notice, and its boolean reports success to the base task.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BindCarListRequest extends BaseTask {

	public BindCarListRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 7 is the same one passed to PostRequest in createRequest.
		super(context, 7, showLoadingDialog,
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
			// A negative error code is success. Code 3 fails quietly, code 1 raises the network
			// notice, and other non-negative codes raise the plain abort notice. The sender is
			// destroyed on every branch.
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
				BindCarListAdapter rter = new BindCarListAdapter();
				boolean succ = true;
				try {
					succ = rter.fromJson(mBaseResponse.getBody());
				} catch (JSONException e) {
					succ = false;
				}
				// result holds the adapter even after a failed parse. If fromJson returns false or
				// throws, the failure is reported as abort code 1.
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
		String url = hostValue_YD+"phone/mg/api/yc/myRzCarList";
		String customerId = param.get("customerId");
		String offset = param.get("offset");
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		String controlkey = param.get("controlkey"); 
		PostRequest nrequest = new PostRequest(7, url);
		nrequest.setParams("customerId", customerId);
		// offset becomes pageNo, and pageSize is always 30.
		nrequest.setParams("pageNo", offset);
		nrequest.setParams("pageSize", "30");
		// The key from getKey is URL-encoded as UTF-8 before it is sent as thelastaction.
		thelast = EncrypRSA.getKey(currentPubKey,thelast);
		try {
			nrequest.setParams("thelastaction", URLEncoder.encode(thelast,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		nrequest.setParams("controlkey", controlkey);
		return nrequest;
	}

}
