// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener, as MainStartActivity
// implements it.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
