/*
 * Exercises the scene screens under Robolectric against a GatewayStandIn on the loopback address,
 * checking results in the app's SQLite database and in the device states the gateway records.
 * openScenes launches the app, adds the gateway, inserts four devices, waits for the gateway's PIN
 * hash and opens SceneControll; stopGateway stops the gateway after each test. Scenes are either
 * built through the add and edit wizards or stored directly with store. The touch helpers drive
 * drags and long presses by dispatching MotionEvents to a window's decor view, while idle advances
 * the main looper's clock. The grid, row and cell helpers look views up by their shown text.
 */
package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.HiScene;
import calnora.kotisuper.db.SceneCommand;
import calnora.kotisuper.db.Scene_Control_Link;
import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.macro.FilePath;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.activity.SceneControll;
import calnora.kotisuper.ui.activity.Scene_add_one;
import calnora.kotisuper.ui.activity.SceneControllerLink;
import calnora.kotisuper.ui.activity.Scene_add_three;
import calnora.kotisuper.ui.activity.Scene_add_two;
import calnora.kotisuper.ui.activity.Scene_edit_one;
import calnora.kotisuper.ui.activity.Scene_edit_three;
import calnora.kotisuper.ui.drag.Configure;
import calnora.kotisuper.ui.drag.ScrollLayout;
import calnora.kotisuper.utils.Utils;

/** The scene jobs (grid, run, add, edit, copy, delete, reorder), with the gateway stand-in as the peer. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	/**
	 * Started in openScenes and stopped in stopGateway; it receives the app's commands and keeps
	 * each device's last state for the assertions.
	 */
	private GatewayStandIn gateway;
	private AppHost host;
	/** The scene grid, opened from the main screen's sense tile. */
	private SceneControll scenes;

	@Before
	public void openScenes() throws Exception {
		host = new AppHost();
		gateway = new GatewayStandIn(GatewayTest.settings("127.0.0.1", "0000114012345678"));
		gateway.start();
		// Set before launchAndAdd, the first call that starts the app, so the value is in place
		// whenever the app reads it.
		System.setProperty("kotisuper.ssdp.target", "127.0.0.1:1900");
		kotisuperMain main = host.launchAndAdd(gateway.getUuid());
		// The step tests rely on these names: Lamp, Curtain and Aircon become steps, and Switch,
		// 73000013, is the device the scene switch links to.
		DataManage.insertDevice(new HiDevice("guid-lamp", "02000011", "Lamp", "00000001", 1, 1));
		DataManage.insertDevice(new HiDevice("guid-curtain", "03000012", "Curtain", "00000001", 2, 2));
		DataManage.insertDevice(new HiDevice("guid-switch", "73000013", "Switch", "00000001", 11, 3));
		DataManage.insertDevice(new HiDevice("guid-ac", "09000014", "Aircon", null, "00000001", 7, 4, 0));
		// once the gateway has told its PIN, the sense tile asks for it (unless it is known in this session)
		for (int i = 0; i < 100 && Parameter.SP_HOST_PASS.length() != 32; i++) {
			host.run(100);
		}
		scenes = host.openTile(main, R.id.sense, SceneControll.class);
		assertNotNull("the scene grid opens", scenes);
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	@Test
	public void newSceneIsStoredWithEachDevicesSteps() throws Exception {
		scenes.findViewById(R.id.right_lay).performClick();
		Scene_add_one one = host.runUntil(Scene_add_one.class, 3000);
		((EditText) one.findViewById(R.id.scene_name_et)).setText("Evening");
		// icon 5 from Scene_add_two, the scene switch from SceneControllerLink
		one.findViewById(R.id.sense_img).performClick();
		// Position 4 below is the fifth icon, stored later as "sense5".
		Scene_add_two icons = host.runUntil(Scene_add_two.class, 3000);
		((GridView) icons.findViewById(R.id.gv_content)).performItemClick(null, 4, 4);
		host.run(300);
		one.findViewById(R.id.sense_switch_img).performClick();
		SceneControllerLink link = host.runUntil(SceneControllerLink.class, 3000);
		// Item 1 of the controller list is chosen; the stored link checked below points at the
		// switch, device 73000013.
		link.findViewById(R.id.select_scene_con_bt).performClick();
		((ListView) link.findViewById(R.id.scene_con_list)).performItemClick(null, 1, 1);
		link.findViewById(R.id.scene_con_ok_bt).performClick();
		host.run(300);
		ListView devices = (ListView) one.findViewById(R.id.lv_content);
		// Three rows are ticked; the stored steps show they are the curtain, the air conditioner
		// and the lamp.
		devices.performItemClick(null, 0, 0);
		devices.performItemClick(null, 1, 1);
		devices.performItemClick(null, 2, 2);
		one.findViewById(R.id.next_bt).performClick();
		Scene_add_three three = host.runUntil(Scene_add_three.class, 3000);
		host.run(200);
		ListView steps = (ListView) three.findViewById(R.id.select_device_list);
		// the lamp is switched on, the curtain stopped, after 3 s
		row(steps, "Lamp").findViewById(R.id.listitem_codebt).performClick();
		row(steps, "Curtain").findViewById(R.id.listitem_codebt).performClick();
		host.run(100);
		// The curtain's code button opens a key list, and item 1 gives the action 0080 seen in the
		// stored steps.
		ListView keys = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		keys.performItemClick(null, 1, 1);
		host.run(100);
		View curtain = row(steps, "Curtain");
		// The seek bar set to progress 3 becomes the curtain's 3 s delay.
		curtain.findViewById(R.id.listitem_pb).performClick();
		((SeekBar) curtain.findViewById(R.id.item_sb)).setProgress(3);
		// the curtain's step is dragged by its name to the top; a leftward fling on the lamp's step offers its copy
		int[] handle = centre(row(steps, "Curtain").findViewById(R.id.drag_handle));
		int[] top = centre(steps.getChildAt(0));
		// Holding the handle for 1000 ms of looper time turns the touch into a drag before the
		// move to the first row's height.
		touch(three, 0, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
		idle(1000);
		touch(three, 0, MotionEvent.ACTION_MOVE, handle[0], top[1]);
		touch(three, 0, MotionEvent.ACTION_UP, handle[0], top[1]);
		host.run(200);
		int[] lamp = centre(row(steps, "Lamp"));
		// A 120 px move to the left within 20 ms is the fling. It reveals the lamp row's copy
		// button, and the copy adds a second Lamp step.
		touch(three, 0, MotionEvent.ACTION_DOWN, lamp[0], lamp[1]);
		touch(three, 10, MotionEvent.ACTION_MOVE, lamp[0] - 60, lamp[1]);
		touch(three, 20, MotionEvent.ACTION_UP, lamp[0] - 120, lamp[1]);
		host.run(200);
		row(steps, "Lamp").findViewById(R.id.copy_bt).performClick();
		host.run(200);
		three.findViewById(R.id.next_bt).performClick();
		host.run(500);
		// Pressing next on the last page stores the scene and finishes the wizard.
		assertTrue(three.isFinishing());

		SQLiteDatabase db = openDb();
		Cursor scene = db.rawQuery("select guid, scene_id, icon from scene where name = 'Evening'", null);
		assertTrue(scene.moveToFirst());
		// Scene ids come from the "51" range, as with DataManage.getNoUseId("51") in store.
		assertTrue(scene.getString(1).startsWith("51"));
		assertEquals("sense5", scene.getString(2));
		assertEquals(1, count(db, "select * from scene_control_link where scene_guid = ? and device_id = '73000013'", new String[] { scene.getString(0) }));
		// Expected order: the dragged curtain first with 0080 and 3 s, then the air conditioner,
		// then the lamp and its copy, each with the default 1 s.
		assertEquals(list("Curtain 0080 3", "Aircon 0008 1", "Lamp 00FF 1", "Lamp 00FF 1"), steps(db, scene.getString(0)));
		// the air conditioner's key tag stays its own
		assertEquals(0, count(db, "select * from scene_command where device_id <> '09000014' and key_tag <> '0'", null));
		scene.close();
		db.close();
		// The grid shows the new scene without being reopened.
		assertTrue(AppHost.texts(scenes.findViewById(R.id.views), new ArrayList<String>()).contains("Evening"));
	}

	@Test
	public void runningSceneSendsItsStepsInOrderAfterTheirDelays() throws Exception {
		// The curtain step waits 1 s and the lamp step 2 s, so the lamp's command must arrive
		// after the curtain's.
		store("Night", 1, step("guid-curtain", "03000012", 2, "Curtain", "0080", 1), step("guid-lamp", "02000011", 1, "Lamp", "00FF", 2));
		GridView grid = grid(0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.run(300);
		// The run may ask for the PIN; the gateway's PIN is 123456.
		host.enterPinIfAsked("123456");
		assertTrue(waitFor("03000012", "0080", 4000));
		// Checked as soon as the curtain's state appears, so a lamp state here would mean the 2 s
		// delay was skipped.
		assertNull("the lamp waits for its 2 s", gateway.getDeviceState("02000011"));
		assertTrue(waitFor("02000011", "00FF", 4000));
		host.run(300);
		// The latest dialog is the run's progress window, which ends with the scene name followed
		// by the success text.
		Dialog running = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(running.getWindow().getDecorView(), new ArrayList<String>())
				.contains("Night" + scenes.getString(R.string.sence_exe_success)));
	}

	@Test
	public void editCopyAndDeleteChangeTheDatabase() throws Exception {
		// the lamp was called "Old lamp" when the scene was made
		HiScene morning = store("Morning", 1, step("guid-lamp", "02000011", 1, "Old lamp", "00FF", 1));
		// A switch link for the scene, so the delete below must remove it as well.
		DataManage.insertSceneLink(new Scene_Control_Link("guid-link", gateway.getUuid(), morning.guid, morning.scene_id, "guid-switch", "73000013", "00FF"));
		// A long press on the first cell brings up the tip buttons used for edit and copy.
		longPress(grid(0).getChildAt(0));
		// edit: new name, the curtain added (its default step is "off")
		scenes.findViewById(R.id.tip_left_bt).performClick();
		Scene_edit_one one = host.runUntil(Scene_edit_one.class, 3000);
		((EditText) one.findViewById(R.id.scene_name_et)).setText("Dawn");
		ListView devices = (ListView) one.findViewById(R.id.lv_content);
		// The curtain is found by its adapter item's name rather than by a fixed position.
		devices.performItemClick(null, rowIndex(devices, "Curtain"), 0);
		one.findViewById(R.id.next_bt).performClick();
		Scene_edit_three three = host.runUntil(Scene_edit_three.class, 3000);
		three.findViewById(R.id.next_bt).performClick();
		host.run(500);
		SQLiteDatabase db = openDb();
		assertEquals(1, count(db, "select * from scene where guid = ? and name = 'Dawn'", new String[] { morning.guid }));
		// The lamp step keeps the device name stored in the step, "Old lamp", rather than the
		// device's current name; the added curtain step is 0000 with 1 s and comes last.
		assertEquals(list("Old lamp 00FF 1", "Curtain 0000 1"), steps(db, morning.guid));
		db.close();
		// copy
		scenes.findViewById(R.id.tip_right_bt).performClick();
		Dialog copy = ShadowDialog.getLatestDialog();
		((EditText) copy.findViewById(R.id.edittext_content)).setText("Dusk");
		copy.findViewById(R.id.left_button).performClick();
		host.run(500);
		db = openDb();
		Cursor dusk = db.rawQuery("select guid from scene where name = 'Dusk'", null);
		assertTrue(dusk.moveToFirst());
		// The copy has its own guid and the same steps in the same order.
		assertEquals(list("Old lamp 00FF 1", "Curtain 0000 1"), steps(db, dusk.getString(0)));
		dusk.close();
		db.close();
		// delete Dawn from its badge: the scene, its steps and its switch link go
		View cell = cellOf("Dawn");
		cell.findViewById(R.id.delicon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		host.run(500);
		db = openDb();
		assertEquals(0, count(db, "select * from scene where guid = ?", new String[] { morning.guid }));
		assertEquals(0, count(db, "select * from scene_command where owner_guid = ?", new String[] { morning.guid }));
		// Deleting a scene removes its commands and switch links, which are keyed by its guid; the
		// copy Dusk is untouched.
		assertEquals(0, count(db, "select * from scene_control_link where scene_guid = ?", new String[] { morning.guid }));
		assertEquals(1, count(db, "select * from scene where name = 'Dusk'", null));
		db.close();
	}

	@Test
	public void sceneDraggedToAnEarlierPageTakesThePlaceItIsDroppedOn() throws Exception {
		List<String> expected = new ArrayList<String>();
		// Thirteen scenes with index 1 to 13 overflow the first page, so S13 is the first cell of
		// page 1.
		for (int i = 1; i <= 13; i++) {
			store("S" + i, i, step("guid-lamp", "02000011", 1, "Lamp", "00FF", 1));
			expected.add("S" + i);
		}
		// The expected order moves S13 to the front: S13, S1, S2, and so on up to S12.
		expected.add(0, expected.remove(12));
		((ScrollLayout) scenes.findViewById(R.id.views)).snapToScreen(1);
		host.run(300);
		View last = grid(1).getChildAt(0);
		int[] from = centre(last);
		touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		idle(1000);
		// to the left edge: the first page turns up; then onto its first cell
		touch(MotionEvent.ACTION_MOVE, 2, from[1]);
		idle(1000);
		assertEquals(0, Configure.curentPage);
		int[] to = centre(grid(0).getChildAt(0));
		touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
		touch(MotionEvent.ACTION_UP, to[0], to[1]);
		host.run(500);
		List<String> stored = new ArrayList<String>();
		SQLiteDatabase db = openDb();
		// The dragged scene takes the first [index] and the rest move down one place, as in
		// expected.
		Cursor c = db.rawQuery("select name from scene order by [index]", null);
		while (c.moveToNext()) {
			stored.add(c.getString(0));
		}
		c.close();
		db.close();
		assertEquals(expected, stored);
	}

	/** A scene stored as the app stores one, with its steps; the grid rebuilds on the broadcast. */
	private HiScene store(String name, int index, SceneCommand... steps) throws Exception {
		// The scene id is the next free one in the "51" range, and every stored scene gets the
		// icon sense1.
		HiScene scene = new HiScene(Utils.getUUID(), DataManage.getNoUseId("51"), name, "sense1", index);
		ArrayList<SceneCommand> list = new ArrayList<SceneCommand>();
		for (SceneCommand sc : steps) {
			sc.guid = Utils.getUUID();
			sc.owner_guid = scene.guid;
			// Steps are numbered from 1 in argument order: with two steps, the first gets index 1
			// and the second index 2.
			sc.index = list.size() + 1;
			list.add(sc);
		}
		// insertScene is handed the scene screen; host.run(300) then gives the grid time to
		// rebuild.
		assertTrue(DataManage.insertScene(scene, list, scenes));
		host.run(300);
		return scene;
	}

	private static SceneCommand step(String guid, String id, int type, String name, String action, int delay) {
		// guid is left null for store to fill; the action fills both action arguments and the key
		// tag is "0".
		return new SceneCommand(null, guid, id, type, 0, name, "00000001", "0", action, action, delay);
	}

	/**
	 * Polls the gateway every 50 ms of looper running until the device shows the value, returning
	 * false once the wall-clock deadline passes. A device with no state never matches, since value
	 * is the receiver of equals.
	 */
	private boolean waitFor(String id, String value, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (value.equals(gateway.getDeviceState(id))) {
				return true;
			}
			host.run(50);
		}
		return false;
	}

	/** The grid of a page of the scene screen. */
	private GridView grid(int page) {
		// The views container holds one child per page, and each page's first child is its
		// GridView.
		ViewGroup pages = (ViewGroup) scenes.findViewById(R.id.views);
		return (GridView) ((ViewGroup) pages.getChildAt(page)).getChildAt(0);
	}

	/**
	 * Searches the laid-out cells of every page and fails the test with the name when none shows
	 * it.
	 */
	private View cellOf(String name) {
		ViewGroup pages = (ViewGroup) scenes.findViewById(R.id.views);
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView g = grid(p);
			for (int i = 0; i < g.getChildCount(); i++) {
				if (AppHost.texts(g.getChildAt(i), new ArrayList<String>()).contains(name)) {
					return g.getChildAt(i);
				}
			}
		}
		throw new AssertionError(name + " is not in the grid");
	}

	/**
	 * Screen coordinates of the view's centre: an 80 by 60 view at (100, 200) gives (140, 230).
	 */
	private static int[] centre(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new int[] { at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2 };
	}

	/** A finger on the screen at x, y (screen coordinates). */
	private void touch(int action, int x, int y) {
		touch(scenes, 0, action, x, y);
	}

	/** A finger on the activity's screen at x, y, later by the given ms than the clock. */
	private static void touch(android.app.Activity on, int later, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time is now and event time is now plus later, so a sequence with later 0, 10 and 20
		// spans 20 ms, fast enough for the fling in the add test.
		MotionEvent ev = MotionEvent.obtain(now, now + later, action, x, y, 0);
		// Dispatching to the decor view routes the event through the window as a real touch would;
		// the event is recycled once handled.
		on.getWindow().getDecorView().dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void longPress(View v) throws Exception {
		int[] at = centre(v);
		touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		// One second of main-looper time passes between down and up, long enough to count as a
		// long press.
		idle(1000);
		touch(MotionEvent.ACTION_UP, at[0], at[1]);
		host.run(300);
	}

	private static void idle(long millis) {
		// Advances the Robolectric main looper's clock by the given time and runs every task that
		// falls due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int rowIndex(ListView list, String text) {
		// Matches on the adapter's HiDevice names, so rows outside the visible children are found
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(((HiDevice) list.getAdapter().getItem(i)).name)) {
				return i;
			}
		}
		throw new AssertionError(text + " is not listed");
	}

	private SQLiteDatabase openDb() {
		// Read-only and new for each call; callers close it.
		return SQLiteDatabase.openDatabase(host.app.getDatabasePath(FilePath.getNewDbName()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/** The scene's steps in order: device name, action, delay. */
	private static List<String> steps(SQLiteDatabase db, String sceneGuid) {
		List<String> out = new ArrayList<String>();
		// Each step reads as name, action and delay in [index] order, for example "Lamp 00FF 1".
		Cursor c = db.rawQuery("select device_name, action, delay from scene_command where owner_guid = ? order by [index]", new String[] { sceneGuid });
		while (c.moveToNext()) {
			out.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
		}
		c.close();
		return out;
	}

	private static int count(SQLiteDatabase db, String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		// Row count of the query; the cursor is closed before returning.
		int n = c.getCount();
		c.close();
		return n;
	}

	private static List<String> list(String... items) {
		List<String> out = new ArrayList<String>();
		for (String s : items) {
			out.add(s);
		}
		return out;
	}

	/** The row of the list that shows the text. */
	private static View row(ListView list, String text) {
		// Only rows currently laid out as children are searched, so the text must be on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i), new ArrayList<String>()).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " is not listed");
	}
}
