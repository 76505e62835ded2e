/*
 * Shows a login form for a mobile number and a numeric PIN, and fills it from the default shared
 * preferences when the stored "rememberme" flag is true. When the button is clicked, it checks the
 * input and copies both values into the Apputils static fields. It then builds the query by
 * putting the values into the <message> and <mobile_number> placeholders of
 * Apputils.RECHARGE_REQUEST_URL_PARAMETERS and sends it as an HTTP GET through CustomHttpClient. A
 * response containing "True" saves the credentials, mode 2 and the remember flag, then replaces
 * this screen with MainActivity; any other outcome shows text in the error view.
 */
package com.mobile.nakshmulti.recharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

/**
 * This activity class handles all user authentication part.
 * Requests the gateway to validate the user credentials.
 */
public class LoginActivity extends Activity
{
	/**
	 * This field is holding the EditText control object
	 */
	private EditText un;
	/**
	 * This field is holding the EditText control object
	 */
	private EditText pw;
	/**
	 * This field is holding the Button control object
	 */
	private Button ok;
	/**
	 * This field is holding the TextView control object
	 */
	private TextView error;
	/**
	 * This field is holding the CheckBox control object
	 */
	private CheckBox loginchkbxremember;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both stored values are read every time, with "" when never saved, but they are put into
		// the fields only when the remember flag below is true.
		String userName = sharedPrefs.getString("userid", "");
		String pin = sharedPrefs.getString("password", "");
		
		un=(EditText)findViewById(R.id.et_un);
		pw=(EditText)findViewById(R.id.et_pw);
		loginchkbxremember=(CheckBox)findViewById(R.id.loginchkbxremember);
		// A number input type plus the password transformation gives a digit keypad with masked
		// characters.
		pw.setInputType(InputType.TYPE_CLASS_NUMBER);
		pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		ok=(Button)findViewById(R.id.btn_login);
		error=(TextView)findViewById(R.id.tv_error);

		
		boolean rememberMe = sharedPrefs.getBoolean("rememberme", false);
		loginchkbxremember.setChecked(rememberMe);

		if (rememberMe) {
			un.setText(userName);
			pw.setText(pin);
		} else {
			un.setText("");
			pw.setText("");
		}
		error.setText("");

		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				error.setText("");
				String userName = un.getText().toString();
				String pass = pw.getText().toString();

				boolean boolremme = loginchkbxremember.isChecked();

				// Only exactly 10 characters pass, so a 9-digit number also gets this message;
				// getText().toString() gives "" rather than null for an empty field.
				if (userName == null || userName.length() != 10) {
					error.setText("Mobile Number field is blank.");
				} else if (pass == null || pass.equals("")) {
					error.setText("Password field is blank.");
				} else {

					// These are set before the request, so other code reading Apputils sees them
					// even when the login is then rejected.
					Apputils.RECHARGE_REQUEST_MOBILENO = userName;
					Apputils.RECHARGE_REQUEST_PIN = pass;
					// For PIN 1234 this is "Auth 1234", and encoding turns it into "Auth+1234" for
					// the query string.
					String message = "Auth " + pass;
					try {
						String reqURL = "http://203.0.113.10:4029/SmsRechargeRequest?";
						String parameters = Apputils.RECHARGE_REQUEST_URL_PARAMETERS;
						message = URLEncoder.encode(message);
						parameters = parameters.replaceAll("<message>", message);
						parameters = parameters.replaceAll("<mobile_number>",
								userName);
						// the parameters carry the PIN, so only the base URL is logged
						Log.i("login", ":" + reqURL);
						String res = CustomHttpClient
								.executeHttpGet(reqURL + parameters);
						// All whitespace is removed, so a reply such as "Login True\n" becomes
						// "LoginTrue" before the case-sensitive search for "True".
						res = res.replaceAll("\\s+", "");
						Log.i("Response :: ", res);

						if (res != null && !res.equals("")
								&& res.indexOf("True") != -1) {

							SharedPreferences sharedPrefs = PreferenceManager
									.getDefaultSharedPreferences(LoginActivity.this);
							// save the state in the persistent store
							SharedPreferences.Editor editor = sharedPrefs.edit();

							editor.putString("userid", userName);
							editor.putString("password", pass);
							// Mode 2 is the same value SelectMode stores for the GPRS choice.
							editor.putInt("modevalue", 2);
							editor.putBoolean("rememberme", boolremme);

							// commit the changes
							editor.commit();
							// Finishing before starting MainActivity keeps this login screen from
							// staying under it in the back stack.
							finish();
							Intent homeScreenIntent = null;
							homeScreenIntent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(homeScreenIntent);
							Toast.makeText(getApplicationContext(), res,
									Toast.LENGTH_LONG).show();
						} else {
							error.setText("Sorry!! Incorrect Mobile Number or Password");
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure in building the request, in the call or in reading the reply
						// ends here and shows the exception text in the form.
						error.setText(e.toString());
					}
                        
						
				}

			}

			
		});
	}
	
	/**
	 * The back key leads to the mode selection screen, not just to the previous one.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent inten1 = new Intent(this, SelectMode.class);
		startActivity(inten1);
	}
	
}
