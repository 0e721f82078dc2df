// Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse: the update check's answer,
// only the field the app reads.
package com.umeng.update;

public class UpdateResponse {

	public boolean hasUpdate;

	UpdateResponse(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
