/*
 * Covers remote access through the platform: logging in, registering, resetting and changing
 * passwords, binding the gateway to an account, and controlling and reading the gateway from
 * outside the home network. Each test runs the app against a GatewayStandIn linked LOCAL and, once
 * startPlatform is called, a PlatformStandIn whose binds say which account owns which gateway.
 * leaveWifi switches the reported network to mobile and broadcasts the change, which moves the app
 * onto the remote route once an account is logged in. Parameter's fields and the TCPControllSocket
 * singleton are static and outlive a test, so setup resets the former and teardown detaches and
 * disconnects the latter.
 */
package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Properties;

import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.host.PlatformStandIn;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.service.AlarmService;
import calnora.kotisuper.ui.activity.DefenceHistory;
import calnora.kotisuper.ui.activity.DeviceControll;
import calnora.kotisuper.ui.activity.RemoteAddAccount;
import calnora.kotisuper.ui.activity.RemoteConnectionErrActivity;
import calnora.kotisuper.ui.activity.RemoteLoginActivity;
import calnora.kotisuper.ui.activity.SystemSetting;
import calnora.kotisuper.ui.dialog.RemotePassModifyDialog;
import calnora.kotisuper.ui.dialog.TamperAlarmDialog;
import calnora.kotisuper.ui.drag1.DynamicGridView;
import calnora.kotisuper.utils.Utils;

/** Remote access: the account, the platform route to the gateway, the Settings remote page; platform and gateway stand-ins as the peers. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
	/**
	 * Shared by the gateway, the bind checks and the machine code check, so they all refer to the
	 * same gateway.
	 */
	private static final String UUID = "0000114012345678";
	private AppHost host;
	private kotisuperMain main;
	private GatewayStandIn gateway;
	private PlatformStandIn platform;

	/** The app on a new device, linked LOCAL with the gateway (as GatewayTest starts). */
	@Before
	public void addGateway() throws Exception {
		System.setProperty("kotisuper.ssdp.target", "127.0.0.1:1900");
		// a new device: no remote login kept from another test
		Parameter.REMOTE_LOGIN_SUCCESS = false;
		Parameter.REMOTE_USERNAME = "";
		Parameter.REMOTE_PASSWORD = "";
		Parameter.isRemoteConnectionErrShow = false;
		gateway = new GatewayStandIn(GatewayTest.settings("127.0.0.1", UUID));
		gateway.start();
		// a cleared alarm of a zone the app does not know, in the gateway's records
		gateway.raiseZoneAlarm("000000AA", "Garage door");
		gateway.setDeviceState("000000AA", GatewayStandIn.DISARM);
		host = new AppHost();
		// Granted before launch so the app already holds it when it starts.
		shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		host.launch();
		main = host.runUntil(kotisuperMain.class, 20000);
		host.addGateway(main, UUID);
	}

	/** The process ends: its screens and services leave the sockets (shared with the next test), and the remote one closes. */
	@After
	public void stop() {
		// The host ends first, then the socket drops its handler and disconnects, and only then
		// are the peers stopped.
		host.end();
		TCPControllSocket.getInstance().setHandler(null);
		TCPControllSocket.getInstance().disConnection();
		if (platform != null) {
			platform.stop();
		}
		gateway.stop();
	}

	/**
	 * binds is handed to the platform as is: demo= plus the UUID ties that gateway to demo, and an
	 * empty string leaves it unbound.
	 */
	private void startPlatform(String binds) throws Exception {
		Properties p = new Properties();
		p.setProperty("binds", binds);
		platform = new PlatformStandIn(p);
		platform.start();
	}

	/** Settings' title button opens the login screen; it logs in with the given account. */
	private RemoteLoginActivity login(SystemSetting setting, String user, String password) throws Exception {
		// right_lay is Settings' title button.
		setting.findViewById(R.id.right_lay).performClick();
		RemoteLoginActivity login = host.runUntil(RemoteLoginActivity.class, 3000);
		((EditText) login.findViewById(R.id.setting_remote_userET)).setText(user);
		((EditText) login.findViewById(R.id.setting_remote_passwordET)).setText(password);
		login.findViewById(R.id.setting_remote_loginBT).performClick();
		// Leaves 3000 ms for the login round trip to the platform before the caller checks the
		// outcome.
		host.run(3000);
		return login;
	}

	private SystemSetting openSettings() throws Exception {
		return host.openTile(main, R.id.setting, SystemSetting.class);
	}

	/** The phone leaves the home's Wi-Fi for the mobile network. */
	private void leaveWifi() throws Exception {
		// Wi-Fi is reported disconnected and mobile connected and active, then CONNECTIVITY_ACTION
		// is broadcast so the app's receivers react; 4000 ms are left for the switch.
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.run(4000);
	}

	private static int titleIcon(Activity a) {
		TextView title = (TextView) a.findViewById(R.id.title_tv);
		// Index 0 of getCompoundDrawables is the left drawable, whose resource id shows the
		// connection icon.
		return shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void loginThenTheRemoteRouteControlsAndReadsAlarms() throws Exception {
		startPlatform("demo=" + UUID);
		SystemSetting setting = openSettings();
		RemoteLoginActivity login = login(setting, "demo", "demo1234");
		// A successful login finishes the login screen.
		assertTrue(login.isFinishing());
		assertTrue(Parameter.REMOTE_LOGIN_SUCCESS);
		// on the LAN the local link stays
		assertEquals(Parameter.LOCAL_CONNECTION, KotiSuperApllication.connectionType);
		leaveWifi();
		// Off the LAN with a logged-in account the app switches to the remote route, and Settings'
		// title then shows remote_connection.
		assertEquals(Parameter.REMOTE_CONNECTION, KotiSuperApllication.connectionType);
		assertEquals(R.drawable.remote_connection, titleIcon(setting));
		// a tap on a lamp goes through the platform to the gateway, the new state comes back the same way
		DataManage.insertDevice(new HiDevice("guid-lamp", "02000009", "Lamp", "00000001", 2, 1, 1));
		DeviceControll devices = host.openTile(main, R.id.device, DeviceControll.class);
		host.run(300);
		DynamicGridView grid = DeviceTest.grid(devices, 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.run(300);
		host.enterPinIfAsked("123456");
		host.run(2000);
		// The gateway's new state and the lamp icon show that the tap went through, and
		// contains(4) checks that the platform received command 4 on the way.
		assertEquals("00FF", gateway.getDeviceState("02000009"));
		assertEquals(R.drawable.device_lamp1, DeviceTest.iconOf(grid, 0));
		assertTrue(platform.getReceivedCommands().contains(4));
		boolean pushed = false;
		// Looks for any data_update broadcast carrying the lamp's id and its new value; |= keeps a
		// match once one is found.
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			pushed |= "data_update".equals(i.getAction()) && "02000009".equals(i.getStringExtra("id"))
					&& "00FF".equals(i.getStringExtra("value"));
		}
		assertTrue(pushed);
		// the alarm records come from the gateway through the platform
		setting.startActivity(new Intent(setting, DefenceHistory.class));
		DefenceHistory history = host.runUntil(DefenceHistory.class, 3000);
		host.run(2500);
		ListView list = (ListView) history.findViewById(R.id.defence_history_context);
		// A ListView builds its row views only on layout, so it is measured and laid out at 1000
		// by 2000 before its texts are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 2000);
		// The texts found are the failure message.
		assertTrue(AppHost.texts(list, new ArrayList<String>()).toString(), AppHost.texts(list, new ArrayList<String>()).contains("Garage door"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		// No binds: this test only needs the platform's accounts.
		startPlatform("");
		SystemSetting setting = openSettings();
		RemoteLoginActivity login = login(setting, "demo", "wrong");
		assertFalse(login.isFinishing());
		assertFalse(Parameter.REMOTE_LOGIN_SUCCESS);
		TextView error = (TextView) login.findViewById(R.id.errorTV);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(login.getString(R.string.js_remote_set_user_pass_error), error.getText().toString());
		// The refused login leaves no session at the platform.
		assertTrue(platform.getLoggedIn().isEmpty());
		// a new password from the platform, asked for with the account's phone and e-mail
		login.findViewById(R.id.setting_remote_forgetBT).performClick();
		Dialog reset = ShadowDialog.getLatestDialog();
		((EditText) reset.findViewById(R.id.reset_userET)).setText("demo");
		((EditText) reset.findViewById(R.id.reset_phoneET)).setText("5550100");
		((EditText) reset.findViewById(R.id.reset_emailET)).setText("demo@example.com");
		reset.findViewById(R.id.reset_getBT).performClick();
		host.run(1500);
		// Only checks that the old password no longer holds; the test does not know the new value.
		assertFalse("demo1234".equals(platform.getPassword("demo")));
		// a new account registered from the login screen
		login.findViewById(R.id.setting_remote_register).performClick();
		Activity register = host.runUntil(RemoteAddAccount.class, 3000);
		((EditText) register.findViewById(R.id.remote_add_account_user)).setText("guest");
		((EditText) register.findViewById(R.id.remote_add_account_phone)).setText("5550199");
		((EditText) register.findViewById(R.id.remote_add_account_email)).setText("guest@example.com");
		// No password is typed here; the platform sets one, which getPassword then returns.
		register.findViewById(R.id.remote_add_account_ok).performClick();
		host.run(1500);
		assertTrue(register.isFinishing());
		assertNotNull(platform.getPassword("guest"));
	}

	@Test
	public void remoteSwitchBindAndUnbindOnTheRemotePage() throws Exception {
		startPlatform("");
		SystemSetting setting = openSettings();
		login(setting, "demo", "demo1234");
		// list_lv is searched under the parent of remote_no_login_tip so that the remote page's
		// list is the one found.
		ListView rows = (ListView) ((View) setting.findViewById(R.id.remote_no_login_tip).getParent()).findViewById(R.id.list_lv);
		// bind the gateway to the account
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(setting.getString(R.string.js_remote_bind), ((TextView) row.findViewById(R.id.remote_setting)).getText().toString());
		row.findViewById(R.id.remote_setting).performClick();
		Dialog bind = ShadowDialog.getLatestDialog();
		// right_button confirms the bind.
		bind.findViewById(R.id.right_button).performClick();
		host.run(2000);
		assertEquals("demo", platform.getBoundAccount(UUID));
		// with the machine code that the DB keeps: md5(uuid + "KOTI"), characters 8 to 13
		assertEquals(Utils.md5(UUID + "KOTI").substring(8, 14), platform.getMachineCode(UUID));
		row = rows.getAdapter().getView(0, null, rows);
		assertEquals(setting.getString(R.string.js_remote_unbind), ((TextView) row.findViewById(R.id.remote_setting)).getText().toString());
		// unbind it with the account's password
		row.findViewById(R.id.remote_setting).performClick();
		Dialog unbind = ShadowDialog.getLatestDialog();
		((EditText) unbind.findViewById(R.id.remote_unbind_account_password)).setText("demo1234");
		// The unbind is confirmed with the account's current password.
		unbind.findViewById(R.id.remote_unbind_ok).performClick();
		host.run(2000);
		assertNull(platform.getBoundAccount(UUID));
		row = rows.getAdapter().getView(0, null, rows);
		assertEquals(setting.getString(R.string.js_remote_bind), ((TextView) row.findViewById(R.id.remote_setting)).getText().toString());
		// remote access off at the gateway
		row.findViewById(R.id.add_control_bt).performClick();
		host.run(1500);
		assertEquals("0000", gateway.getRemoteTag());
		row = rows.getAdapter().getView(0, null, rows);
		assertEquals(setting.getString(R.string.js_remote_off), ((TextView) row.findViewById(R.id.add_control_bt)).getText().toString());
	}

	@Test
	public void logoutReturnsToNoConnection() throws Exception {
		startPlatform("demo=" + UUID);
		SystemSetting setting = openSettings();
		login(setting, "demo", "demo1234");
		leaveWifi();
		assertEquals(Parameter.REMOTE_CONNECTION, KotiSuperApllication.connectionType);
		// While logged in, the same title button logs out.
		setting.findViewById(R.id.right_lay).performClick();
		host.run(2500);
		assertFalse(Parameter.REMOTE_LOGIN_SUCCESS);
		// Logging out while off the LAN leaves no route at all.
		assertEquals(Parameter.NO_CONNECTION, KotiSuperApllication.connectionType);
		assertTrue(platform.getLoggedIn().isEmpty());
		// The login screen is opened after logout.
		assertNotNull(host.runUntil(RemoteLoginActivity.class, 1000));
	}

	@Test
	public void aPasswordChangedElsewhereShowsTheAccountError() throws Exception {
		startPlatform("demo=" + UUID);
		SystemSetting setting = openSettings();
		// Opened without logging in: the reset button on the login screen needs no session.
		setting.findViewById(R.id.right_lay).performClick();
		RemoteLoginActivity login = host.runUntil(RemoteLoginActivity.class, 3000);
		// the user changes the password on the login screen
		login.findViewById(R.id.setting_remote_resetBT).performClick();
		RemotePassModifyDialog modify = (RemotePassModifyDialog) ShadowDialog.getLatestDialog();
		((EditText) modify.findViewById(R.id.modify_userET)).setText("demo");
		((EditText) modify.findViewById(R.id.modify_passET)).setText("demo1234");
		((EditText) modify.findViewById(R.id.modify_newpasswordET)).setText("n3w-pass");
		((EditText) modify.findViewById(R.id.modify_newpasswordokET)).setText("n3w-pass");
		modify.findViewById(R.id.modify_okBT).performClick();
		host.run(1500);
		assertEquals("n3w-pass", platform.getPassword("demo"));
		// Backs out to Settings so that login can tap the title button again.
		login.onBackPressed();
		host.run(500);
		login(setting, "demo", "n3w-pass");
		assertTrue(Parameter.REMOTE_LOGIN_SUCCESS);
		// another phone changes it again: the saved account is refused when this phone logs in from outside
		platform.setPassword("demo", "other-pass");
		leaveWifi();
		// Leaving Wi-Fi makes the app log in remotely with its saved account, and the refusal
		// opens RemoteConnectionErrActivity.
		RemoteConnectionErrActivity error = host.runUntil(RemoteConnectionErrActivity.class, 3000);
		assertNotNull(error);
		assertFalse(Parameter.REMOTE_LOGIN_SUCCESS);
		error.findViewById(R.id.remote_connection_err_ok_btn).performClick();
		host.run(300);
		assertTrue(error.isFinishing());
		// OK clears isRemoteConnectionErrShow as well as finishing the error screen.
		assertFalse(Parameter.isRemoteConnectionErrShow);
	}

	@Test
	public void aTamperReportFromTheGatewaySoundsTheAlarmUntilOk() throws Exception {
		// the alarm sound plays (Robolectric's player needs to know the media)
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// 1000 ms of media with no preparation delay, for any data source.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		startPlatform("demo=" + UUID);
		login(openSettings(), "demo", "demo1234");
		leaveWifi();
		// a control from outside: the platform becomes the gateway's peer
		KotiSuperApllication.sendMsg(MsgFactory.getControllDeviveMsg("02000009", Utils.getRfid(), "00FF"));
		host.run(1000);
		assertTrue(gateway.raiseTamperReport());
		host.run(2000);
		// a password report is no device state: the gateway's remote switch stays on
		assertEquals("00FF", Parameter.curServer.remoteTag);
		TamperAlarmDialog dialog = (TamperAlarmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// AlarmService's private player field is read by reflection to check that the sound is
		// playing.
		MediaPlayer player = ReflectionHelpers.getField(host.services.get(AlarmService.class), "player");
		assertTrue(player.isPlaying());
		dialog.findViewById(R.id.tamper_alarm_okbtn).performClick();
		host.run(500);
		assertFalse(dialog.isShowing());
		// OK stops the sound and releases the player, which leaves it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// the box is opened again: the alarm shows again, with its sound
		assertTrue(gateway.raiseTamperReport());
		host.run(2000);
		// A new dialog, not the dismissed one, is showing.
		assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		// Read again because the first player was left in END and cannot be the one playing now.
		player = ReflectionHelpers.getField(host.services.get(AlarmService.class), "player");
		assertTrue(player.isPlaying());
	}
}
