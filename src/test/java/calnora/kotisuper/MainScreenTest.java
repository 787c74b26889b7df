/*
 * Runs the app with no gateway and checks its first screens. startApp launches and waits up to 20
 * s for kotisuperMain. Each test then checks one thing: the schema database installed on first
 * start, a tile opening its screen, a sensor's readings after it is picked in the side list, or
 * the confirmation shown before exiting.
 */
package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.ui.activity.DeviceControll;

/** Start, main screen, sensor list and exit, with no gateway around. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private AppHost host;
	private kotisuperMain main;

	@Before
	public void startApp() throws Exception {
		host = new AppHost();
		host.launch();
		main = host.runUntil(kotisuperMain.class, 20000);
		assertNotNull("the main screen opens", main);
	}

	@Test
	public void firstStartInstallsTheSchemaDatabase() {
		// koti.db under the app's data directory must already hold the device table after the
		// first start.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.DATA + "/databases/koti.db", null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, db.rawQuery("select * from sqlite_master where name = 'device'", null).getCount());
		db.close();
	}

	@Test
	public void tileOpensItsScreen() throws Exception {
		main.findViewById(R.id.device).performClick();
		assertNotNull(host.runUntil(DeviceControll.class, 5000));
	}

	@Test
	public void choosingSensorShowsItsReadings() throws Exception {
		HiDevice sensor = new HiDevice("guid-sensor", "70000001", "Hall", "00000001", 0, 1);
		// insertDevice returns a positive value when the row is stored.
		assertTrue(DataManage.insertDevice(sensor) > 0);
		// PM2.5 35, 22.5 degrees, 45 % humidity, average 33
		DataManage.updateSenSorDevice("70000001", "420C000041B40000423400004204" + "0000");
		((SensorListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).setSensorList();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		host.run(100);
		// The view argument may be null; the position and id pick the entry.
		list.performItemClick(null, 1, 1);
		host.run(100);
		// The selected sensor's reading is shown in pm_val with one decimal, hence 35.0.
		assertEquals("35.0", ((TextView) main.findViewById(R.id.pm_val)).getText().toString());
		assertTrue(AppHost.texts(main.findViewById(R.id.topll), new ArrayList<String>()).contains(main.getString(R.string.pm_you)));
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		// onKeyDown is called directly with a Back key-down event, and the dialog it opens is read
		// back with getLatestDialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(AppHost.texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).contains(main.getString(R.string.is_exit_app)));
		// left_button confirms the exit and finishes the main screen.
		dialog.findViewById(R.id.left_button).performClick();
		assertTrue(main.isFinishing());
	}
}
