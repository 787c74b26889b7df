package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import calnora.kotisuper.Almighty.AlmightyFunction;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.defence.AlarmResultActivity;
import calnora.kotisuper.defence.DefenceAlarmActivity;
import calnora.kotisuper.defence.DefenceAlarmPwdActivity;
import calnora.kotisuper.defence.HiDefenceHistory;
import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.net.UDPControllSocket;
import calnora.kotisuper.service.AlarmService;
import calnora.kotisuper.ui.activity.DefenceControll;
import calnora.kotisuper.ui.activity.DefenceSetting;
import calnora.kotisuper.ui.activity.SystemSetting;

/** The security jobs (zones, the alarm flow, delays), with the gateway stand-in as the peer; its PIN is 123456. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	/**
	 * addZone turns this id into device number 1 and learned code "0A000001", which
	 * newZoneWithLearnedCodeIsStored also expects.
	 */
	private static final String ZONE = "00000001";
	/**
	 * Indexed by digit value, so enterPin maps the character '5' to R.id.host_num5. A PIN must
	 * therefore hold digits only.
	 */
	private static final int[] KEYS = { R.id.host_num0, R.id.host_num1, R.id.host_num2, R.id.host_num3, R.id.host_num4,
			R.id.host_num5, R.id.host_num6, R.id.host_num7, R.id.host_num8, R.id.host_num9 };
	private GatewayStandIn gateway;
	private AppHost host;
	private kotisuperMain main;

	@Before
	public void linkGateway() throws Exception {
		System.setProperty("kotisuper.ssdp.target", "127.0.0.1:1900");
		Properties p = GatewayTest.settings("127.0.0.1", "0000114012345678");
		// The same two characters that addZone puts at the front of each zone's learned code.
		p.setProperty("kind", "0A");
		// a new app process: the defence service is not started yet (JUnit keeps the app's statics between tests)
		ReflectionHelpers.setStaticField(AlmightyFunction.class, "isStart", false);
		// These static lists outlive a test, so stale zones or alarms from an earlier test would
		// leak into this one.
		Parameter.listForXJorCF.clear();
		Parameter.alarmList.clear();
		gateway = new GatewayStandIn(p);
		gateway.start();
		host = new AppHost();
		main = host.launchAndAdd(gateway.getUuid());
		// Adding the gateway relinks on a thread (SystemSetting.onBackPressed): its disconnect event reaches the main
		// thread only when the host idles it, and in a warm JVM the gateway's PIN MD5 comes in before that, so the
		// late NO_CONNECTION clears it again. Relink once with the main thread idled between disconnect and link.
		host.run(1000);
		UDPControllSocket.getInstance().disConnection();
		host.run(500);
		new Thread() {
			public void run() {
				try {
					UDPControllSocket.getInstance().linkServer();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// linked once the gateway has told its PIN's MD5
		for (int i = 0; i < 50 && Parameter.SP_HOST_PASS.length() != 32; i++) {
			host.run(200);
		}
		host.run(500);
		assertEquals("the gateway's PIN MD5 is known", gateway.getHostPasswordMd5(), Parameter.SP_HOST_PASS);
	}

	@After
	public void stopGateway() throws Exception {
		try {
			// the alarm screens reset their flags as they close
			host.closeAbove(main);
			host.run(300);
			host.end();
		} finally {
			gateway.stop();
		}
	}

	/** A zone of the given type and state in the first room, with a learned code. */
	private void addZone(String id, int subType, String value) {
		// For id "00000001", substring(6) is "01", giving device number 1 and code "0A00" + "0001"
		// = "0A000001". The zone goes into the first room that getRoomList2 returns.
		DataManage.insertDevice(new HiDevice("guid-" + id, id, "Zone " + id, "00000001", subType, 0, Integer.parseInt(id.substring(6)), value,
				DataManage.getRoomList2().get(0).guid, "0A00" + id.substring(4)));
	}

	/** Types the PIN on a keypad (HostPwdDialog1 or DefenceAlarmPwdActivity) and presses OK. */
	private static void enterPin(Dialog dialog, Activity activity, String pin) {
		// Exactly one of dialog and activity is used: the dialog when it is non-null, otherwise
		// the activity.
		for (char c : pin.toCharArray()) {
			(dialog != null ? dialog.findViewById(KEYS[c - '0']) : activity.findViewById(KEYS[c - '0'])).performClick();
		}
		(dialog != null ? dialog.findViewById(R.id.host_ok) : activity.findViewById(R.id.host_ok)).performClick();
	}

	/**
	 * The 500 ms run lets the zone page load before a test reads it.
	 */
	private DefenceControll openZones() throws Exception {
		DefenceControll zones = host.openTile(main, R.id.defence, DefenceControll.class);
		host.run(500);
		return zones;
	}

	/**
	 * Depth-first search that returns the first GridView found under v, or null if there is none.
	 */
	private static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		// For a view that is not a ViewGroup, the loop body never runs and null is returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Builds a fresh row view from the adapter rather than reading an on-screen child. It then
	 * reports which drawable resource the icon was created from, which is what the state
	 * assertions compare.
	 */
	private static int icon(GridView grid, int pos) {
		ImageView icon = (ImageView) grid.getAdapter().getView(pos, null, grid).findViewById(R.id.icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Collects the texts under the activity's decor view and joins them into one string for
	 * contains checks and failure messages.
	 */
	private static String texts(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView(), new ArrayList<String>()).toString();
	}

	@Test
	public void zoneGridArmsWithThePinAndFollowsTheGateway() throws Exception {
		addZone(ZONE, 1, "0000");
		addZone("00000002", 3, "0001");
		DefenceControll zones = openZones();
		GridView grid = grid(zones.findViewById(R.id.views));
		// the gateway asks for the PIN again (its PIN changed since the last link)
		Parameter.FIRST_CLICK = true;
		grid.performItemClick(null, 0, 0);
		Dialog pin = ShadowDialog.getLatestDialog();
		// The correct PIN is typed next into the same dialog object.
		enterPin(pin, null, "654321");
		host.run(1000);
		assertNull("a wrong PIN sends nothing", gateway.getDeviceState(ZONE));
		enterPin(pin, null, "123456");
		host.run(1500);
		assertEquals(GatewayStandIn.ARM, gateway.getDeviceState(ZONE));
		assertEquals(R.drawable.defence_area_icon_arm_sel, icon(grid, 0));
		// disarmed at the gateway's keypad: the grid follows
		gateway.setDeviceState(ZONE, GatewayStandIn.DISARM);
		host.run(1500);
		// The message joins the zone's value from the database, by id and from the adapter, so a
		// failure shows which one lags behind.
		assertEquals(DataManage.getAllDfenceAreas().get(0).value + DataManage.getDevice(ZONE).value + ((HiDevice) grid.getAdapter().getItem(0)).value, R.drawable.defence_area_icon_disarm_sel, icon(grid, 0));
		// a 24-hour zone can't be disarmed
		grid.performItemClick(null, 1, 1);
		host.run(1000);
		assertNull(gateway.getDeviceState("00000002"));
		// The failure message holds both the page texts and the latest dialog's texts.
		assertTrue(texts(zones) + AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>()),
				AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>())
						.contains(zones.getString(R.string.defence_tip_24h_cannot_disarm)));
	}

	@Test
	public void pushedAlarmIsDisarmedWithThePin() throws Exception {
		// The zone is armed at the gateway and the app is given time to see it before the alarm is
		// raised.
		addZone(ZONE, 1, "0001");
		gateway.setDeviceState(ZONE, GatewayStandIn.ARM);
		host.run(1000);
		gateway.raiseZoneAlarm(ZONE, "Door opened");
		DefenceAlarmActivity alarm = host.runUntil(DefenceAlarmActivity.class, 5000);
		// On failure, the message dumps the static alarm and dialog flags, the stored zones and
		// the running services.
		assertNotNull("the alarm screen opens " + Parameter.receiverTemp + Parameter.isDefenceAlarmDialogShow + Parameter.listForXJorCF + Parameter.windowsH + Parameter.isDefenceAlarmPasswordDialogShow + DataManage.getAllDfenceAreas() + host.services, alarm);
		host.run(200);
		assertTrue("the alarm sounds", host.services.containsKey(AlarmService.class));
		alarm.findViewById(R.id.defence_alarm_disarm).performClick();
		DefenceAlarmPwdActivity pwd = host.runUntil(DefenceAlarmPwdActivity.class, 5000);
		enterPin(null, pwd, "123456");
		// Disarming goes through the gateway before the result page opens, hence the longer 10 s
		// budget.
		AlarmResultActivity result = host.runUntil(AlarmResultActivity.class, 10000);
		assertNotNull(result);
		assertTrue(texts(result), texts(result).contains(result.getString(R.string.disarm_success)));
		assertEquals(GatewayStandIn.DISARM, gateway.getDeviceState(ZONE));
		assertFalse("the sound stops", host.services.containsKey(AlarmService.class));
		// Both the alarm screen and the PIN screen must be finishing once the result page shows.
		assertTrue(alarm.isFinishing() && pwd.isFinishing());
	}

	@Test
	public void alarmSilencedElsewhereClosesTheAlarmScreen() throws Exception {
		addZone(ZONE, 1, "0001");
		gateway.raiseZoneAlarm(ZONE, "Window opened");
		DefenceAlarmActivity alarm = host.runUntil(DefenceAlarmActivity.class, 5000);
		assertNotNull(alarm);
		// No PIN is typed here: the silence comes from the gateway alone, and the app must still
		// show the result page and close the alarm screen.
		gateway.setDeviceState(ZONE, GatewayStandIn.SILENCE);
		AlarmResultActivity result = host.runUntil(AlarmResultActivity.class, 5000);
		assertNotNull(result);
		assertTrue(texts(result), texts(result).contains(result.getString(R.string.defence_alarm_has_ben_processed)));
		assertTrue(alarm.isFinishing());
		// The sound service is checked only after a further 1.5 s.
		host.run(1500);
		assertFalse("the sound stops", host.services.containsKey(AlarmService.class));
	}

	@Test
	public void localAlarmRecordsComeFromTheGateway() throws Exception {
		// a zone this app doesn't hold: the gateway keeps the record, no alarm screen opens
		gateway.raiseZoneAlarm("00000007", "Garage door");
		DefenceControll zones = openZones();
		// Opens the page's menu dialog, whose record button leads to the history page.
		zones.findViewById(R.id.right_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alarm_record_btn).performClick();
		HiDefenceHistory history = host.runUntil(HiDefenceHistory.class, 5000);
		// Gives the history request and its response time to arrive before the list is read.
		host.run(2000);
		assertTrue(gateway.getReceived().contains("HISTORYALARMREQ"));
		ListView list = (ListView) history.findViewById(R.id.defence_history_list);
		List<String> rows = new ArrayList<String>();
		// Renders each row through the adapter and gathers its texts into rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			AppHost.texts(list.getAdapter().getView(i, null, list), rows);
		}
		assertTrue(rows.toString(), rows.toString().contains("Garage door"));
		// leaving the page takes its receivers with it
		history.finish();
		host.run(500);
		// After finish, no registered receiver matches the history-response action.
		assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(ReceiverAction.BC_OF_HISTORYALARMREPONSE)).isEmpty());
	}

	@Test
	public void newZoneWithLearnedCodeIsStored() throws Exception {
		DefenceControll zones = openZones();
		zones.findViewById(R.id.right_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_defence_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((android.widget.EditText) add.findViewById(R.id.addDefenceNameET)).setText("Back door");
		((android.widget.Spinner) add.findViewById(R.id.addDefenceProSP)).setSelection(1);
		add.findViewById(R.id.addDefenceCodeBtn).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		code.findViewById(R.id.defence_code_start).performClick();
		// Keeps the code-learning dialog open for 2 s before exiting it.
		host.run(2000);
		code.findViewById(R.id.defence_code_exit).performClick();
		add.findViewById(R.id.addDefenceOKBtn).performClick();
		host.run(1000);
		HiDevice zone = DataManage.getAllDfenceAreas().get(0);
		assertEquals("Back door", zone.name);
		assertEquals(2, zone.sub_type.intValue());
		// The first zone learned with kind "0A" gets code "0A000001".
		assertEquals("0A000001", zone.socket_link_id);
		assertTrue(gateway.getReceived().contains("REGISTERENDREQ"));
		assertEquals(1, grid(zones.findViewById(R.id.views)).getAdapter().getCount());
	}

	@Test
	public void delaysAreStoredAndUploaded() throws Exception {
		SystemSetting setting = host.openTile(main, R.id.setting, SystemSetting.class);
		host.run(1000);
		ListView list = (ListView) setting.findViewById(R.id.list_lv);
		// The delay page is reached through the first row of the settings list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.defence_set).performClick();
		DefenceSetting delays = host.runUntil(DefenceSetting.class, 5000);
		((SeekBar) delays.findViewById(R.id.seekBar1)).setProgress(9);
		((SeekBar) delays.findViewById(R.id.seekBar2)).setProgress(29);
		delays.findViewById(R.id.right_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		host.run(8000);
		assertEquals("30", DataManage.getConfigure("set_defence_delay").param_value);
		assertEquals("10", DataManage.getConfigure("defence_alarm_delay").param_value);
		android.database.sqlite.SQLiteDatabase kept = android.database.sqlite.SQLiteDatabase.openDatabase(
				new File(gateway.getFtpHome(), "koti.kotix").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
		android.database.Cursor c = kept.rawQuery("select param_value from configure where param_name = ?", new String[] { "set_defence_delay" });
		assertTrue(c.moveToFirst());
		assertEquals("30", c.getString(0));
		kept.close();
	}
}
