/*
 * Posts a customer ID and password to the hostValue_YD restpassowrdyccs path and parses the reply
 * into a GetPassWordBase, which it stores in result. exeBackground builds the request through
 * createRequest and sends it synchronously. It releases the sender before each return that follows
 * the send. The request number 50 goes both to BaseTask and to the PostRequest.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.request.database.GetPassWordBase;
import com.youdao.control.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class BoundCarGetPassword_Request extends BaseTask {

	public BoundCarGetPassword_Request(Context ctx, boolean isDialog,
			Map<String,String> param) {
		super(ctx,50,isDialog,param,ctx.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		Context ctxref = this.ctx.get();
		if (ctxref == null) {
			return false;
		}
		PostRequest nrequest = createRequest();
		SyncHttpRequestSender sdr = SyncHttpRequestSender.normalSender(ctxref);
		final BaseResponse resp = sdr.send(nrequest);
		// Error code 3 ends the task with false and raises no abort notice. Any other non-negative
		// code is reported as a failure, so only a negative code lets the body be parsed.
		if (resp.getErrorCode()>=0&&resp.getErrorCode() == 3) {
			sdr.destroy();
			return false;
		}
		if(resp.getErrorCode()>=0){
			sdr.destroy();
			if(resp.getErrorCode()==1){
				noticeTaskAbort_Net(resp.getErrorCode());
			}else{
				noticeTaskAbort();
			}
			return false;
		}
		GetPassWordBase rter = new GetPassWordBase();
		boolean isOK = false;
		try {
			isOK = rter.fromJson(resp.getBody());
		} catch (JSONException e) {
			isOK = false;
		}
		// result is set before the success check, so it holds the parser even when fromJson
		// returned false or threw a JSONException.
		result = rter;
		sdr.destroy();
		if (!isOK) {
			noticeTaskAbort(1);
			return false;
		}
		return true;
	}
	
	private PostRequest createRequest() {
		String url = hostValue_YD + "phone/mg/api/yc/restpassowrdyccs";
		String customerId = param.get("customerId");
		String password = param.get("password");
		PostRequest nrequest = new PostRequest(50, url);
		nrequest.setParams("customerId", customerId);
		nrequest.setParams("password", password);
		return nrequest;
	}
	
}
