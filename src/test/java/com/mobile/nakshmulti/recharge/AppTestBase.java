package com.mobile.nakshmulti.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app's activities as the phone would and drives their screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private ProxySelector proxySelector;

	/** set when the app opens a connection on its UI thread, which freezes the screen and which Android refuses from API 11 on */
	protected static volatile boolean connectedOnUiThread;

	@Before
	public void watchConnections() {
		connectedOnUiThread = false;
		proxySelector = ProxySelector.getDefault();
		// each HTTP(S) request asks for its proxy on the thread that sends it
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				connectedOnUiThread |= Thread.currentThread() == Looper.getMainLooper().getThread();
				return proxySelector.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxySelector.connectFailed(uri, address, e);
			}
		});
	}

	@After
	public void destroyActivities() {
		destroy(false);
		ProxySelector.setDefault(proxySelector);
	}

	/** destroys the activities started so far, or only those that have finished, as the phone would */
	private void destroy(boolean finishedOnly) {
		for (Iterator<ActivityController<?>> it = started.iterator(); it.hasNext();) {
			ActivityController<?> controller = it.next();
			if (!finishedOnly || controller.get().isFinishing()) {
				controller.pause().stop().destroy();
				it.remove();
			}
		}
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		destroy(true);
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		started.add(controller);
		idle();
		return controller.get();
	}

	/** the launcher activity of the manifest, as the phone starts it */
	protected Activity launch() throws Exception {
		return follow(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** starts the activity that the app asked for last */
	protected Activity next() throws Exception {
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private Activity follow(Intent intent) throws Exception {
		return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	protected MainActivity main(int mode, String userid, String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("modevalue", mode).putString("userid", userid).putString("password", password).commit();
		return start(MainActivity.class, new Intent());
	}

	/** picks a drawer entry; returns the root view of the fragment then shown */
	protected static View menu(MainActivity activity, int position) {
		((ListView) activity.findViewById(R.id.listview_drawer)).performItemClick(null, position, position);
		idle();
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// the support library wraps each fragment's view in a frame of its own
		return shown == null ? null : ((ViewGroup) shown.getView()).getChildAt(0);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** lets the app's worker threads (300 ms, then a GPRS request) hand their work back to the UI thread */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 6 || (i < 100 && dialog() instanceof ProgressDialog && dialog().isShowing()); i++) {
			Thread.sleep(100);
			idle();
		}
	}

	protected static void tap(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	protected static void tap(Dialog dialog, int id) {
		tap(dialog.getWindow().getDecorView(), id);
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** confirms the "Confirm Details" dialog and waits for the request to go out */
	protected static void confirm() throws InterruptedException {
		tap(dialog(), R.id.BTN_OK1);
		settle();
	}

	protected static void recharge(View home, int spinner, int operator, int number, String no, int amount, String amt, int proceed) {
		((Spinner) home.findViewById(spinner)).setSelection(operator);
		type(home, number, no);
		type(home, amount, amt);
		tap(home, proceed);
	}

	/** fills the fields that the app added to the rows of its "mydialog", then presses OK */
	protected static void fillMyDialog(String... values) {
		Dialog form = dialog();
		int i = 0;
		for (int row : new int[] { R.id.tableRow1, R.id.tableRow2 }) {
			TableRow tableRow = (TableRow) form.findViewById(row);
			for (int c = 0; c < tableRow.getChildCount(); c++) {
				if (tableRow.getChildAt(c) instanceof EditText) {
					((EditText) tableRow.getChildAt(c)).setText(values[i++]);
				}
			}
		}
		tap(form, R.id.BTN_OK);
	}

	/** the text of the "Info" dialog that shows a reply */
	protected static String info() {
		assertEquals("Info", text(dialog(), R.id.textViewtitle1));
		return text(dialog(), R.id.textViewmsg1);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	protected static String lastSmsTo() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
	}
}
