/*
 * Drives the room and floor screens under Robolectric and checks each change by reading the app's
 * SQLite database directly. Every test starts from a fresh AppHost that has reached kotisuperMain.
 * Screens are then opened through the main screen's tiles or, for floor and room editing, from
 * DeviceControll, so the activity stack matches the app's own path. The rows helper opens the
 * database read-only for each query, so assertions see what the app has written. host.run gives
 * the main looper time to finish clicks and refreshes before the next check.
 */
package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.macro.FilePath;
import calnora.kotisuper.ui.activity.DeviceControll;
import calnora.kotisuper.ui.activity.Floor_edit;
import calnora.kotisuper.ui.activity.RoomEdit;
import calnora.kotisuper.ui.activity.RoomManage;
import calnora.kotisuper.ui.dialog.HiRoomSelectDialog;

/** Rooms and floors from the main screen, with no gateway around (the DB is koti.db). */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	/**
	 * Main screen reached in startApp; every tile is opened from it.
	 */
	private kotisuperMain main;
	private AppHost host;

	/** The app on its main screen, as LoadingPage leaves it on a first start. */
	@Before
	public void startApp() throws Exception {
		host = new AppHost();
		host.launch();
		// Up to 20000 ms is allowed for the first start to reach the main screen; tests use the
		// returned activity as the origin for openTile.
		main = host.runUntil(kotisuperMain.class, 20000);
	}

	private RoomManage openRooms() throws Exception {
		RoomManage rooms = host.openTile(main, R.id.room, RoomManage.class);
		assertNotNull(rooms);
		// Half a second lets the room grid fill before callers look at its cells.
		host.run(500);
		return rooms;
	}

	/**
	 * Returns the first column of every result row as a string, or an empty list when nothing
	 * matches. The database is opened read-only per call and closed before returning, so each
	 * query sees the app's latest committed writes and no handle stays open between steps.
	 */
	private List<String> rows(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath(FilePath.getNewDbName()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		db.close();
		return out;
	}

	/** A DB from before room icons: loading it adds the icon column, and its rooms keep their order. */
	@Test
	public void roomsOfADbWithoutIconsKeepTheirOrder() throws Exception {
		// The old table is built and closed before DataManage.load, so the load meets a koti_room
		// with no icon column.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath(FilePath.getNewDbName()).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("drop table koti_room");
		db.execSQL("create table koti_room (guid nvarchar(36) not null primary key, floor_guid nvarchar(36) not null, name nvarchar(4) not null, [order] int not null)");
		db.execSQL("insert into koti_room values ('room-old', 'floor-1', 'Den', 3)");
		db.close();
		DataManage.load();
		// Expects "|3". The added icon column must hold an empty string, since in SQLite
		// concatenating a NULL icon would make the whole value NULL, and the order 3 must survive
		// the load.
		assertEquals("[|3]", rows("select icon || '|' || [order] from koti_room where guid = ?", "room-old").toString());
	}

	@Test
	public void roomAddedWithAnIconIsStoredAndShown() throws Exception {
		RoomManage rooms = openRooms();
		// right_lay opens the add-room dialog, which ShadowDialog.getLatestDialog then returns.
		rooms.findViewById(R.id.right_lay).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.add_room_name)).setText("Study");
		add.findViewById(R.id.img6).performClick();
		add.findViewById(R.id.add_room_confirm).performClick();
		host.run(500);
		// The icon clicked as img6 is stored by its drawable name room_bath.
		assertEquals("[room_bath]", rows("select icon from koti_room where name = ?", "Study").toString());
		GridView g = LogicTest.findGrid(rooms.findViewById(R.id.views));
		// A new room goes to the grid's last cell.
		View cell = g.getChildAt(g.getCount() - 1);
		assertTrue(AppHost.texts(cell, new ArrayList<String>()).contains("Study"));
		ImageView icon = (ImageView) cell.findViewById(R.id.icon);
		assertEquals(R.drawable.room_bath, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// and deleted from its badge
		cell.findViewById(R.id.delicon).performClick();
		// right_button confirms the delete prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		host.run(500);
		assertTrue(rows("select icon from koti_room where name = ?", "Study").isEmpty());
		// The grid is read again, so the cell must go along with the database row.
		assertEquals(1, LogicTest.findGrid(rooms.findViewById(R.id.views)).getCount());
	}

	@Test
	public void reorderedRoomsKeepTheirOrder() throws Exception {
		// Loading first readies the database for direct inserts; with orders 2 and 3 the two new
		// rooms follow the room already there, giving the three rows checked below.
		DataManage.load();
		DataManage.insertRoom(new Room("guid-b", Room.FLOOR_GUID_DEFAULT, "Bravo", "room_guest", 2));
		DataManage.insertRoom(new Room("guid-c", Room.FLOOR_GUID_DEFAULT, "Charlie", "room_kitchen", 3));
		RoomManage rooms = openRooms();
		List<String> before = rows("select name from koti_room order by [order]");
		assertEquals(3, before.size());
		// drag the first room onto the third
		GridView g = LogicTest.findGrid(rooms.findViewById(R.id.views));
		// A long click on cell 0 starts the drag; the ACTION_UP at the centre of cell 2 drops it
		// there.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
		int[] at = new int[2];
		View target = g.getChildAt(2);
		target.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		g.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2, 0));
		host.run(300);
		// Dropping the first room on the third shifts the others up: order A, B, C becomes B, C,
		// A, which the three assertions check.
		List<String> after = rows("select name from koti_room order by [order]");
		assertEquals(before.get(1), after.get(0));
		assertEquals(before.get(2), after.get(1));
		assertEquals(before.get(0), after.get(2));
		// and a new visit shows that order
		rooms.finish();
		host.run(300);
		rooms = openRooms();
		g = LogicTest.findGrid(rooms.findViewById(R.id.views));
		assertTrue(AppHost.texts(g.getChildAt(0), new ArrayList<String>()).contains(after.get(0)));
	}

	/** Opens a floor or room screen as the device screen's title menu does. */
	private <T extends Activity> T fromDevices(Class<T> cls) throws Exception {
		// DeviceControll must already be running, since only 100 ms are allowed; the target screen
		// is then started from it with a plain Intent.
		DeviceControll devices = host.runUntil(DeviceControll.class, 100);
		devices.startActivity(new Intent(devices, cls));
		T screen = host.runUntil(cls, 3000);
		assertNotNull(screen);
		host.run(300);
		return screen;
	}

	@Test
	public void floorDeletedTakesItsRooms() throws Exception {
		// The device screen has to be open before fromDevices can find it.
		assertNotNull(host.openTile(main, R.id.device, DeviceControll.class));
		Floor_edit floors = fromDevices(Floor_edit.class);
		// right_lay on Floor_edit adds a floor. The only floor with order 2 is taken as the new
		// one, and its guid keys every later check.
		floors.findViewById(R.id.right_lay).performClick();
		host.run(200);
		List<String> added = rows("select guid from koti_floor where [order] = 2");
		assertEquals(1, added.size());
		floors.finish();
		host.run(300);
		// rooms on the new floor: pick it, add one, rename it
		RoomEdit roomEdit = fromDevices(RoomEdit.class);
		roomEdit.findViewById(R.id.title_lay).performClick();
		// The title opens HiRoomSelectDialog. Item 1, the second entry, selects the new floor, so
		// right_lay then adds rooms to it.
		HiRoomSelectDialog pick = (HiRoomSelectDialog) ShadowDialog.getLatestDialog();
		pick.floorRoomListView.performItemClick(null, 1, 1);
		roomEdit.findViewById(R.id.right_lay).performClick();
		host.run(200);
		assertEquals(1, rows("select guid from koti_room where floor_guid = ?", added.get(0)).size());
		ListView list = (ListView) roomEdit.findViewById(R.id.room_edit_lv);
		assertEquals(1, list.getAdapter().getCount());
		// The row is built fresh through the adapter rather than taken from the visible children;
		// its rename button opens the text dialog.
		list.getAdapter().getView(0, null, list).findViewById(R.id.room_manage_refactor_btn).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edittext_content)).setText("Attic");
		// left_button confirms the rename, and the check follows with no host.run, so the name is
		// written before the click returns.
		rename.findViewById(R.id.left_button).performClick();
		assertEquals("[Attic]", rows("select name from koti_room where floor_guid = ?", added.get(0)).toString());
		// a second room, deleted: the renumbering keeps the rename
		roomEdit.findViewById(R.id.right_lay).performClick();
		host.run(200);
		// The second room is row 1. Deleting it makes the screen renumber the rest, and the check
		// shows the renumbering left Attic in place.
		list.getAdapter().getView(1, null, list).findViewById(R.id.room_manage_del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		assertEquals("[Attic]", rows("select name from koti_room where floor_guid = ?", added.get(0)).toString());
		roomEdit.finish();
		host.run(300);
		// delete the floor
		floors = fromDevices(Floor_edit.class);
		ListView floorList = (ListView) floors.findViewById(R.id.floor_edit_lv);
		// Floor row 1 is the added floor; confirming its delete must remove both the floor row and
		// every koti_room row that pointed to it.
		floorList.getAdapter().getView(1, null, floorList).findViewById(R.id.flv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		host.run(200);
		assertEquals(0, rows("select guid from koti_floor where guid = ?", added.get(0)).size());
		assertEquals(0, rows("select guid from koti_room where floor_guid = ?", added.get(0)).size());
	}
}
