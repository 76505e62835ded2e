/*
 * Runs the app in mode 3, where commands go as chat messages over a Smack connection to TalkStub,
 * a local chat server started once for the class. MainActivity.connection is static, so it is
 * cleared before each test. A connection-creation listener sets connectedOnUiThread when a
 * connection is made on the main thread. The tests log in through the settings dialog or saved
 * preferences, then send a command and read the reply from the chat dialog.
 */
package com.mobile.nakshmulti.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.TalkStub;

public class GtalkModeTest extends AppTestBase {

	@BeforeClass
	public static void startTalkService() throws Exception {
		TalkStub.start();
		// Smack tells its listeners of a new connection on the thread that connects it
		Connection.addConnectionCreationListener(new ConnectionCreationListener() {
			public void connectionCreated(Connection connection) {
				// Together with the proxy check of the base class, this flags both HTTP and chat
				// connections made on the UI thread.
				connectedOnUiThread |= Thread.currentThread() == Looper.getMainLooper().getThread();
			}
		});
	}

	@Before
	public void noConnectionYet() {
		MainActivity.connection = null; // as in a newly started app
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Fills the chat settings dialog of drawer entry 7 and saves. It then waits up to 50 rounds
	 * until a toast other than the Connected one appears, which is either the login result or the
	 * form's own refusal.
	 */
	private static Dialog gtalkSettings(MainActivity main, String user, String password, String recipient) throws Exception {
		menu(main, 7);
		Dialog settings = dialog();
		View form = settings.getWindow().getDecorView();
		type(form, R.id.gtalkuserid, user);
		type(form, R.id.gtalkpassword, password);
		type(form, R.id.gtalkrecipientuserid, recipient);
		tap(form, R.id.btngtalksave);
		for (int i = 0; i < 50 && (toast() == null || toast().startsWith("[SettingsDialog] Connected")); i++) {
			settle();
		}
		return settings;
	}

	@Test
	public void gtalkSettingsSaveAndLogIn() throws Exception {
		MainActivity main = main(3, "", "");
		Dialog settings = gtalkSettings(main, "retailer@gmail.com", "retailpass", "gatewayuser@gmail.com");
		// The login toast shows the full address with Smack's default resource.
		assertEquals("Logged in as retailer@gmail.com/Smack", toast());
		assertFalse(settings.isShowing());
		assertTrue(MainActivity.connection.isAuthenticated());
		assertEquals("retailer@gmail.com", prefs().getString("gtalkuser", ""));
		assertEquals("retailpass", prefs().getString("gtalkpass", ""));
		assertEquals("gatewayuser@gmail.com", prefs().getString("gtalkrecipient", ""));
		assertFalse(connectedOnUiThread);
	}

	@Test
	public void gtalkSettingsRefuseAWrongPasswordAndAUserOutsideGmail() throws Exception {
		MainActivity main = main(3, "", "");
		gtalkSettings(main, "retailer@gmail.com", "wrong", "gatewayuser@gmail.com");
		assertEquals("[SettingsDialog] Failed to log in as retailer@gmail.com", toast());
		// Waits up to 10 rounds for the connection field to be cleared.
		for (int i = 0; i < 10 && MainActivity.connection != null; i++) {
			settle(); // the worker closes the connection after the toast
		}
		assertEquals(null, MainActivity.connection);
		// An address on another domain is refused by the form, and the dialog stays open.
		Dialog settings = gtalkSettings(main, "retailer@example.com", "retailpass", "gatewayuser@gmail.com");
		assertEquals("Please enter valid UserId.", toast());
		assertTrue(settings.isShowing());
	}

	@Test
	public void commandGoesToTheGatewayAndItsReplyCanBeStoredInTheInbox() throws Exception {
		prefs().edit().putString("gtalkuser", "shopkeeper@gmail.com").putString("gtalkpass", "shoppass")
				.putString("gtalkrecipient", "gatewayuser@gmail.com").commit();
		View home = menu(main(3, "", ""), 0); // logs in again on resume
		// Waits up to 50 rounds for the login made on resume to authenticate before a command is
		// sent.
		for (int i = 0; i < 50 && (MainActivity.connection == null || !MainActivity.connection.isAuthenticated()); i++) {
			settle();
		}
		assertFalse(connectedOnUiThread);
		recharge(home, R.id.rechspinoperator, 1, R.id.rechedtmobile, "9876543210", R.id.rechedtamount, "100", R.id.rechbtnproceed);
		confirm();
		// The reply comes in its own dialog, told apart by textViewtitle1g, whose title is the
		// sender.
		for (int i = 0; i < 50 && dialog().findViewById(R.id.textViewtitle1g) == null; i++) {
			settle();
		}
		Dialog reply = dialog();
		assertEquals("gatewayuser@gmail.com", text(reply, R.id.textViewtitle1g));
		// The command is the same short code that SMS mode sends; the stub's reply quotes it
		// together with the sender.
		assertEquals("Command RA9876543210A100 received from shopkeeper@gmail.com", text(reply, R.id.textViewmsg1g));
		((CheckBox) reply.findViewById(R.id.checkBox1g)).setChecked(true);
		// With the box ticked, OK stores the reply as an inbox SMS from the gateway address.
		tap(reply, R.id.BTN_OK1g);

		// The stored reply is the first insert made through the content resolver in this test.
		ShadowContentResolver.InsertStatement stored = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.getInsertStatements().get(0);
		assertEquals("content://sms/inbox", stored.getUri().toString());
		ContentValues values = stored.getContentValues();
		assertEquals("gatewayuser@gmail.com", values.getAsString("address"));
		assertEquals("Command RA9876543210A100 received from shopkeeper@gmail.com", values.getAsString("body"));
	}

	@Test
	public void commandWithoutALoginSaysSo() throws Exception {
		// With a recipient saved but no user or password, the command ends in the not-logged-in
		// message.
		prefs().edit().putString("gtalkrecipient", "gatewayuser@gmail.com").commit();
		View inquiry = menu(main(3, "", ""), 1);
		tap(inquiry, R.id.imagebalanceinq);
		confirm();
		assertEquals("You are not Login in GTalk.", info());
	}
}
