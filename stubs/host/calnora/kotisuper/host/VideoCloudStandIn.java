/*
 * Stand-in for the Ezviz video cloud (https://open.ys7.com/api/method, a name that stubs/hosts maps to this machine),
 * which both VideoLoginActivity (the token request) and the com.videogo SDK stand-in (stubs/lib: SMS code, camera
 * list) talk to. HTTPS with the certificate in stubs/video-cloud.p12 (CN and SAN open.ys7.com), which the run also
 * names as javax.net.ssl.trustStore.
 *
 * Start it on its own (root, for port 443):
 *   mvn exec:java -Dexec.mainClass=calnora.kotisuper.host.VideoCloudStandIn -Dexec.args="accounts=koti:5550100"
 * From a test: VideoCloudStandIn c = new VideoCloudStandIn(settings); c.start(); ... c.getSms(phone); c.stop();
 *
 * Settings: a key given in the Properties (main: its arguments) wins over the system property kotisuper.video.<key>,
 * which wins over the default.
 *   address    address it binds                                         127.0.0.1
 *   port       HTTPS port                                               443
 *   keystore   PKCS12 key store with its key and certificate            stubs/video-cloud.p12
 *   storepass  its password                                             kotisuper
 *   appkey     key of the app registered with the cloud                 YOUR_APP_KEY
 *   secret     that app's secret, which signs its requests              YOUR_SECRET_KEY
 *   accounts   account:phone, comma separated; account:phone:sms is an account whose next sign-in needs a code
 *              sent by SMS                                              koti:5550100
 *   cameras.<account>  its cameras, comma separated names; name:off is an offline one   (none)
 *
 * What it does (POST, JSON {"id","system":{"key","sign","time","ver"},"method","params":{...}}; answers
 * {"result":{"code":"200"|error,"msg","data"}}):
 * - Signed methods check system.key and system.sign = md5("name:value," for each param in name order +
 *   "method:<method>,time:<time>,secret:<secret>"); a wrong key or sign answers 10005.
 * - token/accessToken/get (signed, params userId, phone): an unknown account or another phone answers 10001; an
 *   account that needs an SMS code answers 10011; else a new access token (data accessToken, expireTime).
 * - msg/get (signed, params type, userId, phone): texts a new 6-digit code to the account's phone (printed, and
 *   given by getSms(phone)).
 * - msg/verify (params type, userId, phone, smsCode): the code last texted to that phone clears the account's SMS
 *   check; another code answers 10012.
 * - camera/list (params accessToken, pageStart, pageSize): that page of the token's account's cameras (data
 *   [{cameraId, cameraName, deviceSerial, channelNo, status 1 online / 0 offline}]); an unknown token answers 10002.
 */
package calnora.kotisuper.host;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class VideoCloudStandIn implements HttpHandler {

	public static final String PREFIX = "kotisuper.video.";

	private final String address;
	private final int port;
	private final String keystore;
	private final String storepass;
	private final String appKey;
	private final String secret;
	/** Phone of each account. */
	private final Map<String, String> phones = new HashMap<String, String>();
	/** Accounts whose next sign-in needs an SMS code. */
	private final Set<String> needSms = new HashSet<String>();
	/** Cameras of each account: {name, status}. */
	private final Map<String, List<String[]>> cameras = new HashMap<String, List<String[]>>();
	/** Account of each access token given out. */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** Last code texted to each phone. */
	private final Map<String, String> sms = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private HttpsServer server;

	public VideoCloudStandIn(Properties settings) {
		address = setting(settings, "address", "127.0.0.1");
		port = Integer.parseInt(setting(settings, "port", "443"));
		keystore = setting(settings, "keystore", "stubs/video-cloud.p12");
		storepass = setting(settings, "storepass", "kotisuper");
		appKey = setting(settings, "appkey", "YOUR_APP_KEY");
		secret = setting(settings, "secret", "YOUR_SECRET_KEY");
		for (String account : setting(settings, "accounts", "koti:5550100").split(",")) {
			String[] a = account.trim().split(":");
			if (a.length < 2) {
				continue;
			}
			phones.put(a[0], a[1]);
			if (a.length > 2 && a[2].equals("sms")) {
				needSms.add(a[0]);
			}
			List<String[]> list = new ArrayList<String[]>();
			String names = setting(settings, "cameras." + a[0], "");
			for (String name : names.split(",")) {
				if (name.trim().length() > 0) {
					String[] c = name.trim().split(":");
					list.add(new String[] {c[0], c.length > 1 && c[1].equals("off") ? "0" : "1"});
				}
			}
			cameras.put(a[0], list);
		}
	}

	private static String setting(Properties settings, String key, String fallback) {
		String value = settings.getProperty(key);
		return value != null ? value : System.getProperty(PREFIX + key, fallback);
	}

	public void start() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keystore);
		ks.load(in, storepass.toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, storepass.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(address, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/api/method", this);
		server.start();
		System.out.println("Video cloud stand-in on https://" + address + ":" + port + "/api/method, accounts "
				+ phones.keySet());
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The code last texted to the phone, or null. */
	public synchronized String getSms(String phone) {
		return sms.get(phone);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream body = exchange.getRequestBody();
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = body.read(buf)) > 0) {
			request.write(buf, 0, n);
		}
		JSONObject result = new JSONObject();
		try {
			JSONObject req = new JSONObject(new String(request.toByteArray(), StandardCharsets.UTF_8));
			String method = req.optString("method");
			synchronized (this) {
				call(method, req, result);
			}
			System.out.println("Video cloud stand-in: " + method + " " + req.optJSONObject("params") + " -> "
					+ result.opt("code"));
		} catch (JSONException e) {
			result = code(new JSONObject(), "10001", "bad request: " + e.getMessage());
		}
		byte[] out = ("{\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private void call(String method, JSONObject req, JSONObject result) throws JSONException {
		JSONObject params = req.optJSONObject("params");
		if (params == null) {
			code(result, "10001", "no params");
			return;
		}
		String user = params.optString("userId");
		String phone = params.optString("phone");
		boolean signed = method.equals("token/accessToken/get") || method.equals("msg/get");
		if (signed && !signedByApp(req, params, method)) {
			code(result, "10005", "appKey or sign wrong");
		} else if (method.equals("camera/list")) {
			// The token is looked up without checking its expireTime, so in this stub a token
			// keeps working after that time, unlike the Ezviz cloud, which answers 10002 once a
			// token has expired.
			String account = tokens.get(params.optString("accessToken"));
			if (account == null) {
				code(result, "10002", "accessToken unknown");
				return;
			}
			JSONArray data = new JSONArray();
			List<String[]> list = cameras.get(account);
			int start = params.optInt("pageStart") * params.optInt("pageSize", 10);
			for (int i = start; i < list.size() && i < start + params.optInt("pageSize", 10); i++) {
				String serial = account.toUpperCase() + (100000 + i);
				data.put(new JSONObject().put("cameraId", serial + "-1").put("cameraName", list.get(i)[0])
						.put("deviceSerial", serial).put("channelNo", 1).put("status", Integer.parseInt(list.get(i)[1])));
			}
			code(result, "200", "ok").put("data", data);
		} else if (!phone.equals(phones.get(user))) {
			code(result, "10001", "no such account with this phone");
		} else if (method.equals("token/accessToken/get")) {
			if (needSms.contains(user)) {
				code(result, "10011", "sms verification needed");
				return;
			}
			String token = "at." + new BigInteger(128, random).toString(16);
			tokens.put(token, user);
			code(result, "200", "ok").put("data", new JSONObject().put("accessToken", token)
					.put("expireTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
		} else if (method.equals("msg/get")) {
			String text = String.valueOf(100000 + random.nextInt(900000));
			sms.put(phone, text);
			System.out.println("Video cloud stand-in: SMS to " + phone + ": " + text);
			code(result, "200", "ok");
		} else if (method.equals("msg/verify")) {
			if (sms.get(phone) == null || !sms.get(phone).equals(params.optString("smsCode"))) {
				code(result, "10012", "sms code wrong");
				return;
			}
			sms.remove(phone);
			needSms.remove(user);
			code(result, "200", "ok");
		} else {
			code(result, "10001", "unknown method " + method);
		}
	}

	private boolean signedByApp(JSONObject req, JSONObject params, String method) throws JSONException {
		JSONObject system = req.optJSONObject("system");
		if (system == null || !appKey.equals(system.optString("key"))) {
			return false;
		}
		StringBuilder text = new StringBuilder();
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Iterator<String> keys = params.keys(); keys.hasNext();) {
			String key = keys.next();
			sorted.put(key, params.get(key).toString());
		}
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			text.append(e.getKey()).append(':').append(e.getValue()).append(',');
		}
		text.append("method:").append(method).append(",time:").append(system.opt("time")).append(",secret:").append(secret);
		return GatewayStandIn.md5(text.toString()).equals(system.optString("sign"));
	}

	private static JSONObject code(JSONObject result, String code, String msg) {
		try {
			return result.put("code", code).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		// the arguments are key=value settings
		Properties settings = new Properties();
		settings.load(new StringReader(String.join("\n", args)));
		new VideoCloudStandIn(settings).start();
	}
}
