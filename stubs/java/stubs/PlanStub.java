/*
 * Working replacement for the operator and plan lookup at https://www.freecharge.in/rest/...,
 * which can't be reached here. An HTTPS server on 127.0.0.1:443 that looks up a number's
 * operator and circle in stubs/plan-prefixes.txt (longest prefix) and an operator's plans
 * in a circle in stubs/plans.txt, and answers in the JSON that FragmentRecharge.getOperator
 * reads. The test JVM resolves www.freecharge.in to this machine through stubs/hosts and
 * trusts its certificate, which the build makes with keytool into target/, through
 * javax.net.ssl.trustStore; the server takes its key from that same file. It starts once
 * per test JVM, from inside a running test: its TLS then comes from the same security
 * providers that the Robolectric sandbox gives the app.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlanStub implements HttpHandler {

	private static boolean started;

	private final List<String[]> prefixes = new ArrayList<String[]>();
	private final List<String[]> plans = new ArrayList<String[]>();

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		PlanStub lookup = new PlanStub();
		for (String line : Files.readAllLines(Paths.get("stubs/plan-prefixes.txt"))) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				lookup.prefixes.add(line.trim().split("\\s+", 4));
			}
		}
		for (String line : Files.readAllLines(Paths.get("stubs/plans.txt"))) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				lookup.plans.add(line.split("\\|"));
			}
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		keys.load(in, password);
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		try {
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/rest/", lookup);
			server.start();
		} catch (BindException alreadyRunning) {
			// another copy of this class, loaded by another Robolectric sandbox, serves the port
		}
		started = true;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String json = null;
		if (path.length == 6 && path[2].equals("operators") && path[3].equals("mapping")) {
			// /rest/operators/mapping/V/<mobno>
			String[] best = null;
			for (String[] p : prefixes) {
				if (path[5].startsWith(p[0]) && (best == null || p[0].length() > best[0].length())) {
					best = p;
				}
			}
			json = "{\"prefixData\":[" + (best == null ? "" : "{\"operatorMasterId\":" + quote(best[1])
					+ ",\"circleMasterId\":" + quote(best[2]) + ",\"circleName\":" + quote(best[3]) + "}") + "]}";
		} else if (path.length == 6 && path[2].equals("plans")) {
			// /rest/plans/<opr>/<cir>/Mobile
			StringBuilder list = new StringBuilder();
			for (String[] p : plans) {
				if (p[0].equals(path[3]) && p[1].equals(path[4])) {
					list.append(list.length() == 0 ? "" : ",").append("{\"name\":" + quote(p[2]) + ",\"talktime\":"
							+ quote(p[3]) + ",\"validity\":" + quote(p[4]) + ",\"amount\":" + quote(p[5])
							+ ",\"description\":" + quote(p[6]) + "}");
				}
			}
			json = "{\"ALL_RECHARGE_PLANS\":[" + list + "]}";
		}
		byte[] body = (json == null ? "Not found" : json).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", json == null ? "text/plain" : "application/json");
		exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
