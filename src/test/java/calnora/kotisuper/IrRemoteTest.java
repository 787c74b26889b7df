package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.RadioButton;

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
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.db.SceneCommand;
import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.activity.AcLeanrn;
import calnora.kotisuper.ui.activity.ChooseTemplate;
import calnora.kotisuper.ui.activity.Choose_channel;
import calnora.kotisuper.ui.activity.DeviceAcControll;
import calnora.kotisuper.ui.activity.DeviceControll;
import calnora.kotisuper.ui.activity.DeviceTvControll;
import calnora.kotisuper.ui.activity.Device_ir_add_one;
import calnora.kotisuper.ui.activity.Device_ir_add_three;
import calnora.kotisuper.ui.activity.Device_ir_add_two;
import calnora.kotisuper.utils.Utils;

/** The IR remote jobs: add a remote, learn and send its codes, rename a key, change its template. */
@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest {
	private GatewayStandIn gateway;
	private AppHost host;
	private kotisuperMain main;

	@Before
	public void addGateway() throws Exception {
		System.setProperty("kotisuper.ssdp.target", "127.0.0.1:1900");
		// a gateway of its own per test: the app's statics still name the one of the test before
		gateway = new GatewayStandIn(GatewayTest.settings("127.0.0.1", String.format("00001140%08X", System.nanoTime() & 0x7fffffffL)));
		gateway.start();
		host = new AppHost();
		main = host.launchAndAdd(gateway.getUuid());
	}

	/**
	 * Stops the gateway. The app's statics outlive the test in this JVM (on a device the process ends): its
	 * screens and service leave the socket listeners and the watcher list, or they act in the next test.
	 */
	@After
	public void stopGateway() {
		gateway.stop();
		host.end();
	}

	/** The add dialog's IR button: kind, template, channel; the remote and its keys are stored and the grid shows it. */
	@Test
	public void addTvRemote() throws Exception {
		// The wizard is started straight from the main screen; runUntil waits up to three seconds
		// of simulated time for each next screen.
		main.startActivity(new Intent(main, Device_ir_add_one.class));
		Device_ir_add_one one = host.runUntil(Device_ir_add_one.class, 3000);
		GridView kinds = (GridView) one.findViewById(R.id.gv_content);
		// Position 0 of the kinds grid; remote(1) later finds the stored remote by sub_type 1.
		kinds.performItemClick(null, 0, 0);
		Device_ir_add_two two = host.runUntil(Device_ir_add_two.class, 3000);
		two.findViewById(R.id.next_bt).performClick();
		Device_ir_add_three three = host.runUntil(Device_ir_add_three.class, 3000);
		((RadioButton) three.findViewById(R.id.rb1)).setChecked(true);
		three.findViewById(R.id.next_bt).performClick();
		host.run(500);
		HiDevice tv = remote(1);
		assertNotNull(tv);
		assertEquals(HiDevice.LOCAL_CHANNELS[0], tv.control_channel);
		// One stored key for each name resource of the TV screen.
		assertEquals(DeviceTvControll.nameResIds.length, DataManage.getKeyByDev(tv.guid).size());
		Activity grid = host.openTile(main, R.id.device, DeviceControll.class);
		host.run(500);
		// texts walks the grid's view tree and collects its strings, so the remote's name must
		// appear somewhere on the screen.
		assertTrue(AppHost.texts(grid.getWindow().getDecorView(), new ArrayList<String>()).contains(tv.name));
	}

	/** Edit mode, a key, "learn": the gateway's two codes become the key's key1/key2; a press then sends key1. */
	@Test
	public void learnedKeySendsItsCode() throws Exception {
		HiDevice remote = tvRemote(1);
		DeviceTvControll tv = open(DeviceTvControll.class, remote);
		// right_lay toggles edit mode; the same click in pressOutOfEditMode leaves it.
		tv.findViewById(R.id.right_lay).performClick();
		tv.findViewById(R.id.tv_slient).performClick();
		// With the key picked, tip_left_bt is "learn".
		tv.findViewById(R.id.tip_left_bt).performClick();
		learnTwoCodes();
		// The stored tag of the key picked above.
		IrKey slient = key(remote, "00000003");
		// Each learned code starts with the remote's channel, so the gateway's codes are stored
		// tied to that channel.
		assertTrue(slient.key1.startsWith(HiDevice.LOCAL_CHANNELS[0]));
		assertTrue(slient.key2.startsWith(HiDevice.LOCAL_CHANNELS[0]));
		assertTrue(gateway.getReceived().contains("IRSTUDYENDREQ"));
		// The press outside edit mode must send exactly the stored key1.
		assertEquals(slient.key1, pressOutOfEditMode(tv, R.id.tv_slient));
	}

	/**
	 * AC: edit mode (a renamable key picked), "learn" opens AcLeanrn; each tapped key stores the gateway's code as
	 * key1 and key2; back on the AC the power key sends it.
	 */
	@Test
	public void acLearnsOnItsLearnScreen() throws Exception {
		HiDevice ac = new HiDevice(Utils.getUUID(), Parameter.REGISER_DEVICE_SELECED_ROOM_GUID, DataManage.getNoUseId("85"),
				"AC", HiDevice.LOCAL_CHANNELS[1], 4, 4, 1, DataManage.getMaxIndex() + 1, 1);
		// Unlike insertIrDevice, the AC insert also takes the one-button keys.
		assertTrue(DataManage.insertIrAcDevice(ac, main, DeviceAcControll.nameResIds, DeviceAcControll.canRenames,
				DeviceAcControll.oneBtKeys));
		DeviceAcControll screen = open(DeviceAcControll.class, ac);
		screen.findViewById(R.id.right_lay).performClick();
		// define7 is the renamable key that must be picked before "learn" leads to AcLeanrn.
		screen.findViewById(R.id.define7).performClick();
		screen.findViewById(R.id.tip_left_bt).performClick();
		AcLeanrn learn = host.runUntil(AcLeanrn.class, 3000);
		learn.findViewById(R.id.ac_11).performClick();
		learnTwoCodes();
		// Going back returns to the AC screen, where the learned key is then pressed.
		learn.onBackPressed();
		host.run(500);
		IrKey off = key(ac, "00000002");
		assertTrue(off.key1.startsWith(HiDevice.LOCAL_CHANNELS[1]));
		// The AC learn screen stores one code as both key1 and key2.
		assertEquals(off.key1, off.key2);
		assertEquals(off.key1, pressOutOfEditMode(screen, R.id.bt_on));
	}

	/** An AC on a socket opens off; the socket's "on" push shows it on at its temperature. */
	@Test
	public void acOnASocketFollowsTheSocketsPush() throws Exception {
		HiDevice ac = new HiDevice(Utils.getUUID(), Parameter.REGISER_DEVICE_SELECED_ROOM_GUID, DataManage.getNoUseId("85"),
				"AC", HiDevice.LOCAL_CHANNELS[1], 4, 4, 0, DataManage.getMaxIndex() + 1, 1);
		// Ties the AC to the socket id that the push below names.
		ac.socket_link_id = "03100001";
		assertTrue(DataManage.insertIrAcDevice(ac, main, DeviceAcControll.nameResIds, DeviceAcControll.canRenames,
				DeviceAcControll.oneBtKeys));
		DeviceAcControll screen = open(DeviceAcControll.class, ac);
		// The same broadcast a socket's update would raise, with the socket's id and value as
		// extras.
		Intent push = new Intent("data_update");
		push.putExtra("id", "03100001");
		push.putExtra("value", "FF");
		screen.sendBroadcast(push);
		host.run(300);
		// getCreatedFromResId gives the drawable resource behind the background, so the check
		// compares resource ids and not pixels.
		assertEquals(R.drawable.num_26, shadowOf(screen.findViewById(R.id.ac_num_img).getBackground()).getCreatedFromResId());
	}

	/** Edit mode, "channel", another local channel, OK: the remote is stored on that channel. */
	@Test
	public void changedChannelIsStored() throws Exception {
		HiDevice remote = tvRemote(1);
		DeviceTvControll tv = open(DeviceTvControll.class, remote);
		tv.findViewById(R.id.right_lay).performClick();
		tv.findViewById(R.id.change_channel).performClick();
		Choose_channel choose = host.runUntil(Choose_channel.class, 3000);
		// rb1 starts checked because the remote is stored on LOCAL_CHANNELS[0].
		assertTrue(((RadioButton) choose.findViewById(R.id.rb1)).isChecked());
		((RadioButton) choose.findViewById(R.id.rb3)).setChecked(true);
		choose.findViewById(R.id.next_bt).performClick();
		host.run(500);
		// OK must also close the chooser.
		assertTrue(choose.isFinishing());
		assertEquals(HiDevice.LOCAL_CHANNELS[2], DataManage.getDevice(remote.device_id).control_channel);
	}

	/** Edit mode, a key that can be renamed, "rename": the new name is stored and shows on the key, also when reopened. */
	@Test
	public void renamedKeyShowsItsName() throws Exception {
		HiDevice remote = tvRemote(1);
		// a scene step on the remote's power key
		ArrayList<SceneCommand> steps = new ArrayList<SceneCommand>();
		// A scene step that names the remote's power key with the action name "Power".
		steps.add(new SceneCommand("guid-step", "guid-scene", remote.guid, remote.device_id, 4, 1, "TV", remote.control_channel, "00000001", "00000001", "Power", 1));
		DataManage.insertScene(new HiScene("guid-scene", "51000001", "Evening", "sense1", 1), steps, host.app);
		DeviceTvControll tv = open(DeviceTvControll.class, remote);
		tv.findViewById(R.id.right_lay).performClick();
		tv.findViewById(R.id.tv_menu).performClick();
		tv.findViewById(R.id.tip_right_bt).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edittext_content)).setText("Guide");
		rename.findViewById(R.id.left_button).performClick();
		assertEquals("Guide", ((Button) tv.findViewById(R.id.tv_menu)).getText().toString());
		assertEquals("Guide", key(remote, "00000004").name);
		// Renaming the key leaves the scene step's stored action name as it was.
		assertEquals("Power", DataManage.getScList("guid-scene").get(0).action_name);
		// Closing and reopening shows that the name comes from storage and not from the open
		// screen.
		tv.finish();
		host.run(300);
		tv = open(DeviceTvControll.class, remote);
		assertEquals("Guide", ((Button) tv.findViewById(R.id.tv_menu)).getText().toString());
	}

	/** Edit mode, "template", another picture, OK: the remote reopens on that template's layout. */
	@Test
	public void changedTemplateReopensOnItsLayout() throws Exception {
		HiDevice remote = tvRemote(1);
		DeviceTvControll tv = open(DeviceTvControll.class, remote);
		tv.findViewById(R.id.right_lay).performClick();
		tv.findViewById(R.id.choose_temp).performClick();
		ChooseTemplate choose = host.runUntil(ChooseTemplate.class, 3000);
		((Gallery) choose.findViewById(R.id.gallery)).setSelection(1);
		host.run(300);
		choose.findViewById(R.id.next_bt).performClick();
		host.run(300);
		// Keeps the last unfinished DeviceTvControll in the host's list; it must be a new
		// instance, not the screen opened before.
		DeviceTvControll reopened = null;
		for (Activity a : host.activities) {
			if (a instanceof DeviceTvControll && !a.isFinishing()) {
				reopened = (DeviceTvControll) a;
			}
		}
		assertTrue(reopened != tv);
		assertEquals(2, (int) DataManage.getDevice(remote.device_id).module_id);
		// template_tv_1 is inflated on its own as the expected layout; the button ids must match
		// in view order.
		View layout = LayoutInflater.from(main).inflate(R.layout.template_tv_1, null);
		assertEquals(buttonIds(layout, new ArrayList<Integer>()), buttonIds(reopened.findViewById(R.id.gray_ll), new ArrayList<Integer>()));
	}

	/** Ids of the buttons in view order. */
	private static List<Integer> buttonIds(View v, List<Integer> out) {
		if (v instanceof Button) {
			out.add(v.getId());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				buttonIds(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The gateway sends a code on its own once learning starts and one more per key press; then "cancel". */
	private void learnTwoCodes() throws Exception {
		// Lets learning start and the gateway's own first code arrive before the simulated key
		// press.
		host.run(1500);
		assertTrue(gateway.pressIrKey());
		host.run(1500);
		// The learn dialog's left button is "cancel", which ends learning.
		ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
		host.run(500);
	}

	/** Leaves edit mode, presses the key and returns the last IR code the gateway sent out. */
	private String pressOutOfEditMode(Activity remote, int key) throws Exception {
		remote.findViewById(R.id.right_lay).performClick();
		remote.findViewById(key).performClick();
		host.run(1000);
		List<String> sent = gateway.getIrSent();
		// The last code sent; an empty list throws and fails the test.
		return sent.get(sent.size() - 1);
	}

	/** A TV remote as the add screen stores it, on template 1 and local channel 1. */
	private HiDevice tvRemote(int template) {
		// The template argument becomes the stored module id; the channel is always the first
		// local one.
		HiDevice d = new HiDevice(Utils.getUUID(), Parameter.REGISER_DEVICE_SELECED_ROOM_GUID, DataManage.getNoUseId("85"),
				"TV", HiDevice.LOCAL_CHANNELS[0], 1, 4, 1, DataManage.getMaxIndex() + 1, template);
		assertTrue(DataManage.insertIrDevice(d, main, DeviceTvControll.nameResIds, DeviceTvControll.canRenames));
		return d;
	}

	/** Opens a remote as a tap on the grid does. */
	private <T extends Activity> T open(Class<T> cls, HiDevice d) throws Exception {
		Intent it = new Intent(main, cls);
		// Both the device id and the device object are passed, as a grid tap does.
		it.putExtra(DeviceControll.DEVICE_CONTROLL_DEVICEID, d.device_id);
		it.putExtra("device", d);
		main.startActivity(it);
		return host.runUntil(cls, 3000);
	}

	/** The stored key of that tag. */
	private static IrKey key(HiDevice d, String tag) {
		// Linear search; it returns null when no key has that tag, and callers then dereference
		// the result, so a missing key fails with a NullPointerException.
		for (IrKey k : DataManage.getKeyByDev(d.guid)) {
			if (k.tag.equals(tag)) {
				return k;
			}
		}
		return null;
	}

	/** The IR remote of that kind, or null. */
	private static HiDevice remote(int subType) {
		for (HiDevice d : DataManage.getAllDevices()) {
			// Returns the first device with type 4 and that sub_type, in getAllDevices order.
			if (d.type == 4 && d.sub_type == subType) {
				return d;
			}
		}
		return null;
	}
}
