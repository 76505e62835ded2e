/*
 * Hosts a screen of five image buttons, each opening a form dialog for a downline-account action:
 * balance query, user creation, payment transfer, payment revert and PIN reset. onCreateView loads
 * the stored mode, PIN and destination into static Apputils fields. Each form is built by
 * getMyDialog; its OK button runs getCommandString and then createConfirmDialog, whose OK button
 * calls doRequest to send the command by SMS, HTTP gateway or XMPP chat, depending on the stored
 * mode. The fields myDialog, editText1, editText2 and imgView hold the views of the form built
 * most recently, which is how the dialog buttons, the contact picker and the command builder reach
 * the inputs.
 */
package com.mobile.nakshmulti.recharge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FragmentPayment extends SherlockFragment {

	/**
	 * Taken from the static MainActivity.contMain rather than the fragment's own context, and used
	 * for every dialog, preference read, toast and contacts query in this class.
	 */
	private Context contfrgpayment;

	/**
	 * Mobile-number input of the current form; the contact picker writes into it, and
	 * getCommandString reads it and then clears it.
	 */
	private EditText editText1;
	/**
	 * Second input of the current form, holding the amount, the PIN or the user name depending on
	 * which form was built.
	 */
	private EditText editText2;
	private ImageView imgView;

	/**
	 * Current form dialog. The button handlers created in getMyDialog dismiss through this field,
	 * so every caller must store the returned dialog here before showing it.
	 */
	private Dialog myDialog;

	private View rootView;

	/****** for contact search***************/
	private List<ContactBean> list = new ArrayList<ContactBean>();
	/**
	 * Rows shown in the contact picker, each formatted as name, newline, number; the row click
	 * handler splits on that newline.
	 */
	private List<String> nameList = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	/**
	 * cnumber holds the raw text after the newline of the row last clicked and is also what
	 * FetchFromContact returns; fetchednumber is its digits-only form.
	 */
	String fetchednumber = "", cnumber = "";

	/**************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frgmntpayment, container, false);

		contfrgpayment = MainActivity.contMain;
		Apputils.pagepos = 4;

		ImageView imgtransfer = (ImageView) rootView
				.findViewById(R.id.imagepaytransfer);
		ImageView imgrevert = (ImageView) rootView
				.findViewById(R.id.imagepayrevert);
		ImageView imagedownbal = (ImageView) rootView
				.findViewById(R.id.imagedownbal);
		ImageView imageusercreate = (ImageView) rootView
				.findViewById(R.id.imageusercreate);
		ImageView imageresetpin = (ImageView) rootView
				.findViewById(R.id.imageresetpin);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(contfrgpayment);

		/************** Mode Flag : SMS = 1, WebService = 2, GTalk = 3 *********/
		final int mode = prefs.getInt("modevalue", 1);

		// In SMS mode the destination is a gateway number, chosen only if it appears in the stored
		// comma-separated list.
		if (mode == 1) {// sms mode
			Apputils.RECHARGE_REQUEST_PIN = prefs.getString("password", "");
			String val = prefs.getString("all_gatewaynumbers", "");
			System.out.println("val gtwy nolist pref=" + val);
			String[] entries = new String[] {};
			// An empty or missing list leaves entries empty, so the fixed fallback number is used.
			if (val != null && !val.equals(""))
				entries = val.split(",");
			if (entries.length <= 0) {
				Apputils.RECHARGE_REQUEST_MOBILENO = "9000000001";
			} else {

				List<String> stringList = new ArrayList<String>(Arrays
						.asList(entries));
				/*
				 * Arrays.asList is fixed length and doesn't implement add or
				 * addAll. Thus, if you need to add or remove elements
				 * dynamically, you will need to create a new ArrayList<String>.
				 */

				String num = prefs.getString("gatewaynumber", "1111");
				// For example, a list "111,222" with gatewaynumber "222" selects 222, while
				// gatewaynumber "333" falls through to the fallback.
				if (stringList.contains(num)) {
					Apputils.RECHARGE_REQUEST_MOBILENO = prefs.getString(
							"gatewaynumber", "9000000001");
				} else {
					Apputils.RECHARGE_REQUEST_MOBILENO = "9000000001";
				}
			}

		} else if (mode == 2) {// WebService mode

			// In WebService mode the user id takes the place of the mobile number and is later
			// passed to the gateway request as its number argument.
			Apputils.RECHARGE_REQUEST_MOBILENO = prefs.getString("userid", "");
			Apputils.RECHARGE_REQUEST_PIN = prefs.getString("password", "");

		} else if (mode == 3) {// gtalk mode

			// GTalk mode leaves RECHARGE_REQUEST_MOBILENO unchanged; the chat recipient is read
			// from preferences when the request is sent.
			Apputils.RECHARGE_REQUEST_PIN = prefs.getString("password", "");
		}

		// ////////Listeners//////////////////
		// ------------ Listener on T1
		imagedownbal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mode was captured when the view was created, so this pre-check follows that
				// value, while doRequest reads the mode from preferences again.
				if (mode == 3) {
					String rec = (PreferenceManager
							.getDefaultSharedPreferences(contfrgpayment))
							.getString("gtalkrecipient",
									"recharge.desk@example.com");
					System.out.println("rec=" + rec);
					// Recipients of 10 characters or fewer are rejected before the form opens; the
					// send handler in doRequest repeats the same length test.
					if (rec.length() <= 10) {
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}

				// The number passed here is the action id that getMyDialog and getCommandString
				// switch on: 1 is downline balance.
				getChildBalance(1);
			}
		});

		// ------------ Listener on T2
		imageusercreate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 3) {
					String rec = (PreferenceManager
							.getDefaultSharedPreferences(contfrgpayment))
							.getString("gtalkrecipient",
									"recharge.desk@example.com");
					System.out.println("rec=" + rec);
					if (rec.length() <= 10) {
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}

				// Action id 2, create user.
				getCreateUserDialog(2);
			}
		});

		// ------------ Listener on T3
		imgtransfer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 3) {
					String rec = (PreferenceManager
							.getDefaultSharedPreferences(contfrgpayment))
							.getString("gtalkrecipient",
									"recharge.desk@example.com");
					System.out.println("rec=" + rec);
					if (rec.length() <= 10) {
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}

				// Action id 3, payment transfer.
				getPaymentDialog(3);
			}
		});

		// ------------ Listener on T4
		imgrevert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 3) {
					String rec = (PreferenceManager
							.getDefaultSharedPreferences(contfrgpayment))
							.getString("gtalkrecipient",
									"recharge.desk@example.com");
					System.out.println("rec=" + rec);
					if (rec.length() <= 10) {
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}

				// Action id 4, payment revert; it uses the same form as transfer and differs only
				// in title and command prefix.
				getPaymentDialog(4);

			}
		});

		// ------------ Listener on T5
		imageresetpin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 3) {
					String rec = (PreferenceManager
							.getDefaultSharedPreferences(contfrgpayment))
							.getString("gtalkrecipient",
									"recharge.desk@example.com");
					System.out.println("rec=" + rec);
					if (rec.length() <= 10) {
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}

				// Action id 5, PIN reset.
				getResetPinDialog(5);
			}
		});
		// //////////////////////////////////////

		return rootView;
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private void getInfoDialog(String msg) {
		// Message dialog used for validation errors and gateway responses. It cannot be cancelled
		// by back or an outside tap, so it closes only through its OK or Cancel button, and both
		// just dismiss it.
		final Dialog d = new Dialog(contfrgpayment);
		d.getWindow();
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.customdialog);

		TextView tv_titile = (TextView) d.findViewById(R.id.textViewtitle1);
		tv_titile.setText("Info");

		TextView tv = (TextView) d.findViewById(R.id.textViewmsg1);
		tv.setText(msg);
		// Lets long, multi-line gateway responses scroll inside the message view.
		tv.setMovementMethod(new ScrollingMovementMethod());

		d.setCancelable(false);

		Button buttonOK = (Button) d.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		Button buttonCancel = (Button) d.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();

	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private void getResetPinDialog(int tid) {
		// Row one takes the target mobile number beside the contact-book icon; row two takes the
		// PIN.
		myDialog = getMyDialog(tid);

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				10) });
		editText1.setHint("To Mobile No");
		editText1.setHintTextColor(Color.RED);
		imgView = getImgView();

		TableRow trow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		trow1.addView(editText1);
		trow1.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The picker writes the chosen number into editText1, which is this form's mobile
				// field.
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				8) });
		editText2.setHint("Your PIN");
		editText2.setHintTextColor(Color.RED);
		TableRow trow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		trow2.addView(editText2);

		myDialog.show();

	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private void getPaymentDialog(int tid) {
		// Row one holds the mobile number with the contact icon, row two the amount;
		// getCommandString joins the two.
		myDialog = getMyDialog(tid);

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				10) });
		editText1.setHint("Mobile No");
		editText1.setHintTextColor(Color.RED);
		imgView = getImgView();

		TableRow trow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		trow1.addView(editText1);
		trow1.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FetchFromContact();
			}
		});

		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				8) });
		editText2.setHint("Amount");
		editText2.setHintTextColor(Color.RED);
		TableRow trow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		trow2.addView(editText2);
		myDialog.show();

	}

	// -------------------------------------------------------------------------------------------------------------------------------
	/****** Child user Balance ************************/
	private void getChildBalance(int tid) {
		// Only a mobile field is built here; editText2 may still point at an earlier form's view,
		// but action 1 never reads it.
		myDialog = getMyDialog(tid);

		TableRow trow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				10) });
		editText1.setHint("Mobile No");
		editText1.setHintTextColor(Color.RED);
		imgView = getImgView();
		trow1.addView(editText1);
		trow1.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FetchFromContact();
			}
		});

		myDialog.show();
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private void getCreateUserDialog(int tid) {
		myDialog = getMyDialog(tid);

		// The user name goes in row one and the mobile number in row two, but the mobile field
		// stays editText1 so the contact picker still fills the right input.
		editText2 = getEditText2();
		editText2.setInputType(InputType.TYPE_CLASS_TEXT);
		editText2.setHint("User Name");
		editText2.setHintTextColor(Color.RED);
		TableRow trow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		trow1.addView(editText2);

		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				10) });
		editText1.setHint("Mobile No");
		editText1.setHintTextColor(Color.RED);
		imgView = getImgView();
		TableRow trow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		trow2.addView(editText1);
		trow2.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FetchFromContact();
			}
		});

		myDialog.show();
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private Dialog getMyDialog(int tid) {
		// Builds the shared form shell; the caller then adds its input views to tableRow1 and
		// tableRow2 and shows it. An action id outside 1 to 5 leaves the layout's own title text.
		final Dialog d = new Dialog(contfrgpayment);
		d.getWindow();
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.mydialog);
		d.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView tv = (TextView) d.findViewById(R.id.textViewtitle);
		if (tid == 3)
			tv.setText("Payment Transfer");
		else if (tid == 4)
			tv.setText("Payment Revert");
		else if (tid == 1)
			tv.setText("Downline Balance");
		else if (tid == 2)
			tv.setText("Create User");
		else if (tid == 5)
			tv.setText("Reset PIN");

		d.setCancelable(false);

		Button buttonOK = (Button) d.findViewById(R.id.BTN_OK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Order matters: the command is built first because getCommandString reads the
				// inputs and then clears them, and only after that is the form dismissed.
				String msg = getCommandString(tid);
				createConfirmDialog(msg);
				myDialog.dismiss();
			}
		});
		Button buttonCancel = (Button) d.findViewById(R.id.BTN_CANCEL);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		return d;
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private String getCommandString(int tid) {
		// Builds the command from the two inputs; a missing field counts as an empty value.
		String msg = "";
		String value1 = "";
		String value2 = "";

		if (editText1 != null)
			value1 = editText1.getText().toString();
		if (editText2 != null)
			value2 = editText2.getText().toString();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(contfrgpayment);
		// Read again on each call, so the format follows the mode stored now, not the one seen
		// when the view was created.
		int mode = prefs.getInt("modevalue", 1);

		if (mode == 1 || mode == 3) { // sms or gtalk mode
			if (tid == 3) {// payment transfer
				// With mobile 9876543210 and amount 500, this gives "ST9876543210A500"; revert
				// gives "SF9876543210A500".
				msg = "ST" + value1 + "A" + value2;
			} else if (tid == 4) {// payment revert
				msg = "SF" + value1 + "A" + value2;
			} else if (tid == 1) {// downline balance
				msg = "DL " + value1;
			} else if (tid == 2) { // create user
				// Spaces in the user name become underscores, so "John Doe" with 9876543210 gives
				// "SC John_Doe,9876543210".
				msg = "SC " + value2.replace(" ", "_") + "," + value1;// user name
																		// and
																		// mobileno
			} else if (tid == 5) { // reset pin
				msg = "rpin " + value1 + " " + value2;// mobileno and pin
			}

		} else { // WebService mode

			if (tid == 3) {// payment transfer
				// WebService commands are space-separated and end with the PIN, for example "TFR
				// 9876543210 500 1234" when the PIN is 1234.
				msg = "TFR " + value1 + " " + value2 + " "
						+ Apputils.RECHARGE_REQUEST_PIN;
			} else if (tid == 4) {// payment revert
				msg = "RET " + value1 + " " + value2 + " "
						+ Apputils.RECHARGE_REQUEST_PIN;
			} else if (tid == 1) {// downline balance
				msg = "CHKBAL " + value1 + " " + Apputils.RECHARGE_REQUEST_PIN;
			} else if (tid == 2) { // create user
				msg = "REG " + value2.replace(" ", "_") + " " + value1 + " "
						+ Apputils.RECHARGE_REQUEST_PIN;
			} else if (tid == 5) { // reset pin
				msg = "Rstpin " + value1 + " " + value2;
			}
		}

		// The inputs are cleared here, before the confirm dialog appears; from now on the returned
		// string is the only copy of the entered values.
		reset();
		return msg;

	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private void createConfirmDialog(final String msg) {
		final Dialog d = new Dialog(contfrgpayment);
		d.getWindow();
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.customdialog);
		d.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		TextView tv_titile = (TextView) d.findViewById(R.id.textViewtitle1);
		tv_titile.setText("Confirm Details");

		// mask the PIN in the text shown to the user
		String pin = "";
		// Builds one asterisk per PIN character so that the PIN can be hidden in the text shown.
		for (int i = 0; i < Apputils.RECHARGE_REQUEST_PIN.length(); i++) {
			pin += "*";
		}

		// Only the PIN occurrence preceded by a space is masked, so "TFR 9876543210 500 1234" is
		// shown as "TFR 9876543210 500 ****", while the string that is sent keeps the real PIN.
		String m = msg.replace(" " + Apputils.RECHARGE_REQUEST_PIN, " " + pin);

		TextView tv = (TextView) d.findViewById(R.id.textViewmsg1);
		tv.setText(m);

		d.setCancelable(false);

		Button buttonOK = (Button) d.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The destination is read from the static field when OK is pressed; an
					// exception from doRequest is reported as a toast, and the dialog is closed in
					// either case.
					doRequest(Apputils.RECHARGE_REQUEST_MOBILENO, msg);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(contfrgpayment,
							"Error in sending request.", Toast.LENGTH_LONG)
							.show();
				}
				d.dismiss();
			}
		});
		Button buttonCancel = (Button) d.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private void reset() {
		if (editText1 != null)
			editText1.setText("");
		if (editText2 != null)
			editText2.setText("");
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private EditText getEditText1() {
		editText1 = new EditText(contfrgpayment);
		editText1.setMaxLines(1);
		editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		editText1.setTextColor(Color.BLACK);
		return editText1;
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private EditText getEditText2() {
		editText2 = new EditText(contfrgpayment);
		editText2.setMaxLines(1);
		editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		editText2.setTextColor(Color.BLACK);
		return editText2;
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private ImageView getImgView() {
		imgView = new ImageView(contfrgpayment);
		imgView.setImageResource(R.drawable.phbook);
		return imgView;

	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private void doRequest(final String mobileNumber, final String message)
			throws Exception {
		// Shows a progress dialog, then hands the work to a background thread that posts its
		// result back to a handler for the mode-specific send.
		ProgressDialog dialog = new ProgressDialog(contfrgpayment,
				R.style.MyTheme);
		dialog.setMessage("Please Wait...");
		dialog.show();

		new Thread() {
			public void run() {
				// short delay; a web service request is then sent from this thread
				int seconds = 0;
				// The counter is in milliseconds: three sleeps of 100 ms wait about 300 ms, and an
				// interrupt ends the wait early.
				while (seconds < 300) {
					try {
						sleep(1 * 100);
						seconds = seconds + 100;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}

				Message msg = Message.obtain();
				msg.what = 2;
				String text = "done";
				// Only WebService mode makes a network call, and it runs here on the background
				// thread; every other mode posts "done" as the text.
				if (PreferenceManager.getDefaultSharedPreferences(contfrgpayment).getInt("modevalue", 1) == 2) {
					text = CustomHttpClient.sendGatewayRequest("http://203.0.113.10:4029/SmsRechargeRequest?", mobileNumber, message);
				}
				Bundle bundle = new Bundle();
				bundle.putString("text", text);
				msg.setData(bundle);
				// The message with what 2 carries the gateway response, or "done", in the bundle
				// under "text".
				messageHandler.sendMessage(msg);
			}

			// As a field initializer, this Handler is created inside the Thread constructor on the
			// thread that calls doRequest, so handleMessage runs on that thread's looper and may
			// touch dialogs.
			private Handler messageHandler = new Handler() {
				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					switch (msg.what) {
					case 2:

						SharedPreferences prefs1 = PreferenceManager
								.getDefaultSharedPreferences(contfrgpayment);
						// The mode is read once more; the SMS itself is sent here on the handler's
						// thread, not on the worker thread.
						int mode = prefs1.getInt("modevalue", 1);
						if (mode == 1) { // sms mode
							sendSMS(mobileNumber, message);
							dialog.dismiss();

						} else if (mode == 2) {// Web service mode

							String response = msg.getData().getString("text");

							dialog.dismiss();
							String separater = "\n------------------------\n";
							// Turns the gateway's break tags into dashed separator lines before
							// the response is shown.
							response = response.replace("</br>", separater);

							getInfoDialog(response);

						} else if (mode == 3) { // Gtalk mode
							String rec = (PreferenceManager
									.getDefaultSharedPreferences(contfrgpayment))
									.getString("gtalkrecipient",
											"recharge.desk@example.com");

							// Sends the raw command as a chat message only when the recipient is
							// longer than 10 characters and MainActivity holds a connection; each
							// failure path opens an info dialog instead.
							if (rec.length() > 10) {
								if (MainActivity.connection != null) {
									org.jivesoftware.smack.packet.Message msg1 = new org.jivesoftware.smack.packet.Message(
											rec,
											org.jivesoftware.smack.packet.Message.Type.chat);
									msg1.setBody(message);
									try {
										MainActivity.connection
												.sendPacket(msg1);
									} catch (Exception e) {
										e.printStackTrace();
										getInfoDialog("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");

									}

								} else {
									getInfoDialog("You are not Login in GTalk.");
								}

							} else {
								getInfoDialog("Please enter valid Recipient UserId.");

							}

							// The progress dialog is dismissed after every GTalk branch, whether
							// the send worked or not.
							dialog.dismiss();

						}

						break;

					} // switch
				}
			};

		}.start();
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	// send sms
	private void sendSMS(String mobileNumber, String message) {
		System.out.println("mobile==" + mobileNumber);
		System.out.println("msg length==" + message.length());
		// Sends a single text part with no sent or delivery intents, so the outcome is not
		// reported back to this screen.
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(mobileNumber, null, message, null, null);
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	public String FetchFromContact() {

		// Opens a full-screen searchable list of the phone's contact numbers; tapping a row fills
		// editText1 with up to the last 10 digits of the chosen number.
		final Dialog viewDialog = new Dialog(contfrgpayment);
		viewDialog.getWindow().setFlags(LayoutParams.FLAG_DIM_BEHIND,
				LayoutParams.FLAG_DIM_BEHIND);

		viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) contfrgpayment
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View vi = li.inflate(R.layout.contactsearch, null);

		viewDialog.setContentView(vi);
		viewDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		viewDialog.show();

		ListView lView = (ListView) vi.findViewById(R.id.ListView01);
		// Both lists are cleared so that opening the picker again does not repeat rows.
		list.clear();
		nameList.clear();

		ContentResolver cr = contfrgpayment.getContentResolver();
		// Each phone-number row is read, so a contact with several numbers appears once for each
		// number.
		Cursor c1 = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, null, null, null);
		while (c1.moveToNext()) {
			String name = c1
					.getString(c1
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String number = c1
					.getString(c1
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			ContactBean cbean = new ContactBean();
			cbean.setName(name);
			cbean.setPhoneNo(number);
			list.add(cbean);
			nameList.add(name + "\n" + number);
		}
		c1.close();
		// Because each row begins with the name, sorting the strings orders them by name, then by
		// number.
		if (nameList != null && nameList.size() != 0)
			Collections.sort(nameList);

		adapter = new ArrayAdapter<String>(contfrgpayment,
				R.layout.contactrow, nameList);
		lView.setAdapter(adapter);
		lView.setTextFilterEnabled(true);

		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The number is taken from the row text rather than from list, because the sorted
				// and filtered rows no longer match its positions.
				cnumber = ((TextView) view).getText().toString();

				int split = cnumber.indexOf("\n");
				cnumber = cnumber.substring(split);
				fetchednumber = cnumber;
				fetchednumber = fetchednumber.trim();
				// For example, "+44 7700 900123" becomes "447700900123", and the cut below keeps
				// "7700900123".
				fetchednumber = SplRemoverInt(fetchednumber);

				viewDialog.dismiss();
				// keep only the last 10 digits
				if (fetchednumber.length() > 10)
					fetchednumber = fetchednumber.substring(fetchednumber
							.length() - 10);

				// editText1 is whatever mobile field the current form created, so the number lands
				// in that form.
				editText1.setText(fetchednumber, BufferType.EDITABLE);
				fetchednumber = "";

			}
		});
		EditText inputSearch = (EditText) vi.findViewById(R.id.EditText01);
		inputSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke filters the adapter's rows by the typed text.
				adapter.getFilter().filter(s);

			}
		});

		// Returns cnumber as it stood when the picker opened, since a selection happens later in
		// the click handler; the callers here ignore the result.
		return cnumber;
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------
	public String SplRemoverInt(String s) {
		// Removes every non-digit character, so "(555) 012-3456" becomes "5550123456".
		return s.replaceAll("[^\\d]", "");
	}
}
