/*
 * Runs the app in mode 2, where each command goes as an HTTP request to GatewayStub, a local
 * gateway started once for the class. Each test saves its own user id and PIN, opens MainActivity,
 * picks drawer screens and checks two dialogs in turn. The first is the confirm dialog showing the
 * command with the PIN as ****, the second the Info dialog showing the reply. The stub keeps a
 * balance per user, so the tests check the sums, and most end by asserting that no request ran on
 * the UI thread.
 */
package com.mobile.nakshmulti.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.GatewayStub;

public class GprsModeTest extends AppTestBase {

	@BeforeClass
	public static void startGateway() throws Exception {
		GatewayStub.start();
	}

	/**
	 * Fills the Mobile tab and confirms. confirm waits until the progress dialog is gone, so the
	 * reply is showing when this returns.
	 */
	private static void mobileRecharge(View home, int operator, String number, String amount) throws Exception {
		recharge(home, R.id.rechspinoperator, operator, R.id.rechedtmobile, number, R.id.rechedtamount, amount, R.id.rechbtnproceed);
		confirm();
	}

	private static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// A failed match stops the test and shows the searched text as the message.
		assertTrue(text, m.find());
		return m.group(1);
	}

	@Test
	public void loginChecksTheNumberAndPinWithTheGateway() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		View screen = login.findViewById(android.R.id.content);
		TextView error = (TextView) screen.findViewById(R.id.tv_error);
		// A nine-digit number gets the blank-field message.
		type(screen, R.id.et_un, "987650000");
		type(screen, R.id.et_pw, "1234");
		tap(screen, R.id.btn_login);
		assertEquals("Mobile Number field is blank.", error.getText().toString());
		type(screen, R.id.et_un, "9876500001");
		// A well-formed number with the wrong PIN is refused.
		type(screen, R.id.et_pw, "9999");
		tap(screen, R.id.btn_login);
		assertEquals("Sorry!! Incorrect Mobile Number or Password", error.getText().toString());

		type(screen, R.id.et_pw, "1234");
		tap(screen, R.id.btn_login);
		// The right PIN opens MainActivity and stores both values under the same keys that main()
		// writes.
		assertTrue(next() instanceof MainActivity);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("9876500001", prefs.getString("userid", ""));
		assertEquals("1234", prefs.getString("password", ""));
	}

	@Test
	public void eachRechargeTabReachesTheGatewayAndShowsItsReply() throws Exception {
		View home = menu(main(2, "9876500002", "2222"), 0);
		recharge(home, R.id.rechspinoperator, 1, R.id.rechedtmobile, "9876543210", R.id.rechedtamount, "100", R.id.rechbtnproceed);
		// Operator 1 is AIRTEL; the command names it in words and masks the PIN.
		assertEquals("Rr AIRTEL 9876543210 100 ****", text(dialog(), R.id.textViewmsg1));
		confirm();
		// A --- line follows the reply, so only its start is checked.
		assertTrue(info().startsWith("Recharge of Rs 100 to 9876543210 (AIRTEL) successful.\n---"));
		tap(home, R.id.linlayhrzstv);
		// Each tab has its own spinner, fields and button, and is opened by tapping its header
		// view.
		recharge(home, R.id.stvspinoperator, 0, R.id.stvedtmobile, "9876543211", R.id.stvedtamount, "57", R.id.stvbtnproceed);
		confirm();
		assertTrue(info().startsWith("Recharge of Rs 57 to 9876543211 (BSNL) successful."));
		tap(home, R.id.linlayhrzdth);
		recharge(home, R.id.dthspinoperator, 4, R.id.dthedtmobile, "1012345678", R.id.dthedtamount, "300", R.id.dthbtnproceed);
		confirm();
		assertTrue(info().startsWith("Recharge of Rs 300 to 1012345678 (TataSky) successful."));
		tap(home, R.id.linlayhrzpp);
		recharge(home, R.id.ppspinoperator, 7, R.id.ppedtmobile, "9876543212", R.id.ppedtamount, "499", R.id.ppbtnproceed);
		confirm();
		assertTrue(info().startsWith("Recharge of Rs 499 to 9876543212 (VODAFONE) successful."));
		// The Info dialog now holds the last reply. The four amounts add up to 956, and 3000 minus
		// 956 leaves 2044.
		assertTrue(info().endsWith("Your balance Rs 2044"));
		assertFalse(connectedOnUiThread);
	}

	@Test
	public void inquiryShowsTheBalanceAndTheStatusOfANumber() throws Exception {
		MainActivity main = main(2, "9876500003", "3333");
		// Operator 4 is IDEA. Spending 150 from 2000 leaves the 1850 that the balance inquiry
		// reports below.
		mobileRecharge(menu(main, 0), 4, "9812345678", "150");
		View inquiry = menu(main, 1);
		tap(inquiry, R.id.imagebalanceinq);
		// A balance inquiry takes no fields; its command is BAL plus the masked PIN.
		assertEquals("BAL ****", text(dialog(), R.id.textViewmsg1));
		confirm();
		assertEquals("Your balance is Rs 1850", info());
		tap(inquiry, R.id.imagerechargeinq);
		fillMyDialog("9812345678");
		confirm();
		assertTrue(info().startsWith("Status of 9812345678: Success\n---"));
		assertFalse(connectedOnUiThread);
	}

	@Test
	public void transferThenDownlineBalanceShowsTheMovedAmount() throws Exception {
		View payment = menu(main(2, "9876500005", "5555"), 3);
		tap(payment, R.id.imagepaytransfer);
		// Moves 500 to the downline user; its later balance of 600 means it held 100 before.
		fillMyDialog("9876500006", "500");
		confirm();
		assertTrue(info().startsWith("Rs 500 transferred to 9876500006 (Downline)."));
		tap(payment, R.id.imagedownbal);
		fillMyDialog("9876500006");
		confirm();
		assertEquals("Balance of 9876500006 (Downline) is Rs 600", info());
		assertFalse(connectedOnUiThread);
	}

	@Test
	public void reportsListTheTransactionsAndTakeAComplaintOnOne() throws Exception {
		MainActivity main = main(2, "9876500004", "4444");
		View home = menu(main, 0);
		mobileRecharge(home, 1, "9800000001", "10");
		mobileRecharge(home, 4, "9800000002", "20");
		View reports = menu(main, 2);
		// The credit and debit lists are shown in this mode.
		assertEquals(View.VISIBLE, reports.findViewById(R.id.tablecrdrlist).getVisibility());
		tap(reports, R.id.imagelasttrans);
		confirm();
		ListView rows = (ListView) dialog().findViewById(R.id.lvtransaction123);
		// Both recharges are listed, newest first.
		assertEquals(2, rows.getAdapter().getCount());
		String newest = ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString();
		assertTrue(newest, newest.contains("Mobile No : 9800000002\nOperator : IDEA\nAmount : 20"));
		assertTrue(((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString().contains("9800000001"));
		// The recharge id of the newest row is used to match the complaint reply.
		String rechargeId = find("Recharge ID : (\\d+)", newest);

		// Tapping a row opens its Detail Info dialog, whose OK files a complaint for that
		// recharge.
		rows.performItemClick(null, 0, 0);
		assertEquals("Detail Info", text(dialog(), R.id.textViewtitle1));
		tap(dialog(), R.id.BTN_OK1);
		settle();
		assertTrue(info().matches("Complaint registered. Complaint No \\d+ for Recharge ID " + rechargeId + "."));

		tap(reports, R.id.imagecrdlist);
		confirm();
		assertTrue(info(), info().startsWith("\n( 1 )\nAmount : 1500.00\nCurrent Amt : 1500.00\nTrans.Type : Credit"));
		tap(reports, R.id.imagedbtlist);
		confirm();
		// Debits come newest first. 1500 less 10 is 1490, less 20 is 1470, which is the current
		// amount after the 20 debit; the 10 debit is entry 2.
		assertTrue(info(), info().contains("Amount : 20.00\nCurrent Amt : 1470.00\nTrans.Type : Debit"));
		assertTrue(info().contains("( 2 )\nAmount : 10.00"));
		assertFalse(connectedOnUiThread);
	}

	@Test
	public void complaintAndItsStatus() throws Exception {
		MainActivity main = main(2, "9876500007", "7777");
		mobileRecharge(menu(main, 0), 2, "9811111111", "50");
		// The reply to a recharge carries its id, which the complaint form needs.
		String rechargeId = find("Recharge ID (\\d+)", info());
		View complaint = menu(main, 6);
		tap(complaint, R.id.imagecomplaint);
		fillMyDialog(rechargeId, "not credited");
		// The space in the reason becomes an underscore in the command.
		assertEquals("com " + rechargeId + " not_credited", text(dialog(), R.id.textViewmsg1));
		confirm();
		String number = find("Complaint No (\\d+) for Recharge ID " + rechargeId, info());
		tap(complaint, R.id.imagecompstatus);
		fillMyDialog(number);
		confirm();
		assertEquals("Complaint No " + number + " for Recharge ID " + rechargeId + ": Open (not_credited)", info());
		assertFalse(connectedOnUiThread);
	}

	@Test
	public void changePinStoresTheNewPin() throws Exception {
		MainActivity main = main(2, "9876500008", "8888");
		// In this mode, drawer entry 7 opens the change-PIN dialog. A wrong old PIN only shows a
		// toast and leaves the dialog open.
		menu(main, 7);
		Dialog change = dialog();
		type(change.getWindow().getDecorView(), R.id.et_un, "1111");
		type(change.getWindow().getDecorView(), R.id.et_pw, "5678");
		tap(change, R.id.btn_login);
		assertEquals("Old PIN is not match. Please enter correct PIN.", toast());
		type(change.getWindow().getDecorView(), R.id.et_un, "8888");
		tap(change, R.id.btn_login);
		assertFalse(change.isShowing());
		assertEquals("Chgpin **** 5678", text(dialog(), R.id.textViewmsg1));
		confirm();
		assertEquals("New PIN of MobileNo 9876500008 is 5678", info());
		assertEquals("5678", PreferenceManager.getDefaultSharedPreferences(main).getString("password", ""));
		// The new PIN is kept both in the preferences and in Apputils.RECHARGE_REQUEST_PIN.
		assertEquals("5678", Apputils.RECHARGE_REQUEST_PIN);
		assertFalse(connectedOnUiThread);
	}
}
