/*
 * Runs the app's main screen: a navigation drawer whose nine entries depend on the stored
 * "modevalue" preference (1, 2 or 3). Drawer picks either swap one of the shared static fragments
 * into the content frame or finish this activity and start another one. In mode 2, a change-PIN
 * flow builds a "Chgpin old new" command. A confirmation dialog then masks the PIN, and doRequest
 * sends the command on a worker thread and hands the reply back to a UI-thread handler. In mode 3,
 * a static XMPP connection is opened on resume or from the settings dialog, and its chat messages
 * are shown in dialogs through mHandler.
 */
package com.mobile.nakshmulti.recharge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class MainActivity extends SherlockFragmentActivity{
	/**
	 * These fragments are static, so one instance of each type is shared by every MainActivity and
	 * reused by every replace call in selectItem and onBackPressed.
	 */
	static Fragment fragmentrecharge = new FragmentRecharge();
	static Fragment fragmentinquiry = new FragmentInquiry();
	static Fragment fragmentreports = new FragmentReports();
	static Fragment fragmentpayment = new FragmentPayment();
	static Fragment fragmentcomplaint = new FragmentComplaint();
	static Fragment fragmentbalancecode = new FragmentUSSDCode();
	static Fragment fragmentabout = new FragmentAbout();
	/**
	 * Set first thing in onCreate; every dialog, toast, preference read and intent in this class
	 * uses it as its Context, so nothing here may run before onCreate.
	 */
	static Context contMain;
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	ActionBarDrawerToggle mDrawerToggle;
	MenuListAdapter mMenuAdapter;
	/**
	 * title and icon are parallel arrays whose index is the drawer position. selectItem's switch
	 * depends on this exact order, so a reorder here must be matched there.
	 */
	String[] title;
	int[] icon;
	/**
	 * Static and shared by the settings dialog, onResume, onDestroy and setConnection; it is
	 * replaced, not reused, on each reconnect.
	 */
	static XMPPConnection connection;
	/**
	 * selectItem passes this back to setTitle, so the action bar keeps whatever title was last
	 * set, which is empty at start.
	 */
	private CharSequence mTitle = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_main);
		contMain = MainActivity.this;
		
		// onBackPressed treats 0 and 1 as top level, so Back from here leaves for SelectMode.
		Apputils.pagepos = 0;
		SharedPreferences sharedPrefsrr = PreferenceManager.getDefaultSharedPreferences(contMain);
		// A mode that was never stored counts as 1. For any value other than 1, 2 or 3, title and
		// icon stay null when handed to the adapter.
		int modecomrr = sharedPrefsrr.getInt("modevalue", 1);
		if(modecomrr == 2){
			// Mode 2 menu: positions 6 and 7 are Complaint and Change PIN, which selectItem
			// handles only for mode 2.
			title = new String[]{
				"Recharge", 
				"Inquiry", 
				"Reports",
				"Only For Distributor",
				"Balance Code",
				"Change Mode",
				"Complaint",
				"Change PIN",
				"About Us"};
			icon = new int[]{
				R.drawable.mainrecharge, 
				R.drawable.maininquiry, 
				R.drawable.mainreport,
				R.drawable.ds,
				R.drawable.balancecode,
				R.drawable.changecode,
				R.drawable.maincomplaint,
				R.drawable.resetpin,
				R.drawable.aboutlo};

			// In mode 2 the stored user id becomes the number sent with requests, and the stored
			// password becomes the current PIN that changePin checks against.
			Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsrr.getString("userid", "");
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsrr.getString("password", "");
		}else if(modecomrr == 1){
			// Mode 1 menu: positions 6 and 7 open SettingsActivity and GatewaySettingsActivity.
			title = new String[]{
				"Recharge", 
				"Inquiry", 
				"Reports",
				"Only For Distributor",
				"Balance Code",
				"Change Mode",
				"Settings",
				"Gateway Settings",
				"About Us"};
			icon = new int[]{
				R.drawable.mainrecharge, 
				R.drawable.maininquiry, 
				R.drawable.mainreport,
				R.drawable.ds,
				R.drawable.balancecode,
				R.drawable.changecode,
				R.drawable.mainsetting,
				R.drawable.gtalksetting,
				R.drawable.aboutlo};
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsrr.getString("password", "");

			// Use the saved gateway number only if it is one of the known gateway numbers
			String val = sharedPrefsrr.getString("all_gatewaynumbers", "");
			System.out.println("val gtwy nolist pref="+val);
			// The guard below matters because "".split(",") returns one empty element, not zero.
			// Without it, an empty stored list would reach the contains check instead of the
			// fallback.
			String[] entries = new String[0];
			if(val != null && !val.equals("")){
				entries = val.split(",");
			}
			if(entries.length <= 0){
				Apputils.RECHARGE_REQUEST_MOBILENO = "9990001111";
			}else{
				List<String> stringList = new ArrayList<String>(Arrays.asList(entries));
				// Example: with the list "111,222" and "gatewaynumber" set to "222", entries is
				// ["111","222"], contains succeeds, and 222 becomes the request number. A stored
				// number missing from the list falls back to the fixed number.
				String num = sharedPrefsrr.getString("gatewaynumber", "1111");
				if(stringList.contains(num)){
					Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsrr.getString("gatewaynumber", "9990001111");
				}else{
					Apputils.RECHARGE_REQUEST_MOBILENO = "9990001111";
				}
			}
		}else if(modecomrr == 3){
			// Mode 3 menu: position 7 opens the XMPP account dialog. No request number is set in
			// this mode.
			title = new String[]{
				"Recharge", 
				"Inquiry", 
				"Reports",
				"Only For Distributor",
				"Balance Code",
				"Change Mode",
				"Settings",
				"GTalk Settings",
				"About Us"};
	icon = new int[]{
			R.drawable.mainrecharge, 
			R.drawable.maininquiry, 
			R.drawable.mainreport,
			R.drawable.ds,
			R.drawable.balancecode,
			R.drawable.changecode,
			R.drawable.mainsetting,
			R.drawable.gtalksetting,
			R.drawable.aboutlo};
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsrr.getString("password", "");
		}
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.listview_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// The adapter shows the arrays in order, so list position n matches title[n] and icon[n].
		mMenuAdapter = new MenuListAdapter(this, title, icon);
		mDrawerList.setAdapter(mMenuAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getSupportActionBar().setIcon(R.drawable.tflogo);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009448")));

		// Reapplies mTitle on each drawer open.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
		R.string.drawer_open, R.string.drawer_close) {
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
		}
		public void onDrawerOpened(View drawerView) {
		      getSupportActionBar().setTitle(mTitle);
		      super.onDrawerOpened(drawerView);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Only on first creation; after recreation the fragment manager restores the shown
		// fragment itself.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}
	/**
	 * At pagepos 0 or 1 this finishes and opens SelectMode. Otherwise it puts the shared recharge
	 * fragment back without changing pagepos here.
	 */
	public void onBackPressed() 
    {
		System.out.println("back key called="+Apputils.pagepos);
		if( Apputils.pagepos == 0 || Apputils.pagepos == 1){
			System.out.println("back key  iffffffffff called="+Apputils.pagepos);
			MainActivity.this.finish();
			Intent inten1 = new Intent(MainActivity.contMain,SelectMode.class);
			startActivity(inten1);
		}else{
			System.out.println("back key  elseeeeeeeee called="+Apputils.pagepos);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragmentrecharge);
			ft.commit();
		}
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon toggles the drawer in both directions, and the item is then passed on to
		// the superclass.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	/**
	 * Maps a drawer position to an action, rereading the mode so that positions 6 and 7 act per
	 * mode. When a branch launches an activity, the transaction is still committed, with no
	 * replace in it.
	 */
	private void selectItem(int position) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
		int modecomrr = sharedPrefs.getInt("modevalue", 1);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (position) {
		case 0:
			ft.replace(R.id.content_frame, fragmentrecharge);
			break;
		case 1:
			ft.replace(R.id.content_frame, fragmentinquiry);
			break;
		case 2:
			ft.replace(R.id.content_frame, fragmentreports);
			break;
		case 3:
			ft.replace(R.id.content_frame, fragmentpayment);
			break;
		case 4:
			ft.replace(R.id.content_frame, fragmentbalancecode);
			break;
		case 5:
			// Position 5 ends this screen and returns to mode selection.
			MainActivity.this.finish();
			Intent inten1 = new Intent(MainActivity.contMain,SelectMode.class);
			startActivity(inten1);
			break;
		case 6:
			// Position 6 is a fragment only in mode 2. Modes 1 and 3 leave for SettingsActivity.
			if(modecomrr == 2){
				ft.replace(R.id.content_frame, fragmentcomplaint);
			}else{
				MainActivity.this.finish();
				Intent inten2 = new Intent(MainActivity.contMain,SettingsActivity.class);
				startActivity(inten2);
			}
			break;
		case 7:
			// Position 7 opens the PIN dialog in mode 2, the XMPP dialog in mode 3, or
			// GatewaySettingsActivity in mode 1.
			if(modecomrr == 2){
				changePin();
			}else if(modecomrr == 3){
				gtalkMethod();
			}else if(modecomrr == 1){
				MainActivity.this.finish();
				Intent inten2 = new Intent(MainActivity.contMain,GatewaySettingsActivity.class);
				startActivity(inten2);
			}
			break;

		case 8:
			ft.replace(R.id.content_frame, fragmentabout);
			break;
		default:
			break;
		}
		ft.commit();
		// Marks the picked row and closes the drawer, even for positions that finished the
		// activity.
		mDrawerList.setItemChecked(position, true);
		setTitle(mTitle);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
	/**
	 * Shows a dialog that can't be cancelled, so it closes only through a successful submit. On
	 * success it hands the command to createConfirmDialog.
	 */
	private void changePin() {
		final Dialog viewDialog112 = new Dialog(MainActivity.contMain);
		viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView112 = inflater.inflate(R.layout.chgpin, null);
		viewDialog112.setContentView(dialogView112);
		viewDialog112.setCancelable(false);
		viewDialog112.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		viewDialog112.show();
		final EditText oldpin = (EditText)dialogView112.findViewById(R.id.et_un);
		final EditText newpin = (EditText)dialogView112.findViewById(R.id.et_pw);
		Button btnchgpin = (Button)dialogView112.findViewById(R.id.btn_login);
		btnchgpin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String opin = oldpin.getText().toString().trim();
				String npin = newpin.getText().toString().trim();
				// The old PIN is compared with the current PIN ignoring case.
				if(!opin.equalsIgnoreCase(Apputils.RECHARGE_REQUEST_PIN)){
					Toast.makeText(contMain, "Old PIN is not match. Please enter correct PIN.", Toast.LENGTH_LONG).show();
				}else if(npin.length() <= 1){
					Toast.makeText(contMain, "Please enter correct New PIN.", Toast.LENGTH_LONG).show();
				}else {
					int modecomm = PreferenceManager.getDefaultSharedPreferences(contMain).getInt("modevalue", 1);
					// The mode is checked again at submit; outside mode 2 the dialog stays open
					// with a notice.
					if(modecomm == 2){
						String comm = "Chgpin "+ opin +" "+npin;
						createConfirmDialog(comm);
						viewDialog112.dismiss();
					}else{
						Toast.makeText(contMain, "This facility is only for GPRS Mode.", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	/**
	 * Shows the command for confirmation with the PIN hidden, but OK sends the unmasked message.
	 */
	private void createConfirmDialog(final String message) {
		final Dialog dialog2 = new Dialog(contMain);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		TextView texttitle=(TextView)dialog2.findViewById(R.id.textViewtitle1);
		texttitle.setText("Confirm Details");
		// One asterisk per PIN character. Example: PIN "1234" turns "Chgpin 1234 5678" into
		// "Chgpin **** 5678", because only text preceded by a space is replaced.
		String maskedPw = "";
		for(int j=0; j < Apputils.RECHARGE_REQUEST_PIN.length();j++){
			maskedPw = maskedPw +"*";
		}
		String msg = message.replace(" " +Apputils.RECHARGE_REQUEST_PIN , " "+maskedPw);
		final TextView textmsg=(TextView)dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(msg);
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1); 
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Failures from doRequest become a toast, and the dialog is dismissed either way.
				try {
					doRequest(Apputils.RECHARGE_REQUEST_MOBILENO, message);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(contMain, "Error in sending request.", Toast.LENGTH_LONG).show();
				}
				dialog2.dismiss();
		    }
		});
		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
		    }
		});
		dialog2.show();
	}
	/**
	 * Shows a progress dialog and then runs the request on a new thread. The reply is delivered to
	 * a handler as message what=2, with the reply text under "text".
	 */
	private void doRequest(final String mobileNumber, final String message) throws Exception {
		final ProgressDialog progressDialog = new ProgressDialog(contMain, R.style.MyTheme);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		Thread progThread = new Thread() {
			@SuppressLint("HandlerLeak")
			private Handler grpmessageHandler2 = new Handler() {
				public void handleMessage(Message grpmsg2) {
					super.handleMessage(grpmsg2);
					switch (grpmsg2.what) {
					case 2:
						SharedPreferences sharedPrefsp = PreferenceManager.getDefaultSharedPreferences(MainActivity.contMain);
						int modeval = sharedPrefsp.getInt("modevalue", 1);
						if (modeval == 2) {
							String res = grpmsg2.getData().getString("text");
							if (res != null && !res.equalsIgnoreCase("")) {
								// Only a reply announcing a new PIN updates the stored and
								// in-memory PIN.
								if (res.contains("New PIN of MobileNo")) {
									// The new PIN follows "is" in the server reply
									String newpin = res.substring(res.indexOf("is"), res.length()).trim().replace("is", "").replace("i", "").replace("s", "").trim();
									// An empty result leaves the old PIN in place.
									if (newpin.length() >= 1) {
										SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.contMain);
										Editor editor = sharedPrefs.edit();
										editor.putString("password", newpin);
										editor.commit();
										Apputils.RECHARGE_REQUEST_PIN = newpin;
									}
								}
							}
							progressDialog.dismiss();
							String spli = "\n------------------------\n";
							// Each "</br>" in the reply becomes a dashed separator line before the
							// reply is shown.
							res = res.replace("</br>", spli);
							getInfoDialog(res);
						}
						break;
					}
				}
			};

			public void run() {
				// Short delay; a GPRS request is then sent from this thread and its reply handled on the UI thread
				int i = 0;
				while (i < 300) {
					try {
						sleep(100);
						i = i + 100;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				Message grpresp = Message.obtain();
				grpresp.what = 2;
				// Outside mode 2 no request is made and the handler receives "done".
				String grptext = "done";
				if (PreferenceManager.getDefaultSharedPreferences(MainActivity.contMain).getInt("modevalue", 1) == 2) {
					grptext = CustomHttpClient.sendGatewayRequest("http://203.0.113.10:4029/SmsRechargeRequest?", mobileNumber, message);
				}
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				// Sent through the UI-thread handler, because the dialogs must not be touched from
				// this thread.
				grpmessageHandler2.sendMessage(grpresp);
			}
		};
		progThread.start();
	}
	/**
	 * Shows a server reply that can't be cancelled. Both buttons only dismiss it, and the text
	 * scrolls for long replies.
	 */
	private void getInfoDialog(String message) {
		final Dialog dialog2 = new Dialog(contMain);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		TextView texttitle = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		texttitle.setText("Info");
		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK1); 
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
		    }
		});
		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
		    }
		});
		dialog2.show();
	}
	/**
	 * Edits the stored XMPP account and recipient, and reconnects with them. The fields are filled
	 * from preferences, and the recipient has a default.
	 */
	protected void gtalkMethod() {
		final Dialog viewDialog112 = new Dialog(MainActivity.contMain);
		viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView112 = inflater.inflate(R.layout.gtalk, null);
		viewDialog112.setContentView(dialogView112);
		viewDialog112.setCancelable(false);
		viewDialog112.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		viewDialog112.show();
		final EditText gtalkuserid = (EditText)dialogView112.findViewById(R.id.gtalkuserid);
		final EditText gtalkpassword = (EditText)dialogView112.findViewById(R.id.gtalkpassword);
		final EditText gtalkrecipientuserid = (EditText)dialogView112.findViewById(R.id.gtalkrecipientuserid);
		Button btngtalksave = (Button)dialogView112.findViewById(R.id.btngtalksave);
		Button btngtalkcancel = (Button)dialogView112.findViewById(R.id.btngtalkcancel);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
		String usernm = sharedPrefs.getString("gtalkuser", "");
		String passwo = sharedPrefs.getString("gtalkpass", "");
		String recusnm = sharedPrefs.getString("gtalkrecipient", "gatewayuser@gmail.com");
		gtalkuserid.setText(usernm);
		gtalkpassword.setText(passwo);
		gtalkrecipientuserid.setText(recusnm);
		btngtalkcancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewDialog112.dismiss();
			}
		});
		btngtalksave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any live connection is dropped first, even when the input below then fails
				// validation.
				if (connection != null) {
					System.out.println("connection not null");
					if (connection.isConnected()) {
						System.out.println("connection is connected");

						connection.disconnect();
					}
				}
				String host = "talk.google.com";
				String port = "5222";
				String service = "gmail.com";

				String user = gtalkuserid.getText().toString().trim();
				String pass = gtalkpassword.getText().toString().trim();
				String recuser = gtalkrecipientuserid.getText().toString().trim();
				// The user id and recipient must each contain the required mail domain suffix, and
				// the password must be non-empty. Otherwise a toast is shown and the dialog stays
				// open.
				if(user.length() > 0 && user.contains("@gmail.com")){
					if(pass.length() <= 0){
						Toast.makeText(contMain, "Please enter valid Password.", Toast.LENGTH_LONG).show();
					}else{
						if(recuser.length() > 0 && recuser.contains("@gmail.com")){

							SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
							Editor editor = sharedPrefs.edit();
							editor.putString("gtalkuser", user);
							editor.putString("gtalkpass", pass);
							editor.putString("gtalkrecipient", recuser);
							// The account is saved before connecting, so onResume uses it even if
							// this login fails.
							editor.commit();

							// connect and log in on a worker thread, off the UI thread
							new Thread() {
								public void run() {
							// Connecting and logging in are blocking network calls, so they run on
							// this worker thread, and results reach the user through showToast.
							ConnectionConfiguration connConfig = new ConnectionConfiguration(host, Integer.parseInt(port), service);
							connection = new XMPPConnection(connConfig);
							try {
								connection.connect();
								showToast("[SettingsDialog] Connected to "+ connection.getHost());
							} catch (XMPPException ex) {
								showToast("[SettingsDialog] Failed to connect to "+ connection.getHost());
								// Nulling the static field makes the check below skip login after
								// a failed connect.
								MainActivity.this.setConnection(null);
							}
							if (connection != null) {
								try {
									connection.login(user, pass);
									showToast("Logged in as "+ connection.getUser());
								    // Set the status to available
								    Presence presence = new Presence(Presence.Type.available);
								    connection.sendPacket(presence);
								    // The chat listener is registered only after a successful
								    // login and presence.
								    MainActivity.this.setConnection(connection);
								} catch (XMPPException ex) {
								   showToast("[SettingsDialog] Failed to log in as "+ user);
								   connection.disconnect();
								   MainActivity.this.setConnection(null);
								}
							}
								}
							}.start();
							// Closes at once; the outcome arrives later as toasts.
							viewDialog112.dismiss();
						}else{
							Toast.makeText(contMain, "Please enter valid Recipient UserId.", Toast.LENGTH_LONG).show();
						}
					}
				}else{
					Toast.makeText(contMain, "Please enter valid UserId.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Needed after onCreate so the drawer icon matches the drawer's restored open state.
		mDrawerToggle.syncState();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	@Override
	public void setTitle(CharSequence title) {
		// Stores the title so onDrawerOpened and selectItem can reapply it.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (connection != null) {
			System.out.println("connection not null resume");
			if (connection.isConnected()) {
				System.out.println("connection is connected resume");
				connection.disconnect();
			}
		}
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contMain);
		String usernm = sharedPrefs.getString("gtalkuser", "");
		String passwo = sharedPrefs.getString("gtalkpass", "");
		// A missing mode counts as 3 here, unlike elsewhere in the class, where it counts as 1.
		int  mode = sharedPrefs.getInt("modevalue", 3);
		if(mode == 3){
			if(usernm.length() > 10 && passwo.length() > 2){
				// connect and log in on a worker thread, off the UI thread
				new Thread() {
					public void run() {
				String host = "talk.google.com";
				String port = "5222";
				String service = "gmail.com";
			
				try {
					ConnectionConfiguration connConfig = new ConnectionConfiguration(host, Integer.parseInt(port), service);
					connection = new XMPPConnection(connConfig);
					connection.connect();
				} catch (XMPPException ex) {
					// Clearing the field on a failed connect makes the null check skip login.
					MainActivity.this.setConnection(null);
				}
				if (connection != null) {
					try {
						connection.login(usernm, passwo);
						// Set the status to available
				        Presence presence = new Presence(Presence.Type.available);
				        connection.sendPacket(presence);
				        MainActivity.this.setConnection(connection);
					} catch (XMPPException ex) {
						connection.disconnect();
						MainActivity.this.setConnection(null);
					}
				}
					}
				}.start();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connection != null) {
			System.out.println("connection not null resume");
			if (connection.isConnected()) {
				System.out.println("connection is connected resume");
				connection.disconnect();
			}
		}
	}
	/**
	 * Stores the connection and, when it is non-null, adds a chat-message listener. Each call on a
	 * non-null connection adds one more listener to that connection.
	 */
	public void setConnection(XMPPConnection connection1) {
		connection = connection1;
		if (connection != null) {
			// Add a packet listener to get messages sent to us
			PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
			connection.addPacketListener(new PacketListener() {
			    // Runs on the connection's reader thread, so all dialog work is posted to
			    // mHandler. Messages with no body are skipped.
			    public void processPacket(Packet packet) {
			        org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
			        if (message.getBody() != null) {
			            // The bare address drops the resource part of the sender's id and is used
			            // as the dialog title.
			            final String fromName = StringUtils.parseBareAddress(message.getFrom());
			            final String messages = message.getBody();
			            mHandler.post(new Runnable() {
			                public void run() {
			                	final Dialog dialog12 = new Dialog(contMain);
			                	dialog12.getWindow();
			            		dialog12.requestWindowFeature(Window.FEATURE_NO_TITLE);
			            		dialog12.setContentView(R.layout.gtalkdialog);
			            		dialog12.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			            		
			            		TextView texttitle=(TextView)dialog12.findViewById(R.id.textViewtitle1g);
			            		texttitle.setText(""+fromName);
			            		final CheckBox checkBox1g=(CheckBox)dialog12.findViewById(R.id.checkBox1g);
			            		TextView textmsg=(TextView)dialog12.findViewById(R.id.textViewmsg1g);
			            		textmsg.setText(""+messages);
			            		dialog12.setCancelable(false);
			            		Button buttonOK = (Button) dialog12.findViewById(R.id.BTN_OK1g);
			            		buttonOK.setText("OK");
			            		buttonOK.setOnClickListener(new View.OnClickListener() {
			            			public void onClick(View v) {
			            				// Optionally store the chat message in the SMS inbox
			            				if(checkBox1g.isChecked()){
											ContentValues my_values = new ContentValues();
											my_values.put("address", fromName);
											my_values.put("body",messages);
											contMain.getContentResolver().insert(Uri.parse("content://sms/inbox"), my_values);
			            				}
			            				dialog12.dismiss();
			            		    }
			            		});
			            		dialog12.show();
			                }
			            });
			        }
			    }
			}, filter);
		}
	}
	/**
	 * Created with the activity on the UI thread, so anything posted here runs on that thread.
	 * showToast and the chat listener use it from worker threads.
	 */
	private Handler mHandler = new Handler();
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(contMain, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
