/*
 * Shows the settings screen defined in R.xml.setting. The entries and values of the gateway list
 * are taken from the comma-separated "all_gatewaynumbers" preference, and the list is disabled
 * when the stored mode is 2. While the screen is in the foreground it listens for preference
 * changes, and updatePreference refreshes the summaries for "password", "userid" and
 * "gatewaynumber". The same method copies the stored PIN and the chosen gateway number into the
 * Apputils static fields, so later requests use them. The back key opens MainActivity.
 */
package com.mobile.nakshmulti.recharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.ListView;

/**
 * This activity wraps all PreferenceActivity functionality
 * to show the Settings. It allows the user to change few
 * settings like mobile number and pwd, along with the
 * gateway the user can send the commands to.
 * The gateway list is disabled in GPRS mode.
 *
 */
public class SettingsActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * Variable to store the typeface style.
	 */
	private Typeface tf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setttings);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.setting);
		
		// set the background for the list view.
		ListView lv = getListView();
		//Set Background
		lv.setBackgroundColor(Color.TRANSPARENT);
		// A cache color hint of 0 is transparent, so scrolling does not paint an opaque background
		// over the transparent list.
		lv.setCacheColorHint(0);
		//Set divider thickness
		lv.setDividerHeight(4);
		
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String val = sharedPrefs.getString("all_gatewaynumbers", "");
		System.out.println("val gtwy nolist pref="+val);
		// An empty array is the default, so the list gets zero entries rather than null when
		// nothing is stored.
		String split[] = new String[0];
		
		if(val != null && !val.equals("")) {
			// "111,222" becomes {"111","222"}, and each item serves as both the shown label and
			// the stored value.
			split = val.split(",");
		}
		ListPreference gatewayNumberListPref =
				(ListPreference) getPreferenceScreen().findPreference("gatewaynumber");
		gatewayNumberListPref.setEntries(split);
		gatewayNumberListPref.setEntryValues(split);
		
		gatewayNumberListPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 

        {

            @Override 
            public boolean onPreferenceChange(Preference preference, Object newValue) 

            {

                // The summary shows the new choice at once, and returning true lets the list save
                // the value.
                preference.setSummary(String.valueOf(newValue));

                preference.setDefaultValue(newValue);

                return true;

            } 

         }); 
		
		// This is the key SelectMode writes, with 1 (SMS) as the default; a value outside 1 to 3
		// leaves the enabled state as the XML defines it.
		int mode = sharedPrefs.getInt("modevalue", 1);
		
		if(mode == 2) {
			gatewayNumberListPref.setEnabled(false);
		}else if(mode == 1) {
			gatewayNumberListPref.setEnabled(true);
		}else if(mode == 3) {
			gatewayNumberListPref.setEnabled(true);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		
		// Each key is refreshed once here, so the summaries and Apputils fields match the stored
		// values before any change is made.
		updatePreference("password");
		updatePreference("userid");
		updatePreference("gatewaynumber");
	}

	@Override
	protected void onPause() {
		// Unregistering here pairs with the registration in onResume, so changes are not reported
		// while the screen is not in the foreground.
		super.onPause();
		
		// Unregister the listener while paused
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * This is the listener method for preferences change
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// This is called for every changed key; updatePreference ignores keys other than its
		// three.
		updatePreference(key);
	}

	/**
	 * This method updates the setting screen UI
	 * whenever the preference changed called.
	 * @param key this is the key that the preference
	 * status changed for.
	 */
	private void updatePreference(String key) {
		if (key.equals("password")) {

			Preference preference = findPreference(key);

			if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				editTextPreference.getEditText().setTransformationMethod(
						PasswordTransformationMethod.getInstance());
				if (editTextPreference != null) {
					editTextPreference.getEditText().setTypeface(tf);
					if (!TextUtils.isEmpty(editTextPreference.getText())) {
						// One asterisk is added per character, so "1234" is shown as "****".
						String masked = "";
						if (editTextPreference.getText() != null) {
							for (int i = 0; i < editTextPreference.getText()
									.length(); i++) {
								masked += "*";
							}
							editTextPreference.setSummary(masked);
							// Each refresh sets the global PIN to the stored password, which
							// replaces any value set by LoginActivity.
							Apputils.RECHARGE_REQUEST_PIN = editTextPreference.getText();
						}
					} else {
						editTextPreference.setSummary("Enter Password");
					}

				}
			}

		} else if (key.equals("userid")) {

			Preference preference = findPreference(key);

			if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;

				if (editTextPreference != null) {

					editTextPreference.getEditText().setTypeface(tf);
					// The summary shows the saved number, or a prompt when it is empty.
					if (!TextUtils.isEmpty(editTextPreference.getText())) {

						editTextPreference
								.setSummary(editTextPreference.getText());
					} else {
						editTextPreference.setSummary("Enter Mobile No");
					}

				}
			}

		} else if (key.equals("gatewaynumber")) {

			Preference preference = findPreference(key);

			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;

				// The entries come from the array set in onCreate; with zero entries the else
				// branch at the end applies.
				if (listPreference != null && 
						listPreference.getEntries().length > 0) {
					Log.i("Settings:listp:", ":"+listPreference.getValue());
					if(listPreference.getValue() != null) {
						if (!TextUtils.isEmpty(listPreference.getValue())) {
						     preference.setSummary(listPreference.getValue());
						     listPreference
								.setSummary(listPreference.getValue());
						     // The chosen gateway replaces RECHARGE_REQUEST_MOBILENO, the same
						     // field LoginActivity fills with the login number.
						     Apputils.RECHARGE_REQUEST_MOBILENO = 
								  listPreference.getValue();
					         
					    } else {
					    	
					    	// An empty value sets the field to a fixed number and shows a prompt,
					    	// as the null-value and no-entries branches also do.
					    	Apputils.RECHARGE_REQUEST_MOBILENO = 
									 "9000000000";
					    	listPreference.setSummary("Enter Mobile No");
					    }
						
					} else {
						Apputils.RECHARGE_REQUEST_MOBILENO = 
								 "9000000000";
				    	listPreference.setSummary("Enter Mobile No");
					}
				} else {
					
					Apputils.RECHARGE_REQUEST_MOBILENO = 
									"9000000000";
					listPreference.setSummary("Enter Mobile No");
				}

			}

		}

	}
	
	@Override
	public void onBackPressed() {
		// The back key leads to MainActivity.
		super.onBackPressed();
		finish(); 
		Intent inten1 = new Intent(this, MainActivity.class);
		startActivity(inten1);
	}

}
