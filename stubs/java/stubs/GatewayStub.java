/*
 * Stand-in for the recharge gateway (/SmsRechargeRequest), a server that commands the
 * operators' systems and can't be had here. A plain HTTP server on 127.0.0.1:4029: it
 * keeps the accounts of stubs/gateway-accounts.txt, the transactions it has served and
 * the complaints it has taken, and works out each reply from them and the request
 * (Mob=<caller>&message=<command>). The app's requests reach it unchanged through the
 * test JVM's http.proxyHost and http.proxyPort; it starts once per test JVM.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class GatewayStub implements HttpHandler {

	static class Account {
		String mobile, name, pin, parent;
		BigDecimal balance;
		final List<String[]> ledger = new ArrayList<String[]>(); // credit or debit, then the 7 fields of crlist/drlist
	}

	static class Transaction {
		String time, mobile, number, operator, txnId, rechargeId;
		BigDecimal amount;
	}

	private static boolean started;

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final List<Transaction> transactions = new ArrayList<Transaction>();
	private final List<String[]> complaints = new ArrayList<String[]>(); // number, caller, recharge id, remarks, status
	private final Random random = new Random();
	private int nextId = 1;

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		GatewayStub gateway = new GatewayStub();
		for (String line : Files.readAllLines(Paths.get("stubs/gateway-accounts.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 5 && !f[0].startsWith("#")) {
				Account account = gateway.open(f[0], f[1], f[2], f[4].equals("-") ? null : f[4]);
				account.balance = new BigDecimal(f[3]);
				gateway.book(account, true, account.balance, account.name, "Opening", "Opening balance");
			}
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 4029), 0);
			server.createContext("/SmsRechargeRequest", gateway);
			server.start();
		} catch (BindException alreadyRunning) {
			// another copy of this class, loaded by another Robolectric sandbox, serves the port
		}
		started = true;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String mob = query.get("Mob"), message = query.get("message");
		byte[] body = (mob == null || message == null ? "Mob and message are needed."
				: answer(mob, message.trim())).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	synchronized String answer(String mob, String message) {
		String[] w = message.split("\\s+");
		String command = w[0].toLowerCase(Locale.ROOT);
		Account me = accounts.get(mob);
		if (me == null) {
			return command.equals("auth") ? "False" : "Mobile No " + mob + " is not registered.";
		}
		Integer words = WORDS.get(command);
		if (words == null) {
			return "Unknown command: " + w[0];
		}
		boolean pinOptional = command.equals("com") || command.equals("comstatus");
		if (w.length != words && !(pinOptional && w.length == words - 1)) {
			return "Wrong format for " + w[0] + ".";
		}
		if (command.equals("chgpin")) {
			if (!me.pin.equals(w[1])) {
				return "Old PIN is incorrect.";
			}
			me.pin = w[2];
			return "New PIN of MobileNo " + me.mobile + " is " + me.pin;
		}
		if (!(command.equals("auth") || (pinOptional && w.length < words)) && !me.pin.equals(w[w.length - 1])) {
			return "Invalid PIN.";
		}
		switch (command) {
		case "auth":
			return me.pin.equals(w[1]) ? "True" : "False";
		case "rr":
		case "stv":
		case "dth":
			return recharge(me, w[1], w[2], w[3]);
		case "bal":
			return "Your balance is Rs " + me.balance;
		case "status":
			for (int i = transactions.size() - 1; i >= 0; i--) {
				Transaction t = transactions.get(i);
				if (t.mobile.equals(me.mobile) && t.number.equals(w[1])) {
					return "Status of " + t.number + ": Success</br>Rs " + t.amount + " " + t.operator + " on " + t.time
							+ "</br>Transaction ID " + t.txnId + ", Recharge ID " + t.rechargeId;
				}
			}
			return "No recharge found for " + w[1] + ".";
		case "last25":
			StringBuilder last = new StringBuilder();
			int count = 0;
			for (int i = transactions.size() - 1; i >= 0 && count < 25; i--) {
				Transaction t = transactions.get(i);
				if (t.mobile.equals(me.mobile)) {
					last.append(t.time + "*" + t.number + "*" + t.operator + "*" + t.amount + "*" + t.txnId + "*" + t.rechargeId + "||");
					count++;
				}
			}
			return count == 0 ? "No transactions found." : last + "Balance Rs " + me.balance;
		case "crlist":
		case "drlist":
			StringBuilder list = new StringBuilder();
			for (int i = me.ledger.size() - 1; i >= 0; i--) {
				String[] entry = me.ledger.get(i);
				if (entry[0].equals(command.equals("crlist") ? "Credit" : "Debit")) {
					list.append(String.join("*", entry[1], entry[2], entry[0], entry[3], entry[4], entry[5], entry[6]) + "<br>");
				}
			}
			return list.length() == 0 ? "No entries found." : list + "Balance Rs " + me.balance;
		case "reg":
			if (!w[2].matches("\\d{10}")) {
				return "Invalid Mobile No " + w[2] + ".";
			}
			if (accounts.containsKey(w[2])) {
				return "Mobile No " + w[2] + " is already registered.";
			}
			Account user = open(w[2], w[1], newPin(), me.mobile);
			user.balance = BigDecimal.ZERO;
			return "User " + user.name + " registered with Mobile No " + user.mobile + ". PIN " + user.pin;
		case "com":
			for (Transaction t : transactions) {
				if (t.mobile.equals(me.mobile) && t.rechargeId.equals(w[1])) {
					String number = String.valueOf(5000 + nextId++);
					complaints.add(new String[] { number, me.mobile, t.rechargeId, w[2], "Open" });
					return "Complaint registered. Complaint No " + number + " for Recharge ID " + t.rechargeId + ".";
				}
			}
			return "Recharge ID " + w[1] + " not found.";
		case "comstatus":
			for (int i = complaints.size() - 1; i >= 0; i--) {
				String[] c = complaints.get(i);
				if (c[1].equals(me.mobile) && (c[0].equals(w[1]) || c[2].equals(w[1]))) {
					return "Complaint No " + c[0] + " for Recharge ID " + c[2] + ": " + c[4] + " (" + c[3] + ")";
				}
			}
			return "No complaint found for " + w[1] + ".";
		}
		// the rest act on a downline account of the caller
		Account downline = accounts.get(w[1]);
		if (downline == null || !me.mobile.equals(downline.parent)) {
			return "Mobile No " + w[1] + " is not your downline.";
		}
		switch (command) {
		case "chkbal":
			return "Balance of " + downline.mobile + " (" + downline.name + ") is Rs " + downline.balance;
		case "rstpin":
			downline.pin = newPin();
			return "New PIN of MobileNo " + downline.mobile + " is " + downline.pin;
		default: // tfr, ret
			boolean transfer = command.equals("tfr");
			Account from = transfer ? me : downline, to = transfer ? downline : me;
			BigDecimal amount = amount(w[2]);
			if (amount == null) {
				return "Invalid amount " + w[2] + ".";
			}
			if (from.balance.compareTo(amount) < 0) {
				return "Insufficient balance of " + from.mobile + ": Rs " + from.balance + ".";
			}
			from.balance = from.balance.subtract(amount);
			to.balance = to.balance.add(amount);
			String type = transfer ? "Transfer" : "Revert";
			book(from, false, amount, to.name, type, "To " + to.mobile);
			book(to, true, amount, from.name, type, "From " + from.mobile);
			return "Rs " + amount + (transfer ? " transferred to " : " reverted from ") + downline.mobile + " ("
					+ downline.name + ").</br>Your balance Rs " + me.balance;
		}
	}

	private static final Map<String, Integer> WORDS = new HashMap<String, Integer>();
	static {
		String[] counts = { "auth 2", "rr 5", "stv 5", "dth 5", "bal 2", "status 3", "last25 2", "crlist 2", "drlist 2",
				"tfr 4", "ret 4", "chkbal 3", "reg 4", "rstpin 3", "chgpin 3", "com 4", "comstatus 3" };
		for (String c : counts) {
			WORDS.put(c.split(" ")[0], Integer.valueOf(c.split(" ")[1]));
		}
	}

	private String recharge(Account me, String operator, String number, String amountText) {
		BigDecimal amount = amount(amountText);
		if (amount == null) {
			return "Invalid amount " + amountText + ".";
		}
		if (!number.matches("\\d{6,16}")) {
			return "Invalid number " + number + ".";
		}
		if (me.balance.compareTo(amount) < 0) {
			return "Insufficient balance. Your balance is Rs " + me.balance + ".";
		}
		me.balance = me.balance.subtract(amount);
		Transaction t = new Transaction();
		t.time = now();
		t.mobile = me.mobile;
		t.number = number;
		t.operator = operator;
		t.amount = amount;
		t.txnId = "TX" + nextId;
		t.rechargeId = String.valueOf(800000 + nextId++);
		transactions.add(t);
		book(me, false, amount, me.name, "Recharge", operator + " " + number);
		return "Recharge of Rs " + amount + " to " + number + " (" + operator + ") successful.</br>Transaction ID "
				+ t.txnId + ", Recharge ID " + t.rechargeId + "</br>Your balance Rs " + me.balance;
	}

	private Account open(String mobile, String name, String pin, String parent) {
		Account account = new Account();
		account.mobile = mobile;
		account.name = name;
		account.pin = pin;
		account.parent = parent;
		accounts.put(mobile, account);
		return account;
	}

	private void book(Account account, boolean credit, BigDecimal amount, String userName, String paymentType, String remark) {
		account.ledger.add(new String[] { credit ? "Credit" : "Debit", amount.setScale(2).toString(),
				account.balance.setScale(2).toString(), userName, paymentType, now(), remark });
	}

	private static BigDecimal amount(String text) {
		try {
			BigDecimal amount = new BigDecimal(text);
			return amount.signum() > 0 ? amount : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private String newPin() {
		return String.format("%04d", random.nextInt(10000));
	}

	private static String now() {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
	}
}
