/*
 * Builds the inquiry screen with two actions: a balance check and a status search for a mobile/DTH
 * number. On creation it reads the delivery mode from the default shared preferences and stores
 * the gateway number and PIN in Apputils. Each action builds a command string in getCommandString,
 * shows it in a confirmation dialog with the PIN masked, and on OK passes it to doRequest.
 * doRequest pauses on a background thread, then a Handler on the UI thread sends the command by
 * SMS (mode 1), shows the HTTP gateway reply (mode 2), or sends it as a chat message over
 * MainActivity's connection (mode 3). The search action first opens a dialog with a number field
 * built in code, whose phone-book icon lists device contacts to fill it.
 */
package com.mobile.nakshmulti.recharge;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FragmentInquiry extends SherlockFragment {

	private View rootView;
	private Context contfrginquiry;
	private Dialog myDialog;
	/**
	 * Replaced by a new EditText each time the search dialog opens; getCommandString reads it and
	 * reset clears it.
	 */
	private EditText editText1;

	private ImageView imgView;
	ArrayAdapter<String> adapter;
	private List<ContactBean> list = new ArrayList<ContactBean>();
	private List<String> nameList = new ArrayList<String>();
	/**
	 * Scratch values for the contact picker; cnumber is also what FetchFromContact returns.
	 */
	String fetchednumber = "";
	String cnumber = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frgmntinquiry, container, false);
		// Every dialog here is built on MainActivity's shared context rather than this fragment's
		// own activity.
		contfrginquiry = MainActivity.contMain;
		Apputils.pagepos = 2;
		ImageView imagebalanceinq = (ImageView) rootView
				.findViewById(R.id.imagebalanceinq);
		ImageView imagerechargeinq = (ImageView) rootView
				.findViewById(R.id.imagerechargeinq);
		
		final SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(contfrginquiry);
		// Read once and captured by both click listeners, so their recipient check uses the mode
		// from when the view was created, while getCommandString and doRequest read the preference
		// again on each call.
		final int mode = sharedPrefs.getInt("modevalue", 1);

		if (mode == 1) {
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefs.getString(
					"password", "");

			// A comma-separated list; the stored gateway number is used only when it appears in
			// this list, otherwise the fixed default number is used.
			String val = sharedPrefs.getString("all_gatewaynumbers", "");
			System.out.println("val gtwy nolist pref=" + val);
			String[] entries = new String[] {};
			if (val != null && !val.equals("")) {
				entries = val.split(",");
			}
			// Zero entries when the preference is empty or holds only commas, since split drops
			// trailing empty strings.
			if (entries.length <= 0) {
				Apputils.RECHARGE_REQUEST_MOBILENO = "5550100123";
			} else {
				List<String> stringList = new ArrayList<String>(
						Arrays.asList(entries));
				String num = sharedPrefs.getString("gatewaynumber", "1111");
				if (stringList.contains(num)) {
					Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefs.getString(
							"gatewaynumber", "5550100123");
				} else {
					Apputils.RECHARGE_REQUEST_MOBILENO = "5550100123";
				}
			}

		} else if (mode == 2) {
			// In mode 2 the stored user id is sent as the "mobile number" argument of the HTTP
			// gateway request.
			Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefs.getString(
					"userid", "");
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefs.getString(
					"password", "");

		} else if (mode == 3) {
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefs.getString(
					"password", "");
		}

		imagebalanceinq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 3) {
					String recusnm = PreferenceManager
							.getDefaultSharedPreferences(contfrginquiry)
							.getString("gtalkrecipient", "recipient@mail.example");// key
																			// getting
																			// from
																			// Settings
					System.out.println("rec=" + recusnm);
					// The recipient must be longer than 10 characters; otherwise an info dialog is
					// shown and nothing is sent.
					if (recusnm.length() > 10) {
					} else {
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
				// Balance needs no input, so it goes straight to confirmation with command id 1.
				createConfirmDialog(getCommandString(1));
				
			}
		});

		imagerechargeinq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mode == 3) {
					String recusnm = PreferenceManager
							.getDefaultSharedPreferences(contfrginquiry)
							.getString("gtalkrecipient", "recipient@mail.example");// key
																			// getting
																			// from
																			// Settings
					System.out.println("rec=" + recusnm);
					if (recusnm.length() > 10) {
					} else {
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
				// Status search needs a number first, so it opens the input dialog with id 2.
				getSearchMobileDialog(2);
				
				
				
			}
		});

		return rootView;
	}

	
	
	
	/**
	 * Info dialog that cannot be cancelled by back or outside touch; both buttons only dismiss it.
	 */
	private void getInfoDialog(String message) {
		final Dialog dialog = new Dialog(contfrginquiry);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialog);

		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle1);
		text.setText("Info");
		TextView textmsg = (TextView) dialog.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		dialog.setCancelable(false);
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
		// if button is clicked, close the custom dialog
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}

		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
		// if button is clicked, close the custom dialog
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Title depends on menuid: 1 gives "Balance Inquiry", 2 gives "Search Mobile No". The buttons
	 * dismiss the myDialog field, not the local dialog, so the caller must assign the result to
	 * myDialog before it is shown.
	 */
	private Dialog getMyDialog(final int menuid) {
		final Dialog dialog = new Dialog(contfrginquiry);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mydialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle);

		if (menuid == 1) {
			text.setText("Balance Inquiry");
		} else if (menuid == 2) {
			text.setText("Search Mobile No");
		}

		dialog.setCancelable(false);
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK);
		// if button is clicked, show the confirmation and close this dialog
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCommandString reads editText1 before reset clears it, so the command is built
				// from the entered number.
				createConfirmDialog(getCommandString(menuid));
				myDialog.dismiss();
			}
		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL);
		// if button is clicked, close the custom dialog
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		return dialog;
	}

	private String getCommandString(int menuid) {
		String command = "";
		String value1 = "";
		if (editText1 != null) {
			value1 = editText1.getText().toString();
		}

		int mode = PreferenceManager.getDefaultSharedPreferences(contfrginquiry)
				.getInt("modevalue", 1);

		// Modes 1 and 3 send short codes without the PIN; any other mode appends the PIN. For
		// example, with number 12345 and PIN 9876, mode 1 gives "CR12345" and mode 2 gives "Status
		// 12345 9876".
		if (mode == 1 || mode == 3) {
			if (menuid == 1) {
				command = "CB";
			} else if (menuid == 2) {
				command = "CR" + value1;
			}
		} else {
			if (menuid == 1) {
				command = "BAL" + " " + Apputils.RECHARGE_REQUEST_PIN;
			} else if (menuid == 2) {
				command = "Status" + " " + value1 + " "
						+ Apputils.RECHARGE_REQUEST_PIN;
			}

		}

		// Runs after value1 is read, so clearing the field does not affect the returned command.
		reset(); // clear the input box
		return command;
	}

	/*
	 * 
	 * Mobile Number Dialog
	 */
	private void getSearchMobileDialog(final int menuid) {
		myDialog = getMyDialog(menuid);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Limits entry through InputFilterMinMaxLength with bounds 0 and 16.
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,
				16) });
		editText1.setHint("Mobile/DTH No");
		editText1.setHintTextColor(Color.RED);
		imgView = getImgView();

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		// The field and icon are created in code, so they are added to the dialog's row here
		// before it is shown.
		tableRow1.addView(editText1);
		tableRow1.addView(imgView);

		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FetchFromContact();
			}
		});
		myDialog.show();
	}

	/*
	 * Select mobile no from Contact
	 */
	public String FetchFromContact() {
		// define the dialog layout
		final Dialog viewDialog = new Dialog(contfrginquiry);
		viewDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) contfrginquiry
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.contactsearch, null);
		viewDialog.setContentView(layout);
		viewDialog.getWindow()
				.setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
		viewDialog.show();
		// The contact lists are cleared first so that repeated picks do not add the same contacts
		// again.
		final ListView lv = (ListView) layout.findViewById(R.id.ListView01);
		list.clear();
		nameList.clear();
		Cursor cursor = contfrginquiry.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);
		while (cursor.moveToNext()) {

			String name = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String phoneNumber = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			ContactBean contactBean = new ContactBean();
			contactBean.setName(name);
			contactBean.setPhoneNo(phoneNumber);
			list.add(contactBean);

			// Each row is "name\nnumber"; the click handler later splits the number back out of
			// this text.
			nameList.add(name + "\n" + phoneNumber);
		}
		cursor.close();
		if (nameList != null && nameList.size() != 0) {
			// Sorting the combined strings orders rows by name, then number; list keeps query
			// order, so the click handler reads the number from the row text instead of indexing
			// list.
			Collections.sort(nameList);
		}

		adapter = new ArrayAdapter<String>(contfrginquiry,
				R.layout.contactrow, nameList);

		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cnumber = ((TextView) view).getText().toString();
				// Keeps everything from the newline on. For example, a row "Name\n+12
				// 345-678-90123" becomes "\n+12 345-678-90123", trims to "+12 345-678-90123",
				// strips to "1234567890123", and the next step keeps the last 10 digits,
				// "4567890123".
				cnumber = cnumber.substring(cnumber.indexOf("\n"));
				fetchednumber = cnumber;
				fetchednumber = fetchednumber.trim();
				fetchednumber = SplRemoverInt(fetchednumber);
				viewDialog.dismiss();
				if (fetchednumber.length() > 10) {
					fetchednumber = fetchednumber.substring(fetchednumber
							.length() - 10);
				}
				// Writes into the search dialog's field, which getCommandString later reads.
				editText1.setText(fetchednumber, TextView.BufferType.EDITABLE);

				fetchednumber = "";

			}
		});

		EditText inputSearch = (EditText) layout
				.findViewById(R.id.EditText01);
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Filters the rows by the typed text; this works because the adapter holds the
				// displayed strings.
				adapter.getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		return cnumber;
	}

	/*
	 * Remove All Special Character from String
	 * 
	 * @param String Str
	 * 
	 * @return removable string Str
	 */
	public String SplRemoverInt(String value) {
		// Removes every non-digit character; "+1 (555)" becomes "1555".
		return value.replaceAll("[^\\d]", "");

	}

	
	
	
	
	
	private void createConfirmDialog(final String message) {
		final Dialog dialog = new Dialog(contfrginquiry);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle1);
		text.setText("Confirm Details");

		// Masking password with char *
		String maskedPw = "";
		// One asterisk per PIN character.
		for (int j = 0; j < Apputils.RECHARGE_REQUEST_PIN.length(); j++) {
			maskedPw += "*";
		}
		// Only the displayed text is masked; the OK handler still sends the original message
		// containing the PIN, so "BAL 9876" is shown as "BAL ****" but sent as "BAL 9876".
		String msg = message.replace(" " + Apputils.RECHARGE_REQUEST_PIN,
				" " + maskedPw);
		TextView textmsg = (TextView) dialog.findViewById(R.id.textViewmsg1);
		textmsg.setText(msg);
		dialog.setCancelable(false);
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
		// if button is clicked, send the request and close the custom dialog
		buttonOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Always sends to Apputils.RECHARGE_REQUEST_MOBILENO as set in onCreateView;
					// exceptions thrown while starting the request show a toast, and the dialog
					// closes either way.
					doRequest(Apputils.RECHARGE_REQUEST_MOBILENO, message);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(contfrginquiry,
							"Error in sending request.", Toast.LENGTH_LONG)
							.show();
				}
				dialog.dismiss();
			}

		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
		// if button is clicked, close the custom dialog
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	
	
	private void reset() {
		if (editText1 != null) {
			editText1.setText("");
		}
	}

	/**
	 * Creates a new single-line field on each call and also stores it in editText1.
	 */
	private EditText getEditText1() {
		editText1 = new EditText(contfrginquiry);
		editText1.setMaxLines(1);
		editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		editText1.setTextColor(Color.BLACK);
		return editText1;
	}

	private ImageView getImgView() {
		imgView = new ImageView(contfrginquiry);
		imgView.setImageResource(R.drawable.phbook);
		return imgView;
	}

	/*
	 * Send request
	 * 
	 * @param String mobileNumber /String message/
	 */
	private void doRequest(final String mobileNumber, final String message)
			throws Exception {
		// Shown before the thread starts; each mode branch of the handler dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog(
				contfrginquiry, R.style.MyTheme);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		// Wait briefly on a background thread, which sends a GPRS request, then hand over to the UI thread
		Thread background = new Thread() {

			// After call for background.start this run method call
			public void run() {
				int waited = 0;
				// Three sleeps of 100 ms; an interrupt skips the continue and ends the loop at
				// break.
				while (waited < 300) {
					try {
						// Sleep in 100 ms steps, 300 ms in total
						sleep(100);
						waited += 100;
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
				// hand the request, or the GPRS reply, over to the handler
				Message response = Message.obtain();
				response.what = 2;
				String text = "done";
				// Only mode 2 makes a network call here, off the UI thread; other modes post
				// "done", which the handler does not read.
				if (PreferenceManager.getDefaultSharedPreferences(contfrginquiry).getInt("modevalue", 1) == 2) {
					text = CustomHttpClient.sendGatewayRequest("http://203.0.113.10:4029/SmsRechargeRequest?", mobileNumber, message);
				}
				Bundle bundle = new Bundle();
				bundle.putString("text", text);
				response.setData(bundle);
				messageHandler.sendMessage(response);
			}

			// Created while the Thread object is constructed, on the calling UI thread, so
			// handleMessage runs on that thread and may touch dialogs.
			private Handler messageHandler = new Handler() {
				public void handleMessage(Message handlerMsg) {
					super.handleMessage(handlerMsg);

					switch (handlerMsg.what) {
					case (2): {
						// The mode is read again at delivery time, so a mode change in settings
						// during the wait changes how the request is sent.
						int mode = PreferenceManager
								.getDefaultSharedPreferences(contfrginquiry)
								.getInt("modevalue", 1);
						if (mode == 1) {
							sendSMS(mobileNumber, message);
							progressDialog.dismiss();
						} else if (mode == 2) {

							String res = handlerMsg.getData().getString("text");
							progressDialog.dismiss();
							String separator = "\n------------------------\n";
							// Turns each "</br>" in the reply into a dashed separator line;
							// "A</br>B" becomes "A", a dashed line, then "B".
							res = res.replace("</br>", separator);
							getInfoDialog(res);
						} else if (mode == 3) {
							String recusnm = PreferenceManager
									.getDefaultSharedPreferences(
											contfrginquiry)
									.getString("gtalkrecipient",
											"recipient@mail.example");// key getting from Settings
							// The recipient is checked again here; on failure the progress dialog
							// is dismissed and break leaves the switch.
							if (recusnm.length() > 10) {
							} else {
								getInfoDialog("Please enter valid Recipient UserId.");
								progressDialog.dismiss();
								break;
							}
							// Uses the chat connection shared through MainActivity; when it is
							// null an info dialog explains that the user is not logged in.
							if (MainActivity.connection != null) {
								org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
										recusnm,
										org.jivesoftware.smack.packet.Message.Type.chat);
								msg.setBody(message);
								try {
									// A send failure shows an info dialog, and the progress dialog
									// is still dismissed below.
									MainActivity.connection.sendPacket(msg);
								} catch (Exception e) {
									e.printStackTrace();
									getInfoDialog("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");
								}			
							} else {
								getInfoDialog("You are not Login in GTalk.");
							}
							progressDialog.dismiss();

						}

						break;
					}
					default: {

					}

					}

				}

			};

		};

		// Start Thread
		background.start(); // After call for background.start this run method
		// call

	}

	/**
	 * Sends one text message with no sent or delivery intents, so the outcome is never reported
	 * back to this screen.
	 */
	private void sendSMS(String mobileNumber, String message) {
		System.out.println("mobile==" + mobileNumber);
		System.out.println("msg==" + message);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mobileNumber, null, message, null, null);
	}

}
