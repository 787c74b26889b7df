/*
 * Robolectric tests, under LegacyHttpRunner, of the video login reached from the main screen's
 * video tile, with a video cloud peer configured in openVideoLogin. Each test types an account and
 * phone number through logIn. logIn returns the camera screen, or null when that screen does not
 * open within 3 s. The test then checks the camera list, the SMS verification dialog or the
 * failure dialog.
 */
package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import calnora.kotisuper.host.VideoCloudStandIn;
import calnora.kotisuper.ui.activity.VideoControll;
import calnora.kotisuper.ui.activity.VideoLoginActivity;
import calnora.kotisuper.ui.activity.VideoRegisterActivity;
import calnora.kotisuper.ui.dialog.YsySmsVerifyDialog;

/** Video: the Ezviz login from the main screen's video tile, with the video cloud stand-in as the peer. */
@RunWith(LegacyHttpRunner.class)
public class VideoTest {
	private VideoCloudStandIn cloud;
	private AppHost host;
	private VideoLoginActivity login;

	@Before
	public void openVideoLogin() throws Exception {
		Properties p = new Properties();
		// Entries are "account:phone"; guest carries ":sms", and the SMS test expects that account
		// to be asked for a code before it gets in.
		p.setProperty("accounts", "koti:5550100,guest:5550111:sms");
		// "Garden:off" is expected in the list as "Garden (" + camera_not_online + ")", the others
		// by their plain names.
		p.setProperty("cameras.koti", "Front door,Garden:off");
		p.setProperty("cameras.guest", "Hall");
		cloud = new VideoCloudStandIn(p);
		cloud.start();
		host = new AppHost();
		host.launch();
		kotisuperMain main = host.runUntil(kotisuperMain.class, 20000);
		main.findViewById(R.id.video).performClick();
		login = host.runUntil(VideoLoginActivity.class, 5000);
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	@Test
	public void acceptedLoginShowsTheAccountsCameras() throws Exception {
		VideoControll cameras = logIn("koti", "5550100");
		assertNotNull(cameras);
		host.run(1000);
		List<String> shown = AppHost.texts(cameras.findViewById(R.id.cameraListLy), new ArrayList<String>());
		// The cameras in the order configured, with the offline one marked; the login screen must
		// finish once the camera screen opens.
		assertEquals("[Front door, Garden (" + cameras.getString(R.string.camera_not_online) + ")]", shown.toString());
		assertTrue(login.isFinishing());
	}

	@Test
	public void smsVerificationAsksTheCodeThenLogsIn() throws Exception {
		// Null because this account gets the verification dialog instead of the camera screen.
		assertNull(logIn("guest", "5550111"));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof YsySmsVerifyDialog);
		((EditText) ask.findViewById(R.id.ysy_smsverifyET)).setText(cloud.getSms("5550111"));
		ask.findViewById(R.id.ysy_smsverify_okBT).performClick();
		VideoControll cameras = host.runUntil(VideoControll.class, 5000);
		assertNotNull(cameras);
		host.run(1000);
		assertEquals("[Hall]", AppHost.texts(cameras.findViewById(R.id.cameraListLy), new ArrayList<String>()).toString());
	}

	@Test
	public void refusedLoginSaysSoAndRegisterOpens() throws Exception {
		// 5550999 is not koti's 5550100, so the login is refused and the failure dialog is
		// expected.
		assertNull(logIn("koti", "5550999"));
		Dialog said = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(said.getWindow().getDecorView(), new ArrayList<String>()).contains(login.getString(R.string.ysy_login_fail)));
		said.dismiss();
		login.findViewById(R.id.ysy_register_tv).performClick();
		assertNotNull(host.runUntil(VideoRegisterActivity.class, 3000));
	}

	/** Types the account and phone, logs in; the camera screen if it opens within 3 s. */
	private VideoControll logIn(String account, String phone) throws Exception {
		((EditText) login.findViewById(R.id.ysy_account)).setText(account);
		((EditText) login.findViewById(R.id.ysy_password)).setText(phone);
		login.findViewById(R.id.ysy_login_bt).performClick();
		return host.runUntil(VideoControll.class, 3000);
	}
}
