/*
 * Requests last-transaction, credit-list and debit-list reports over one of three channels, chosen
 * by the stored "modevalue" preference: mode 1 sends an SMS, mode 2 calls an HTTP gateway, and
 * mode 3 sends a chat message. onCreateView reads the mode once, fills the shared Apputils gateway
 * number and PIN, and wires three image buttons. Each button builds a command with
 * getCommandString, shows it in createConfirmDialog with the PIN masked, and on OK calls
 * doRequest. doRequest runs a worker thread and hands the reply to a UI-thread Handler, which
 * sends the SMS, formats and shows the gateway reply, or sends the chat packet. In mode 2,
 * last-transaction replies open a list whose rows can start complaint or complaint-status requests
 * through doRequest again.
 */
package com.mobile.nakshmulti.recharge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentReports extends SherlockFragment {
	private View rootView;

	/**
	 * Context used for every preference read, dialog and toast in this class. It is copied from
	 * MainActivity.contMain in onCreateView, so the dialogs and requests need that call to have
	 * run first.
	 */
	private Context contfrgreport;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frgmntreports, container, false);

		contfrgreport = MainActivity.contMain;
		// Records this screen as position 3 in the shared Apputils.pagepos.
		Apputils.pagepos = 3;

		ImageView imagelasttrans = (ImageView) rootView
				.findViewById(R.id.imagelasttrans);
		ImageView imagecrdlist = (ImageView) rootView
				.findViewById(R.id.imagecrdlist);
		ImageView imagedbtlist = (ImageView) rootView
				.findViewById(R.id.imagedbtlist);
		TableRow tablecrdrlist = (TableRow) rootView
				.findViewById(R.id.tablecrdrlist);
		// Declared final so the three click listeners can capture it. The listeners therefore
		// check the mode as it was when the view was created, while getCommandString and the reply
		// handler read the preference again.
		final int modecomdd;
		{
			SharedPreferences sharedPrefsdd = PreferenceManager
					.getDefaultSharedPreferences(contfrgreport);
			modecomdd = sharedPrefsdd.getInt("modevalue", 1);
			// Mode 1 (SMS): hides the credit-list row and takes the PIN from the stored password.
			if (modecomdd == 1) {
				tablecrdrlist.setVisibility(View.GONE);
				Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString(
						"password", "");
				{
					// "all_gatewaynumbers" is a comma-separated list. The stored "gatewaynumber"
					// is used only if it appears in that list. For example, with list "a,b" and
					// gatewaynumber "b" the request goes to b; with gatewaynumber "c" it goes to
					// the fixed fallback number.
					String val = sharedPrefsdd.getString("all_gatewaynumbers",
							"");
					System.out.println("val gtwy nolist pref=" + val);
					String[] entries = {};
					if (val != null && !val.equals("")) {
						entries = val.split(",");
					}
					// A missing or empty list falls back to the fixed number. So does a list made
					// only of commas, because split drops trailing empty strings and returns an
					// empty array.
					if (entries.length <= 0) {
						Apputils.RECHARGE_REQUEST_MOBILENO = "5550100999";
					} else {
						List<String> stringList = new ArrayList<String>(
								Arrays.asList(entries));
						String num = sharedPrefsdd.getString("gatewaynumber",
								"1111");
						if (stringList.contains(num)) {
							Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd
									.getString("gatewaynumber", "5550100999");
						} else {
							Apputils.RECHARGE_REQUEST_MOBILENO = "5550100999";
						}
					}
				}

			} else if (modecomdd == 2) {
				// Mode 2 (HTTP): shows the credit-list row and stores the user id in the
				// gateway-number field. doRequest then passes that field to the gateway as its
				// mobileNumber argument.
				tablecrdrlist.setVisibility(View.VISIBLE);
				Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString(
						"userid", "");
				Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString(
						"password", "");

			} else if (modecomdd == 3) {
				// Mode 3 (chat) sets only the PIN, so the gateway number keeps whatever value an
				// earlier screen stored.
				tablecrdrlist.setVisibility(View.GONE);

				Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString(
						"password", "");
			}

		}

		imagelasttrans.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In chat mode, the recipient id must be longer than 10 characters before a
				// request is confirmed. A shorter id shows an info dialog and sends nothing.
				if (modecomdd == 3) {
					SharedPreferences sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(contfrgreport);
					String recusnm = sharedPrefs.getString("gtalkrecipient",
							"recipient@chat.example");
					System.out.println("rec=" + recusnm);
					if (recusnm.length() > 10) {
						// do nothing
					} else {
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}

				createConfirmDialog(getCommandString(1), 1);
			}

		});
		// Same flow as the last-transactions button, but with menu id 3 (credit list).
		imagecrdlist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (modecomdd == 3) {
					SharedPreferences sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(contfrgreport);
					String recusnm = sharedPrefs.getString("gtalkrecipient",
							"recipient@chat.example");
					System.out.println("rec=" + recusnm);
					if (recusnm.length() > 10) {
						// do nothing
					} else {
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}

				createConfirmDialog(getCommandString(3), 3);
			}

		});
		// Same flow with menu id 4 (debit list).
		imagedbtlist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (modecomdd == 3) {
					SharedPreferences sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(contfrgreport);
					String recusnm = sharedPrefs.getString("gtalkrecipient",
							"recipient@chat.example");
					System.out.println("rec=" + recusnm);
					if (recusnm.length() > 10) {
						// do nothing
					} else {
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
				createConfirmDialog(getCommandString(4), 4);
			}

		});

		return rootView;
	}

	/**
	 * Shows a non-cancelable "Info" dialog whose text scrolls for long replies. Both of its
	 * buttons only dismiss it.
	 */
	private void getInfoDialog(String message) {

		final Dialog dialog = new Dialog(contfrgreport);
		dialog.getWindow();
		// requestWindowFeature must run before setContentView; Android throws if a feature is
		// requested after content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialog);
		TextView texttitle = (TextView) dialog.findViewById(R.id.textViewtitle1);
		texttitle.setText("Info");
		TextView textmsg = (TextView) dialog.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		dialog.setCancelable(false);
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.show();

	}

	/**
	 * Reads the mode again, so the command matches the current preference. Modes 1 and 3 send a
	 * bare keyword. Any other mode appends a space and the PIN: with PIN "1234" and menu id 3,
	 * mode 2 gives "crlist 1234". A menu id other than 1, 3 or 4 returns an empty string.
	 */
	private String getCommandString(int menuid) {
		String command = "";
		int modecomdd = PreferenceManager.getDefaultSharedPreferences(
				contfrgreport).getInt("modevalue", 1);
		if (modecomdd == 1 || modecomdd == 3) {
			if (menuid == 1) {
				command = "CR";
			} else if (menuid == 3) {
				command = "crlist";
			} else if (menuid == 4) {
				command = "drlist";
			}
		} else {
			if (menuid == 1) {
				command = "Last25 " + Apputils.RECHARGE_REQUEST_PIN;
			} else if (menuid == 3) {
				command = "crlist " + Apputils.RECHARGE_REQUEST_PIN;
			} else if (menuid == 4) {
				command = "drlist " + Apputils.RECHARGE_REQUEST_PIN;
			}
		}
		return command;
	}

	private void createConfirmDialog(final String message, final int menuid) {
		final Dialog dialog = new Dialog(contfrgreport);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView texttitle = (TextView) dialog.findViewById(R.id.textViewtitle1);
		texttitle.setText("Confirm Details");

		// Builds a mask as long as the PIN and swaps " PIN" for " ****" in the displayed text
		// only. For example, "crlist 1234" shows as "crlist ****". The unmasked message is what OK
		// sends.
		String maskedPw = "";
		for (int j = 0; j < Apputils.RECHARGE_REQUEST_PIN.length(); j++) {
			maskedPw += "*";
		}
		String msg = message.replace(" " + Apputils.RECHARGE_REQUEST_PIN, " "
				+ maskedPw);
		TextView textmsg = (TextView) dialog.findViewById(R.id.textViewmsg1);
		textmsg.setText(msg);
		dialog.setCancelable(false);
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
		// Sends the original message to the current gateway number. Any exception from doRequest
		// becomes a toast, and the dialog is dismissed in either case.
		buttonOK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					doRequest(Apputils.RECHARGE_REQUEST_MOBILENO, message,
							menuid);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(contfrgreport, "Error in sending request.",
							Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();

			}
		});
		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.show();

	}

	/**
	 * Shows a progress dialog, then starts a worker thread. That thread is the only place the
	 * network call happens, and the progress dialog is dismissed by the reply handler.
	 */
	private void doRequest(final String mobileNumber, final String message,
			final int menuid) throws Exception {

		final ProgressDialog progressDialog = new ProgressDialog(contfrgreport,
				R.style.MyTheme);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		final Thread grpthread = new Thread() {
			private Handler grpmessageHandler2;
			{
				// This runs in the thread's instance initializer, so it executes on the calling
				// thread (the UI thread) while the thread is being constructed. The Handler is
				// therefore bound to the UI looper, and handleMessage can safely touch dialogs.
				grpmessageHandler2 = new Handler() {
					@Override
					public void handleMessage(Message grpmsg2) {
						super.handleMessage(grpmsg2);
						switch (grpmsg2.what) {
						case 2:
							SharedPreferences sharedPrefsrr = PreferenceManager
									.getDefaultSharedPreferences(contfrgreport);
							final int modecomrr = sharedPrefsrr.getInt(
									"modevalue", 1);
							// The mode is read again when the reply arrives. Mode 1 sends the SMS
							// here, after the worker's short wait, and the "done" text is ignored.
							if (modecomrr == 1) {
								sendSMS(mobileNumber, message);
								progressDialog.dismiss();

							} else if (modecomrr == 2) {

								String res = grpmsg2.getData().getString("text");
								progressDialog.dismiss();
								// Last-transaction replies separate records with "||" and fields
								// with "*". Each record's "*" becomes "," before splitting, so
								// commas already in a field also split it. The loop stops before
								// the last piece split returns: "p1||p2||p3" formats only p1 and
								// p2. Field 0 is a prefix, then mobile, operator, amount and
								// transaction id follow, with an optional recharge id at index 5.
								if ((menuid == 1) && (modecomrr == 2) && (res.indexOf("||") >= 0)) {
									System.out.println("res=" + res);
									String spli = "#";

									res = res.replace("||", spli);
									System.out.println("res=" + res);
									StringBuilder sb = null;
									List<String> detaillist = new ArrayList<String>();
									List<String> rechidlist = new ArrayList<String>();
									if ((res != null)
											&& (res.indexOf("#") >= 0)) {

										String[] trnxArr = res.split("#");
										System.out.println("trnxArr.length="
												+ trnxArr.length);
										for (int i = 0; i < (trnxArr.length - 1); i++) {
											sb = new StringBuilder();
											sb.append("( " + (i + 1) + " )\n");
											spli = ",";
											trnxArr[i] = trnxArr[i].replace("*",
													spli);
											System.out.println("trnxArr[i]="
													+ trnxArr[i]);
											String[] txnItemsArr = trnxArr[i]
													.split("\\,");
											System.out
													.println("txnItemsArr.length="
															+ txnItemsArr.length);
											sb.append("" + txnItemsArr[0]);
											sb.append("Mobile No : "
													+ txnItemsArr[1]);
											sb.append("\nOperator : "
													+ txnItemsArr[2]);
											sb.append("\nAmount : "
													+ txnItemsArr[3]);
											sb.append("\nTransaction ID : "
													+ txnItemsArr[4]);
											if (txnItemsArr.length > 5) {
												sb.append("\nRecharge ID : "
														+ txnItemsArr[5]);
												rechidlist.add(txnItemsArr[5]
														.trim());
											} else {
												// "-" marks a record without a recharge id. This
												// keeps rechidlist aligned index for index with
												// detaillist, which the list dialog relies on.
												rechidlist.add("-");
											}
											detaillist.add(sb.toString());
										}
									}
									getTransactionInfoDialog(rechidlist,
											detaillist);

								} else if ((menuid == 3) || (menuid == 4)) {
									if (modecomrr == 2) {
										StringBuilder sb = new StringBuilder();
										if ((res != null)
												&& (res.indexOf("<br>") >= 0)) {
											String[] trnxArr = res
													.split("<br>");
											for (int i = 0; i < (trnxArr.length - 1); i++) {
												sb.append("\n( " + (i + 1)
														+ " )\n");
												String[] txnItemsArr = trnxArr[i]
														.split("\\*");
												if (txnItemsArr.length == 7) {
													sb.append("Amount : "
															+ txnItemsArr[0]);
													sb.append("\nCurrent Amt : "
															+ txnItemsArr[1]);
													sb.append("\nTrans.Type : "
															+ txnItemsArr[2]);
													sb.append("\nUserName : "
															+ txnItemsArr[3]);
													sb.append("\nPaymentType : "
															+ txnItemsArr[4]);
													sb.append("\nDate-time : "
															+ txnItemsArr[5]);
													sb.append("\nRemark : "
															+ txnItemsArr[6]);
												} else if (txnItemsArr.length > 5) {
													sb.append("Amount : "
															+ txnItemsArr[0]);
													sb.append("\nCurrent Amt : "
															+ txnItemsArr[1]);
													sb.append("\nTrans.Type : "
															+ txnItemsArr[2]);
													sb.append("\nUserName : "
															+ txnItemsArr[3]);
													sb.append("\nPaymentType : "
															+ txnItemsArr[4]);
													sb.append("\nDate-time : "
															+ txnItemsArr[5]);
													sb.append("\nRemark : ");
												}
												if ((i + 1) < trnxArr.length) {
													sb.append("\n---------------------------");
												}
											}
											res = sb.toString();
										}
									}
									// Any "</br>" left in the text becomes a dashed separator.
									// This matters when the reply had no "<br>" and is shown raw.
									final String spli = "\n------------------------\n";
									res = res.replace("</br>", spli);
									getInfoDialog(res);
								} else {
									// Covers other menu ids, including complaint (10) and
									// complaint status (11), and last-transaction replies without
									// "||". All of these are shown raw with separators
									// substituted.
									final String spli = "\n------------------------\n";

									res = res.replace("</br>", spli);
									getInfoDialog(res);
								}

							} else if (modecomrr == 3) {
								SharedPreferences sharedPrefs = PreferenceManager
										.getDefaultSharedPreferences(contfrgreport);
								String recusnm = sharedPrefs.getString(
										"gtalkrecipient", "recipient@chat.example");
								if (recusnm.length() > 10) {
									if (MainActivity.connection != null) {
										org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
												recusnm,
												org.jivesoftware.smack.packet.Message.Type.chat);
										msg.setBody(message);
										try {
											MainActivity.connection
													.sendPacket(msg);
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
								progressDialog.dismiss();
							}

							break;

						}
					}

				};
			}
			// waits briefly, sends a GPRS request, then hands over to the UI-thread handler
			public void run() {
				// Waits about 300 ms in three 100 ms sleeps. An interrupt ends the wait early, and
				// the reply is still sent.
				try {
					int wait = 0;
					while (wait < 300) {
						sleep(100);
						wait += 100;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message grpresp = Message.obtain();
				// The what value 2 is the only case the handler acts on.
				grpresp.what = 2;
				String grptext = "done";
				// Only mode 2 calls the gateway, off the UI thread, and puts its reply into the
				// bundle. The other modes pass "done", and the handler performs the send itself.
				if (PreferenceManager.getDefaultSharedPreferences(contfrgreport).getInt("modevalue", 1) == 2) {
					grptext = CustomHttpClient.sendGatewayRequest(Apputils.RECHARGE_REQUEST_URL, mobileNumber, message);
				}
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				grpmessageHandler2.sendMessage(grpresp);
			}

		};
		grpthread.start();

	}

	/**
	 * rchgid and detaillist are parallel lists. A tapped row's position indexes both, so they must
	 * have equal length.
	 */
	private void getTransactionInfoDialog(final List<String> rchgid,
			final List<String> detaillist) {

		final Dialog dialog2 = new Dialog(contfrgreport);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.complistdialog);
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		ListView listmsg = (ListView) dialog2.findViewById(R.id.lvtransaction123);
		TansAdapter adapter = new TansAdapter(contfrgreport, detaillist);
		listmsg.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listmsg.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				final String rechidValue = rchgid.get(arg2).trim();
				String transdetials = detaillist.get(arg2);

				final Dialog dialog = new Dialog(contfrgreport);
				dialog.getWindow();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.customdialog);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				TextView texttitle = (TextView) dialog
						.findViewById(R.id.textViewtitle1);
				texttitle.setText("Detail Info");
				TextView textmsg = (TextView) dialog
						.findViewById(R.id.textViewmsg1);
				textmsg.setText("" + transdetials);

				Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
				// The OK button is relabeled as the complaint action.
				buttonOK.setText("Complaint");
				buttonOK.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						dialog2.dismiss();
						if(rechidValue.equalsIgnoreCase("-"))
						{
							Toast.makeText(contfrgreport,
									"Sorry!!!\nYou dont have Recharge ID.",
									Toast.LENGTH_LONG).show();
						}
						else
						{
						// Sends "com <recharge id> NA <PIN>" with menu id 10. Its reply takes the
						// raw-text branch of the handler.
						String comp = "com " + rechidValue + " NA "
								+ Apputils.RECHARGE_REQUEST_PIN;
						try {
							doRequest(Apputils.RECHARGE_REQUEST_MOBILENO, comp,
									10);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(contfrgreport,
									"Error in sending request.",
									Toast.LENGTH_LONG).show();
						}
						}

					}

				});
				Button buttonCancel = (Button) dialog
						.findViewById(R.id.BTN_CANCEL1);
				// The cancel button is relabeled to request complaint status.
				buttonCancel.setText("Complaint Status");
				buttonCancel.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						dialog2.dismiss();
						if(rechidValue.equalsIgnoreCase("-"))
						{
							Toast.makeText(contfrgreport,
									"Sorry!!!\nYou dont have Recharge ID.",
									Toast.LENGTH_LONG).show();
						}
						else
						{
						// Sends "comstatus <recharge id> <PIN>" with menu id 11, which is also
						// shown as raw text.
						String compst = "comstatus " + rechidValue + " "
								+ Apputils.RECHARGE_REQUEST_PIN;
						try {
							doRequest(Apputils.RECHARGE_REQUEST_MOBILENO,
									compst, 11);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(contfrgreport,
									"Error in sending request.",
									Toast.LENGTH_LONG).show();
						}
						}
					}

				});

				dialog.show();
			}

		});
		// The list dialog cannot be dismissed by back or by touching outside; only its two
		// buttons, or a complaint action, close it.
		dialog2.setCancelable(false);
		Button buttonOK = (Button) dialog2.findViewById(R.id.BTN_OK123);
		buttonOK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog2.dismiss();
			}

		});
		Button buttonCancel = (Button) dialog2.findViewById(R.id.BTN_CANCEL123);
		buttonCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog2.dismiss();
			}

		});
		dialog2.show();

	}

	/**
	 * Sends through the default SmsManager with no sent or delivery intents, so the screen never
	 * learns whether the SMS was sent.
	 */
	private void sendSMS(String mobileNumber, String message) {
		System.out.println("mobile==" + mobileNumber);

		SmsManager sms1 = SmsManager.getDefault();
		sms1.sendTextMessage(mobileNumber, null, message, null, null);

	}

	/**
	 * Shows one formatted transaction string per row. getItem and getItemId both return the
	 * position rather than the string.
	 */
	public class TansAdapter extends BaseAdapter {
		private ViewHolder holder;
		private Context context;
		private List<String> translst11;
		private LayoutInflater inflater;

		public TansAdapter(Context homeScreenActivity, List<String> translst) {
			this.context = homeScreenActivity;
			this.translst11 = translst;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return translst11.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * When convertView is null, a row is inflated and its TextView is cached in the tag.
		 * Recycled rows reuse that cached holder instead of calling findViewById again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.translist, parent,
						false);
				holder = new ViewHolder();

				holder.row00 = (TextView) convertView
						.findViewById(R.id.txtrow1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.row00.setText("" + translst11.get(position));
			return convertView;
		}

		public class ViewHolder {
			public TextView row00;

		}

	}
}
