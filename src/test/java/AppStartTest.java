import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.youdao.control.MainStartActivity;
import com.youdao.control.R;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.request.utils.BaseTask;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

/** The launcher starts: the update check says "no update" and, after the splash, the login screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private YdServer server;

	@Before
	public void setUp() throws Exception {
		server = YdServer.start(0);
		BaseTask.hostValue_YD = "http://127.0.0.1:" + server.port() + "/";
		BaseTask.ImageUrl = BaseTask.hostValue_YD + "upload/";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void launcherOpensLoginAfterSplash() throws Exception {
		MainStartActivity splash = Robolectric.setupActivity(MainStartActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());

		LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class, next).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.mine_name_edit));
		assertNotNull((LocusPassWordView) login.findViewById(R.id.mLocusPassWordView));
	}
}
