/*
 * Stand-in for the home gateway (the device the app finds by SSDP, controls over UDP port 6877 and whose
 * SQLite DB it moves by FTP), so that the app's code can run against it on this machine.
 *
 * Start it on its own:
 *   mvn exec:java -Dexec.mainClass=calnora.kotisuper.host.GatewayStandIn [-Dkotisuper.gw.<key>=<value> ...]
 *     (or give <key>=<value> as program arguments: -Dexec.args="address=127.0.0.2 uuid=0000114087654321")
 * then type commands on stdin (see command()); it runs until "quit" or until it is killed.
 * From a test: GatewayStandIn gw = new GatewayStandIn(settings); gw.start(); ... gw.stop();
 *
 * Settings: a key given in the Properties (main: its arguments) wins over the system property
 * kotisuper.gw.<key>, which wins over the default.
 *   address     address it binds and answers from          127.0.0.1 (a second one can run on 127.0.0.2)
 *   uuid        gateway uuid: model code at chars 4-6, the host's RF id from char 8   0000114012345678
 *   name        gateway name                                Koti Gateway
 *   remotetag   remote control on "00FF" / off "0000"        00FF
 *   pin         host PIN; the password query answers md5(pin + "KOTI2015")   123456
 *   ssdp.port   UDP port that answers M-SEARCH               1900
 *   ftp.port    FTP port                                     21
 *   ftp.home    FTP home folder                              target/gateway/<uuid>
 *   ftp.schema  zip whose koti.db becomes koti.kotix when the home has none   src/main/assets/koti.zip
 *   kind        id prefix (2 hex digits, more allowed) of the devices that pairing finds   02
 *   sensor      what sensors measure: PM2.5, temperature, humidity, 4th value (average PM2.5 or
 *               formaldehyde), comma separated floats; sent as 4 IEEE-754 bit patterns in hex   35,22.5,45,33
 *   heartbeat   seconds between heartbeats                   5
 *
 * What it does:
 * - SSDP: answers an M-SEARCH (ST ssdp:all, upnp:rootdevice or its uuid) with "HTTP/1.1 200 OK" and the headers
 *   USN: uuid:<uuid>::upnp:rootdevice, NAME: <name>, REMOTETAG: <remotetag>, sent to the searcher.
 * - UDP <address>:6877 (frames: see GatewayFrame): REGISTERMAGICTOUCHREQ gets REGISTERMAGICTOUCHACK and makes the
 *   sender the app it pushes to; every other ...REQ gets its ...ACK (RESULT 0) echoing ID and SERIALNUM. HEARTBEAT
 *   (SERVERIP) goes to the app every few seconds. DEVICECONTROLREQ by CONTROLTYPE: 0/1/9/11 set the device's state
 *   and push it back as DEVICESTATEUPDATEREQ (TYPE 0); 2 answers logical states (ids 50...), 3 device states
 *   (VALUE 0003: defence zones), 10 zone states, 12 silences alarming zones and answers zone states, the model code
 *   answers TYPE <model code> with the PIN's MD5; 6/7/8 send an IR code out (getIrSent()). DEVICEID FFFFFFFF asks
 *   for all held devices. A device it holds no state for is off ("0000"); a sensor (70...) reports the readings.
 *   REGISTERSTARTREQ pairs a new device of the kind set (REGISTERDATAREQ DEVICEID/RFID), IRSTUDYSTARTREQ learns
 *   a code (IRSTUDYDATAREQ IRCODE/RFID, one more per pressIrKey() until IRSTUDYENDREQ), HISTORYALARMREQ answers
 *   HISTORYALARMRESPONSE records of the zone alarms raised here, GATEWAYNAMESETREQ / GATEWAYREMOTECONTROLREQ change
 *   the name / remote tag that SSDP advertises. SYNCDATAREQ: the uploaded UPDATEFILE becomes koti.kotix when its
 *   MD5 is FILEMD5. A tamper report (raiseTamperReport(), stdin "tamper") pushes that password answer unasked.
 * - FTP <address>:<ftp.port>: anonymous (any password) and ftp/ftp, both in the home folder, reading and writing
 *   (koti.kotix, update.kotix).
 * Zone states: 0000 disarmed, 0001 armed, 0002 alarm, 0004 trouble; control value 0003 silences an alarm (back to
 * armed).
 */
package calnora.kotisuper.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class GatewayStandIn {

	public static final int PORT = 6877;
	public static final String PREFIX = "kotisuper.gw.";

	public static final String DISARM = "0000";
	public static final String ARM = "0001";
	public static final String ALARM = "0002";
	public static final String SILENCE = "0003";
	public static final String TROUBLE = "0004";

	private final String address;
	private final String uuid;
	private final String model;
	private final String pin;
	private final int ssdpPort;
	private final int ftpPort;
	private final File ftpHome;
	private final File schemaZip;
	private final String kind;
	private final String sensorReading;
	private final int heartbeatSeconds;
	private volatile String name;
	private volatile String remoteTag;

	/** Held device states by device id (ids compared without case, kept as first written). */
	private final Map<String, String> states = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/** Zone alarms raised here: ALARMTIME, AREA, DESCRIPTION, DISALARMTIME ("" while not cleared). */
	private final List<String[]> alarms = new ArrayList<String[]>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> irSent = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger serial = new AtomicInteger();
	private int paired;
	private int irCodes;
	private volatile String learning;
	private volatile InetSocketAddress app;

	private DatagramSocket udp;
	private DatagramSocket ssdp;
	private FtpServer ftp;
	private ScheduledExecutorService timer;

	public GatewayStandIn(Properties settings) {
		address = setting(settings, "address", "127.0.0.1");
		uuid = setting(settings, "uuid", "0000114012345678");
		model = uuid.substring(4, 7);
		name = setting(settings, "name", "Koti Gateway");
		remoteTag = setting(settings, "remotetag", "00FF");
		pin = setting(settings, "pin", "123456");
		ssdpPort = Integer.parseInt(setting(settings, "ssdp.port", "1900"));
		ftpPort = Integer.parseInt(setting(settings, "ftp.port", "21"));
		ftpHome = new File(setting(settings, "ftp.home", "target/gateway/" + uuid));
		schemaZip = new File(setting(settings, "ftp.schema", "src/main/assets/koti.zip"));
		kind = setting(settings, "kind", "02").toUpperCase();
		String[] values = setting(settings, "sensor", "35,22.5,45,33").split(",");
		sensorReading = sensorHex(Float.parseFloat(values[0].trim()), Float.parseFloat(values[1].trim()),
				Float.parseFloat(values[2].trim()), Float.parseFloat(values[3].trim()));
		heartbeatSeconds = Integer.parseInt(setting(settings, "heartbeat", "5"));
	}

	private static String setting(Properties settings, String key, String def) {
		return settings.getProperty(key, System.getProperty(PREFIX + key, def));
	}

	public synchronized void start() throws IOException {
		InetAddress bind = InetAddress.getByName(address);
		udp = new DatagramSocket(new InetSocketAddress(bind, PORT));
		ssdp = new DatagramSocket(new InetSocketAddress(bind, ssdpPort));
		startFtp();
		timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "gateway " + address + " timer");
				t.setDaemon(true);
				return t;
			}
		});
		daemon("udp", new Runnable() {

			@Override
			public void run() {
				receiveUdp();
			}
		});
		daemon("ssdp", new Runnable() {

			@Override
			public void run() {
				receiveSsdp();
			}
		});
		timer.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				InetSocketAddress to = app;
				if (to != null) {
					send(to, list(GatewayFrame.body("HEARTBEAT", "SERVERIP", address)));
				}
			}
		}, heartbeatSeconds, heartbeatSeconds, TimeUnit.SECONDS);
		log("started: uuid " + uuid + ", name " + name + ", UDP " + PORT + ", SSDP " + ssdpPort + ", FTP " + ftpPort
				+ " in " + ftpHome.getAbsolutePath());
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.shutdownNow();
		}
		if (udp != null) {
			udp.close();
		}
		if (ssdp != null) {
			ssdp.close();
		}
		if (ftp != null) {
			ftp.stop();
		}
		app = null;
		log("stopped");
	}

	// ---- API for the one running it (tests, or main's commands)

	/** A zone detects an alarm: state 0002, a history record, pushed to the app. */
	public void raiseZoneAlarm(String zoneId, String description) {
		synchronized (this) {
			states.put(zoneId, ALARM);
			alarms.add(new String[] { historyTime(), zoneId, description, "" });
		}
		push(zoneId, ALARM);
	}

	/** A sensor measures new values; pushed to the app as 4 float bit patterns. */
	public void setSensorReading(String deviceId, float pm25, float temperature, float humidity, float fourth) {
		push(deviceId, set(deviceId, sensorHex(pm25, temperature, humidity, fourth)));
	}

	/** A device changes by itself (e.g. switched at the wall); pushed to the app. */
	public void setDeviceState(String deviceId, String value) {
		push(deviceId, set(deviceId, value));
	}

	/** A remote key pressed in front of the gateway while it learns IR codes; false when it is not learning. */
	public boolean pressIrKey() {
		String channel = learning;
		InetSocketAddress to = app;
		if (channel == null || to == null) {
			return false;
		}
		send(to, list(GatewayFrame.body("IRSTUDYDATAREQ", "IRCODE", nextIrCode(channel), "RFID", channel)));
		return true;
	}

	/** The host is opened or moved (tamper): it reports its password MD5 again; false when no app is linked. */
	public boolean raiseTamperReport() {
		InetSocketAddress to = app;
		if (to != null) {
			send(to, list(passwordBody(uuid.substring(8))));
		}
		return to != null;
	}

	public synchronized Map<String, String> getDeviceStates() {
		return new TreeMap<String, String>(states);
	}

	public synchronized String getDeviceState(String deviceId) {
		return states.get(deviceId);
	}

	/** The IR codes sent out (DEVICECONTROLREQ types 6/7/8), in order. */
	public List<String> getIrSent() {
		return new ArrayList<String>(irSent);
	}

	/** INSTP of every frame received on UDP, in order. */
	public List<String> getReceived() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/** The app it pushes to, null before a REGISTERMAGICTOUCHREQ. */
	public InetSocketAddress getApp() {
		return app;
	}

	/** What the password query answers: md5(pin + "KOTI2015"), lowercase hex. */
	public String getHostPasswordMd5() {
		return md5(pin + "KOTI2015");
	}

	public String getAddress() {
		return address;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getRemoteTag() {
		return remoteTag;
	}

	public File getFtpHome() {
		return ftpHome;
	}

	// ---- UDP protocol

	private void receiveUdp() {
		byte[] buf = new byte[65536];
		while (!udp.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
			} catch (IOException e) {
				break;
			}
			InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
			try {
				handle(GatewayFrame.parse(p.getData(), p.getLength()), from);
			} catch (Exception e) {
				log("dropped a frame from " + from + ": " + e);
			}
		}
	}

	private void handle(GatewayFrame frame, InetSocketAddress from) {
		String instp = frame.instp();
		received.add(instp);
		if (!instp.equals("HEARTBEATACK")) {
			log("<- " + frame.bodies + " from " + from);
		}
		if (instp.equals("REGISTERMAGICTOUCHREQ")) {
			app = from;
			reply(frame, from, GatewayFrame.body("REGISTERMAGICTOUCHACK", "NAME", name));
			return;
		}
		if (!instp.endsWith("REQ")) {
			// the app's acks of pushes and heartbeats
			return;
		}
		Map<String, String> first = frame.bodies.get(0);
		InetSocketAddress to = app != null ? app : from;
		if (instp.equals("HISTORYALARMREQ")) {
			reply(frame, from, ack("HISTORYALARMACK"));
			List<String> records = history(first.get("STARTTIME"), first.get("STOPTIME"));
			if (!records.isEmpty()) {
				send(from, records);
			}
			return;
		}
		reply(frame, from, ack(instp.substring(0, instp.length() - 3) + "ACK"));
		if (instp.equals("DEVICECONTROLREQ")) {
			control(frame.bodies, to);
		} else if (instp.equals("REGISTERSTARTREQ")) {
			pair(first.get("RFID"), to);
		} else if (instp.equals("IRSTUDYSTARTREQ")) {
			learning = first.get("RFID");
			later(new Runnable() {

				@Override
				public void run() {
					pressIrKey();
				}
			});
		} else if (instp.equals("IRSTUDYENDREQ")) {
			learning = null;
		} else if (instp.equals("SYNCDATAREQ")) {
			takeUpload(first.get("UPDATEFILE"), first.get("FILEMD5"));
		} else if (instp.equals("GATEWAYNAMESETREQ") && first.get("NAME") != null) {
			name = first.get("NAME");
		} else if (instp.equals("GATEWAYREMOTECONTROLREQ") && first.get("VALUE") != null) {
			remoteTag = first.get("VALUE");
		}
	}

	private void control(List<Map<String, String>> bodies, InetSocketAddress to) {
		List<String> pushes = new ArrayList<String>();
		for (Map<String, String> b : bodies) {
			String type = String.valueOf(b.get("CONTROLTYPE"));
			String id = b.get("DEVICEID") == null ? "" : b.get("DEVICEID");
			String value = b.get("VALUE");
			if (type.equals(model)) {
				send(to, list(passwordBody(id)));
			} else if (type.equals("0") || type.equals("1") || type.equals("9") || type.equals("11")) {
				pushes.add(stateBody(id, set(id, value)));
			} else if (type.equals("6") || type.equals("7") || type.equals("8")) {
				irSent.add(value);
			} else if (type.equals("2")) {
				query(pushes, id, "50", true);
			} else if ((type.equals("3") && SILENCE.equals(value)) || type.equals("10")) {
				query(pushes, id, "00", true);
			} else if (type.equals("3")) {
				query(pushes, id, "50", false);
			} else if (type.equals("12")) {
				silenceAll();
				query(pushes, "", "00", true);
			}
		}
		if (!pushes.isEmpty()) {
			send(to, pushes);
		}
	}

	/** States of one device, or of all held ones (id FFFFFFFF or empty) whose id starts (or not) with prefix. */
	private synchronized void query(List<String> out, String id, String prefix, boolean starts) {
		if (id.isEmpty() || id.equalsIgnoreCase("FFFFFFFF")) {
			for (Map.Entry<String, String> e : states.entrySet()) {
				if (e.getKey().startsWith(prefix) == starts) {
					out.add(stateBody(e.getKey(), e.getValue()));
				}
			}
		} else {
			String value = states.get(id);
			out.add(stateBody(id, value != null ? value : id.startsWith("70") ? sensorReading : DISARM));
		}
	}

	private synchronized String set(String id, String value) {
		String old = states.get(id);
		if (id.startsWith("00")) {
			if (SILENCE.equals(value)) {
				value = isAlarm(old) ? ARM : old != null ? old : DISARM;
			}
			if (isAlarm(old) && !isAlarm(value)) {
				for (String[] alarm : alarms) {
					if (alarm[1].equalsIgnoreCase(id) && alarm[3].isEmpty()) {
						alarm[3] = historyTime();
					}
				}
			}
		}
		states.put(id, value);
		return value;
	}

	private synchronized void silenceAll() {
		for (String id : new ArrayList<String>(states.keySet())) {
			if (id.startsWith("00") && isAlarm(states.get(id))) {
				set(id, SILENCE);
			}
		}
	}

	private static boolean isAlarm(String state) {
		return ALARM.equals(state) || TROUBLE.equals(state);
	}

	private void pair(final String rfid, final InetSocketAddress to) {
		final String id;
		synchronized (this) {
			String next;
			do {
				next = kind + String.format("%0" + Math.max(1, 8 - kind.length()) + "X", ++paired);
			} while (states.containsKey(next));
			id = next;
			states.put(id, id.startsWith("70") ? sensorReading : DISARM);
		}
		later(new Runnable() {

			@Override
			public void run() {
				send(to, list(GatewayFrame.body("REGISTERDATAREQ", "DEVICEID", id, "RFID", rfid)));
			}
		});
	}

	private synchronized String nextIrCode(String channel) {
		return String.format("%s%04X", channel, ++irCodes);
	}

	private synchronized List<String> history(String start, String stop) {
		List<String> out = new ArrayList<String>();
		for (String[] a : alarms) {
			if ((start == null || a[0].compareTo(start) >= 0) && (stop == null || a[0].compareTo(stop) <= 0)) {
				out.add(GatewayFrame.body("HISTORYALARMRESPONSE", "ALARMTIME", a[0], "AREA", a[1], "DESCRIPTION", a[2],
						"DISALARMTIME", a[3]));
			}
		}
		return out;
	}

	private void push(String id, String value) {
		InetSocketAddress to = app;
		if (to != null) {
			send(to, list(stateBody(id, value)));
		}
	}

	private static String stateBody(String id, String value) {
		return GatewayFrame.body("DEVICESTATEUPDATEREQ", "TYPE", "0", "DEVICEID", id, "VALUE", value);
	}

	/** The password report: TYPE = the model code, VALUE = the PIN's MD5. */
	private String passwordBody(String id) {
		return GatewayFrame.body("DEVICESTATEUPDATEREQ", "TYPE", model, "DEVICEID", id, "VALUE", getHostPasswordMd5());
	}

	private static String ack(String instp) {
		return GatewayFrame.body(instp, "RESULT", "0");
	}

	private void reply(GatewayFrame request, InetSocketAddress to, String body) {
		send(to, request.id != null ? request.id : uuid, request.serial != null ? request.serial : nextSerial(),
				list(body));
	}

	/** Pushes the bodies, in as many frames as they need, each with a serial number of its own. */
	private void send(InetSocketAddress to, List<String> bodies) {
		for (List<String> group : GatewayFrame.split(uuid, bodies)) {
			send(to, uuid, nextSerial(), group);
		}
	}

	private void send(InetSocketAddress to, String id, String serialNum, List<String> bodies) {
		try {
			byte[] frame = GatewayFrame.build(id, serialNum, bodies);
			udp.send(new DatagramPacket(frame, frame.length, to));
			if (!bodies.get(0).startsWith("<BODY><INSTP>HEARTBEAT<")) {
				log("-> " + bodies.size() + " bod" + (bodies.size() == 1 ? "y " : "ies ") + bodies.get(0) + " to " + to);
			}
		} catch (IOException e) {
			log("send to " + to + " failed: " + e);
		}
	}

	private String nextSerial() {
		return String.format("%08x", serial.incrementAndGet());
	}

	/** Runs a device's answer a moment later, as the device takes a moment to answer. */
	private void later(Runnable r) {
		timer.schedule(r, 500, TimeUnit.MILLISECONDS);
	}

	// ---- SSDP

	private void receiveSsdp() {
		byte[] buf = new byte[4096];
		while (!ssdp.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				ssdp.receive(p);
			} catch (IOException e) {
				break;
			}
			String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			if (!text.startsWith("M-SEARCH")) {
				continue;
			}
			String st = header(text, "ST");
			if (st == null) {
				st = "upnp:rootdevice";
			}
			if (!st.equals("ssdp:all") && !st.equals("upnp:rootdevice") && !st.equalsIgnoreCase("uuid:" + uuid)) {
				continue;
			}
			String answer = "HTTP/1.1 200 OK\r\n"
					+ "CACHE-CONTROL: max-age=1800\r\n"
					+ "EXT:\r\n"
					+ "ST: " + st + "\r\n"
					+ "USN: uuid:" + uuid + (st.startsWith("uuid:") ? "" : "::upnp:rootdevice") + "\r\n"
					+ "NAME: " + name + "\r\n"
					+ "REMOTETAG: " + remoteTag + "\r\n"
					+ "\r\n";
			byte[] data = answer.getBytes(StandardCharsets.UTF_8);
			SocketAddress to = p.getSocketAddress();
			try {
				ssdp.send(new DatagramPacket(data, data.length, to));
				log("answered an M-SEARCH from " + to);
			} catch (IOException e) {
				log("SSDP answer to " + to + " failed: " + e);
			}
		}
	}

	private static String header(String text, String name) {
		for (String line : text.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	// ---- FTP

	private void startFtp() throws IOException {
		if (!ftpHome.isDirectory() && !ftpHome.mkdirs()) {
			throw new IOException("can't make " + ftpHome);
		}
		File db = new File(ftpHome, "koti.kotix");
		if (!db.exists()) {
			unzipSchema(db);
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(address);
		listener.setPort(ftpPort);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress(address);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		try {
			UserManager users = new PropertiesUserManagerFactory().createUserManager();
			users.save(user("anonymous", null));
			users.save(user("ftp", "ftp"));
			factory.setUserManager(users);
			ftp = factory.createServer();
			ftp.start();
		} catch (FtpException e) {
			throw new IOException("FTP server on " + address + ":" + ftpPort + " failed", e);
		}
	}

	private BaseUser user(String userName, String password) {
		BaseUser user = new BaseUser();
		user.setName(userName);
		user.setPassword(password);
		user.setHomeDirectory(ftpHome.getAbsolutePath());
		List<Authority> rights = new ArrayList<Authority>();
		rights.add(new WritePermission());
		user.setAuthorities(rights);
		return user;
	}

	private void unzipSchema(File db) throws IOException {
		if (!schemaZip.isFile()) {
			log("no " + schemaZip + ": the FTP home starts without koti.kotix");
			return;
		}
		ZipInputStream zip = new ZipInputStream(new FileInputStream(schemaZip));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.getName().endsWith("koti.db")) {
					Files.copy(zip, db.toPath());
					log("koti.kotix is the empty schema DB from " + schemaZip);
					return;
				}
			}
			log("no koti.db in " + schemaZip);
		} finally {
			zip.close();
		}
	}

	// ---- helpers

	private static String sensorHex(float pm25, float temperature, float humidity, float fourth) {
		return String.format("%08X%08X%08X%08X", Float.floatToIntBits(pm25), Float.floatToIntBits(temperature),
				Float.floatToIntBits(humidity), Float.floatToIntBits(fourth));
	}

	private static String historyTime() {
		return new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
	}

	private static List<String> list(String body) {
		List<String> list = new ArrayList<String>();
		list.add(body);
		return list;
	}

	/** The DB the app uploaded under another name (UPDATEFILE) becomes koti.kotix when its MD5 is the one announced. */
	private void takeUpload(String file, String md5) {
		File upload = new File(ftpHome, String.valueOf(file));
		try {
			if (upload.isFile() && hex(digest().digest(Files.readAllBytes(upload.toPath()))).equalsIgnoreCase(md5)) {
				Files.copy(upload.toPath(), new File(ftpHome, "koti.kotix").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				log("took " + file + " as koti.kotix");
			}
		} catch (IOException e) {
			log("could not take " + file + ": " + e);
		}
	}

	static String md5(String text) {
		return hex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		return String.format("%032x", new BigInteger(1, bytes));
	}

	private void daemon(String what, Runnable r) {
		Thread t = new Thread(r, "gateway " + address + " " + what);
		t.setDaemon(true);
		t.start();
	}

	private void log(String text) {
		System.out.println("gateway " + address + ": " + text);
	}

	// ---- main

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0) {
				settings.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
			}
		}
		GatewayStandIn gateway = new GatewayStandIn(settings);
		gateway.start();
		System.out.println("commands: alarm <zone id> [text] | sensor <device id> <pm2.5> <temperature> <humidity> <4th>"
				+ " | state <device id> <value> | ir | tamper | states | quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (!gateway.command(line.trim())) {
				gateway.stop();
				System.exit(0);
			}
		}
		// no stdin (e.g. started in the background): serve until killed
		Thread.sleep(Long.MAX_VALUE);
	}

	/** One stdin command; false for quit. */
	private boolean command(String line) {
		String[] w = line.split("\\s+", 3);
		try {
			if (w[0].equals("quit")) {
				return false;
			} else if (w[0].equals("alarm") && w.length >= 2) {
				raiseZoneAlarm(w[1], w.length > 2 ? w[2] : "Zone " + w[1] + " alarm");
			} else if (w[0].equals("sensor") && w.length == 3) {
				String[] v = w[2].split("\\s+");
				setSensorReading(w[1], Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]),
						Float.parseFloat(v[3]));
			} else if (w[0].equals("state") && w.length == 3) {
				setDeviceState(w[1], w[2]);
			} else if (w[0].equals("ir")) {
				System.out.println(pressIrKey() ? "IR code sent" : "not learning IR codes");
			} else if (w[0].equals("tamper")) {
				System.out.println(raiseTamperReport() ? "tamper report sent" : "no app linked");
			} else if (w[0].equals("states")) {
				System.out.println(getDeviceStates());
			} else if (!line.isEmpty()) {
				System.out.println("unknown command: " + line);
			}
		} catch (RuntimeException e) {
			System.out.println("bad command " + line + ": " + e);
		}
		return true;
	}
}
