/*
 * Checks the tariff plan dialog opened from the recharge and STV tabs, against plan data served by
 * PlanStub, which a @Before step starts. The tariff helper types a number and taps a tariff
 * button, and the tests then read the dialog's header, tab visibility and list rows. They also
 * cover an unknown prefix and a short number, which end in a toast instead of plans.
 */
package com.mobile.nakshmulti.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import stubs.PlanStub;

public class TariffPlansTest extends AppTestBase {

	@Before
	public void startPlanLookup() throws Exception {
		// PlanStub.start returns at once after its first run, so calling it before each test opens
		// the server only once per JVM.
		PlanStub.start();
	}

	/** types the number on the tab and asks for its plans */
	private static void tariff(View home, int number, String mobile, int button) throws Exception {
		type(home, number, mobile);
		tap(home, button);
		settle();
	}

	/**
	 * Builds the row fresh from the adapter with no view to reuse, then reads one TextView; an id
	 * missing from the row makes findViewById give null and the cast call throw.
	 */
	private static String cell(ListView plans, int row, int id) {
		return ((TextView) plans.getAdapter().getView(row, null, plans).findViewById(id)).getText().toString();
	}

	@Test
	public void plansOfTheNumbersOperatorAndCircleAreListedByTab() throws Exception {
		View home = menu(main(1, "", ""), 0);
		tariff(home, R.id.rechedtmobile, "9876543210", R.id.rechbtntariff);
		Dialog plans = dialog();
		// The header joins circle and operator as "circle - operator".
		assertEquals("Delhi - Airtel", text(plans, R.id.textopcir));
		for (int tab : new int[] { R.id.texttop, R.id.texttopup, R.id.text2g, R.id.text3g, R.id.textmpp }) {
			assertEquals(View.VISIBLE, plans.findViewById(tab).getVisibility());
		}
		ListView list = (ListView) plans.findViewById(R.id.ListViewplan);
		// The first tab's list holds two plans; the talktime and value checks read row 0 and row 1
		// of it.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("90", cell(list, 0, R.id.ttalktime));
		assertEquals("200", cell(list, 1, R.id.tvalue));

		tap(plans, R.id.texttopup);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Full Talktime Rs 100", cell(list, 0, R.id.tdiscription));
		tap(plans, R.id.text3g);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("28 days", cell(list, 1, R.id.tvalidity));
		assertEquals("2 GB 3G data", cell(list, 1, R.id.tdiscription));
		// Read after every lookup in this test, so a connection made on the UI thread by any of
		// them fails here.
		assertFalse(connectedOnUiThread);
	}

	@Test
	public void stvTabShowsTheFirstTabThatHasPlans() throws Exception {
		View home = menu(main(1, "", ""), 0);
		// This switches the home view to the STV form, whose own number field and tariff button
		// are used next.
		tap(home, R.id.linlayhrzstv);
		tariff(home, R.id.stvedtmobile, "9810012345", R.id.rechbtntariffstv);
		Dialog plans = dialog();
		assertEquals("Delhi - Idea", text(plans, R.id.textopcir));
		// With the top tab hidden, the list shown at once belongs to the first tab that has plans,
		// here one plan.
		assertEquals(View.GONE, plans.findViewById(R.id.texttop).getVisibility());
		ListView list = (ListView) plans.findViewById(R.id.ListViewplan);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("125", cell(list, 0, R.id.tvalue));
	}

	@Test
	public void unknownPrefixAndShortNumberGetNoPlans() throws Exception {
		View home = menu(main(1, "", ""), 0);
		tariff(home, R.id.rechedtmobile, "9123456789", R.id.rechbtntariff);
		// A prefix with no match gives an empty operator result, which ends in this toast and no
		// plan dialog.
		assertEquals("Sorry!!!\nTariff Plans not available for this Operator.", toast());
		// Nine digits, one short of a mobile number, give the invalid-number toast instead.
		tariff(home, R.id.rechedtmobile, "987654321", R.id.rechbtntariff);
		assertEquals("Invalid Mobile Number.", toast());
		assertFalse(dialog().isShowing()); // only the dismissed progress dialog, no plans
	}
}
