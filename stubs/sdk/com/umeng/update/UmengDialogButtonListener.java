// Stand-in for the Umeng update SDK's com.umeng.update.UmengDialogButtonListener (the buttons of
// the update dialog), as MainStartActivity implements it.
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
