/*
 * Runs the app in mode 1, where each command goes out as an SMS, and checks the text and address
 * last recorded by the shadowed SmsManager. The tests cover gateway numbers chosen through
 * GatewaySettingsActivity and SettingsActivity, and the short code each screen builds. They also
 * cover the checks made before the confirm dialog, the phone book picker fed by a fake contacts
 * provider, and the masked password in settings.
 */
package com.mobile.nakshmulti.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SmsModeTest extends AppTestBase {

	/** the phone's contacts, as its contacts provider lists them */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every query returns the same two contacts, whatever is asked. One number has a leading
		 * 0; the other has a country code, spaces and a dash.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			cursor.addRow(new Object[] { "Ravi", "09123456780" });
			cursor.addRow(new Object[] { "Asha", "+91 98765-43210" });
			return cursor;
		}
		/**
		 * The remaining provider calls change nothing and report no rows.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static void saveGatewayNumbers(GatewaySettingsActivity gateways, String... numbers) {
		// The activity's layout is the first child of the content view. Its children are the four
		// fields in order, with the Save button last.
		ViewGroup form = (ViewGroup) ((ViewGroup) gateways.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < numbers.length; i++) {
			((EditText) form.getChildAt(i)).setText(numbers[i]);
		}
		form.getChildAt(form.getChildCount() - 1).performClick();
		// Back finishes the screen and starts MainActivity, which the following next() picks up.
		gateways.onBackPressed();
	}

	@Test
	public void gatewayNumbersAreSavedChosenInSettingsAndUsed() throws Exception {
		// In SMS mode, drawer entry 7 starts GatewaySettingsActivity.
		menu(main(1, "", ""), 7);
		GatewaySettingsActivity gateways = (GatewaySettingsActivity) next();
		saveGatewayNumbers(gateways, "5551110001", "", "5551110002");
		// The blank middle field leaves no empty entry between the two numbers.
		assertEquals("5551110001,5551110002", PreferenceManager.getDefaultSharedPreferences(gateways)
				.getString(Apputils.GATEWAY_NUMBERS_LIST_PREFERENCE, ""));

		menu((MainActivity) next(), 6);
		SettingsActivity settings = (SettingsActivity) next();
		ListPreference gatewayNumber = (ListPreference) settings.findPreference("gatewaynumber");
		// Only the two saved numbers are offered.
		assertEquals(2, gatewayNumber.getEntries().length);
		// Position 2 of the settings list opens the gateway number choice, and item 1 picks the
		// second number.
		settings.getListView().performItemClick(null, 2, 2);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("5551110002", gatewayNumber.getSummary());
		settings.onBackPressed();

		MainActivity main = (MainActivity) next();
		View home = menu(main, 0);
		recharge(home, R.id.rechspinoperator, 1, R.id.rechedtmobile, "9876543210", R.id.rechedtamount, "100", R.id.rechbtnproceed);
		confirm();
		// The recharge SMS goes to the chosen number.
		assertEquals("5551110002", lastSmsTo());

		// once the chosen number is no longer in the list, the screen's own default is used
		menu(main, 7);
		saveGatewayNumbers((GatewaySettingsActivity) next(), "5551110001", "", "");
		home = menu(main = (MainActivity) next(), 0);
		recharge(home, R.id.rechspinoperator, 1, R.id.rechedtmobile, "9876543210", R.id.rechedtamount, "100", R.id.rechbtnproceed);
		confirm();
		assertEquals("9000000000", lastSmsTo());

		// an empty first field gives no leading comma, so no blank gateway number
		menu(main, 7);
		saveGatewayNumbers((GatewaySettingsActivity) next(), "", "5557002002", "5557003003");
		assertEquals("5557002002,5557003003", PreferenceManager.getDefaultSharedPreferences(main)
				.getString(Apputils.GATEWAY_NUMBERS_LIST_PREFERENCE, ""));
	}

	@Test
	public void eachRechargeTabSendsItsShortCode() throws Exception {
		View home = menu(main(1, "", ""), 0);
		recharge(home, R.id.rechspinoperator, 1, R.id.rechedtmobile, "9876543210", R.id.rechedtamount, "100", R.id.rechbtnproceed);
		// Operator 1 on the Mobile tab gives RA, then the number, A and the amount.
		assertEquals("RA9876543210A100", text(dialog(), R.id.textViewmsg1));
		confirm();
		assertEquals("RA9876543210A100", lastSms());

		tap(home, R.id.linlayhrzstv);
		recharge(home, R.id.stvspinoperator, 0, R.id.stvedtmobile, "9876543210", R.id.stvedtamount, "57", R.id.stvbtnproceed);
		confirm();
		// STV operator 0 gives TB. Below, DTH operator 4 gives DT and PP operator 7 gives PV, all
		// in the same number-A-amount form.
		assertEquals("TB9876543210A57", lastSms());

		tap(home, R.id.linlayhrzdth);
		recharge(home, R.id.dthspinoperator, 4, R.id.dthedtmobile, "1012345678", R.id.dthedtamount, "300", R.id.dthbtnproceed);
		confirm();
		assertEquals("DT1012345678A300", lastSms());

		tap(home, R.id.linlayhrzpp);
		recharge(home, R.id.ppspinoperator, 7, R.id.ppedtmobile, "9876543210", R.id.ppedtamount, "499", R.id.ppbtnproceed);
		confirm();
		assertEquals("PV9876543210A499", lastSms());
	}

	@Test
	public void rechargeChecksStopBeforeTheConfirmDialog() throws Exception {
		View home = menu(main(1, "", ""), 0);
		// A nine-digit number fails the check.
		recharge(home, R.id.rechspinoperator, 0, R.id.rechedtmobile, "987654321", R.id.rechedtamount, "100", R.id.rechbtnproceed);
		assertEquals("Invalid Mobile Number.", toast());
		recharge(home, R.id.rechspinoperator, 0, R.id.rechedtmobile, "9876543210", R.id.rechedtamount, "", R.id.rechbtnproceed);
		assertEquals("Invalid Amount.", toast());
		tap(home, R.id.linlayhrzdth);
		// A five-digit DTH number fails its own check, with a different message.
		recharge(home, R.id.dthspinoperator, 0, R.id.dthedtmobile, "12345", R.id.dthedtamount, "300", R.id.dthbtnproceed);
		assertEquals("Invalid Mobile/Sr Number.", toast());
		// None of the three bad inputs reached the confirm dialog.
		assertEquals(null, dialog());
	}

	@Test
	public void inquiryAndReportsSendTheirCommands() throws Exception {
		MainActivity main = main(1, "", "");
		View inquiry = menu(main, 1);
		tap(inquiry, R.id.imagebalanceinq);
		confirm();
		assertEquals("CB", lastSms());
		// With no gateway chosen, this screen sends to its own default, not the 9000000000 that
		// the home screen falls back to.
		assertEquals("5550100123", lastSmsTo());
		tap(inquiry, R.id.imagerechargeinq);
		fillMyDialog("9876543210");
		confirm();
		// Recharge status is CR followed by the number; the last-transactions command below is
		// plain CR.
		assertEquals("CR9876543210", lastSms());

		View reports = menu(main, 2);
		// The credit and debit lists are hidden in this mode.
		assertEquals(View.GONE, reports.findViewById(R.id.tablecrdrlist).getVisibility());
		tap(reports, R.id.imagelasttrans);
		confirm();
		assertEquals("CR", lastSms());
	}

	@Test
	public void distributorCommandsReachTheSms() throws Exception {
		View payment = menu(main(1, "", ""), 3);
		tap(payment, R.id.imagedownbal);
		fillMyDialog("9876543210");
		confirm();
		// Downline balance puts a space between DL and the number.
		assertEquals("DL 9876543210", lastSms());
		tap(payment, R.id.imageusercreate);
		fillMyDialog("Ravi Kumar", "9876543211");
		confirm();
		// The space in the name becomes an underscore, and a comma joins name and number.
		assertEquals("SC Ravi_Kumar,9876543211", lastSms());
		tap(payment, R.id.imagepaytransfer);
		fillMyDialog("9876543211", "500");
		confirm();
		// Transfer and revert use the ST and SF codes in the number-A-amount form. PIN reset sends
		// rpin, the number and the PIN separated by spaces.
		assertEquals("ST9876543211A500", lastSms());
		tap(payment, R.id.imagepayrevert);
		fillMyDialog("9876543211", "200");
		confirm();
		assertEquals("SF9876543211A200", lastSms());
		tap(payment, R.id.imageresetpin);
		fillMyDialog("9876543211", "4321");
		confirm();
		assertEquals("rpin 9876543211 4321", lastSms());
	}

	@Test
	public void phonebookListsFiltersAndFillsTheLastTenDigits() throws Exception {
		// Registers the fake provider under the contacts authority, so the picker's query reads
		// its two rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		View home = menu(main(1, "", ""), 0);
		tap(home, R.id.rechbtnphbook);
		Dialog picker = dialog();
		ListView contacts = (ListView) picker.findViewById(R.id.ListView01);
		assertEquals(2, contacts.getAdapter().getCount());
		((EditText) picker.findViewById(R.id.EditText01)).setText("as");
		// Typing filters the list; settle gives the filter time to run before the count is read.
		settle();
		assertEquals(1, contacts.getAdapter().getCount());
		// A row shows the name and the number on two lines.
		assertEquals("Asha\n+91 98765-43210", contacts.getAdapter().getItem(0));
		contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
		// The picked number is cut to its last ten digits: +91 98765-43210 has the digits
		// 919876543210, whose last ten are 9876543210.
		assertEquals("9876543210", ((TextView) home.findViewById(R.id.rechedtmobile)).getText().toString());
		assertFalse(picker.isShowing());
	}

	@Test
	public void settingsMaskThePassword() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("password", "1234").putString("userid", "9876500001").commit();
		SettingsActivity settings = start(SettingsActivity.class, new android.content.Intent());
		// The four-character PIN shows as four stars, while the user id shows as stored.
		assertEquals("****", settings.findPreference("password").getSummary());
		assertEquals("9876500001", settings.findPreference("userid").getSummary());
		assertTrue(settings.findPreference("gatewaynumber").isEnabled());
	}
}
