package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.macro.Parameter;

/** The gateway jobs of the main screen, with the gateway stand-in as the peer. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
	private GatewayStandIn gateway;
	private AppHost host;
	private kotisuperMain main;

	@Before
	public void addGateway() throws Exception {
		System.setProperty("kotisuper.ssdp.target", "127.0.0.1:1900");
		// A fixed UUID; launchAndAdd uses it to pick this gateway out of what discovery finds.
		gateway = new GatewayStandIn(settings("127.0.0.1", "0000114012345678"));
		gateway.start();
		host = new AppHost();
		main = host.launchAndAdd(gateway.getUuid());
	}

	/** A gateway with a new FTP folder of its own. */
	static Properties settings(String address, String uuid) throws Exception {
		Properties p = new Properties();
		p.setProperty("address", address);
		p.setProperty("uuid", uuid);
		p.setProperty("ftp.home", Files.createTempDirectory("gateway").toString());
		return p;
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	@Test
	public void linkAndHeartbeatReachLocalState() throws Exception {
		host.run(6000);
		assertEquals(Parameter.LOCAL_CONNECTION, KotiSuperApllication.connectionType);
		assertTrue(gateway.getReceived().contains("HEARTBEATACK"));
		// a Wi-Fi-only tablet has no mobile network: a network change keeps the link
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null entry removes the mobile network from the shadow, so the broadcast below reports
		// a change that has no mobile network in it.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.run(2000);
		assertEquals(Parameter.LOCAL_CONNECTION, KotiSuperApllication.connectionType);
	}

	@Test
	public void sensorPollBringsTheGatewaysReadings() throws Exception {
		DataManage.insertDevice(new HiDevice("guid-sensor", "70000001", "Hall", "00000001", 0, 1));
		// an upload that starts no transfer (location not granted) leaves the poll running
		shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// The title bar's sync button, as in sync; here it only fires the upload so that the poll
		// can run alongside.
		main.findViewById(R.id.right_lay).performClick();
		host.run(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.up_button).performClick();
		((SensorListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).setSensorList();
		host.run(100);
		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		host.run(11000);
		assertEquals(35f, DataManage.getDevice("70000001").pm25Val, 0f);
		// The screen shows the float's string form, so 35f appears as "35.0".
		assertEquals("35.0", ((TextView) main.findViewById(R.id.pm_val)).getText().toString());
	}

	@Test
	public void uploadThenDownloadTheDatabase() throws Exception {
		DataManage.insertDevice(new HiDevice("guid-lamp", "02000009", "Lamp", "00000001", 1, 1));
		sync(R.id.up_button);
		SQLiteDatabase kept = SQLiteDatabase.openDatabase(new File(gateway.getFtpHome(), "koti.kotix").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, kept.rawQuery("select * from device where device_id = '02000009'", null).getCount());
		kept.close();
		// Inserted after the upload, so only the app has it; the download replaces the local data
		// with the gateway's copy, which lacks it.
		DataManage.insertDevice(new HiDevice("guid-outlet", "03000009", "Outlet", "00000001", 1, 2));
		sync(R.id.down_button);
		assertNotNull(DataManage.getDevice("02000009"));
		assertNull(DataManage.getDevice("03000009"));
	}

	/**
	 * Opens the sync dialog from the title bar, waits 300 ms for it to show, presses the given
	 * button, then allows eight seconds for the transfer.
	 */
	private void sync(int button) throws Exception {
		main.findViewById(R.id.right_lay).performClick();
		host.run(300);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		host.run(8000);
	}

	@Test
	public void changedGatewayDataIsOfferedAtStart() throws Exception {
		// Append mode plus sixteen extra bytes makes the gateway's stored file differ from what
		// the app fetched, without replacing its content.
		FileOutputStream out = new FileOutputStream(new File(gateway.getFtpHome(), "koti.kotix"), true);
		out.write(new byte[16]);
		out.close();
		// A second start of the app; the start-up check should notice the changed file and prompt.
		host.launch();
		host.run(9000);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(prompt.getWindow().getDecorView(), new ArrayList<String>()).contains(main.getString(R.string.data_changed)));
	}

	@Test
	public void switchAndRenameHost() throws Exception {
		DataManage.insertDevice(new HiDevice("guid-lamp", "02000042", "Lamp", "00000001", 1, 1));
		Properties south = settings("127.0.0.2", "0000114087654321");
		south.setProperty("name", "Casa Sur");
		GatewayStandIn other = new GatewayStandIn(south);
		other.start();
		try {
			System.setProperty("kotisuper.ssdp.target", "127.0.0.2:1900");
			host.addGateway(main, other.getUuid());
			assertEquals(other.getUuid(), Parameter.curServer.uuid);
			assertEquals("Casa Sur", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
			// The lamp was stored under the first gateway, so it is not found once the second is
			// current: each gateway has its own device data.
			assertNull(DataManage.getDevice("02000042"));
			// back to the first gateway from the title bar's host list
			main.findViewById(R.id.left_lay).performClick();
			PopupWindow hosts = shadowOf(host.app).getLatestPopupWindow();
			ListView list = (ListView) hosts.getContentView().findViewById(R.id.list_lv);
			// The row is found by UUID, so the test does not depend on the order of the list.
			int first = rowOf(list, gateway.getUuid());
			list.performItemClick(null, first, first);
			host.run(4000);
			assertEquals(gateway.getUuid(), Parameter.curServer.uuid);
			assertEquals(Parameter.LOCAL_CONNECTION, KotiSuperApllication.connectionType);
			// Switching back brings the first gateway's data, and with it the lamp, back again.
			assertNotNull(DataManage.getDevice("02000042"));
			// rename it from the same list
			main.findViewById(R.id.left_lay).performClick();
			// The row view is built through the adapter to reach its add_control_bt, which opens
			// the rename dialog on this list.
			list.getAdapter().getView(rowOf(list, gateway.getUuid()), null, list).findViewById(R.id.add_control_bt).performClick();
			Dialog rename = ShadowDialog.getLatestDialog();
			((EditText) rename.findViewById(R.id.edittext_content)).setText("Hall gateway");
			rename.findViewById(R.id.left_button).performClick();
			host.run(2000);
			assertEquals("Hall gateway", gateway.getName());
			assertEquals("Hall gateway", Parameter.curServer.name);
		} finally {
			other.stop();
		}
	}

	/**
	 * Linear search over the adapter's items, each cast to GateWay; when no row matches, the test
	 * fails with an AssertionError instead of getting -1.
	 */
	private static int rowOf(ListView list, String uuid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (uuid.equals(((GateWay) list.getAdapter().getItem(i)).uuid)) {
				return i;
			}
		}
		throw new AssertionError(uuid + " is not listed");
	}
}
