/*
 * Sends a parameterless POST to the mgAdaptationBrand endpoint and parses the reply into a
 * GetMoneyAdapter stored in result. exeBackground sends the request synchronously and either
 * stores the adapter or raises an abort notice.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.request.adapter.GetMoneyAdapter;
import com.youdao.control.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class BoundCarDDGetMoy_Request extends BaseTask {

	public BoundCarDDGetMoy_Request(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 40 matches the one passed to PostRequest in createRequest. The param map is
		// accepted but no entry of it is read.
		super(context, 40, showLoadingDialog,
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
			// A negative error code means success. Code 3 fails silently, code 1 triggers the
			// network notice, and others trigger the plain abort notice.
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
				GetMoneyAdapter rter = new GetMoneyAdapter();
				boolean succ = true;
				try {
					succ = rter.fromJson(mBaseResponse.getBody());
				} catch (JSONException e) {
					succ = false;
				}
				// result is set even when parsing fails. A false or throwing fromJson then raises
				// abort code 1.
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
		String url = hostValue_YD+"phone/mg/api/yc/mgAdaptationBrand";
		// The request carries only its id and URL, with no fields added.
		PostRequest nrequest = new PostRequest(40, url);
		return nrequest;
	}

}
