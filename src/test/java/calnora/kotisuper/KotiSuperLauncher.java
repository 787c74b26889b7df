package calnora.kotisuper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.host.PlatformStandIn;
import calnora.kotisuper.host.UpdateServerStandIn;
import calnora.kotisuper.host.VideoCloudStandIn;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.activity.SystemSetting;

/**
 * Starts the app as a device would (README's start command), with the gateway stand-in on this machine. The device
 * keeps the app's data between the two starts, as a phone does:
 * 1. first use: the app opens on a new device, the user adds the gateway in Settings, Network, and leaves the app;
 * 2. next start: LoadingPage finds the gateway by SSDP and fetches its DB by FTP, the main screen links over UDP;
 *    the launcher prints what the screen shows, writes it to target/main-screen.png, then uploads and downloads
 *    the DB through the title bar's sync button;
 * 3. a start more: Settings lists the gateway, About checks for updates with the update server stand-in.
 * The update server and video cloud stand-ins run too (host names mapped by stubs/hosts).
 */
@RunWith(LegacyHttpRunner.class)
@Config(application = KotiSuperLauncher.Device.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KotiSuperLauncher {
	/**
	 * A relative path, resolved against the working directory; main deletes it before each run so
	 * the device starts new.
	 */
	static final File KEPT = new File("target/device");

	/** The app on a device that keeps its data folder between starts. */
	public static class Device extends KotiSuperApllication {
		@Override
		public void onCreate() {
			// The copy must come before super.onCreate so that the app starts on the kept data.
			AppHost.copy(KEPT, getDataDir());
			super.onCreate();
		}
	}

	public static void main(String[] args) throws Exception {
		// Set only when absent, so a value given on the command line wins.
		if (System.getProperty("kotisuper.ssdp.target") == null) {
			System.setProperty("kotisuper.ssdp.target", "127.0.0.1:1900");
		}
		// the code's host names reach this machine; the video cloud's certificate is trusted (as surefire's argLine)
		if (System.getProperty("jdk.net.hosts.file") == null) {
			System.setProperty("jdk.net.hosts.file", "stubs/hosts");
		}
		// Unlike the two properties above, the trust store settings are always overwritten.
		System.setProperty("javax.net.ssl.trustStore", "stubs/video-cloud.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "kotisuper");
		AppHost.delete(KEPT);
		GatewayStandIn gateway = new GatewayStandIn(new Properties());
		gateway.start();
		PlatformStandIn platform = new PlatformStandIn(new Properties());
		platform.start();
		UpdateServerStandIn updates = new UpdateServerStandIn(new Properties());
		updates.start();
		VideoCloudStandIn cloud = new VideoCloudStandIn(new Properties());
		cloud.start();
		// NAME_ASCENDING runs a, b and c in that order, which the chain of kept data needs.
		Result result = JUnitCore.runClasses(KotiSuperLauncher.class);
		cloud.stop();
		updates.stop();
		platform.stop();
		gateway.stop();
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Exit status 0 only when every test passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void a_firstUse() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		// Up to thirty seconds of simulated time for the loading page to hand over to the main
		// screen.
		kotisuperMain main = host.runUntil(kotisuperMain.class, 30000);
		System.out.println("First use: " + show(main));
		host.addGateway(main, new GatewayStandIn(new Properties()).getUuid());
		System.out.println("Added " + Parameter.curServer + "; back on " + show(main) + "; leaving the app");
		// Back raises a confirm dialog, whose left button confirms leaving.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
		host.run(500);
		// Copied after leaving, so that anything the app writes on exit is kept too.
		AppHost.copy(host.app.getDataDir(), KEPT);
	}

	@Test
	public void b_start() throws Exception {
		AppHost host = new AppHost();
		// With location granted, the upload starts a transfer.
		shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		host.launch();
		kotisuperMain main = host.runUntil(kotisuperMain.class, 30000);
		// kotisuper.run.millis overrides the three-second default.
		host.run(Long.getLong("kotisuper.run.millis", 3000L));
		System.out.println("Next start: " + show(main) + ", link " + KotiSuperApllication.connectionType
				+ " (0 none, 1 LAN, 2 remote)");
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the file holds the whole window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/main-screen.png");
		for (int button : new int[] {R.id.up_button, R.id.down_button}) {
			main.findViewById(R.id.right_lay).performClick();
			host.run(300);
			Dialog sync = ShadowDialog.getLatestDialog();
			System.out.println("Sync: " + show(sync.getWindow().getDecorView()));
			// Counted before the click, so only a toast raised by this button is reported.
			int toasts = ShadowToast.shownToastCount();
			sync.findViewById(button).performClick();
			host.run(8000);
			// a download that succeeds shows no message
			System.out.println("  " + main.getResources().getResourceEntryName(button) + ": "
					+ (ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : "no message")
					+ ", DB file " + new File(AppHost.DATA + "/databases/" + Parameter.curServer.uuid + ".db").length() + " bytes");
		}
	}

	@Test
	public void c_settingsAbout() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		kotisuperMain main = host.runUntil(kotisuperMain.class, 30000);
		host.run(2000);
		SystemSetting setting = host.openTile(main, R.id.setting, SystemSetting.class);
		System.out.println("Settings, network page: " + show(setting.findViewById(R.id.list_lv)));
		((ViewGroup) setting.findViewById(R.id.tabs)).getChildAt(2).performClick();
		host.run(300);
		System.out.println("Settings, about page: " + show(setting.findViewById(R.id.about)));
		setting.findViewById(R.id.check_update_bt).performClick();
		host.run(3000);
		System.out.println("Check for updates: " + show(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	private static String show(Activity a) {
		return a.getClass().getSimpleName() + " shows " + show(a.getWindow().getDecorView());
	}

	private static String show(View v) {
		return AppHost.texts(v, new ArrayList<String>()).toString();
	}
}
