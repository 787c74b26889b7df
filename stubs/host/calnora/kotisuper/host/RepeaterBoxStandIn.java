/*
 * Stand-in for a repeater box (a device on the LAN that the repeater screen finds and registers over UDP, JSON
 * messages of notes B §4.6), so that the app's code can run against it on this machine.
 *
 * The app sends to the system property kotisuper.box.target ("host:port", default 255.255.255.255:6902) and
 * listens on port 6902 itself, without SO_REUSEADDR; so on one machine the box listens on another port and the run
 * sets kotisuper.box.target=127.0.0.1:<listen>. Its answers go to the sender's address, port 6902.
 *
 * Start it on its own:
 *   mvn exec:java -Dexec.mainClass=calnora.kotisuper.host.RepeaterBoxStandIn -Dexec.args="id=0000B00000000002"
 * From a test: RepeaterBoxStandIn box = new RepeaterBoxStandIn(settings); box.start(); ... box.stop();
 *
 * Settings: a key given in the Properties (main: its arguments) wins over the system property
 * kotisuper.box.<key>, which wins over the default.
 *   address     address it binds                                  127.0.0.1
 *   listen      UDP port it listens on                            6903
 *   reply.port  port its answers go to                            6902
 *   id          box id (HEAD.DEVICEID of its answers)             0000B00000000001
 *   ip          its network IP (DEVICEFINDACK, GATEWAYCFGGETACK)  192.168.1.50
 *   port        its network port                                  6902
 *   mask        its subnet mask                                   255.255.255.0
 *   gwip        its network gateway                               192.168.1.1
 *   platform    its cloud platform address                        platform.example
 *   platform.port  its cloud platform port                        7000
 *
 * What it does (every answer echoes SERIALNUM, HEAD.DEVICEID is its id):
 * - DEVICEFINDREQ: DEVICEFINDACK with BODY.IP.
 * - REGISTERMAGICTOUCHREQ for its id: REGISTERMAGICTOUCHACK; the sender is then registered.
 * - GATEWAYCFGGET for its id from a registered sender: GATEWAYCFGGETACK with IP, PORT, MASK, GWIP, PLATF, PLATFPORT.
 * - HEARTBEAT for its id: HEARTBEATACK.
 * Requests for other ids are ignored.
 */
package calnora.kotisuper.host;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RepeaterBoxStandIn {
	public static final String PREFIX = "kotisuper.box.";

	private final String address;
	private final int listen;
	private final int replyPort;
	private final String id;
	private final String ip;
	private final int port;
	private final String mask;
	private final String gwip;
	private final String platform;
	private final int platformPort;

	private final Set<InetAddress> registered = Collections.synchronizedSet(new HashSet<InetAddress>());
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private DatagramSocket udp;

	public RepeaterBoxStandIn(Properties settings) {
		address = setting(settings, "address", "127.0.0.1");
		listen = Integer.parseInt(setting(settings, "listen", "6903"));
		replyPort = Integer.parseInt(setting(settings, "reply.port", "6902"));
		id = setting(settings, "id", "0000B00000000001");
		ip = setting(settings, "ip", "192.168.1.50");
		port = Integer.parseInt(setting(settings, "port", "6902"));
		mask = setting(settings, "mask", "255.255.255.0");
		gwip = setting(settings, "gwip", "192.168.1.1");
		platform = setting(settings, "platform", "platform.example");
		platformPort = Integer.parseInt(setting(settings, "platform.port", "7000"));
	}

	private static String setting(Properties settings, String key, String def) {
		return settings.getProperty(key, System.getProperty(PREFIX + key, def));
	}

	/** The value for the app's kotisuper.box.target. */
	public String getTarget() {
		return address + ":" + listen;
	}

	public String getId() {
		return id;
	}

	/** The INSTP of every message received, in order. */
	public List<String> getReceived() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	public synchronized void start() throws IOException {
		udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), listen));
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				receive();
			}
		}, "box " + id);
		t.setDaemon(true);
		t.start();
		log("started: id " + id + ", UDP " + getTarget() + ", answers to port " + replyPort);
	}

	public synchronized void stop() {
		if (udp != null) {
			udp.close();
		}
		registered.clear();
		log("stopped");
	}

	private void receive() {
		byte[] buf = new byte[8192];
		while (!udp.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
			} catch (IOException e) {
				return;
			}
			try {
				answer(new JSONObject(new String(buf, 0, p.getLength(), StandardCharsets.UTF_8)), p.getAddress());
			} catch (JSONException e) {
				log("not a box message from " + p.getAddress() + ": " + e.getMessage());
			}
		}
	}

	private void answer(JSONObject msg, InetAddress from) throws JSONException {
		JSONObject head = msg.getJSONObject("HEAD");
		String instp = msg.getJSONObject("BODY").getString("INSTP");
		boolean mine = id.equals(head.optString("DEVICEID"));
		received.add(instp);
		log("got " + instp + " for " + head.optString("DEVICEID") + " from " + from.getHostAddress());
		JSONObject body = new JSONObject();
		if (instp.equals("DEVICEFINDREQ")) {
			body.put("IP", ip);
		} else if (instp.equals("REGISTERMAGICTOUCHREQ") && mine) {
			registered.add(from);
		} else if (instp.equals("GATEWAYCFGGET") && mine && registered.contains(from)) {
			body.put("IP", ip).put("PORT", port).put("MASK", mask).put("GWIP", gwip).put("PLATF", platform)
					.put("PLATFPORT", platformPort);
		} else if (!(instp.equals("HEARTBEAT") && mine)) {
			return;
		}
		body.put("INSTP", (instp.endsWith("REQ") ? instp.substring(0, instp.length() - 3) : instp) + "ACK");
		JSONObject answerHead = new JSONObject().put("TIMESTAMP", System.currentTimeMillis() / 1000)
				.put("SERVICEID", head.optString("SERVICEID", "12345678")).put("VERSION", head.optString("VERSION", "V0.01"))
				.put("DEVICEID", id).put("SERIALNUM", head.optInt("SERIALNUM"));
		byte[] data = new JSONObject().put("HEAD", answerHead).put("BODY", body).toString().getBytes(StandardCharsets.UTF_8);
		try {
			udp.send(new DatagramPacket(data, data.length, from, replyPort));
		} catch (IOException e) {
			log("answer to " + from.getHostAddress() + " failed: " + e);
		}
	}

	private void log(String s) {
		System.out.println("[box " + id + "] " + s);
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		settings.load(new StringReader(String.join("\n", args)));
		RepeaterBoxStandIn box = new RepeaterBoxStandIn(settings);
		box.start();
		System.out.println("the app's setting: -Dkotisuper.box.target=" + box.getTarget());
		Thread.sleep(Long.MAX_VALUE);
	}
}
