/*
 * Stand-in for Google Talk (talk.google.com:5222, service gmail.com), a sign-in and chat
 * service that can't be had here. A small XMPP listener on 127.0.0.1:5222, without TLS,
 * that speaks what Smack 3.2.1's connect, login, sendPacket and packet listeners use:
 * the stream header and features, SASL PLAIN checked against stubs/talk-accounts.txt,
 * resource binding, session, an empty roster, presence and chat messages. A chat message
 * goes to the user it is addressed to; the gateway account answers each command it
 * receives with a reply naming the command and the sender. The test JVM resolves
 * talk.google.com to this machine through -Djdk.net.hosts.file=stubs/hosts; the
 * listener starts once per test JVM.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TalkStub {

	private static final String SERVICE = "gmail.com";
	private static boolean started;

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static String gateway;
	private static final Map<String, Session> online = new ConcurrentHashMap<String, Session>(); // by full address

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		for (String line : Files.readAllLines(Paths.get("stubs/talk-accounts.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f.length >= 2 && !f[0].startsWith("#")) {
				passwords.put(f[0], f[1]);
				if (f.length == 3 && f[2].equals("gateway")) {
					gateway = f[0];
				}
			}
		}
		try {
			final ServerSocket server = new ServerSocket(5222, 50, InetAddress.getByName("127.0.0.1"));
			Thread acceptor = new Thread("talk-stub") {
				public void run() {
					while (true) {
						try {
							final Socket socket = server.accept();
							new Thread("talk-stub-session") {
								public void run() {
									new Session(socket).serve();
								}
							}.start();
						} catch (IOException e) {
							return;
						}
					}
				}
			};
			acceptor.setDaemon(true);
			acceptor.start();
		} catch (BindException alreadyRunning) {
			// another copy of this class, loaded by another Robolectric sandbox, serves the port
		}
		started = true;
	}

	/** one client's stream */
	static class Session {
		private final Socket socket;
		private final Writer out;
		private String user; // bare address, once signed in
		private String jid; // full address, once bound

		Session(Socket socket) {
			this.socket = socket;
			Writer writer = null;
			try {
				writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				// serve() ends at once on the closed socket
			}
			this.out = writer;
		}

		synchronized void send(String xml) throws IOException {
			out.write(xml);
			out.flush();
		}

		void serve() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				StringBuilder element = new StringBuilder();
				int depth = 0;
				for (String token; (token = next(in)) != null;) {
					if (token.startsWith("<?") || (depth == 0 && !token.startsWith("<"))) {
						continue; // declaration, whitespace keep-alive
					}
					if (token.startsWith("<stream:stream")) {
						opened();
						continue;
					}
					if (token.startsWith("</stream:stream")) {
						send("</stream:stream>");
						break;
					}
					element.append(token);
					if (token.startsWith("</")) {
						depth--;
					} else if (token.startsWith("<") && !token.endsWith("/>")) {
						depth++;
					}
					if (depth == 0) {
						handle(element.toString());
						element.setLength(0);
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				if (jid != null) {
					online.remove(jid);
				}
				try {
					socket.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}

		/** a tag, or the text up to the next tag; null at the end of the stream */
		private static String next(BufferedReader in) throws IOException {
			StringBuilder token = new StringBuilder();
			in.mark(1);
			int c = in.read();
			if (c == -1) {
				return null;
			}
			if (c != '<') {
				while (c != -1 && c != '<') {
					token.append((char) c);
					in.mark(1);
					c = in.read();
				}
				in.reset();
				return token.toString();
			}
			char quote = 0;
			while (c != -1) {
				token.append((char) c);
				if (quote != 0) {
					quote = c == quote ? 0 : quote;
				} else if (c == '"' || c == '\'') {
					quote = (char) c;
				} else if (c == '>') {
					return token.toString();
				}
				c = in.read();
			}
			return null;
		}

		private void opened() throws IOException {
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
					+ " xmlns:stream=\"http://etherx.jabber.org/streams\" id=\"" + Integer.toHexString(hashCode())
					+ "\" from=\"" + SERVICE + "\" version=\"1.0\"><stream:features>"
					+ (user == null ? "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>"
							: "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>")
					+ "</stream:features>");
		}

		private void handle(String xml) throws IOException {
			String name = xml.substring(1).split("[\\s/>]", 2)[0];
			String id = attribute(xml, "id");
			if (name.equals("auth")) {
				// PLAIN: [authorization id] NUL authentication id NUL password
				String[] plain = new String(Base64.getDecoder().decode(content(xml, "auth").trim()), StandardCharsets.UTF_8).split("\0", -1);
				String address = plain.length == 3 ? (plain[1].contains("@") ? plain[1] : plain[1] + "@" + SERVICE) : "";
				if (plain.length == 3 && plain[2].equals(passwords.get(address))) {
					user = address;
					send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
				} else {
					send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
				}
			} else if (user == null) {
				return; // nothing else is served before sign-in
			} else if (name.equals("iq") && xml.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
				String resource = content(xml, "resource");
				jid = user + "/" + (resource == null || resource.isEmpty() ? "stub" : resource);
				online.put(jid, this);
				send("<iq type=\"result\" id=\"" + id + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>"
						+ jid + "</jid></bind></iq>");
			} else if (name.equals("iq") && xml.contains("jabber:iq:roster")) {
				send("<iq type=\"result\" id=\"" + id + "\" to=\"" + jid + "\"><query xmlns=\"jabber:iq:roster\"/></iq>");
			} else if (name.equals("iq") && !"result".equals(attribute(xml, "type")) && !"error".equals(attribute(xml, "type"))) {
				send("<iq type=\"result\" id=\"" + id + "\"/>"); // session and anything else asked
			} else if (name.equals("message") && content(xml, "body") != null) {
				String to = attribute(xml, "to"), body = content(xml, "body");
				String bare = to == null ? "" : to.split("/")[0];
				if (bare.equals(gateway)) {
					send("<message from=\"" + gateway + "/gateway\" to=\"" + jid + "\" type=\"chat\"><body>"
							+ escape("Command " + unescape(body) + " received from " + user) + "</body></message>");
				} else {
					for (Map.Entry<String, Session> peer : online.entrySet()) {
						if (peer.getKey().equals(to) || peer.getKey().startsWith(bare + "/")) {
							peer.getValue().send("<message from=\"" + jid + "\" to=\"" + peer.getKey()
									+ "\" type=\"chat\"><body>" + body + "</body></message>");
						}
					}
				}
			}
			// presence is taken and not passed on
		}

		private static String attribute(String xml, String name) {
			Matcher m = Pattern.compile("^<[^>]*?\\s" + name + "=(['\"])(.*?)\\1").matcher(xml);
			return m.find() ? unescape(m.group(2)) : null;
		}

		private static String content(String xml, String element) {
			Matcher m = Pattern.compile("<" + element + "(\\s[^>]*)?>(.*?)</" + element + ">", Pattern.DOTALL).matcher(xml);
			return m.find() ? m.group(2) : null;
		}

		private static String escape(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}

		private static String unescape(String text) {
			return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
		}
	}
}
