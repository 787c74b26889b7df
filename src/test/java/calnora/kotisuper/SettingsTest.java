package calnora.kotisuper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.host.UpdateServerStandIn;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.service.UpdataService;
import calnora.kotisuper.ui.activity.SystemSetting;

/** Settings: gateways on the network page, and the update check of the about page, with stand-ins as peers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Shared by the gateway's settings and the assertions, which expect it in the DB file name
	 * (UUID + ".db"), in a "localsets" entry and as Parameter.curServer.uuid.
	 */
	private static final String UUID = "0000114012345678";

	private GatewayStandIn gateway;
	private UpdateServerStandIn updates;
	private AppHost host;
	private kotisuperMain main;

	@Before
	public void startApp() throws Exception {
		// Set before host.launch() so it is already in place whenever the app reads it; 1900 is
		// the gateway peer's default SSDP port.
		System.setProperty("kotisuper.ssdp.target", "127.0.0.1:1900");
		gateway = new GatewayStandIn(GatewayTest.settings("127.0.0.1", UUID));
		gateway.start();
		// the server holds the app's own version (manifest versionCode 1)
		updates = new UpdateServerStandIn(new Properties());
		updates.start();
		host = new AppHost();
		host.launch();
		// Runs the app for up to 20000 ms until the main screen is up; every test starts from this
		// activity.
		main = host.runUntil(kotisuperMain.class, 20000);
	}

	@After
	public void stopHosts() {
		// The gateway closes its UDP and SSDP sockets in stop(), so the next test's start() can
		// bind the same ports again.
		updates.stop();
		gateway.stop();
	}

	@Test
	public void addedGatewayKeepsItsDbAndBackSwitchesToIt() throws Exception {
		host.addGateway(main, UUID);
		// The next line compares this file's length with the gateway's koti.kotix, the DB file in
		// its FTP home.
		File db = new File(AppHost.DATA + "/databases/" + UUID + ".db");
		assertEquals(new File(gateway.getFtpHome(), "koti.kotix").length(), db.length());
		assertTrue(localsets().contains(UUID + "#127.0.0.1#"));
		assertEquals(UUID, Parameter.curServer.uuid);
		assertEquals(Parameter.LOCAL_CONNECTION, KotiSuperApllication.connectionType);
	}

	@Test
	public void exitControlForgetsTheGatewayAndItsDb() throws Exception {
		host.addGateway(main, UUID);
		SystemSetting setting = openSettings();
		ListView list = (ListView) setting.findViewById(R.id.list_lv);
		// Row 0 is the gateway just added, the only row; its button reads exit_control now and
		// add_control once the gateway is removed.
		Button exit = (Button) list.getChildAt(0).findViewById(R.id.add_control_bt);
		assertEquals(UUID, ((TextView) list.getChildAt(0).findViewById(R.id.gatewayuuid)).getText().toString());
		assertEquals(setting.getString(R.string.exit_control), exit.getText().toString());
		// the removal's prefs thread waits for the tap to end (getSharedPreferences locks ContextImpl.class)
		synchronized (Class.forName("android.app.ContextImpl")) {
			exit.performClick();
		}
		// Once the lock is released the removal's thread can go on; one second of run lets it
		// finish before the checks.
		host.run(1000);
		assertFalse(new File(AppHost.DATA + "/databases/" + UUID + ".db").exists());
		assertTrue(Parameter.gatewayMap.isEmpty());
		// The preferences dump is the failure message, so a failing check shows what is still
		// stored.
		assertFalse(localsets(), localsets().contains(UUID + "#"));
		assertNull(Parameter.curServer);
		assertEquals(Parameter.NO_CONNECTION, KotiSuperApllication.connectionType);
		assertEquals(setting.getString(R.string.add_control), exit.getText().toString());
		// back switches to no gateway
		setting.onBackPressed();
		host.run(1000);
		assertNull(Parameter.curServer);
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// the start's check (same version) is over once it stopped its service
		host.run(500);
		// Polls in 100 ms steps, at most 100 times, while UpdataService is still in host.services,
		// so the start-up check cannot answer in place of the one made below.
		for (int i = 0; i < 100 && host.services.containsKey(UpdataService.class); i++) {
			host.run(100);
		}
		File apk = File.createTempFile("kotisuper", ".apk");
		byte[] bytes = "version 2 of the app".getBytes(StandardCharsets.UTF_8);
		Files.write(apk.toPath(), bytes);
		Properties release = new Properties();
		// Code 2 is above the app's versionCode 1, so this release counts as newer; the offer
		// shows its name after version_newer.
		release.setProperty("code", "2");
		release.setProperty("name", "1.1");
		// The comma-separated note is expected on separate lines, "Faster search\nCamera list".
		release.setProperty("note", "Faster search,Camera list");
		release.setProperty("date", "2016-05-01");
		release.setProperty("apk", apk.getPath());
		updates.publish(release);
		SystemSetting setting = checkForUpdate();
		// The offer comes as its own activity within 5 s; by then the settings' loading indicator
		// must be gone.
		UpdateActivity offer = host.runUntil(UpdateActivity.class, 5000);
		assertNotNull(offer);
		assertFalse(setting.isLodingShow());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(texts(dialog).contains(offer.getString(R.string.version_newer) + "1.1"));
		assertTrue(texts(dialog).contains("Faster search\nCamera list"));
		// The positive button starts the download; after 3 s of run, download/kotisuper.apk in
		// external storage must hold exactly the published bytes.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(3000);
		assertArrayEquals(bytes, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "download/kotisuper.apk").toPath()));
		// not a package signed like the app: it is not offered for install
		assertTrue(offer.isFinishing());
	}

	@Test
	public void sameVersionSaysItIsTheLatest() throws Exception {
		SystemSetting setting = checkForUpdate();
		host.run(3000);
		// After 3 s of run, a further 100 ms without an UpdateActivity means no offer opened; the
		// latest dialog must carry lastest_version_app instead.
		assertNull(host.runUntil(UpdateActivity.class, 100));
		assertFalse(setting.isLodingShow());
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains(setting.getString(R.string.lastest_version_app)));
	}

	/** Settings from the main screen's tile, then the about page's check button. */
	private SystemSetting checkForUpdate() throws Exception {
		SystemSetting setting = openSettings();
		((ViewGroup) setting.findViewById(R.id.tabs)).getChildAt(2).performClick();
		host.run(300);
		setting.findViewById(R.id.check_update_bt).performClick();
		// The loading indicator must be up right after the tap; both update tests later check it
		// is hidden again.
		assertTrue(setting.isLodingShow());
		return setting;
	}

	private SystemSetting openSettings() throws Exception {
		SystemSetting setting = host.openTile(main, R.id.setting, SystemSetting.class);
		// the rows ignore taps in their first half second
		host.run(600);
		return setting;
	}

	private String localsets() {
		// Mode 0 is Context.MODE_PRIVATE.
		return host.app.getSharedPreferences("localsets", 0).getAll().toString();
	}

	private static List<String> texts(Dialog dialog) {
		// Searches the dialog's whole decor view, so contains() sees every text AppHost.texts
		// collects there, not only the message.
		return AppHost.texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
	}
}
