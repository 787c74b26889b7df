/*
 * Robolectric tests of the device screens, each starting from the app on its main screen, linked
 * to a running GatewayStandIn. startLinked starts the gateway and sets the kotisuper.ssdp.target
 * property before the app launches. It then adds the gateway through AppHost, waits for the
 * gateway's database and loads it into DataManage. Each test seeds floors, rooms and devices
 * through DataManage before opening the device screen, drives views with clicks and lets
 * AppHost.run advance the app. It then checks the gateway's recorded state and messages along with
 * the grid and the stored devices. stopGateway finishes every screen before the gateway stops.
 */
package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import calnora.kotisuper.custom.dialog.CustomControlDialog;
import calnora.kotisuper.custom.dialog.DialogButton;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.ui.activity.DeviceControll;
import calnora.kotisuper.ui.activity.DeviceOutChannelControll;
import calnora.kotisuper.ui.activity.DeviceSensor;
import calnora.kotisuper.ui.drag.Configure;
import calnora.kotisuper.db.Floor;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.ui.dialog.Curtain;
import calnora.kotisuper.ui.drag.ScrollLayout;
import calnora.kotisuper.ui.drag1.DynamicGridView;

/** The device screens, opened from the main screen's device tile, with the gateway stand-in as the peer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private kotisuperMain main;
	private AppHost host;
	private GatewayStandIn gateway;
	@Rule
	public TestName test = new TestName();

	@After
	public void stopGateway() throws Exception {
		// screens left open would still hear the app's gateway link in the next test
		for (Activity a : host.activities) {
			a.finish();
		}
		// The run lets the app act on the finishes while the gateway still answers.
		host.run(500);
		gateway.stop();
	}

	private DeviceControll openDevices() throws Exception {
		DeviceControll screen = host.openTile(main, R.id.device, DeviceControll.class);
		// openTile has already waited for the screen; the extra 300 ms lets its posted work run
		// before a test reads the grid.
		host.run(300);
		return screen;
	}

	/** The app on its main screen, linked with the gateway stand-in as the start leaves it. */
	@Before
	public void startLinked() throws Exception {
		Properties p = GatewayTest.settings("127.0.0.1", "0000114012345678");
		// the sensor case pairs sensors (70100001 ...), apart from the one it stores itself
		p.setProperty("kind", test.getMethodName().startsWith("sensor") ? "701" : "02");
		gateway = new GatewayStandIn(p);
		gateway.start();
		// Set before AppHost launches the app, so it is in place from the first start.
		System.setProperty("kotisuper.ssdp.target", gateway.getAddress() + ":1900");
		host = new AppHost();
		main = host.launchAndAdd(gateway.getUuid());
		// the gateway's DB (full schema) may still be on its way by FTP
		File db = new File(AppHost.DATA + "/databases/" + gateway.getUuid() + ".db");
		// Polls up to 30 times at 500 ms, about 15 s, until scene_command appears; if it never
		// does, the loop just ends and later steps fail on their own.
		for (int i = 0; i < 30 && !hasTable(db, "scene_command"); i++) {
			host.run(500);
		}
		// Called only after the wait, once the table is there.
		DataManage.load();
	}

	private static boolean hasTable(File db, String table) {
		if (!db.exists()) {
			return false;
		}
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// sqlite_master lists tables, indexes, views and triggers, so any object of that name
			// counts; the database is closed in finally after each poll.
			return d.rawQuery("select * from sqlite_master where name = ?", new String[] {table}).getCount() > 0;
		} finally {
			d.close();
		}
	}

	/** The system lays out the dialog's window, as on the next frame (its list binds the rows it shows). */
	private static void draw(Dialog dialog) {
		View window = dialog.getWindow().getDecorView();
		// Measured and laid out at exactly 720 by 1000, so the list gets a size and creates rows
		// for what fits; before this, getChildAt on it returns null.
		window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 720, 1000);
	}

	/** The grid of the page shown. */
	static DynamicGridView grid(DeviceControll screen, int page) {
		ScrollLayout pages = (ScrollLayout) screen.findViewById(R.id.views);
		// The page index is the ScrollLayout child index.
		return find(pages.getChildAt(page));
	}

	private static DynamicGridView find(View v) {
		if (v instanceof DynamicGridView) {
			return (DynamicGridView) v;
		}
		// Follows first children only, so the grid must be first at each level; reaching a view
		// with no children throws.
		return find(((android.view.ViewGroup) v).getChildAt(0));
	}

	static int iconOf(GridView grid, int position) {
		ImageView icon = (ImageView) grid.getChildAt(position).findViewById(R.id.icon);
		// Compares the resource id the icon was created from, not bitmaps; position is a child
		// index, equal to the adapter position while the grid shows its first row at the top.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapOnLampSwitchesItAndThePushTurnsItsIconOn() throws Exception {
		DataManage.insertDevice(new HiDevice("guid-lamp", "02000009", "Lamp", "00000001", 2, 1, 1));
		DataManage.insertDevice(new HiDevice("guid-curtain", "0B100001", "Curtain", "00000001", 1, 2, 2));
		// The steps below rely on the grid showing the lamp at position 0 and the curtain at 1.
		DeviceControll screen = openDevices();
		DynamicGridView grid = grid(screen, 0);
		assertEquals(R.drawable.device_lamp, iconOf(grid, 0));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.run(300);
		// The tap may first ask for the PIN; enterPinIfAsked types it only if the pad shows, then
		// 2 s lets the command reach the gateway and its answer come back.
		host.enterPinIfAsked("123456");
		host.run(2000);
		// One tap is checked three ways: the gateway's state, the grid icon and the stored device
		// state.
		assertEquals("00FF", gateway.getDeviceState("02000009"));
		assertEquals(R.drawable.device_lamp1, iconOf(grid, 0));
		assertEquals(255, DataManage.getDevice("02000009").state);
		// the curtain opens its dialog, whose open button moves it
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		host.run(300);
		Dialog curtain = ShadowDialog.getLatestDialog();
		assertTrue(curtain instanceof Curtain);
		curtain.findViewById(R.id.open).performClick();
		host.run(1500);
		assertEquals("00FF", gateway.getDeviceState("0B100001"));
		assertEquals(R.drawable.device_curtain_open1, iconOf(grid, 1));
	}

	@Test
	public void registeringAnRfDeviceAddsItToTheChosenRoom() throws Exception {
		DataManage.insertFloor(new Floor("floor-1", "Ground", 1));
		DataManage.insertRoom(new Room("room-hall", "floor-1", "Hall", "", 1));
		DataManage.insertRoom(new Room("room-kitchen", "floor-1", "Kitchen", "", 2));
		for (int i = 0; i < 12; i++) {
			// Twelve outlets fill the first page, so the paired device lands on the second;
			// toHexString keeps ids eight characters, with i = 10 giving 0310000a.
			DataManage.insertDevice(new HiDevice("guid-" + i, "0310000" + Integer.toHexString(i), "Outlet " + i, "00000001", 1, 3, i + 1));
		}
		DeviceControll screen = openDevices();
		// the title menu opens from its button and offers adding a device
		screen.findViewById(R.id.more_lay).performClick();
		PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		((ListView) menu.getContentView()).performItemClick(null, 0, 0);
		// The add dialog is only checked for its RF button and dismissed; pairRf reaches pairing
		// through the title's right button instead.
		Dialog add = ShadowDialog.getLatestDialog();
		assertNotNull(add.findViewById(R.id.rf_add_button));
		add.dismiss();
		pairRf(screen, "Kitchen");
		assertTrue(gateway.getReceived().contains("REGISTERSTARTREQ"));
		HiDevice added = null;
		for (HiDevice d : DataManage.getDeviceList()) {
			// All seeded ids start with 03, so the only 02 id is the paired device; with several,
			// the last listed wins.
			if (d.device_id.startsWith("02")) {
				added = d;
			}
		}
		assertNotNull("the paired lamp is stored", added);
		assertEquals("room-kitchen", added.room_guid);
		// the screen shows the second page, where the new device is
		assertEquals(1, Configure.curentPage);
		assertEquals(added.name, ((TextView) grid(screen, 1).getChildAt(0).findViewById(R.id.name)).getText().toString());
	}

	/** RF registration from the title's right button: the room of that name, then "RF"; the stand-in pairs one. */
	private void pairRf(DeviceControll screen, String room) throws Exception {
		screen.findViewById(R.id.right_lay).performClick();
		Dialog rooms = ShadowDialog.getLatestDialog();
		ListView list = (ListView) rooms.findViewById(R.id.room_dialog_list);
		// Drawn before the rows are read, since the list has no row views until it is laid out.
		draw(rooms);
		int at = 0;
		// The room must be listed, as the loop has no other stop.
		while (!((Room) list.getAdapter().getItem(at)).name.equals(room)) {
			at++;
		}
		// The child at index at is the row at position at because the freshly drawn list starts at
		// row 0.
		list.performItemClick(list.getChildAt(at), at, at);
		draw(rooms);
		rooms.findViewById(R.id.room_dialog_ok).performClick();
		host.run(100);
		// OK opened the RF add dialog, which is now the latest; 3 s covers the pairing exchange
		// with the gateway.
		ShadowDialog.getLatestDialog().findViewById(R.id.rf_add_button).performClick();
		host.run(3000);
	}

	@Test
	public void editModeRenamesAndDeletesDevices() throws Exception {
		DataManage.insertDevice(new HiDevice("guid-lamp", "02000009", "Lamp", "00000001", 2, 1, 1));
		DataManage.insertDevice(new HiDevice("guid-outlet", "03100001", "Outlet", "00000001", 1, 3, 2));
		DeviceControll screen = openDevices();
		DynamicGridView grid = grid(screen, 0);
		// The long press goes straight to the grid's listener and puts the screen into edit mode,
		// which isDel reports.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		host.run(300);
		assertTrue(screen.isDel);
		// tip_left_bt opens the rename dialog for the long-pressed lamp, and left_button there
		// saves the new name.
		screen.findViewById(R.id.tip_left_bt).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edittext_content)).setText("Desk lamp");
		rename.findViewById(R.id.left_button).performClick();
		host.run(300);
		assertEquals("Desk lamp", DataManage.getDevice("02000009").name);
		grid.getChildAt(1).findViewById(R.id.delicon).performClick();
		// The tile's delete icon asks first; right_button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		host.run(500);
		// Reloaded so the check reads what was stored, and the grid must be down to the lamp
		// alone.
		DataManage.load();
		assertNull(DataManage.getDevice("03100001"));
		assertEquals(1, grid(screen, 0).getAdapter().getCount());
	}

	@Test
	public void sensorAndOutChannelOpenTheirViews() throws Exception {
		DataManage.insertDevice(new HiDevice("guid-sensor", "70000001", "Hall air", "00000001", 0, 6, 1));
		DataManage.insertDevice(new HiDevice("guid-beam", "71000001", "IR out", "00000001", 1, 7, 2));
		DataManage.insertDevice(new HiDevice("guid-tv", "85000001", "Hall TV", "71000001", 1, 4, 3));
		DeviceControll screen = openDevices();
		DynamicGridView grid = grid(screen, 0);
		// The sensor tile may ask for the PIN before DeviceSensor opens.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.run(300);
		host.enterPinIfAsked("123456");
		DeviceSensor sensor = host.runUntil(DeviceSensor.class, 3000);
		assertNotNull(sensor);
		host.run(3000);
		assertTrue(gateway.getReceived().contains("DEVICECONTROLREQ"));
		// Texts are gathered from sensor_base_ll and put into the failure message, so a miss shows
		// what was on screen.
		List<String> shown = AppHost.texts(sensor.findViewById(R.id.sensor_base_ll), new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("35.0"));
		// Finishing then running lets follow resume the device screen before the next tap.
		sensor.finish();
		host.run(500);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		DeviceOutChannelControll out = host.runUntil(DeviceOutChannelControll.class, 3000);
		host.run(300);
		ListView bound = (ListView) out.findViewById(R.id.select_device_list);
		// Of the three seeded devices, only Hall TV is listed for this out channel; it was seeded
		// with 71000001 where the others have 00000001.
		assertEquals(1, bound.getAdapter().getCount());
		assertEquals("Hall TV", ((HiDevice) bound.getAdapter().getItem(0)).name);
		out.finish();
		host.run(500);
		// two sensors paired in turn (the default room): each asks its type, and OK stores it
		for (int i = 1; i <= 2; i++) {
			// Each round must end on the type dialog; OK there stores the sensor, with id 70100001
			// for the first round and 70100002 for the second.
			pairRf(screen, "room");
			View ok = ShadowDialog.getLatestDialog().findViewById(R.id.sensor_ok);
			assertNotNull("the type dialog of sensor " + i, ok);
			ok.performClick();
			host.run(500);
			assertNotNull(DataManage.getDevice("7010000" + i));
		}
	}

	@Test
	public void otherDevicesOpenTheirXmlPanel() throws Exception {
		DataManage.insertDevice(new HiDevice("guid-keys", "73100001", "Scene keys", "00000001", 1, 11, 1));
		// The layout is written under the app's data path and named by the device id before the
		// screen opens; the link AppHost made puts it in the sandbox.
		File layout = new File(AppHost.DATA + "/Layout/73100001.xml");
		layout.getParentFile().mkdirs();
		// One mainFrame holding one imagebutton, whose text All on the test later reads back from
		// the dialog's button.
		Files.write(layout.toPath(), ("<mainFrame backimage=\"panel.png\" x=\"0\" y=\"0\" width=\"400\" height=\"300\">"
				+ "<imagebutton image=\"key.png\" imagedown=\"key_down.png\" x=\"10\" y=\"10\" width=\"100\" height=\"60\""
				+ " type=\"ControlButton\" keyId=\"255\" DeviceId=\"73100001\" DeviceType=\"11\" text=\"All on\""
				+ " textSize=\"16\" textColor=\"0xFF000000\"/></mainFrame>").getBytes("UTF-8"));
		DeviceControll screen = openDevices();
		DynamicGridView grid = grid(screen, 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.run(300);
		host.enterPinIfAsked("123456");
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel instanceof CustomControlDialog);
		// The button is searched for in the dialog's whole window.
		View key = find(panel.getWindow().getDecorView(), DialogButton.class);
		assertEquals("All on", ((DialogButton) key).getButton().getText());
		key.performClick();
		host.run(1500);
		assertEquals("FF", gateway.getDeviceState("73100001"));
	}

	private static View find(View v, Class<?> cls) {
		// Depth first, children in order, returning the first view of the class or null.
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void filtersByKindAndByRoom() throws Exception {
		DataManage.insertFloor(new Floor("floor-1", "Ground", 1));
		DataManage.insertFloor(new Floor("floor-2", "Upstairs", 2));
		DataManage.insertRoom(new Room("room-hall", "floor-1", "Hall", "", 1));
		DataManage.insertRoom(new Room("room-bed", "floor-2", "Bedroom", "", 2));
		DataManage.insertDevice(new HiDevice("guid-lamp", "02000009", "Lamp", "00000001", 2, 1, 1, "", "room-hall", ""));
		DataManage.insertDevice(new HiDevice("guid-outlet", "03100001", "Outlet", "00000001", 1, 3, 2, "", "room-bed", ""));
		DeviceControll screen = openDevices();
		// dev_selset opens the kind filter; device_socket then leaves only the outlet, as the two
		// asserts check.
		screen.findViewById(R.id.dev_selset).performClick();
		screen.findViewById(R.id.device_socket).performClick();
		assertEquals("Outlet", ((HiDevice) grid(screen, 0).getAdapter().getItem(0)).name);
		assertEquals(1, grid(screen, 0).getAdapter().getCount());
		// the title lists every room once, under its own floor, after "all rooms" (the app's default room too)
		screen.findViewById(R.id.title_lay).performClick();
		Dialog rooms = ShadowDialog.getLatestDialog();
		ListView list = (ListView) rooms.findViewById(R.id.floor_room_lv);
		assertEquals(4, list.getAdapter().getCount());
		int hall = 0;
		// Rows are maps with a "name" key; Hall must be among them, as the loop has no other stop.
		while (!"Hall".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(hall)).get("name"))) {
			hall++;
		}
		// A null view is enough to run the list's click listener; choosing Hall leaves only the
		// lamp.
		list.performItemClick(null, hall, hall);
		host.run(300);
		assertEquals(1, grid(screen, 0).getAdapter().getCount());
		assertEquals("Lamp", ((HiDevice) grid(screen, 0).getAdapter().getItem(0)).name);
		// on Hall's page the room dialog offers Hall: OK before any row is drawn pairs into Hall
		screen.findViewById(R.id.right_lay).performClick();
		// Cancel and reopen first, so OK is pressed on a fresh dialog with no row clicked and
		// nothing drawn.
		ShadowDialog.getLatestDialog().findViewById(R.id.room_dialog_cancel).performClick();
		screen.findViewById(R.id.right_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.room_dialog_ok).performClick();
		host.run(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.rf_add_button).performClick();
		host.run(3000);
		HiDevice added = null;
		for (HiDevice d : DataManage.getDeviceList()) {
			if (d.device_id.startsWith("02") && !d.device_id.equals("02000009")) {
				added = d;
			}
		}
		// The pair lands in room-hall, the room of the page shown, since no row was chosen; if no
		// new 02 device was stored, added stays null and this line throws.
		assertEquals("room-hall", added.room_guid);
	}
}
