// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: WeChat's answer to a
// request, handed to IWXAPIEventHandler.onResp by IWXAPI.handleIntent. It travels as the extras of
// the intent WeChat starts the app's WXEntryActivity with (toBundle / fromBundle).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	/** Intent extra holding errCode; an intent without it carries no response. */
	public static final String KEY_ERR_CODE = "wxapi_resp_errcode";
	public static final String KEY_ERR_STR = "wxapi_resp_errstr";
	public static final String KEY_TRANSACTION = "wxapi_resp_transaction";

	public int errCode;
	public String errStr;
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
		errStr = bundle.getString(KEY_ERR_STR);
		transaction = bundle.getString(KEY_TRANSACTION);
	}
}
