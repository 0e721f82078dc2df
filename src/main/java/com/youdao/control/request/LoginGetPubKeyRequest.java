/*
 * Asks phone/mg/api/yc/sendpublickey for a public key and parses the reply into a GetPubKeyBase
 * placed in result. Only controlkey is sent. exeBackground follows the same steps as the other
 * request tasks: it sends synchronously, ends on any non-negative error code, and turns a failed
 * parse into noticeTaskAbort(1).
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.request.database.GetPubKeyBase;
import com.youdao.control.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

public class LoginGetPubKeyRequest extends BaseTask{
	/** 请求 */
	public LoginGetPubKeyRequest(Context context, boolean bShowLoading,
			Map<String, String> param) {
		// Task 24 matches the PostRequest id in createRequest.
		super(context, 24, bShowLoading, param, context
				.getResources().getString(
						R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {

		boolean nReturn = false;
		Context contextLocal = ctx.get();
		if (contextLocal != null) {
			PostRequest postRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender
					.normalSender(contextLocal);
			BaseResponse response = requestSender.send(postRequest);
			// The sender is destroyed and false returned for any non-negative code. Code 3 gives
			// no notice, code 1 calls noticeTaskAbort_Net, and the others call noticeTaskAbort.
			if (response.getErrorCode() >= 0) {
				if (response.getErrorCode() == 3) {
					requestSender.destroy();
					return false;
				} else if (response.getErrorCode() >= 0) {
					requestSender.destroy();
					if (response.getErrorCode() == 1) {
						noticeTaskAbort_Net(response.getErrorCode());
					} else {
						noticeTaskAbort();
					}
					return false;
				}
			}

			GetPubKeyBase data = new GetPubKeyBase();// 相应参数的JavaBean
			boolean blParseResult = false;
			try {
				// Swallowing JSONException leaves blParseResult false, which triggers
				// noticeTaskAbort(1) after result is set.
				blParseResult = data.fromJson(response.getBody());// 解析代码
			} catch (JSONException e) {

			}
			result = data;
			requestSender.destroy();
			/** 解析失败通知 */
			if (!blParseResult) {
				noticeTaskAbort(1);
				return false;
			}
			nReturn = true;
		}
		return nReturn;
	}

	/** 创建请求包 */
	private PostRequest createRequest() {
		String strURL = hostValue_YD + "phone/mg/api/yc/sendpublickey";

		// No thelastaction is built here, because this request reads no key material from param.
		PostRequest nrequest = new PostRequest(24, strURL);
		/** 控制位 */
        String controlkey = param.get("controlkey");
        
        nrequest.setParams("controlkey", controlkey);

		return nrequest;
	}
}
