package calnora.kotisuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.host.GatewayStandIn;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.activity.ChooseTemplate;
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
		Properties p = new Properties();
		p.setProperty("address", "127.0.0.1");
		p.setProperty("uuid", "0000114012345678");
		p.setProperty("ftp.home", Files.createTempDirectory("gateway").toString());
		gateway = new GatewayStandIn(p);
		gateway.start();
		host = new AppHost();
		shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		host.launch();
		main = host.runUntil(kotisuperMain.class, 20000);
		host.addGateway(main, gateway.getUuid());
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	/** The add dialog's IR button: kind, template, channel; the remote and its keys are stored and the grid shows it. */
	@Test
	public void addTvRemote() throws Exception {
		main.startActivity(new Intent(main, Device_ir_add_one.class));
		Device_ir_add_one one = host.runUntil(Device_ir_add_one.class, 3000);
		GridView kinds = (GridView) one.findViewById(R.id.gv_content);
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
		assertEquals(DeviceTvControll.nameResIds.length, DataManage.getKeyByDev(tv.guid).size());
		main.findViewById(R.id.device).performClick();
		Activity grid = host.runUntil(DeviceControll.class, 5000);
		host.run(500);
		assertTrue(AppHost.texts(grid.getWindow().getDecorView(), new ArrayList<String>()).contains(tv.name));
	}

	/** Edit mode, a key, "learn": the gateway's two codes become the key's key1/key2; a press then sends key1. */
	@Test
	public void learnedKeySendsItsCode() throws Exception {
		HiDevice remote = tvRemote(1);
		DeviceTvControll tv = open(DeviceTvControll.class, remote);
		tv.findViewById(R.id.right_lay).performClick();
		tv.findViewById(R.id.tv_slient).performClick();
		tv.findViewById(R.id.tip_left_bt).performClick();
		host.run(1500);
		assertTrue(gateway.pressIrKey());
		host.run(1500);
		Dialog learn = ShadowDialog.getLatestDialog();
		learn.findViewById(R.id.left_button).performClick();
		host.run(500);
		IrKey slient = key(remote, 2);
		assertTrue(slient.key1.startsWith(HiDevice.LOCAL_CHANNELS[0]));
		assertTrue(slient.key2.startsWith(HiDevice.LOCAL_CHANNELS[0]));
		assertTrue(gateway.getReceived().contains("IRSTUDYENDREQ"));
		tv.findViewById(R.id.right_lay).performClick();
		tv.findViewById(R.id.tv_slient).performClick();
		host.run(1000);
		assertEquals(slient.key1, gateway.getIrSent().get(gateway.getIrSent().size() - 1));
	}

	/** Edit mode, a key that can be renamed, "rename": the new name is stored and shows on the key, also when reopened. */
	@Test
	public void renamedKeyShowsItsName() throws Exception {
		HiDevice remote = tvRemote(1);
		DeviceTvControll tv = open(DeviceTvControll.class, remote);
		tv.findViewById(R.id.right_lay).performClick();
		tv.findViewById(R.id.tv_menu).performClick();
		tv.findViewById(R.id.tip_right_bt).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edittext_content)).setText("Guide");
		rename.findViewById(R.id.left_button).performClick();
		assertEquals("Guide", ((Button) tv.findViewById(R.id.tv_menu)).getText().toString());
		assertEquals("Guide", key(remote, 3).name);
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
		DeviceTvControll reopened = null;
		for (Activity a : host.activities) {
			if (a instanceof DeviceTvControll && !a.isFinishing()) {
				reopened = (DeviceTvControll) a;
			}
		}
		assertTrue(reopened != tv);
		assertEquals(2, (int) DataManage.getDevice(remote.device_id).module_id);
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

	/** A TV remote as the add screen stores it, on template 1 and local channel 1. */
	private HiDevice tvRemote(int template) {
		HiDevice d = new HiDevice(Utils.getUUID(), Parameter.REGISER_DEVICE_SELECED_ROOM_GUID, DataManage.getNoUseId("85"),
				"TV", HiDevice.LOCAL_CHANNELS[0], 1, 4, 1, DataManage.getMaxIndex() + 1, template);
		assertTrue(DataManage.insertIrDevice(d, main, DeviceTvControll.nameResIds, DeviceTvControll.canRenames));
		return d;
	}

	/** Opens a remote as a tap on the grid does. */
	private <T extends Activity> T open(Class<T> cls, HiDevice d) throws Exception {
		Intent it = new Intent(main, cls);
		it.putExtra(DeviceControll.DEVICE_CONTROLL_DEVICEID, d.device_id);
		it.putExtra("device", d);
		main.startActivity(it);
		return host.runUntil(cls, 3000);
	}

	/** The stored key at that button. */
	private static IrKey key(HiDevice d, int buttonIndex) {
		for (IrKey k : DataManage.getKeyByDev(d.guid)) {
			if (k.button_index == buttonIndex) {
				return k;
			}
		}
		return null;
	}

	/** The IR remote of that kind, or null. */
	private static HiDevice remote(int subType) {
		for (HiDevice d : DataManage.getAllDevices()) {
			if (d.type == 4 && d.sub_type == subType) {
				return d;
			}
		}
		return null;
	}
}
