/*
 * Plays the Android system's part for tests under Robolectric, which queues the app's activity
 * starts, service starts and stops, and binds without acting on them. serve drains those queues:
 * stopped services are destroyed, and started ones are built once per class with their binder
 * registered for bindService. Started activities are opened through open, which keeps a task's
 * pause, resume and stop order. run repeats four steps: idling the main looper, follow for a
 * finished top activity, serve, and the task report. It sleeps between rounds so the app's own
 * threads progress. After a test, end takes its screens and services off the shared singletons.
 */
package calnora.kotisuper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import calnora.kotisuper.net.KOTIListener;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.net.UDPControllSocket;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;
import calnora.kotisuper.ui.activity.SystemSetting;
import calnora.kotisuper.watcher.ConcreteWatched;
import calnora.kotisuper.watcher.Watcher;

/**
 * Does the Android host's part for the app under Robolectric, as a device would: the app's data folder at
 * /data/data/calnora.kotisuper, Wi-Fi, started activities and services built and run, binds connected, and the
 * main looper idled while the app's own threads work.
 */
public class AppHost {
	/**
	 * The constructor makes this absolute path a symbolic link to Robolectric's data folder, so
	 * files written there land in the per-test sandbox.
	 */
	public static final String DATA = "/data/data/calnora.kotisuper";

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every activity opened, oldest first, finished ones included; follow, closeAbove and
	 * showTopTask walk it from the end to find the top.
	 */
	public final List<Activity> activities = new ArrayList<Activity>();
	public final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	/** Activities started for a result: their caller and request code. */
	private final Map<Activity, Object[]> forResult = new HashMap<Activity, Object[]>();
	/**
	 * The activity now resumed; null after closeAbove or when no activity is left.
	 */
	private Activity resumed;

	/** Links the app's absolute data path to the data folder that Robolectric gave it, and reports Wi-Fi. */
	public AppHost() throws Exception {
		Path link = Paths.get(DATA);
		Files.createDirectories(link.getParent());
		// A link left by an earlier test points at that test's folder, so it is replaced; exists
		// follows links, so isSymbolicLink also catches a link whose target is gone.
		if (Files.isSymbolicLink(link) || Files.exists(link)) {
			Files.delete(link);
		}
		File data = app.getDataDir();
		data.mkdirs();
		Files.createSymbolicLink(link, data.toPath());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Both the active network and the Wi-Fi slot are set, so code asking either way sees
		// connected Wi-Fi; NetworkUtil.isNetworkAvailable, for one, returns true.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		serve();
	}

	/** Opens the manifest's launcher activity. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first launcher match is taken, so with several launcher activities only the first
		// opens.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		return open(new Intent(main).setClassName(app, info.activityInfo.name));
	}

	/** Opens the activity on top: the one below is paused, and stopped once the new one shows, as Android does. */
	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) {
		try {
			// The intent must name its component, and a class that does not load becomes an
			// IllegalStateException.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity below = resumed;
			if (below != null) {
				controllers.get(below).pause();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			int requestCode = requestCode(c.get(), intent);
			// Only a for-result start made from a screen below is recorded, so follow can later
			// hand the result back to that caller.
			if (below != null && requestCode >= 0) {
				forResult.put(c.get(), new Object[] { below, requestCode });
			}
			activities.add(c.get());
			controllers.put(c.get(), c);
			resumed = c.get();
			if (below != null) {
				controllers.get(below).stop();
			}
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The request code the intent was started with (-1 for startActivity), from the system's record. */
	private static int requestCode(Activity any, Intent intent) {
		ShadowActivity.IntentForResult r;
		// Records are consumed while searching, so any ahead of the match are dropped. The match
		// is by identity, so only the very Intent object open was given counts: launch passes a
		// new Intent, finds no record and gets -1.
		while ((r = shadowOf(any).getNextStartedActivityForResult()) != null) {
			if (r.intent == intent) {
				return r.requestCode;
			}
		}
		return -1;
	}

	/** Closes the top activity once it finishes and resumes the one below it, as Android does. */
	private void follow() {
		// Acts only once the top activity has called finish; otherwise a round of run leaves the
		// stack as it is.
		if (resumed == null || !resumed.isFinishing()) {
			return;
		}
		ActivityController<? extends Activity> done = controllers.get(resumed);
		// The finished screen pauses now but is stopped and destroyed last, after the screen below
		// has resumed, the order Android uses.
		done.pause();
		resumed = null;
		// Scans down from the newest for the first activity not finishing, passing over any others
		// that also finished.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				resumed = activities.get(i);
				controllers.get(resumed).restart();
				Object[] caller = forResult.remove(done.get());
				// The result goes back only when the recorded caller is the screen that resumes.
				// It arrives between restart and resume, with the code and data the finished
				// screen gave setResult.
				if (caller != null && caller[0] == resumed) {
					shadowOf(resumed).callOnActivityResult((Integer) caller[1], shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
				}
				controllers.get(resumed).resume();
				break;
			}
		}
		// With no screen left, resumed stays null and the finished one is still torn down.
		done.stop().destroy();
	}

	/** Goes back to the given screen: every activity open above it finishes and is destroyed, the top one first. */
	public void closeAbove(Activity bottom) {
		// Walks down from the newest until it meets bottom; if bottom is not in the list, every
		// screen is closed.
		for (int i = activities.size() - 1; i >= 0 && activities.get(i) != bottom; i--) {
			Activity a = activities.get(i);
			if (!a.isDestroyed()) {
				a.finish();
				if (a == resumed) {
					controllers.get(a).pause();
				}
				controllers.get(a).stop().destroy();
			}
		}
		// Bottom is not resumed here, and with resumed null the next follow has nothing to act on.
		resumed = null;
	}

	/** Builds the services the app started, destroys those stopped, connects its binds and opens the activities it started. */
	@SuppressWarnings("unchecked")
	public void serve() throws Exception {
		ShadowApplication sa = shadowOf(app);
		Intent intent;
		// Stops are handled before starts, so a stop and a new start queued in one round end with
		// a freshly built instance.
		while ((intent = sa.getNextStoppedService()) != null) {
			// a stopped service is destroyed; the next start builds a new one
			ComponentName cn = resolveService(intent);
			// services is keyed by class, so a stop for a service that was never built finds
			// nothing.
			Service s = cn == null ? null : services.remove(Class.forName(cn.getClassName()));
			if (s != null) {
				s.onDestroy();
			}
		}
		for (Iterator<Service> i = services.values().iterator(); i.hasNext();) {
			// a service that stopped itself is destroyed too
			Service s = i.next();
			// A service that called stopSelf is found here through its own shadow.
			if (shadowOf(s).isStoppedBySelf()) {
				i.remove();
				s.onDestroy();
			}
		}
		while ((intent = sa.getNextStartedService()) != null) {
			ComponentName cn = resolveService(intent);
			if (cn == null) {
				continue;
			}
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
			Service s = services.get(cls);
			// Only a new instance is bound: its onBind result is registered under its component,
			// so the app's bindService to that component connects to this binder. Later starts
			// keep the first binder.
			if (s == null) {
				s = Robolectric.buildService(cls, intent).create().get();
				services.put(cls, s);
				sa.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, s.onBind(intent));
			}
			s.onStartCommand(intent, 0, 1);
		}
		while ((intent = sa.getNextStartedActivity()) != null) {
			// An implicit intent opens the first matching activity of the app; an intent that
			// nothing matches is dropped.
			if (intent.getComponent() == null) {
				List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
				if (found.isEmpty()) {
					continue;
				}
				intent.setClassName(app, found.get(0).activityInfo.name);
			}
			open(intent);
			showTopTask();
		}
	}

	/** The running task as the system reports it: its top activity is the last one open. */
	private void showTopTask() {
		// Reports one task whose top is the newest activity not finishing; when none is left, the
		// earlier report stands.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = activities.get(i).getComponentName();
				shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
				return;
			}
		}
	}

	private ComponentName resolveService(Intent intent) {
		// An explicit component is used as given; an implicit intent is limited to the app's
		// package and takes the first match, or null when there is none.
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent(intent).setPackage(app.getPackageName()), 0);
		return found.isEmpty() ? null : new ComponentName(app, found.get(0).serviceInfo.name);
	}

	/** Idles the main looper and serves the host's part for the given time, while the app's threads run. */
	public void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			// Idling runs the main-thread work posted meanwhile, including callbacks the app's
			// threads posted during the sleep.
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			serve();
			showTopTask();
			// The sleep is wall-clock time in which the app's background threads and sockets
			// proceed; run(300) makes at most about 15 rounds, fewer when a round's own work takes
			// time.
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until an activity of the class is open and resumed, at most the given time; returns it or null. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T runUntil(Class<T> cls, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Checks after each 50 ms step, so the wait can overrun millis by up to one step. The
			// oldest matching activity not finishing is returned, even if another screen covers
			// it.
			run(50);
			for (Activity a : activities) {
				if (cls.isInstance(a) && !a.isFinishing()) {
					return (T) a;
				}
			}
		}
		return null;
	}

	/**
	 * Types the PIN when the host password dialog is showing. Whether a tap asks for it depends on whether the gateway's
	 * PIN MD5 came in after the link's last NO_CONNECTION event, which clears it: either is what a phone sees.
	 */
	public void enterPinIfAsked(String pin) throws Exception {
		Dialog pad = ShadowDialog.getLatestDialog();
		if (!(pad instanceof HostPwdDialog1) || !pad.isShowing()) {
			return;
		}
		int[] keys = {R.id.host_num0, R.id.host_num1, R.id.host_num2, R.id.host_num3, R.id.host_num4, R.id.host_num5,
				R.id.host_num6, R.id.host_num7, R.id.host_num8, R.id.host_num9};
		for (char c : pin.toCharArray()) {
			// Each character indexes keys by c - '0', so the pin must be decimal digits; any other
			// character falls outside the array and throws.
			pad.findViewById(keys[c - '0']).performClick();
		}
		pad.findViewById(R.id.host_ok).performClick();
		run(300);
	}

	/** Taps a main-screen tile, types the gateway stand-in's PIN (123456) if asked, and returns the screen it opens or null. */
	public <T extends Activity> T openTile(Activity main, int tile, Class<T> cls) throws Exception {
		main.findViewById(tile).performClick();
		run(300);
		enterPinIfAsked("123456");
		return runUntil(cls, 5000);
	}

	/**
	 * Adds the gateway of the given uuid as a person does on first use: Settings, Network, search, its Add button,
	 * then back to the main screen, which switches to it.
	 */
	public void addGateway(Activity main, String uuid) throws Exception {
		SystemSetting setting = openTile(main, R.id.setting, SystemSetting.class);
		setting.findViewById(R.id.search_layout).performClick();
		// 6.5 s of running lets the search gather its answers before the rows are read.
		run(6500);
		ListView found = (ListView) setting.findViewById(R.id.list_lv);
		// Only rows the ListView has laid out as child views are compared, so a gateway below the
		// shown rows is never clicked.
		for (int i = 0; i < found.getChildCount(); i++) {
			View row = found.getChildAt(i);
			if (uuid.equals(((TextView) row.findViewById(R.id.gatewayuuid)).getText().toString())) {
				row.findViewById(R.id.add_control_bt).performClick();
			}
		}
		run(3000);
		// Back finishes the settings screen; in the next run, follow resumes the main screen under
		// it.
		setting.onBackPressed();
		run(3000);
	}

	/** Starts the app and adds the gateway of the given uuid on its main screen, as the first use does. */
	public kotisuperMain launchAndAdd(String uuid) throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		launch();
		// Null if the main screen never shows within 20 s, and addGateway then fails on it.
		kotisuperMain main = runUntil(kotisuperMain.class, 20000);
		addGateway(main, uuid);
		return main;
	}

	/**
	 * The process ends, as on a device: the socket singletons and the watcher list outlive a test in this JVM, so the
	 * test's screens and services leave them.
	 */
	public void end() {
		// Screens and services are gathered into one list, since either may be a listener or a
		// watcher; nothing is finished or destroyed here.
		List<Object> parts = new ArrayList<Object>(activities);
		parts.addAll(services.values());
		for (Object o : parts) {
			if (o instanceof KOTIListener) {
				UDPControllSocket.getInstance().removeConnectionListener((KOTIListener) o);
				TCPControllSocket.getInstance().removeConnectionListener((KOTIListener) o);
			}
			if (o instanceof Watcher) {
				ConcreteWatched.getInstance().remove((Watcher) o);
			}
		}
	}

	/** Copies a folder's files into another, replacing what is there; a missing folder copies nothing. */
	public static void copy(File from, File to) {
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		to.mkdirs();
		for (File f : files) {
			try {
				if (f.isDirectory()) {
					copy(f, new File(to, f.getName()));
				} else {
					// Same-named files are overwritten; files already in the target that the
					// source lacks are kept.
					Files.copy(f.toPath(), new File(to, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Deletes a file or a whole tree depth first, children before their folder, since a folder
	 * must be empty to go; failures are not reported.
	 */
	public static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				delete(c);
			}
		}
		f.delete();
	}

	/** The texts that a person sees in the window, in order. */
	public static List<String> texts(View v, List<String> out) {
		// A hidden or gone view hides its whole subtree, so nothing below it is collected; only
		// each view's own flag is read.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Subclasses such as Button and EditText count too; empty texts are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
