/*
 * Stand-in for the app's update server (http://updates.example/, a name that stubs/hosts maps to this machine), so
 * that the update check (Http.checkUpdate, UpdateHelper) and the download of a newer version (UpdateActivity) can
 * run here.
 *
 * Start it on its own (root, for port 80):
 *   mvn exec:java -Dexec.mainClass=calnora.kotisuper.host.UpdateServerStandIn -Dexec.args="code=2 name=1.1 apk=my.apk"
 * From a test: UpdateServerStandIn s = new UpdateServerStandIn(settings); s.start(); s.publish(release); s.stop();
 *
 * Settings: a key given in the Properties (main: its arguments) wins over the system property kotisuper.update.<key>,
 * which wins over the default.
 *   address  address it binds                                      127.0.0.1
 *   port     HTTP port                                             80
 *   code     versionCode of the release it holds                    1
 *   name     versionName of that release                           1.0
 *   note     release notes, comma separated                        (empty)
 *   date     release date                                          today, yyyy-MM-dd
 *   apk      file that is the release's package                    (none: the package URL answers 404)
 *
 * What it does:
 * - POST or GET /app/<language>.xml (the app asks zh.xml or en.xml): the release it holds, as
 *   <update><versionCode/><versionName/><downloadUrl/><releaseNote/><versionData/></update>; downloadUrl is
 *   http://<the Host the request named>/app/kotisuper-<name>.apk.
 * - GET /app/kotisuper-<name>.apk of the release it holds: the package's bytes.
 * - publish(release) replaces the release it holds (the same keys code, name, note, date, apk), as an upload of a
 *   new version does. Anything else answers 404. Each answer closes its connection.
 */
package calnora.kotisuper.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateServerStandIn implements HttpHandler {

	public static final String PREFIX = "kotisuper.update.";

	private final String address;
	private final int port;
	private final Properties release = new Properties();
	private HttpServer server;

	public UpdateServerStandIn(Properties settings) {
		address = setting(settings, "address", "127.0.0.1");
		port = Integer.parseInt(setting(settings, "port", "80"));
		Properties held = new Properties();
		for (String key : new String[] {"code", "name", "note", "date", "apk"}) {
			String value = setting(settings, key, null);
			if (value != null) {
				held.setProperty(key, value);
			}
		}
		publish(held);
	}

	private static String setting(Properties settings, String key, String fallback) {
		String value = settings.getProperty(key);
		return value != null ? value : System.getProperty(PREFIX + key, fallback);
	}

	/** Holds a new release from now on: keys code, name, note, date, apk (missing ones take the defaults). */
	public synchronized void publish(Properties r) {
		release.clear();
		release.setProperty("code", r.getProperty("code", "1"));
		release.setProperty("name", r.getProperty("name", "1.0"));
		release.setProperty("note", r.getProperty("note", ""));
		release.setProperty("date", r.getProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		if (r.getProperty("apk") != null) {
			release.setProperty("apk", r.getProperty("apk"));
		}
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/", this);
		server.start();
		System.out.println("Update server stand-in on http://" + address + ":" + port + "/app/, holding version "
				+ release.getProperty("code") + " (" + release.getProperty("name") + ")");
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream body = exchange.getRequestBody();
		while (body.read() != -1) {
			// the app's POST carries an empty form; read it before answering
		}
		String path = exchange.getRequestURI().getPath();
		byte[] out = null;
		String type = "text/xml; charset=UTF-8";
		synchronized (this) {
			String name = release.getProperty("name");
			if (path.matches("/app/[a-z]+\\.xml")) {
				String host = exchange.getRequestHeaders().getFirst("Host");
				out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n"
						+ "\t<versionCode>" + release.getProperty("code") + "</versionCode>\n"
						+ "\t<versionName>" + GatewayFrame.escape(name) + "</versionName>\n"
						+ "\t<downloadUrl>http://" + GatewayFrame.escape(host) + "/app/kotisuper-" + GatewayFrame.escape(name) + ".apk</downloadUrl>\n"
						+ "\t<releaseNote>" + GatewayFrame.escape(release.getProperty("note")) + "</releaseNote>\n"
						+ "\t<versionData>" + GatewayFrame.escape(release.getProperty("date")) + "</versionData>\n"
						+ "</update>\n").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/app/kotisuper-" + name + ".apk") && release.getProperty("apk") != null) {
				out = Files.readAllBytes(new File(release.getProperty("apk")).toPath());
				type = "application/vnd.android.package-archive";
			}
		}
		System.out.println("Update server stand-in: " + exchange.getRequestMethod() + " " + path + " -> "
				+ (out == null ? 404 : 200));
		if (out == null) {
			exchange.getResponseHeaders().set("Connection", "close");
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	public static void main(String[] args) throws Exception {
		// the arguments are key=value settings
		Properties settings = new Properties();
		settings.load(new StringReader(String.join("\n", args)));
		new UpdateServerStandIn(settings).start();
	}
}
