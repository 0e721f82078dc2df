// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI: the members the app and its
// share helper use.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * Hands the WeChat response the intent carries to the handler; false when it carries none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Sends a request (a share) to WeChat. */
	boolean sendReq(BaseReq req);
}
