/*
 * Lets the user choose the SMS, GPRS or GTALK mode and stores the choice as the int "modevalue" in
 * the default shared preferences, with 1, 2 and 3 in that order. LoginActivity and
 * SettingsActivity read the same key. onResume checks the radio button that matches the stored
 * value. Next opens MainActivity for SMS straight away. GPRS and GTALK first need a connected or
 * connecting network and then open LoginActivity or MainActivity; without one, an alert is shown
 * and the screen stays open. The mode is written only when the screen is left.
 */
package com.mobile.nakshmulti.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

/** 
 * This activity used to display all three provided modes
 * GPRS, SMS and GTALK to the user and provides functionality
 * to choose one mode.
 */
public class SelectMode extends Activity {

	/**
	 * Stores control object
	 */
	private RadioButton smsRadioButton;
	
	/**
	 * Stores control object
	 */
	private RadioButton gprsRadioButton;
	
	/**
	 * Stores control object
	 */
	private RadioButton gtalkRadioButton;
	
	/**
	 * Stores the current activity reference
	 */
	private Context cont;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.start);
		// The activity reference is kept so the anonymous click listener can use it for
		// preferences and for the dialog builder.
		cont = this;
		Button nextButton = (Button) findViewById(R.id.btn_next);

		smsRadioButton = (RadioButton) findViewById(R.id.radioButtonSMS);
		gprsRadioButton = (RadioButton) findViewById(R.id.radioButtonGPRS);
		gtalkRadioButton = (RadioButton) findViewById(R.id.radioButtonGTALK);

		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent homeScreenIntent = null;
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(cont);

				// get the current network state.
				ConnectivityManager cm =
				        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
				// It is read once per click for all branches; null means no active network, and
				// both network branches treat that as offline.
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				
				// If no radio button is checked, the click does nothing.
				if (smsRadioButton.isChecked()) {
					finish();
					homeScreenIntent = new Intent(SelectMode.this,
							MainActivity.class);

					// make persistent.
					 SharedPreferences.Editor editor = sharedPrefs.edit();
					 // commit writes synchronously, so the stored mode is on disk before
					 // MainActivity starts.
					 editor.putInt("modevalue", 1);
					 editor.commit();
					startActivity(homeScreenIntent);
				} else if (gprsRadioButton.isChecked()) {

					// check for internet access and start the activity.
					
					if (netInfo != null && netInfo.isConnectedOrConnecting()) {

						finish();
						homeScreenIntent = new Intent(SelectMode.this,
								LoginActivity.class);

						// make persistent.
						SharedPreferences.Editor editor = sharedPrefs.edit();
						// Storing 2 also makes SettingsActivity disable its gateway list.
						editor.putInt("modevalue", 2);
						editor.commit();
						startActivity(homeScreenIntent);
					} else {

						// The dialog is final so its own OK listener can dismiss it; no mode is
						// saved and the user stays on this screen.
						final AlertDialog internet = new AlertDialog.Builder(cont)
								.create();
						internet.setTitle("Error!");
						internet.setMessage("Intenet connection is not available.");
						internet.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										internet.dismiss();
										return;
									}
								});
						internet.show();

					}
				} else if (gtalkRadioButton.isChecked()) {

					// check for internet access and start the activity.
					if (netInfo != null && netInfo.isConnectedOrConnecting()) {
						finish();
						homeScreenIntent = new Intent(SelectMode.this,
								MainActivity.class);

						// make persistent.
						SharedPreferences.Editor editor = sharedPrefs.edit();
						// Storing 3 keeps the gateway list enabled in SettingsActivity, just as
						// SMS mode does.
						editor.putInt("modevalue", 3);
						editor.commit();
						startActivity(homeScreenIntent);

					} else {

						final AlertDialog internet = new AlertDialog.Builder(cont)
								.create();
						internet.setTitle("Error!");
						internet.setMessage("Intenet connection is not available.");
						internet.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										internet.dismiss();
										return;
									}
								});
						internet.show();
					}
				}

			}
		});
	
	}
	
	@Override 
	protected void onResume() { 
		super.onResume(); 
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(this);
		// With the default of 1, SMS is preselected on first launch; a stored value outside 1 to 3
		// leaves the buttons as the layout sets them.
		int modecomdd = sharedPrefs.getInt("modevalue", 1);
		
		//mark what is saved in preferences.
		if(modecomdd == 1)
			smsRadioButton.setChecked(true);
		else if(modecomdd == 2)
			gprsRadioButton.setChecked(true);
		else if(modecomdd == 3)
			gtalkRadioButton.setChecked(true);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish(); 
		// After finishing, the whole task is sent to the background instead of going to another
		// screen.
		moveTaskToBack(true); 
	}
}
