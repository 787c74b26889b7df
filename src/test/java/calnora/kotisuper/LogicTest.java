/*
 * Exercises the logic-rule screens end to end under Robolectric, with a GatewayStandIn on the
 * loopback address as the gateway. linkGateway launches the app, adds the gateway and waits until
 * its database holds a logic table. Each test then drives LogicalControll2, LogicEdit and
 * logical_add by clicking views and answering dialogs, and calls host.run between steps so the app
 * has time to act. Outcomes are checked in the views and in the database, which count, row and
 * value each open read-only and close again, so every check sees what the app has written by then.
 * The gateway's own state is read back through getDeviceState.
 */
package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.HiScene;
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.db.LogicalJudge;
import calnora.kotisuper.db.SceneCommand;
import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.ui.activity.LogicEdit;
import calnora.kotisuper.ui.activity.LogicalControll2;
import calnora.kotisuper.ui.activity.logical_add;
import calnora.kotisuper.ui.view.time.WheelView;
import calnora.kotisuper.macro.FilePath;

/** Logic rules from the main screen's logic tile, with the gateway stand-in as the peer. */
@RunWith(RobolectricTestRunner.class)
public class LogicTest {
	private AppHost host;
	private GatewayStandIn gateway;
	private kotisuperMain main;

	/** The app linked LOCAL to a gateway stand-in, as GatewayTest starts it. */
	@Before
	public void linkGateway() throws Exception {
		// The UUID given here is the one launchAndAdd registers below, through gateway.getUuid().
		gateway = new GatewayStandIn(GatewayTest.settings("127.0.0.1", "0000114012345678"));
		gateway.start();
		// Set before the app is launched, so it is already in place when the app starts looking
		// for gateways.
		System.setProperty("kotisuper.ssdp.target", "127.0.0.1:1900");
		host = new AppHost();
		main = host.launchAndAdd(gateway.getUuid());
		// the gateway's DB comes by FTP; on a busy machine it takes a little longer
		for (int i = 0; i < 30 && !hasRuleTable(); i++) {
			host.run(500);
		}
		// A fixed extra wait that runs even when the table was found on the first poll.
		host.run(2000);
	}

	@After
	public void stopGateway() {
		// Stopped after every test, since each test starts its own gateway.
		gateway.stop();
	}

	/** Taps the logic tile and types the gateway's PIN where the screen asks for it. */
	private LogicalControll2 openLogic() throws Exception {
		LogicalControll2 screen = host.openTile(main, R.id.logic, LogicalControll2.class);
		// Fails here when the tile does not open, rather than later on a null screen.
		assertNotNull(screen);
		host.run(1000);
		return screen;
	}

	private boolean hasRuleTable() {
		// The file is checked first because opening a missing database read-only throws instead of
		// giving an empty result.
		return host.app.getDatabasePath(FilePath.getNewDbName()).exists()
				&& count("select name from sqlite_master where name = 'logic'") == 1;
	}

	private int count(String sql, String... args) {
		// Returns the number of rows the query yields; each call opens and closes its own
		// read-only connection.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath(FilePath.getNewDbName()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	private String row(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath(FilePath.getNewDbName()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		List<String> out = new ArrayList<String>();
		// Collects every column of the first row only, so a query gives e.g. [>, 0100000002,
		// 70000001]; no rows gives [] and a null column prints as null.
		for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
			out.add(c.getString(i));
		}
		c.close();
		db.close();
		return out.toString();
	}

	private String value(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath(FilePath.getNewDbName()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		// First column of the first row, or null when the query finds nothing.
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return v;
	}

	@Test
	public void ruleWithWeeklyTimeAndTwoActionsIsStored() throws Exception {
		DataManage.insertDevice(new HiDevice("guid-lamp", "02000011", "Lamp", "00000001", 1, 1));
		// Air, 70000001, is the sensor that the rule's second condition is written against.
		DataManage.insertDevice(new HiDevice("guid-air", "70000001", "Air", "00000001", 6, 2));
		HiScene evening = new HiScene("guid-scene", "51000001", "Evening", "sense1", 1);
		ArrayList<SceneCommand> steps = new ArrayList<SceneCommand>();
		steps.add(new SceneCommand("guid-step", "guid-scene", "guid-curtain", "02000012", 2, 0, "Curtain", "00000001", "0", "00FF", "On", 1));
		// The scene's only step targets the curtain 02000012, which becomes the rule's second
		// action.
		DataManage.insertScene(evening, steps, host.app);
		LogicalControll2 screen = openLogic();
		// right_lay adds a new rule and opens LogicEdit.
		screen.findViewById(R.id.right_lay).performClick();
		LogicEdit edit = host.runUntil(LogicEdit.class, 3000);
		((EditText) edit.findViewById(R.id.name_et)).setText("Morning");
		((Spinner) edit.findViewById(R.id.cycle_sp)).setSelection(2);
		// Spinner selection listeners are delivered through the looper, so it runs before the day
		// buttons are used.
		host.run(200);
		edit.findViewById(R.id.zou1).performClick();
		edit.findViewById(R.id.zou3).performClick();
		// 07:30 on the time picker
		edit.findViewById(R.id.time_bt).performClick();
		// The latest dialog is the picker that time_bt just opened; the cast is needed for
		// getButton.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.hour)).setValue(7);
		((WheelView) picker.findViewById(R.id.min)).setValue(30);
		// The positive button carries the wheel values back into time_bt's text.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(200);
		assertEquals("07:30", ((Button) edit.findViewById(R.id.time_bt)).getText().toString());
		// and PM2.5 above level 2 on the air sensor
		((Spinner) edit.findViewById(R.id.sensor_sp)).setSelection(1);
		host.run(200);
		((Spinner) edit.findViewById(R.id.sensor3_jduge_sp)).setSelection(1);
		((Spinner) edit.findViewById(R.id.sensor3_val_sp)).setSelection(2);
		// the actions: the lamp from the device list, the curtain from the scene
		edit.findViewById(R.id.add_logic_items_bt).performClick();
		logical_add actions = host.runUntil(logical_add.class, 3000);
		actions.findViewById(R.id.right_lay).performClick();
		// right_lay on logical_add opens the device list dialog.
		Dialog devices = ShadowDialog.getLatestDialog();
		ListView list = (ListView) devices.findViewById(R.id.list);
		// The list is searched by name so the test does not depend on the order devices are listed
		// in; getView builds a fresh row, and its list_select click marks that device.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Lamp".equals(((HiDevice) list.getAdapter().getItem(i)).name)) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.list_select).performClick();
			}
		}
		// next_bt confirms the marked devices as actions.
		devices.findViewById(R.id.next_bt).performClick();
		actions.findViewById(R.id.more_lay).performClick();
		// The scene dialog is confirmed without tapping a row; the index 2 check below shows the
		// Evening curtain step still becomes an action.
		ShadowDialog.getLatestDialog().findViewById(R.id.next_bt).performClick();
		host.run(200);
		// next_bt returns to the editor; as actionsOfARuleNeverAddedAreDropped shows, the actions
		// are already in logic_command at this point.
		actions.findViewById(R.id.next_bt).performClick();
		host.run(500);
		// ok_bt saves the rule together with its judges.
		edit.findViewById(R.id.ok_bt).performClick();
		host.run(1000);
		String guid = value("select guid from logic where name = ?", "Morning");
		assertNotNull(guid);
		// index is bracketed because it is an SQL keyword; the numbering follows the order the
		// actions were added, the device list first and the scene's step second.
		assertEquals("02000011", value("select device_id from logic_command where owner_guid = ? and [index] = 1", guid));
		assertEquals("02000012", value("select device_id from logic_command where owner_guid = ? and [index] = 2", guid));
		// weekly at 07:30 on Monday and Wednesday
		String judge = value("select judge_value from logic_judge where owner_guid = ? and judge_type = 0", guid);
		// Only the start and end of judge_value are compared, and the full value is the failure
		// message.
		assertTrue(judge, judge.startsWith("04") && judge.endsWith("071e05"));
		// judge_type 1 is the sensor condition picked above.
		assertEquals("[>, 0100000002, 70000001]", row("select judge, judge_value, device_id from logic_judge where owner_guid = ? and judge_type = 1", guid));
		// After saving, the new rule's name shows on the rule grid.
		assertTrue(AppHost.texts(screen.getWindow().getDecorView(), new ArrayList<String>()).contains("Morning"));
	}

	/** Stores a rule as the editor does and opens the grid. */
	private LogicalControll2 openWithRule(String logicId, String name, int activation) throws Exception {
		// The guid is derived from the logic id, e.g. guid-50000021; activation 0 shows the off
		// icon and 1 is a rule turned on.
		DataManage.insertLogic(new Logical("guid-" + logicId, name, logicId, "", 1, activation), new ArrayList<LogicalJudge>(), host.app);
		return openLogic();
	}

	private static View cell(LogicalControll2 screen, int position) {
		// getChildAt counts attached child views, which match adapter positions while the grid
		// shows its first items.
		GridView grid = findGrid(screen.findViewById(R.id.views));
		return grid.getChildAt(position);
	}

	/** The first grid inside a view (the current page's grid of a paged screen). */
	static GridView findGrid(View v) {
		// Depth-first in child order, so the first grid found wins; null when the tree has none.
		if (v instanceof GridView) {
			return (GridView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = findGrid(((ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	private static int icon(View cell) {
		// Reads which drawable resource the icon was built from, so it can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) cell.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapTurnsTheRuleOnAtTheGatewayAndTheIconFollows() throws Exception {
		LogicalControll2 screen = openWithRule("50000021", "Night", 0);
		assertEquals(R.drawable.logical_off_sel, icon(cell(screen, 0)));
		GridView grid = findGrid(screen.findViewById(R.id.views));
		// performItemClick runs the grid's item click listener as a tap would.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.run(1500);
		// One tap sends 0001 to the gateway for the logic id, stores activation 1 and switches the
		// icon to logical_on_sel.
		assertEquals("0001", gateway.getDeviceState("50000021"));
		assertEquals("1", value("select activation from logic where logic_id = ?", "50000021"));
		assertEquals(R.drawable.logical_on_sel, icon(cell(screen, 0)));
	}

	@Test
	public void editCopyThenDeleteChangeTheDatabase() throws Exception {
		LogicalControll2 screen = openWithRule("50000031", "Hall", 1);
		GridView grid = findGrid(screen.findViewById(R.id.views));
		// The long-press listener is called directly to enter the edit mode whose tip buttons and
		// delete badges are used below.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		host.run(300);
		// edit: a new name
		screen.findViewById(R.id.tip_left_bt).performClick();
		LogicEdit edit = host.runUntil(LogicEdit.class, 3000);
		((EditText) edit.findViewById(R.id.name_et)).setText("Hallway");
		edit.findViewById(R.id.ok_bt).performClick();
		host.run(500);
		assertEquals("[Hallway]", row("select name from logic where logic_id = ?", "50000031"));
		// tip_right_bt copies the rule; left_button in the name dialog confirms the copy.
		screen.findViewById(R.id.tip_right_bt).performClick();
		Dialog copy = ShadowDialog.getLatestDialog();
		((EditText) copy.findViewById(R.id.edittext_content)).setText("Hall copy");
		copy.findViewById(R.id.left_button).performClick();
		host.run(500);
		assertEquals(2, count("select * from logic"));
		// The copy starts turned off, activation 0, although Hall was stored with 1.
		assertEquals("0", value("select activation from logic where name = ?", "Hall copy"));
		// delete the first rule from its badge
		grid = findGrid(screen.findViewById(R.id.views));
		assertEquals(2, grid.getAdapter().getCount());
		// delicon on the first cell asks for confirmation; right_button is that dialog's
		// confirming button.
		grid.getChildAt(0).findViewById(R.id.delicon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		host.run(500);
		assertEquals(0, count("select * from logic where name = ?", "Hallway"));
		assertEquals(1, findGrid(screen.findViewById(R.id.views)).getAdapter().getCount());
		// the pages are rebuilt and renumbered
		assertEquals("1", value("select [index] from logic where name = ?", "Hall copy"));
	}

	@Test
	public void actionsOfARuleNeverAddedAreDropped() throws Exception {
		DataManage.insertDevice(new HiDevice("guid-lamp", "02000011", "Lamp", "00000001", 1, 1));
		LogicalControll2 screen = openLogic();
		screen.findViewById(R.id.right_lay).performClick();
		LogicEdit edit = host.runUntil(LogicEdit.class, 3000);
		edit.findViewById(R.id.add_logic_items_bt).performClick();
		logical_add actions = host.runUntil(logical_add.class, 3000);
		actions.findViewById(R.id.right_lay).performClick();
		Dialog devices = ShadowDialog.getLatestDialog();
		ListView list = (ListView) devices.findViewById(R.id.list);
		// Position 0 is marked without a name check, whatever device is listed first.
		list.getAdapter().getView(0, null, list).findViewById(R.id.list_select).performClick();
		devices.findViewById(R.id.next_bt).performClick();
		host.run(200);
		actions.findViewById(R.id.next_bt).performClick();
		host.run(500);
		// The action row exists before the rule itself is saved.
		assertEquals(1, count("select * from logic_command"));
		// back from the editor without OK
		edit.onBackPressed();
		host.run(500);
		// Leaving the editor this way removes both the unsaved rule and its action rows.
		assertEquals(0, count("select * from logic"));
		assertEquals(0, count("select * from logic_command"));
	}
}
