/*
 * Drives the app through its launcher and main screen under Robolectric, using the launch, tap,
 * next, main, menu and idle helpers from AppTestBase. The tests check the mode choice and the
 * no-network refusal for GPRS, and that each drawer entry shows or starts its screen. They also
 * check that back steps from a screen to recharge and then to the modes, and that the balance grid
 * dials a USSD code. Several tests follow one activity chain, so next() is read in the same order
 * as the screens are started.
 */
package com.mobile.nakshmulti.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOffersTheModesAndSmsOpensTheMainScreen() throws Exception {
		Activity start = launch();
		assertTrue(start instanceof SelectMode);
		assertEquals("SMS", ((RadioButton) start.findViewById(R.id.radioButtonSMS)).getText());
		assertEquals("GPRS", ((RadioButton) start.findViewById(R.id.radioButtonGPRS)).getText());
		assertEquals("GTalk", ((RadioButton) start.findViewById(R.id.radioButtonGTALK)).getText());
		// SMS is checked from the start, so tapping next without choosing takes the SMS route to
		// MainActivity.
		assertTrue(((RadioButton) start.findViewById(R.id.radioButtonSMS)).isChecked());

		tap(start.findViewById(android.R.id.content), R.id.btn_next);
		assertTrue(next() instanceof MainActivity);
	}

	@Test
	public void gprsWithoutNetworkShowsTheAlert() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the ConnectivityManager report no connection, which is the
		// case the GPRS choice must refuse.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity start = launch();
		((RadioButton) start.findViewById(R.id.radioButtonGPRS)).setChecked(true);
		tap(start.findViewById(android.R.id.content), R.id.btn_next);
		// The expected message must match the app's string character for character, or this
		// assertion fails.
		assertEquals("Intenet connection is not available.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No started activity means the alert stopped the flow before any screen was opened.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void drawerEntriesOpenTheirScreensInSmsMode() throws Exception {
		MainActivity main = main(1, "", "");
		assertTrue(menu(main, 1).findViewById(R.id.imagebalanceinq) != null);
		assertTrue(menu(main, 2).findViewById(R.id.imagelasttrans) != null);
		assertTrue(menu(main, 3).findViewById(R.id.imagepaytransfer) != null);
		// Entry 4 gives a GridView of operators, the same view whose items dial codes in the last
		// test.
		assertTrue(menu(main, 4) instanceof GridView);
		assertEquals(main.getString(R.string.about_text), ((TextView) menu(main, 8)).getText().toString());
		assertTrue(menu(main, 0).findViewById(R.id.rechspinoperator) != null);

		// these close the main screen; back from them opens a new one
		menu(main, 6);
		Activity settings = next();
		assertTrue(settings instanceof SettingsActivity);
		// Back from settings starts a fresh MainActivity, so the next drawer call is made on the
		// instance that next() returns, not on main.
		settings.onBackPressed();
		menu((MainActivity) next(), 7);
		Activity gateways = next();
		assertTrue(gateways instanceof GatewaySettingsActivity);
		gateways.onBackPressed();
		menu((MainActivity) next(), 5);
		assertTrue(next() instanceof SelectMode);
	}

	@Test
	public void backFromAScreenReturnsToRechargeThenToTheModes() throws Exception {
		MainActivity main = main(1, "", "");
		menu(main, 2);
		main.onBackPressed();
		// The fragment pop from back is applied later on the main looper, so the frame is checked
		// only after idle().
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentRecharge);
		// With recharge already in the frame, a second back leaves the main screen for the mode
		// choice.
		main.onBackPressed();
		assertTrue(next() instanceof SelectMode);
	}

	@Test
	public void balanceCodeDialsTheOperatorsUssdCode() throws Exception {
		GridView operators = (GridView) menu(main(1, "", ""), 4);
		// Position 1 and id 1 pick the second operator in the grid; no row view is passed.
		operators.performItemClick(null, 1, 1);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// %23 is the URL-encoded '#', so the dialed code is *123#; ACTION_CALL places the call
		// instead of opening the dialer.
		assertEquals("tel:*123%23", dial.getDataString());
	}
}
