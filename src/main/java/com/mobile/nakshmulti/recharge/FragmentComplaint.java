/*
 * Shows a screen whose two images open a complaint dialog or a complaint-status dialog. The
 * entered id and remarks become a space-separated command, which is shown with the PIN masked for
 * confirmation. It is then sent by SMS, an HTTP gateway request or a Smack chat message, depending
 * on the saved mode (1, 2 or 3). onCreateView must run first, because it fills the shared Apputils
 * destination number and PIN that the later steps read. editText1 and editText2 are shared by the
 * dialog builders, getCommandString and reset, so each new dialog replaces them.
 */
package com.mobile.nakshmulti.recharge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentComplaint extends SherlockFragment {
	private View rootView;
	
	private Dialog myDialog;
	/**
	 * Taken from MainActivity.contMain rather than the fragment's own activity; every dialog,
	 * preference read and Toast in this class uses it.
	 */
	private Context contfrgcomp;
	
	/**
	 * Recreated for each dialog by getEditText1 and getEditText2; getCommandString reads whichever
	 * instances were created last.
	 */
	private EditText editText1;
	private EditText editText2;

	public FragmentComplaint() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frgmntcomplaint, container, false);
		this.rootView = rootView;
		this.contfrgcomp = MainActivity.contMain;

		// Writes 5 into the shared static page position.
		Apputils.pagepos=5;
		
		ImageView imagecomplaint = (ImageView) rootView.findViewById(R.id.imagecomplaint);
		ImageView imagecompstatus = (ImageView) rootView.findViewById(R.id.imagecompstatus);
		
		SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrgcomp);
		// Read once here and captured by the click handlers, while getCommandString and doRequest
		// read the preference again at click time.
		final int modecomdd = sharedPrefsdd.getInt(Apputils.MODE_PREFERENCE, 1); // sms is default mode

		// In mode 1 the destination is the saved gateway number only when it appears in the saved
		// comma-separated list. An empty list, or a number not in it, falls back to the built-in
		// default. For example, list "a,b" with saved "b" selects "b".
		if(modecomdd == 1){
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString(Apputils.PASSWORD_PREFERENCE, "");

			String val = sharedPrefsdd.getString(Apputils.GATEWAY_NUMBERS_LIST_PREFERENCE, "");
			System.out.println("val gtwy nolist pref="+val);

			String tokens[]=new String[0];
			if(val!=null && !(val.equals(""))){
				tokens = val.split(",");
			}

			if(tokens.length <= 0){
				Apputils.RECHARGE_REQUEST_MOBILENO="5550100100";
			}else{
				List<String> stringList = new ArrayList<String>(Arrays.asList(tokens));
				// This default is used only for the membership test; the assignment below reads
				// the same key again with a different default.
				String num = sharedPrefsdd.getString(Apputils.GATEWAY_NUMBER_PREFERENCE, "1111");
				if(stringList.contains(num)){
					Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString(Apputils.GATEWAY_NUMBER_PREFERENCE, "5550100100");
				}
				else{
					Apputils.RECHARGE_REQUEST_MOBILENO="5550100100";
				}
			}
		}
		else if(modecomdd == 2){
			// In gateway mode the saved user id serves as the mobile number passed to the gateway
			// request.
			Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString(Apputils.USERID_PREFERENCE, "");
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString(Apputils.PASSWORD_PREFERENCE, "");
		}
		else if(modecomdd == 3){
			// Mode 3 sets only the PIN; the chat recipient is read again at send time.
			Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString(Apputils.PASSWORD_PREFERENCE, "");
		}


		imagecomplaint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In chat mode the recipient is checked before any dialog opens: a value of 10
				// characters or fewer stops here with an info dialog.
				if(modecomdd==3){
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgcomp);
					String recusnm = sharedPrefs.getString(Apputils.GTALK_RECIPIENT_PREFERENCE, "recipient@example.com");
					System.out.println("rec="+recusnm);
					if(recusnm.length()<=10){
						getInfoDialog( "Recipient UserId is not valid.");
						return;
					}
				}
				// Menu id 1 selects the "Complaint" title and the "com" command.
				getComplaintDialog(1);
			}
		});
		
		imagecompstatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(modecomdd==3){
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgcomp);
					String recusnm = sharedPrefs.getString(Apputils.GTALK_RECIPIENT_PREFERENCE, "recipient@example.com");
					System.out.println("rec="+recusnm);
					if(recusnm.length()<=10){
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
				// Menu id 2 selects the "Complaint Status" title and the "comstatus" command; this
				// dialog has only the id field.
				getComplaintStatusDialog(2);
			}
		});

		return rootView;
	}
	
	/**
	 * Not cancelable with the back key, so one of the two buttons, which both only dismiss, must
	 * be pressed.
	 */
	private void getInfoDialog(String mesage){
		final Dialog dialog2 = new Dialog(contfrgcomp);
		dialog2.getWindow();
		dialog2.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog2.setContentView(R.layout.customdialog);
		
		TextView texttitle = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		texttitle.setText("Info");
		
		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(mesage);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		
		dialog2.setCancelable(false);
		
		Button ok = (Button) dialog2.findViewById(R.id.BTN_OK1);
		ok.setOnClickListener((OnClickListener) new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog2.dismiss();
			}
		});
		
		Button cancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		cancel.setOnClickListener((OnClickListener) new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog2.dismiss();
			}
		});
		
		dialog2.show();
	}
	/**
	 * The id field takes numbers and is bounded by InputFilterMinMaxLength(0, 16); the remarks
	 * field goes in a second row.
	 */
	private void getComplaintDialog(int menuid) {
		myDialog = getMyDialog(menuid);

		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 16) });
		editText1.setHint("Recharge Id");
		editText1.setHintTextColor(Color.RED);
		tableRow1.addView(editText1);

		editText2=getEditText2();
		editText2.setLines(3);
		editText2.setHint("Remarks");
		editText2.setHintTextColor(Color.RED);
		TableRow tableRow2 = (TableRow) myDialog.findViewById(R.id.tableRow2);
		tableRow2.addView(editText2);

		myDialog.show();
	}
	private void getComplaintStatusDialog(int menuid) {
		myDialog = getMyDialog(menuid);
		
		TableRow tableRow1 = (TableRow) myDialog.findViewById(R.id.tableRow1);
		editText1 = getEditText1();
		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0, 16) });
		editText1.setHint("Complaint/Recharge Id");
		editText1.setHintTextColor(Color.RED);
		tableRow1.addView(editText1);

		myDialog.show();
	}
	/**
	 * Builds the common dialog frame. OK turns the current field contents into a command, opens
	 * the confirmation dialog, then dismisses myDialog, which holds the dialog built most
	 * recently.
	 */
	private Dialog getMyDialog(final int menuid){
		final Dialog dialog = new Dialog(contfrgcomp);
		dialog.getWindow();
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog.setContentView(R.layout.mydialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView texttitle = (TextView) dialog.findViewById(R.id.textViewtitle);
		if(menuid==1){
			texttitle.setText("Complaint");
		}else if(menuid==2){
			texttitle.setText("Complaint Status");
		}
		
		dialog.setCancelable(false);
		
		Button ok = (Button) dialog.findViewById(R.id.BTN_OK);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				createConfirmDialog(getCommandString(menuid));
				myDialog.dismiss();
			}
		});
		
		Button cancel = (Button) dialog.findViewById(R.id.BTN_CANCEL);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
			}
		});
		
		return dialog;
	}

	/**
	 * In mode 1 or 3, with id "123", remarks "late refund" and PIN "99", the complaint gives "com
	 * 123 late_refund 99"; empty remarks become "NA". Mode 2 leaves out the PIN, giving "com 123
	 * late_refund", and the status command is "comstatus 123". Any other menu id returns an empty
	 * string.
	 */
	private String getCommandString(int menuid){
		final String COM_COMMAND = "com";
		final String COMSTATUS_COMMAND = "comstatus";

		String command="";
		String value1 = "";
		String value2 = "";
		if(editText1!=null){
			value1 = editText1.getText().toString();
		}
		if(editText2!=null){
			value2 = editText2.getText().toString();
		}
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgcomp);
		int modecomdd = sharedPrefs.getInt(Apputils.MODE_PREFERENCE, 1); // sms is default mode

		if(modecomdd==1 || modecomdd==3){
			if(menuid==1){
				if(value2.trim().length()<=0)
					value2="NA";
				// Spaces in the remarks become underscores, so the remarks stay a single
				// space-separated token.
				command = COM_COMMAND + " " + value1 +" "+value2.replace(" ", "_") +" " + Apputils.RECHARGE_REQUEST_PIN;
			}
			else if(menuid==2){
				command = COMSTATUS_COMMAND + " " + value1 +" " + Apputils.RECHARGE_REQUEST_PIN;
			}
		}
		else{
			if(menuid==1){
				if(value2.trim().length()<=0)
					value2="NA";
				command = COM_COMMAND + " " + value1 +" "+value2.replace(" ", "_");
			}
			else if(menuid==2){
				command = COMSTATUS_COMMAND + " " + value1;
			}
		}
		// Clears both fields after they are read, so the entered values are not carried into the
		// next dialog.
		reset();
		return command;
	}
	
	private void createConfirmDialog(final String message){
		final Dialog dialog2 = new Dialog(contfrgcomp);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TextView texttitle = (TextView) dialog2.findViewById(R.id.textViewtitle1);
		texttitle.setText("Confirm Details");

		// One asterisk per PIN character. Only the PIN preceded by a space is replaced, so with
		// PIN "99", "comstatus 123 99" is displayed as "comstatus 123 **". With an empty PIN the
		// replace swaps a space for a space and changes nothing. The unmasked message is what gets
		// sent.
		String maskedPw = "";
		for (int j = 0; j < Apputils.RECHARGE_REQUEST_PIN.length(); j++) {
			maskedPw += "*";
		}
		String msg=message.replace(" "+Apputils.RECHARGE_REQUEST_PIN, " "+maskedPw);

		TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(msg);

		dialog2.setCancelable(false);

		Button ok = (Button) dialog2.findViewById(R.id.BTN_OK1);
		ok.setOnClickListener((OnClickListener) new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Any exception from starting the request shows a Toast, and the dialog closes
					// either way.
					doRequest(Apputils.RECHARGE_REQUEST_MOBILENO,message);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(contfrgcomp, "Error in sending request.", Toast.LENGTH_LONG).show();
				}
				dialog2.dismiss();
			}
		});

		Button cancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL1);
		cancel.setOnClickListener((OnClickListener) new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog2.dismiss();
			}
		});

		dialog2.show();
	}
	private void reset(){
		if(editText1!=null){
			editText1.setText("");
		}
		if(editText2!=null){
			editText2.setText("");
		}
	}
	
	/**
	 * Each call creates a new field and stores it in the shared member as well as returning it.
	 */
	private EditText getEditText1(){
		editText1 = new EditText(contfrgcomp);
		editText1.setMaxLines(1);
		editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		editText1.setTextColor(Color.BLACK);
		return editText1;
	}
	private EditText getEditText2(){
		editText2 = new EditText(contfrgcomp);
		editText2.setMaxLines(1);
		editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		editText2.setTextColor(Color.BLACK);
		return editText2;
	}
	
	/**
	 * Shows a progress dialog and waits about 300 ms on a worker thread. In mode 2 only, it makes
	 * the HTTP call on that thread. The result is then posted to the handler, which dismisses the
	 * progress dialog and sends according to the mode.
	 */
	private void doRequest(final String mobileNumber,final String message) throws Exception {
		
		final ProgressDialog progressDialog = new ProgressDialog(contfrgcomp, R.style.MyTheme);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		new Thread() {
			public void run() {
				// Short delay; a GPRS request is then sent from this thread
				int x = 0;
				while (x < 300) {
					try {
						sleep(100);
						x += 100;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				// We are in a separate (non UI) thread, for notifying
				// the main activity use Message & Handler
				Message grpresp = Message.obtain();
				grpresp.what = 2;
				String grptext = "done";
				// The gateway call runs on the worker thread; in other modes the text stays
				// "done", and the handler does not use it.
				if (PreferenceManager.getDefaultSharedPreferences(contfrgcomp).getInt(Apputils.MODE_PREFERENCE, 1) == 2) {
					grptext = CustomHttpClient.sendGatewayRequest(Apputils.RECHARGE_REQUEST_URL, mobileNumber, message);
				}

				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);

				grpmessageHandler2.sendMessage(grpresp);
			}

			// Created as a field initializer while the thread object is constructed on the calling
			// UI thread, so handleMessage runs on that thread's looper, where dialogs can be
			// shown.
			private Handler grpmessageHandler2 = new Handler() {

				@Override
				public void handleMessage(Message grpmsg2) {
					super.handleMessage(grpmsg2);

					switch (grpmsg2.what) {
					case 2:
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrgcomp);
						int modecomrr = sharedPrefs.getInt(Apputils.MODE_PREFERENCE, 1);
						// Mode 1 sends the SMS from here. Mode 2 shows the gateway reply with each
						// "</br>" replaced by a dashed separator line.
						if(modecomrr==1){
							sendSMS(mobileNumber, message);
							progressDialog.dismiss();
						}
						else if(modecomrr==2){
							String res = grpmsg2.getData().getString("text");
							progressDialog.dismiss();
							String spli="\n------------------------\n";
							res=res.replace("</br>", spli);
							getInfoDialog(res);
						}
						else if(modecomrr==3){
							String recusnm = sharedPrefs.getString(Apputils.GTALK_RECIPIENT_PREFERENCE, "recipient@example.com");
							// Sending needs the connection held in MainActivity.connection. A
							// missing connection, a send exception or a short recipient each shows
							// an info dialog, and the progress dialog is dismissed afterwards in
							// every case.
							if(recusnm.length() > 10){
								if(MainActivity.connection!=null){
									org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(recusnm,org.jivesoftware.smack.packet.Message.Type.chat);
									msg.setBody(message);
									try {
										MainActivity.connection.sendPacket(msg);
									} catch (Exception e) {
										e.printStackTrace();
										getInfoDialog("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");
									}
								}
								else{
									getInfoDialog("You are not Login in GTalk.");
								}
							}
							else{
								getInfoDialog("Please enter valid Recipient UserId.");
							}
							progressDialog.dismiss();
						}
						break;
					}
				}
			};

		}.start();
	}
	private void sendSMS(String mobileNumber, String message) {
		System.out.println("mobile==" + mobileNumber);
		SmsManager sms = SmsManager.getDefault();
		// divideMessage splits long text into SMS-sized parts that are sent as one multipart
		// message; no sent or delivery intents are passed, so the outcome is not reported back.
		sms.sendMultipartTextMessage(mobileNumber, null, sms.divideMessage(message), null, null);
	}
}
