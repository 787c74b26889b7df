/*
 * Tests the repeater box screen opened from the main screen's repeater tile, with a
 * RepeaterBoxStandIn and a GatewayStandIn as peers. Setup starts the box first and passes its
 * target and the SSDP target as system properties before the app launches and adds the gateway.
 * row reads the stored box configuration from the database named after the gateway's UUID, and the
 * box's getReceived list shows which requests the app sent it. The tests cover search, add, linked
 * devices, rename and delete, the box limit with the name byte limit, and a search that is sent
 * again when nothing answers.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import calnora.kotisuper.db.BoxConfig;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.host.RepeaterBoxStandIn;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.repeaterBox.boxui.RepeaterManageActivity;
import calnora.kotisuper.ui.drag1.DynamicGridView;

/** The repeater screen from the main screen's tile, with the gateway and a repeater box stand-in as peers. */
@RunWith(RobolectricTestRunner.class)
public class RepeaterTest {
	private GatewayStandIn gateway;
	private RepeaterBoxStandIn box;
	private AppHost host;
	private kotisuperMain main;

	@Before
	public void linkGatewayAndBox() throws Exception {
		box = new RepeaterBoxStandIn(new Properties());
		box.start();
		// Set before the app is launched, like the SSDP target.
		System.setProperty("kotisuper.box.target", box.getTarget());
		System.setProperty("kotisuper.ssdp.target", "127.0.0.1:1900");
		gateway = new GatewayStandIn(GatewayTest.settings("127.0.0.1", "0000114012345678"));
		gateway.start();
		host = new AppHost();
		main = host.launchAndAdd(gateway.getUuid());
	}

	@After
	public void stop() {
		// Both peers are stopped after every test, since each test starts new ones.
		box.stop();
		gateway.stop();
	}

	private RepeaterManageActivity open() throws Exception {
		RepeaterManageActivity screen = host.openTile(main, R.id.repeater, RepeaterManageActivity.class);
		assertNotNull(screen);
		host.run(300);
		return screen;
	}

	private static List<String> texts(Dialog d) {
		return AppHost.texts(d.getWindow().getDecorView(), new ArrayList<String>());
	}

	/**
	 * Returns the columns in select order, so index 0 is boxName; null when no box with that id is
	 * stored.
	 */
	private String[] row(String boxId) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.DATA + "/databases/" + gateway.getUuid() + ".db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select boxName, ip, port, mask, platformaddr, platformport, owner_guid from boxconfig where boxId = ?", new String[] {boxId});
		String[] r = null;
		if (c.moveToFirst()) {
			r = new String[c.getColumnCount()];
			for (int i = 0; i < r.length; i++) {
				r[i] = c.getString(i);
			}
		}
		c.close();
		db.close();
		return r;
	}

	@Test
	public void searchAddRenameShowAndDeleteABox() throws Exception {
		RepeaterManageActivity screen = open();
		screen.findViewById(R.id.right_lay).performClick();
		// the search leaves from a worker thread, with the main thread idle (Android refuses the network on it)
		Thread.sleep(500);
		// The search request has reached the box before the looper runs at all.
		assertTrue(box.getReceived().contains("DEVICEFINDREQ"));
		host.run(1500);
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(texts(add).contains("UID:" + box.getId()));
		ListView found = (ListView) add.findViewById(R.id.repeater_box_list);
		((CheckBox) found.getChildAt(found.getHeaderViewsCount()).findViewById(R.id.add_repeater_checkbox)).setChecked(true);
		add.findViewById(R.id.addRepeaterOKBtn).performClick();
		host.run(2000);
		// The box is stored with an empty name, the network settings the box reported and the
		// gateway's UUID as owner.
		assertEquals("[, 192.168.1.50, 6902, 255.255.255.0, platform.example, 7000, " + gateway.getUuid() + "]",
				Arrays.toString(row(box.getId())));
		// Adding the box also asks it for its gateway configuration.
		assertTrue(box.getReceived().contains("GATEWAYCFGGET"));

		// a lamp behind the box; the screen finds linked devices when it opens
		DataManage.insertDevice(new HiDevice("guid-lamp", "02000031", "Porch lamp", box.getId(), 1, 1));
		DataManage.insertDevice(new HiDevice("guid-outlet", "03000031", "Shed outlet", box.getId(), 3, 2));
		screen.onBackPressed();
		host.run(300);
		screen = open();
		// The first page of views holds the grid, and one stored box gives one cell.
		DynamicGridView grid = (DynamicGridView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.views)).getChildAt(0)).getChildAt(0);
		assertEquals(1, grid.getChildCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.run(100);
		// A tap on the box lists its linked devices.
		Dialog linked = ShadowDialog.getLatestDialog();
		assertTrue(texts(linked).containsAll(Arrays.asList("Porch lamp", "Shed outlet")));
		linked.dismiss();

		// a long press enters the edit mode: rename, then delete
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		host.run(100);
		// In edit mode a tap selects the box for the tip buttons.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		screen.findViewById(R.id.tip_left_bt).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edittext_content)).setText("Hall box");
		rename.findViewById(R.id.left_button).performClick();
		host.run(100);
		assertEquals("Hall box", row(box.getId())[0]);
		assertTrue(AppHost.texts(grid, new ArrayList<String>()).contains("Hall box"));

		grid.getChildAt(0).findViewById(R.id.delicon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		host.run(300);
		assertNull(row(box.getId()));
		// Deleting the box moves its devices onto the gateway: with UUID 0000114012345678,
		// substring(8) is 12345678.
		assertEquals(gateway.getUuid().substring(8), DataManage.getDevice("02000031").control_channel);
		assertEquals(gateway.getUuid().substring(8), DataManage.getDevice("03000031").control_channel);
	}

	@Test
	public void atMostEightBoxesAndNamesOf32GbkBytes() throws Exception {
		// 7 boxes, then 2 more added at once
		for (int i = 1; i <= 9; i++) {
			BoxConfig stored = new BoxConfig();
			stored.setGuid("guid-box" + i);
			stored.setBoxId("0000B0000000010" + i);
			stored.setBoxName("Box " + i);
			stored.setOwnerGuid(gateway.getUuid());
			assertTrue(DataManage.insertRepeaterBox(stored) > 0);
		}
		RepeaterManageActivity screen = open();
		screen.findViewById(R.id.right_lay).performClick();
		host.run(1000);
		// With the boxes already stored, the add button shows add_box_max_num_tip and sends no
		// search to the box.
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains(screen.getString(R.string.add_box_max_num_tip)));
		assertTrue(box.getReceived().isEmpty());

		DynamicGridView grid = (DynamicGridView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.views)).getChildAt(0)).getChildAt(0);
		// Grid position 1 is the box whose row the rename check reads.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		host.run(100);
		screen.findViewById(R.id.tip_left_bt).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		// 20 Chinese characters are 40 GBK bytes: 16 are kept
		((EditText) rename.findViewById(R.id.edittext_content)).setText("\u4e2d\u7ee7\u5668\u76d2\u5b50\u4e2d\u7ee7\u5668\u76d2\u5b50"
				+ "\u4e2d\u7ee7\u5668\u76d2\u5b50\u4e2d\u7ee7\u5668\u76d2\u5b50");
		rename.findViewById(R.id.left_button).performClick();
		// No host.run is needed before reading, because the name is stored during the click; the
		// 16 characters kept are 32 GBK bytes at two bytes each.
		assertEquals("\u4e2d\u7ee7\u5668\u76d2\u5b50\u4e2d\u7ee7\u5668\u76d2\u5b50\u4e2d\u7ee7\u5668\u76d2\u5b50\u4e2d",
				row("0000B00000000102")[0]);
	}

	@Test
	public void aSearchNoBoxAnswersIsSentAgain() throws Exception {
		// Stopped first so the first search gets no answer; the box is started again 1000 ms
		// later, and its UID must appear within the next 3000 ms.
		box.stop();
		RepeaterManageActivity screen = open();
		screen.findViewById(R.id.right_lay).performClick();
		host.run(1000);
		box.start();
		host.run(3000);
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("UID:" + box.getId()));
	}
}
