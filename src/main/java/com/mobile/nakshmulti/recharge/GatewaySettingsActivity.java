/*
 * Shows four phone-number fields and a Save button in a vertical layout built in code. The fields
 * open filled from the comma-joined string stored under Apputils.GATEWAY_NUMBERS_LIST_PREFERENCE.
 * Save trims each field and writes them back under the same key through Apputils.arrayToString.
 * Leaving with Back finishes this screen and starts MainActivity again.
 */
package com.mobile.nakshmulti.recharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * This activity lets the user enter the gateway numbers
 * that the commands may be sent to in SMS mode.
 * Settings offers the saved numbers to choose from.
 */
public class GatewaySettingsActivity extends Activity {

	/**
	 * One field per gateway number; the length of 4 sets both how many fields are shown and how
	 * many values Save writes.
	 */
	private final EditText[] gatewayNumbers = new EditText[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With nothing saved, the empty default splits into one empty string, so only the first
		// field is set (to blank) and the others keep just their hint. A stored list shorter than
		// four fills only the leading fields.
		String[] saved = sharedPrefs.getString(Apputils.GATEWAY_NUMBERS_LIST_PREFERENCE, "").split(",");
		for (int i = 0; i < gatewayNumbers.length; i++) {
			gatewayNumbers[i] = new EditText(this);
			gatewayNumbers[i].setInputType(InputType.TYPE_CLASS_PHONE);
			gatewayNumbers[i].setHint("Gateway Number " + (i + 1));
			if (i < saved.length) {
				gatewayNumbers[i].setText(saved[i]);
			}
			layout.addView(gatewayNumbers[i]);
		}

		Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] numbers = new String[gatewayNumbers.length];
				for (int i = 0; i < numbers.length; i++) {
					// Trimming keeps stray spaces out of the stored numbers, so a field holding
					// only spaces saves as an empty string.
					numbers[i] = gatewayNumbers[i].getText().toString().trim();
				}
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(Apputils.GATEWAY_NUMBERS_LIST_PREFERENCE, Apputils.arrayToString(numbers));
				// commit writes synchronously, so the list is stored before the toast appears and
				// before the user can leave the screen.
				editor.commit();
				Toast.makeText(GatewaySettingsActivity.this, "Gateway numbers saved.", Toast.LENGTH_LONG).show();
			}
		});
		layout.addView(save);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, MainActivity is started anew rather than returned to.
		finish();
		Intent inten1 = new Intent(this, MainActivity.class);
		startActivity(inten1);
	}
}
