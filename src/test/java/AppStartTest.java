import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;

import com.youdao.control.R;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

/** The launcher starts: the update check says "no update" and, after the splash, the login screen shows. */
public class AppStartTest extends AppJobTest {

	@Test
	public void launcherOpensLoginAfterSplash() throws Exception {
		LoginPageActivity login = startFromLauncher();
		assertNotNull((EditText) login.findViewById(R.id.mine_name_edit));
		assertNotNull((LocusPassWordView) login.findViewById(R.id.mLocusPassWordView));
	}
}
