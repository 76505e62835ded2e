/*
 * Builds a four-tab recharge form (mobile prepaid, special tariff, DTH, postpaid) and turns the
 * chosen operator, number and amount into a request string. After the user confirms it, the string
 * is sent in the way the "modevalue" preference picks: SMS to a gateway number (1), an HTTP
 * gateway call (2) or a chat message over MainActivity's Smack connection (3). onCreateView puts
 * the gateway number and PIN into the shared Apputils statics, which the tab methods,
 * createConfirmDialog and doRequest read later. Tariff buttons call getOperator, which looks up
 * the operator and plans over HTTP and groups the plans. Network work runs on plain threads and
 * reports back through Handlers created on the calling thread.
 */
package com.mobile.nakshmulti.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRecharge extends SherlockFragment 
{

	/**
	 * Content panels, one per tab; each tab method makes its own panel VISIBLE and the other three
	 * GONE, so exactly one shows at a time.
	 */
	private LinearLayout linlayrecharge,linlaydth,linlaystv,linlaypp;
	private View rootView;
	private Context contfrggrech;
	/**
	 * Underline markers under the tab headers; hidden ones are set INVISIBLE rather than GONE, so
	 * they keep their space and the header row does not shift when tabs change.
	 */
	private TextView txtlinerecharge,txtlinedth,txtlinestv,txtlinepp;
	
	static Integer[] mThumbIdsfinalrech = new Integer[]{};
	static String[] menuItemsrech = new String[]{};
	/**
	 * Operator names for the mobile tab spinner. The three mobile arrays are parallel: the spinner
	 * position indexes names, images and codes alike, so position 1 gives "AIRTEL", its image and
	 * code "RA". A new operator needs an entry at the same index in all three arrays.
	 */
	static final String[] mobileProviderArray={"AIRCEL","AIRTEL","BSNL","DOCOMO","IDEA","LOOP","MTS","MTNL","RELIANCE",
			"UNINOR","VIDEOCON","VODAFONE"};
	/**
	 * Codes that start the compact request string used in modes 1 and 3.
	 */
	static final String[] mobileProviderArrayShortCode={"RC","RA","RB","RD","RI","RL","MT","ML","RR","RU","RE","RV"};
	static final Integer[] mobileProviderArrayImages = { R.drawable.aircel_rgh,R.drawable.airtel_rgh,R.drawable.bsnl_rgh,
		R.drawable.tatadocomo_rgh,R.drawable.idea_logo,R.drawable.loop_logo,R.drawable.mts_india,R.drawable.mtnl_logo,
		R.drawable.reliance_rgh,R.drawable.uninor,R.drawable.videocon_logo,R.drawable.vodafon_rgh };
	
	/**
	 * DTH arrays, parallel by index like the mobile ones; position 2 yields "DishTv" and code
	 * "DD".
	 */
	static final String[] dthProviders={"AirtelDth","RelianceBigTv","DishTv","SunDirect","TataSky","VideoconD2h"};
	static final String[] dthProvidersShortCode={"DA","DB","DD","DS","DT","DH"};
	static final Integer[] dthProvidersImages = { R.drawable.airtel_dth,R.drawable.bigtv_dth,R.drawable.dishtv_dth,
		R.drawable.sun_dth,R.drawable.tatasky_dth,R.drawable.videocon_dth };
	
	/**
	 * Special tariff arrays, parallel by index; position 0 yields "BSNL" and code "TB".
	 */
	static final String[] stvProviders={"BSNL","DOCOMO","UNINOR","VIDEOCON"};
	static final String[] stvProvidersShortCode={"TB","TD","TU","TE"};
	static final Integer[] stvProvidersImages = { R.drawable.bsnl_rgh,R.drawable.tatadocomo_rgh,R.drawable.uninor,R.drawable.videocon_logo };

	/**
	 * Postpaid arrays, parallel by index; position 0 yields "AIRCEL" and code "PC".
	 */
	static final String[] ppProviders={"AIRCEL","AIRTEL","BSNL","DOCOMO","IDEA","MTS","RELIANCE","VODAFONE"};
	static final String[] ppProvidersShortCode={"PC","PA","PB","PD","PI","PM","PR","PV"};
	static final Integer[] ppProvidersImages = { R.drawable.aircel_rgh,R.drawable.airtel_rgh,R.drawable.bsnl_rgh,
		R.drawable.tatadocomo_rgh,R.drawable.idea_logo,R.drawable.mts_india,R.drawable.reliance_rgh,R.drawable.vodafon_rgh };
	
	/**
	 * Contact rows loaded by FetchFromContact; cleared and refilled each time the picker opens, so
	 * they hold only the latest query.
	 */
	private List<ContactBean> listc = new ArrayList<ContactBean>();
	/**
	 * Display strings of the form name, newline, number that back the picker list; the click
	 * handler relies on that newline to split off the number.
	 */
	private List<String> nameListc = new ArrayList<String>();
	/**
	 * Scratch values for the last contact pick; fetchednumberc is reset to empty once its digits
	 * are written into the target field.
	 */
	String fetchednumberc = "",cnumberc = "";
	/**
	 * Kept in a field so the search box's TextWatcher can reach this adapter's filter.
	 */
	ArrayAdapter<String> adapterc;
	
	/**
	 * Operator names for the IDs returned by the operator lookup, paired by index with
	 * freechargeidArray. ID "2" (index 1) maps to "Airtel" and ID "64" (last) maps to "Reliance
	 * GSM Postpaid". Both arrays hold 22 entries and must stay aligned.
	 */
	static final String[] freechargeArray={"Aircel","Airtel","BSNL","Tata Docomo","Idea","Loop","MTNL Delhi","MTS",
		"Reliance","TataIndicom","Uninor","Videocon","Vodafone","Reliance CDMA","Virgin","MTNL Mumbai",
		"Airtel Postpaid","Loop Postpaid","Docomo GSM Postpaid","Idea Postpaid","Vodafone Postpaid","Reliance GSM Postpaid"};
	static final String[] freechargeidArray={"1","2","3","5","6","8","9","22","11","12","13","24","14","10","30","54","56","57",
	"59","60","62","64"};

	/**
	 * Inflates the layout and reads the mode, which defaults to 1 when unset. It fills
	 * Apputils.RECHARGE_REQUEST_MOBILENO and RECHARGE_REQUEST_PIN for that mode, finds the tab
	 * views, opens the mobile tab and binds the header clicks. These two statics are set only
	 * here. The proceed handlers and doRequest re-read the mode itself on each use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragmenthome, container, false);
		// MainActivity's static context, used for every dialog, toast and preference read here;
		// getOperator also casts it to Activity to size its plan dialog.
		contfrggrech = MainActivity.contMain;
		Apputils.pagepos = 1;
		
		SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
		int modecomdd = sharedPrefsdd.getInt("modevalue", 1);
		
		// Mode 1 accepts the stored gateway only if it appears in the comma-separated
		// "all_gatewaynumbers" list. With the list "111,222" and gatewaynumber "222", "222" is
		// used. With "333", or with an empty list, the fixed default number is used.
		if(modecomdd==1)
		{
			Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password","");
			String val = sharedPrefsdd.getString("all_gatewaynumbers","");
			System.out.println("val gtwy nolist pref="+val);
			String entries[] = {};
			
			// An empty or missing list leaves entries at length 0, so the branch below picks the
			// default number.
			if(val!=null && !val.equals(""))
			{
				entries = val.split(",");
			}
					
			 if(entries.length<=0)
			 {
					Apputils.RECHARGE_REQUEST_MOBILENO="9000000000";
			 }	
			 else
			 {
				 List<String> stringList = new ArrayList<String>(Arrays.asList(entries));
				 // The "1111" default serves only the membership test; if that value is not in the
				 // list, the fixed default applies.
				 String num = sharedPrefsdd.getString("gatewaynumber", "1111");
				 if(stringList.contains(num))
				 {
					 Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("gatewaynumber","9000000000");
				 }
				 else
				 {
					 Apputils.RECHARGE_REQUEST_MOBILENO="9000000000";
				 }
			}
			
		}
			
		else if(modecomdd==2)
		{
			// Mode 2 uses the user ID in place of a gateway number; doRequest passes it as
			// mobileNumber to the gateway call.
			Apputils.RECHARGE_REQUEST_MOBILENO=sharedPrefsdd.getString("userid","");
			Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password","");
		}
		else if(modecomdd==3)
		{
			// Mode 3 needs only the PIN here; the chat recipient is read from preferences each
			// time a request is made.
			Apputils.RECHARGE_REQUEST_PIN=sharedPrefsdd.getString("password","");
		}
			
		LinearLayout linlayhrzrecharge = (LinearLayout) rootView.findViewById(R.id.linlayhrzrecharge);
		LinearLayout linlayhrzstv = (LinearLayout) rootView.findViewById(R.id.linlayhrzstv);
		LinearLayout linlayhrzdth = (LinearLayout) rootView.findViewById(R.id.linlayhrzdth);
		LinearLayout linlayhrzpp = (LinearLayout) rootView.findViewById(R.id.linlayhrzpp);
			
			
		txtlinerecharge = (TextView)rootView.findViewById(R.id.txtlinerecharge);
		txtlinestv = (TextView)rootView.findViewById(R.id.txtlinestv);
		txtlinedth = (TextView)rootView.findViewById(R.id.txtlinedth);
		txtlinepp = (TextView)rootView.findViewById(R.id.txtlinepp);
			
		linlayrecharge = (LinearLayout) rootView.findViewById(R.id.linlayrecharge);
		linlaystv = (LinearLayout) rootView.findViewById(R.id.linlaystv);
		linlaydth = (LinearLayout) rootView.findViewById(R.id.linlaydth);
		linlaypp = (LinearLayout) rootView.findViewById(R.id.linlaypp);
					
		// Shows the mobile tab first; this must come after the lookups above, because
		// methodRecharge uses those view fields.
		methodRecharge();
			
		// Header clicks re-run the tab method, which builds a new spinner adapter and sets new
		// button listeners. setOnClickListener replaces the previous listener, so switching tabs
		// many times does not stack handlers.
		linlayhrzrecharge.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				methodRecharge();
			}
		});
			
		linlayhrzstv.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				methodStv();
			}
		});
		
		linlayhrzdth.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				methodDth();
			}
		});
		
		linlayhrzpp.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				methodPP();
			}
		});
			
		return rootView;
	}
	
	/**
	 * Shows the mobile panel and wires its spinner and buttons. Proceed checks the input, builds
	 * the request string in the current mode's format and passes it to createConfirmDialog. The
	 * fields are cleared before the dialog opens, so Cancel discards what was typed.
	 */
	private void methodRecharge()
	{
		txtlinerecharge.setVisibility(View.VISIBLE);
		txtlinestv.setVisibility(View.INVISIBLE);
		txtlinedth.setVisibility(View.INVISIBLE);
		txtlinepp.setVisibility(View.INVISIBLE);
			
		linlayrecharge.setVisibility(View.VISIBLE);
		linlaystv.setVisibility(View.GONE);
		linlaydth.setVisibility(View.GONE);
		linlaypp.setVisibility(View.GONE);
			
		final Spinner spinrech = (Spinner)rootView.findViewById(R.id.rechspinoperator);			
		MenuArrayAdapterRecharge adapter = new MenuArrayAdapterRecharge(contfrggrech, mobileProviderArray, mobileProviderArrayImages, "");
		spinrech.setAdapter(adapter);
				
		final EditText rechedtmobile = (EditText)rootView.findViewById(R.id.rechedtmobile);
		final EditText rechedtamount = (EditText)rootView.findViewById(R.id.rechedtamount);
		Button rechbtnphbook = (Button)rootView.findViewById(R.id.rechbtnphbook);
		Button rechbtnproceed = (Button)rootView.findViewById(R.id.rechbtnproceed);
		Button rechbtntariff = (Button)rootView.findViewById(R.id.rechbtntariff);
				
		rechedtmobile.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0, 10)});
		rechedtamount.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0,8)});
		
		rechbtnphbook.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				FetchFromContact(rechedtmobile);
			}
		});
		
		rechbtntariff.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				String mob22 = rechedtmobile.getText().toString().trim();
				// The tariff lookup requires exactly 10 characters after trimming, because
				// getOperator puts this text straight into the lookup URL.
				if(mob22.length() != 10)
				{
					Toast.makeText(contfrggrech, "Invalid Mobile Number.", Toast.LENGTH_LONG).show();
				}
				else
				{
					getOperator(mob22);
				}
			}
		});
		
		rechbtnproceed.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				int modecomdd = sharedPrefs.getInt("modevalue", 1);
				
				// In mode 3, a stored recipient of 10 characters or fewer stops the request before
				// any input check. When the key is unset, the longer built-in default passes this
				// test.
				if(modecomdd==3)
				{
					String recusnm = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("gtalkrecipient","rechargeuser@mail.example");
					System.out.println("rec="+recusnm);
					if(recusnm.length()<=10)
					{
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
						
				String mob = rechedtmobile.getText().toString().trim();
				String amnt = rechedtamount.getText().toString().trim();
				// The spinner position indexes the parallel mobile arrays used below.
				int optselection = spinrech.getSelectedItemPosition();
						
				// Only the length is tested: exactly 10 characters after trim. The amount need
				// only be non-empty.
				if(mob.length() != 10)
				{
					Toast.makeText(contfrggrech, "Invalid Mobile Number.", Toast.LENGTH_LONG).show();
				}
				else if(amnt.length() <= 0)
				{
					Toast.makeText(contfrggrech, "Invalid Amount.", Toast.LENGTH_LONG).show();
				}
				else
				{
					rechedtmobile.setText("");
					rechedtamount.setText("");
					
					String showconfirmstr = "";
					
					// For AIRTEL (position 1), number 9876543210 and amount 50, modes 1 and 3
					// build "RA9876543210A50". Mode 2 builds "Rr AIRTEL 9876543210 50 " followed
					// by the PIN, which the confirm dialog masks but doRequest sends in full.
					if(modecomdd==1 || modecomdd==3)
					{
						showconfirmstr = mobileProviderArrayShortCode[optselection]+""+mob+"A"+amnt;
					}
					else
					{
						showconfirmstr = "Rr "+mobileProviderArray[optselection]+" "+mob+" "+amnt+" "+Apputils.RECHARGE_REQUEST_PIN;
					}
					
					
					createConfirmDialog(showconfirmstr);
				} 
			}
		});
	}
	
	
	/**
	 * Same flow as methodRecharge, for the postpaid panel with the pp arrays; this panel has no
	 * tariff button.
	 */
	private void methodPP()
	{
		txtlinepp.setVisibility(View.VISIBLE);
			
		txtlinerecharge.setVisibility(View.INVISIBLE);
		txtlinestv.setVisibility(View.INVISIBLE);
		txtlinedth.setVisibility(View.INVISIBLE);
		
		linlaypp.setVisibility(View.VISIBLE);
		linlayrecharge.setVisibility(View.GONE);
		linlaystv.setVisibility(View.GONE);
		linlaydth.setVisibility(View.GONE);
			
		final Spinner spinrech = (Spinner)rootView.findViewById(R.id.ppspinoperator);			
		MenuArrayAdapterRecharge adapter = new MenuArrayAdapterRecharge(contfrggrech, ppProviders, ppProvidersImages, "");
		spinrech.setAdapter(adapter);
				
		final EditText rechedtmobile = (EditText)rootView.findViewById(R.id.ppedtmobile);
		final EditText rechedtamount = (EditText)rootView.findViewById(R.id.ppedtamount);
		Button rechbtnphbook = (Button)rootView.findViewById(R.id.ppbtnphbook);
		Button rechbtnproceed = (Button)rootView.findViewById(R.id.ppbtnproceed);
				
		rechedtmobile.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0, 10)});
		rechedtamount.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0,8)});
		
		rechbtnphbook.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				FetchFromContact(rechedtmobile);
			}
		});
		
		rechbtnproceed.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				int modecomdd = sharedPrefs.getInt("modevalue", 1);
				
				if(modecomdd==3)
				{
					String recusnm = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("gtalkrecipient","rechargeuser@mail.example");
					System.out.println("rec="+recusnm);
					if(recusnm.length()<=10)
					{
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
						
				String mob = rechedtmobile.getText().toString().trim();
				String amnt = rechedtamount.getText().toString().trim();
				int optselection = spinrech.getSelectedItemPosition();
						
				if(mob.length()!=10)
				{
					Toast.makeText(contfrggrech, "Invalid Mobile Number.", Toast.LENGTH_LONG).show();
				}
				else if(amnt.length()<=0)
				{
					Toast.makeText(contfrggrech, "Invalid Amount.", Toast.LENGTH_LONG).show();
				}
				else
				{
					rechedtmobile.setText("");
					rechedtamount.setText("");
					
					String showconfirmstr = "";
					
					if(modecomdd==1 || modecomdd==3)
					{
						// With AIRCEL (position 0), this gives "PC", then the number, then "A",
						// then the amount.
						showconfirmstr = ppProvidersShortCode[optselection]+""+mob+"A"+amnt;
					}
					else
					{
						showconfirmstr = "Rr "+ppProviders[optselection]+" "+mob+" "+amnt+" "+Apputils.RECHARGE_REQUEST_PIN;
					}
					
					
					createConfirmDialog(showconfirmstr);
				} 
			}
		});
	}
	
	/**
	 * Same flow as methodRecharge, for the special tariff panel with the stv arrays; the amount
	 * field is limited to 5 characters, and the mode 2 string starts with "STV".
	 */
	protected void methodStv()
	{
		txtlinerecharge.setVisibility(View.INVISIBLE);
		txtlinestv.setVisibility(View.VISIBLE);
		txtlinedth.setVisibility(View.INVISIBLE);
		txtlinepp.setVisibility(View.INVISIBLE);
		
		linlayrecharge.setVisibility(View.GONE);
		linlaystv.setVisibility(View.VISIBLE);
		linlaydth.setVisibility(View.GONE);
		linlaypp.setVisibility(View.GONE);
			
		final Spinner spinstv = (Spinner)rootView.findViewById(R.id.stvspinoperator);		
		MenuArrayAdapterRecharge adapter = new MenuArrayAdapterRecharge(contfrggrech, stvProviders, stvProvidersImages, "");
		spinstv.setAdapter(adapter);	
				
				
		final EditText stvedtmobile = (EditText)rootView.findViewById(R.id.stvedtmobile);
		final EditText stvedtamount = (EditText)rootView.findViewById(R.id.stvedtamount);
		Button stvbtnphbook = (Button)rootView.findViewById(R.id.stvbtnphbook);
		Button stvbtnproceed = (Button)rootView.findViewById(R.id.stvbtnproceed);
		Button rechbtntariffstv = (Button)rootView.findViewById(R.id.rechbtntariffstv);
				
		stvedtmobile.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0, 10)});
		stvedtamount.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0,5)});
				
		stvbtnphbook.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				FetchFromContact(stvedtmobile);
			}
		});
		
		rechbtntariffstv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				// Like the mobile tab, the tariff lookup requires exactly 10 characters.
				String mob11 = stvedtmobile.getText().toString().trim();
				if(mob11.length() != 10)
				{
					Toast.makeText(contfrggrech, "Invalid Mobile Number.", Toast.LENGTH_LONG).show();
				}
				else
				{
					getOperator(mob11);
				}
			}
		});
				
		stvbtnproceed.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				int modecomdd = sharedPrefs.getInt("modevalue", 1);
				
				if(modecomdd==3)
				{
					String recusnm = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("gtalkrecipient","rechargeuser@mail.example");
					System.out.println("rec="+recusnm);
					if(recusnm.length()<=10)
					{
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
						
				String mob = stvedtmobile.getText().toString().trim();
				String amnt = stvedtamount.getText().toString().trim();
				int optselection = spinstv.getSelectedItemPosition();
						
				if(mob.length()!=10)
				{
					Toast.makeText(contfrggrech, "Invalid Mobile Number.", Toast.LENGTH_LONG).show();
				}
				else if(amnt.length()<=0)
				{
					Toast.makeText(contfrggrech, "Invalid Amount.", Toast.LENGTH_LONG).show();
				}
				else
				{
					stvedtmobile.setText("");
					stvedtamount.setText("");
					String showconfirmstr = "";
					
					if(modecomdd==1 || modecomdd==3)
					{
						showconfirmstr = stvProvidersShortCode[optselection]+""+mob+"A"+amnt;
					}
					else
					{
						// With BSNL (position 0), the mode 2 string is "STV BSNL 9876543210 100 "
						// followed by the PIN.
						showconfirmstr = "STV "+stvProviders[optselection]+" "+mob+" "+amnt+" "+Apputils.RECHARGE_REQUEST_PIN;
					}
					
					createConfirmDialog(showconfirmstr);
				} 
			}
		});
			
	}
	
	
	/**
	 * Same flow for the DTH panel. The number field allows up to 16 characters because it may hold
	 * a subscriber ID. Only a length above 5 is required.
	 */
	protected void methodDth()
	{
		txtlinerecharge.setVisibility(View.INVISIBLE);
		txtlinestv.setVisibility(View.INVISIBLE);
		txtlinedth.setVisibility(View.VISIBLE);
		txtlinepp.setVisibility(View.INVISIBLE);
		
		linlayrecharge.setVisibility(View.GONE);
		linlaystv.setVisibility(View.GONE);
		linlaydth.setVisibility(View.VISIBLE);
		linlaypp.setVisibility(View.GONE);
			
		final Spinner spindth = (Spinner)rootView.findViewById(R.id.dthspinoperator);		
		MenuArrayAdapterRecharge adapter = new MenuArrayAdapterRecharge(contfrggrech, dthProviders, dthProvidersImages, "");
		spindth.setAdapter(adapter);	
				
				
		final EditText dthedtmobile = (EditText)rootView.findViewById(R.id.dthedtmobile);
		final EditText dthedtamount = (EditText)rootView.findViewById(R.id.dthedtamount);
		Button dthbtnphbook = (Button)rootView.findViewById(R.id.dthbtnphbook);
		Button dthbtnproceed = (Button)rootView.findViewById(R.id.dthbtnproceed);
				
		dthedtmobile.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0, 16)});
		dthedtamount.setFilters(new InputFilter[]{new InputFilterMinMaxLength(0,5)});
		
		dthbtnphbook.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				FetchFromContact(dthedtmobile);
			}
		});
		
		dthbtnproceed.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				int modecomdd = sharedPrefs.getInt("modevalue", 1);
				
				if(modecomdd==3)
				{
					String recusnm = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("gtalkrecipient","rechargeuser@mail.example");
					System.out.println("rec="+recusnm);
					if(recusnm.length()<=10)
					{
						getInfoDialog("Recipient UserId is not valid.");
						return;
					}
				}
						
				String mob = dthedtmobile.getText().toString().trim();
				String amnt = dthedtamount.getText().toString().trim();
				int optselection = spindth.getSelectedItemPosition();
						
				// "123456" (6 characters) passes and "12345" is rejected; unlike the other tabs,
				// there is no upper check beyond the 16-character field limit.
				if(mob.length()<=5)
				{
					Toast.makeText(contfrggrech, "Invalid Mobile/Sr Number.", Toast.LENGTH_LONG).show();
				}
				else if(amnt.length()<=0)
				{
					Toast.makeText(contfrggrech, "Invalid Amount.", Toast.LENGTH_LONG).show();
				}
				else
				{
					dthedtmobile.setText("");
					dthedtamount.setText("");
					String showconfirmstr = "";
					
					if(modecomdd==1 || modecomdd==3)
					{
						// With TataSky (position 4), this gives "DT", then the subscriber ID, then
						// "A", then the amount.
						showconfirmstr = dthProvidersShortCode[optselection]+""+mob+"A"+amnt;
					}
					else
					{
						showconfirmstr = "DTH "+dthProviders[optselection]+" "+mob+" "+amnt+" "+Apputils.RECHARGE_REQUEST_PIN;
					}
					
					
					createConfirmDialog(showconfirmstr);
				} 
			}
		});
	}
	
	/**
	 * Non-cancellable info dialog whose two buttons both just dismiss it. It shows validation
	 * errors and the mode 2 gateway reply, so the message view scrolls for long text.
	 */
	private void getInfoDialog(String message){

		final Dialog dialog2= new Dialog(contfrggrech);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
					
		TextView textview2 = (TextView)dialog2.findViewById(R.id.textViewtitle1);
		textview2.setText("Info");
		
		TextView textmsg = (TextView)dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());
		
		dialog2.setCancelable(false);
					
		Button buttonOK = (Button)dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button)dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();	
			}

		});

		dialog2.show();
	}
	
	/**
	 * Shows the request with the PIN masked. OK sends the unmasked message to
	 * Apputils.RECHARGE_REQUEST_MOBILENO through doRequest; Cancel drops it.
	 */
	private void createConfirmDialog(final String message) {

		final Dialog dialog2= new Dialog(contfrggrech);
		dialog2.getWindow();
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.customdialog);
		// Widens the dialog to the full screen width so long request strings wrap less.
		dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					
		TextView textview2 = (TextView)dialog2.findViewById(R.id.textViewtitle1);
		textview2.setText("Confirm Details");
		
		// Builds one asterisk per PIN character, so a 4-character PIN becomes "****".
		String maskedPw = "";
		for (int j=0;j<Apputils.RECHARGE_REQUEST_PIN.length();j++)
		{
			maskedPw+="*";
		}
		
		// Replaces only a PIN preceded by a space, which matches how the mode 2 strings append it.
		// The compact mode 1 and 3 strings contain no spaces and are shown unchanged.
		String msg = message.replace(" "+Apputils.RECHARGE_REQUEST_PIN, " "+maskedPw);	
		TextView textmsg = (TextView)dialog2.findViewById(R.id.textViewmsg1);
		textmsg.setText(msg);
		
		dialog2.setCancelable(false);
					
		Button buttonOK = (Button)dialog2.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// doRequest returns once its thread has started, so this catch sees only errors
				// raised while starting the request, not failures in sending it. The dialog closes
				// either way.
				try
				{
					doRequest(Apputils.RECHARGE_REQUEST_MOBILENO,message);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(contfrggrech, "Error in sending request.", Toast.LENGTH_LONG).show();
				}
				dialog2.dismiss();
			}
		});

		Button buttonCancel = (Button)dialog2.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog2.dismiss();
			}

		});

		dialog2.show();
	}

	/**
	 * Shows a progress dialog and starts a thread that waits about 300 ms. In mode 2 the thread
	 * also calls the HTTP gateway; it then posts a what=2 message that the handler completes by
	 * mode. mobileNumber is the gateway number in mode 1 and the user ID in mode 2. Mode 3 ignores
	 * it and reads the recipient from preferences.
	 */
	private void doRequest(final String mobileNumber, final String message) throws Exception 
	{
		final ProgressDialog progressDialog = new ProgressDialog(contfrggrech,R.style.MyTheme);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		
		Thread itemthread = new Thread() {
			public void run() {

				// short delay, then a GPRS request is sent from this thread and the handler shows its reply
				int tt=0;

				// Three 100 ms sleeps; an interrupt ends the wait early, and the request still
				// goes ahead.
				while(tt<300)
				{
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					tt+=100;
				}

				Message grpresp = Message.obtain();
				grpresp.what = 2;

				String grptext = "done";
				// Only mode 2 does network work on this worker thread; in the other modes the
				// bundle carries "done", which the handler never reads.
				if(PreferenceManager.getDefaultSharedPreferences(contfrggrech).getInt("modevalue",1)==2)
				{
					grptext = CustomHttpClient.sendGatewayRequest("http://203.0.113.10:4029/SmsRechargeRequest?", mobileNumber, message);
				}
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				grpmessageHandler2.sendMessage(grpresp);
			}
			// This Handler is a field of the anonymous Thread, so it is created when the thread
			// object is built on the calling UI thread, and handleMessage runs there. That is what
			// allows the dialogs, toasts and SMS call below. The no-argument Handler constructor
			// inside run() would throw, because the worker thread has no Looper.
			private Handler grpmessageHandler2 = new Handler() 
			{
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					switch (msg.what) {
					case 1:
						break;
					case 2:

						// Reads the mode again when the reply arrives. In mode 1 the SMS is sent
						// here, on the UI thread, after the delay.
						int modecomrr = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getInt("modevalue",1);
						if(modecomrr==1)
						{
							sendSMS(mobileNumber,message);
							progressDialog.dismiss();
						}
						else if(modecomrr==2)
						{
							String res = msg.getData().getString("text");
							progressDialog.dismiss();
							// "</br>" markers in the gateway reply become a dashed separator line,
							// so "OK</br>Bal 10" shows as two lines with dashes between them.
							String spli = "\n------------------------\n";
							res = res.replace("</br>", spli);

							getInfoDialog(res);
						}
						else if(modecomrr==3)
						{
							String recusnm = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("gtalkrecipient","rechargeuser@mail.example");
							// Repeats the recipient length check from the proceed handlers, since
							// the preference is read again at send time.
							if(recusnm.length() > 10)
							{
								// A null connection shows a not-logged-in dialog, and a failed
								// send shows a check-settings dialog. The progress dialog is
								// dismissed after every outcome of this branch.
								if(MainActivity.connection != null)
								{
									org.jivesoftware.smack.packet.Message msg2 = new org.jivesoftware.smack.packet.Message(recusnm, org.jivesoftware.smack.packet.Message.Type.chat);
									msg2.setBody(message);
									try 
									{
										MainActivity.connection.sendPacket(msg2);

									} catch (Exception e) 
									{
										e.printStackTrace();
										getInfoDialog("Please check valid Recipient UserId.\nOr\nPlease check valid UserId and Password in GTalk Setting");
									}
								}
								else
								{
									getInfoDialog("You are not Login in GTalk.");
								}
							}
							else
							{
								getInfoDialog("Please enter valid Recipient UserId.");
							}
							progressDialog.dismiss();
						}
						break;
					}
				}
			};
		};
		itemthread.start();
	}
	
	/**
	 * Sends a single text message through the default SmsManager with no sent or delivery
	 * PendingIntents, so the app receives no report of the result.
	 */
	private void sendSMS(String mobileNumber, String message) {
		System.out.println("mobile=="+mobileNumber);
		System.out.println("msg=="+message);
			
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mobileNumber, null, message, null, null);
		}
	
	/**
	 * Opens a full-screen contact picker with every phone row from the contacts provider. A tap
	 * writes the chosen number, digits only and at most the last 10, into edt. The dialog does not
	 * block, so the method returns right after it opens. The returned value is whatever cnumberc
	 * held from an earlier pick; the new number reaches the caller only through edt.
	 */
	public String FetchFromContact(final EditText edt) {

		final Dialog viewDialog1123 = new Dialog(contfrggrech);
		viewDialog1123.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		viewDialog1123.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater lin1123 = (LayoutInflater) contfrggrech.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView1123 = lin1123.inflate(R.layout.contactsearch, null);
		viewDialog1123.setContentView(dialogView1123);
		viewDialog1123.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewDialog1123.show();
		
		ListView listView = (ListView) dialogView1123.findViewById(R.id.ListView01);
		// Clears both lists so reopening the picker does not duplicate rows.
		listc.clear();
		nameListc.clear();

		// A query with no projection or selection returns every phone row, so a contact with two
		// numbers appears twice.
		Cursor cursor = contfrggrech.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, null,null, null);

		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
			String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
			ContactBean contact = new ContactBean();
			contact.setName(name);
			contact.setPhoneNo(phone);
			listc.add(contact);
			nameListc.add(name + "\n" + phone);
		}

		cursor.close();
		
		adapterc = new ArrayAdapter<String>(contfrggrech, R.layout.contactrow, nameListc);
		listView.setAdapter(adapterc);
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView,
					int myItemInt, long mylng) {
				
				// Reads the tapped row's own text instead of indexing listc. This keeps the pick
				// correct after the search filter has shrunk or reordered the visible rows.
				cnumberc = ((TextView) myView).getText().toString();
				// Keeps everything from the newline on. For a row ending in "\n+91 98765-43210",
				// trim gives "+91 98765-43210", SplRemoverInt gives "919876543210" (12 digits),
				// and the cut below leaves "9876543210".
				cnumberc = cnumberc.substring(cnumberc.indexOf("\n"));
				fetchednumberc = cnumberc;
				fetchednumberc = fetchednumberc.trim();
				fetchednumberc = SplRemoverInt(fetchednumberc);
				viewDialog1123.dismiss();
				
				// Keeps the last 10 digits, which drops a country prefix; numbers of 10 digits or
				// fewer are kept whole.
				if (fetchednumberc.length() > 10) {
					fetchednumberc = fetchednumberc.substring((fetchednumberc.length() - 10));
				}
				
				edt.setText(fetchednumberc, TextView.BufferType.EDITABLE);
				fetchednumberc = "";
			}
		});
		
		EditText inputSearch = (EditText) dialogView1123.findViewById(R.id.EditText01);
		inputSearch.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable arg0) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						// Each keystroke runs the ArrayAdapter's built-in filter over the display
						// strings, and the list shows only the matching rows.
						FragmentRecharge.this.adapterc.getFilter().filter(arg0);
					}
				});

		if (listc != null && listc.size() != 0) {
			Collections.sort(listc, new Comparator<ContactBean>() {
				public int compare(ContactBean item1, ContactBean item2) {
					int num = item1.getName().compareTo(item2.getName());
					return num;
				}
			});
		}
		return cnumberc;
	}
	 /**
	  * Removes every character that is not a digit, so "+91 98765-43210" becomes "919876543210";
	  * input with no digits becomes an empty string.
	  */
	 public String SplRemoverInt(String value)
	    {
	        return value.replaceAll("[^\\d]", "");          
	        }
	
	
	/**
	 * Shows a progress dialog, then a worker thread maps the number to an operator and circle and
	 * fetches that pair's plan list. The Handler builds a dialog that groups the plans into Topup,
	 * Full Talktime, 2G, 3G and Other tabs. Every failure ends in a "not available" toast.
	 */
	protected void getOperator(final CharSequence mobno) 
	{
		final ProgressDialog progressDialog = new ProgressDialog(contfrggrech,R.style.MyTheme);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
		
		Thread itemthread = new Thread() 
		{
		// These field initializers run when the thread object is built on the calling thread: the
		// URL gets the number, a Message is obtained and the Handler binds to the caller's Looper.
		// run() writes response, circle, circlename and planresp. The Handler reads them only
		// after sendMessage, which orders the two.
		String mobn = mobno.toString();
		// For mobno "9876543210", the "<mobno>" placeholder is replaced with those digits.
		String urloperator = "https://www.freecharge.in/rest/operators/mapping/V/<mobno>".replaceAll("<mobno>", mobn);
		String oper = "";
		String response = "";
		String circle = "";
		String circlename = "";
		String urlplan = "";
		String planresp = "";
		Message grpresp = Message.obtain();
	
		public void run() {
						

			try
			{
				grpresp.what = 2;	
				
				String resp = CustomHttpClient.executeHttpGet(urloperator);
				
				JSONObject jo = new JSONObject(resp);
				JSONArray ja = jo.getJSONArray("prefixData");	
				
				// Each element overwrites the three values, so the last entry of prefixData wins.
				// An empty array leaves response empty, and no plan fetch follows.
				for(int i=0;i<ja.length();i++)
				{
					JSONObject ja1 = ja.getJSONObject(i);
					response = ja1.getString("operatorMasterId");
					circle = ja1.getString("circleMasterId");
					circlename = ja1.getString("circleName");
				}
				
				String grptext = response;
				
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				
			}
			catch(MalformedURLException e)
			{
				// This catch and the three below do the same work: they reset the operator and
				// circle to empty and send empty text. Any lookup failure therefore ends in the
				// "not available" toast.
				response = "";
				
				circle = "";
				circlename = "";
				
				String grptext = response;
				
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				
				e.printStackTrace();
			}
			catch(IOException e)
			{
				response = "";
			
				circle = "";
				circlename = "";
				
				String grptext = response;
				
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				
				e.printStackTrace();
			}
			catch(JSONException e)
			{
				response = "";
				
				circle = "";
				circlename = "";
				
				String grptext = response;
				
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				
				e.printStackTrace();
			}
			catch(Exception e)
			{
				response = "";
				
				circle = "";
				circlename = "";
				
				String grptext = response;
				
				Bundle b = new Bundle();
				b.putString("text", grptext);
				grpresp.setData(b);
				
				e.printStackTrace();
			}

			// Debug print of the operator ID and circle ID that were found, joined by a dash.
			System.out.println(response+"-"+circle);

			// Plans are fetched only when an operator ID was found. A failed fetch leaves planresp
			// empty, which the Handler's JSON parse then rejects.
			if(!response.equalsIgnoreCase(""))
			{
				// Fills both placeholders, for example operator "2" and circle "5", into the plan
				// list URL.
				urlplan = "https://www.freecharge.in/rest/plans/<opr>/<cir>/Mobile".replaceAll("<opr>", response).replaceAll("<cir>", circle);
				try
				{
					planresp = CustomHttpClient.executeHttpGet(urlplan);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			// Posted on every path, so the Handler always runs and always dismisses the progress
			// dialog.
			grpmessageHandler2.sendMessage(grpresp);
		}

		private Handler grpmessageHandler2 = new Handler() 
		{

			public void handleMessage(Message msg) 
			{
			super.handleMessage(msg);
				switch (msg.what) 
				{
				case 1:
					break;
				case 2:
					
					if(!response.equalsIgnoreCase(""))
					{
						System.out.println("item selected3434==="+response);
						
						// Maps the operator ID to a name through the paired arrays. An ID that is
						// not listed leaves oper empty, and the header shows only the circle name.
						for(int i=0;i<freechargeidArray.length;i++)
						{
							String opid = freechargeidArray[i];
							if(response.trim().equalsIgnoreCase(opid))
							{
								oper = freechargeArray[i].trim();
								break;
							}
						}
						
						System.out.println("planurl===="+urlplan);
						
						// Each row is {category, talktime, validity, amount, description}. Column
						// 0 is used only for grouping; PlanAdapter shows columns 1 to 4.
						String[][] plan3darray = new String[0][0];	
						List<String> plantypelist = new ArrayList<String>();
						
						try 
						{
							String resp = planresp;
							// An empty planresp makes this constructor throw JSONException, which
							// leaves zero rows and leads to the toast below.
							JSONObject jo1 = new JSONObject(resp);
							JSONArray ja = jo1.getJSONArray("ALL_RECHARGE_PLANS");
							
							String type="",talktime="",validity="",value="",details="";
							
							plan3darray = new String[ja.length()][5];				
							for(int i=0;i<ja.length();i++)
							{
								JSONObject jo = (JSONObject)ja.get(i);
								
								if(jo.has("name"))
									type=jo.getString("name").trim();
								else 
									type="";
								// Keeps the text after the first "/", so a name such as "Data/2G"
								// files under "2G".
								if(type.contains("/"))
								  type=type.substring(type.indexOf("/")+1,type.length());
								if(!plantypelist.contains(type))
								{
									plantypelist.add(type);
								}
								
								if(jo.has("talktime"))
									talktime=jo.getString("talktime").trim();
								else
									talktime="";
								
								if(jo.has("validity"))
									validity=jo.getString("validity").trim();
								else
									validity="";
								
								if(jo.has("amount"))
									value=jo.getString("amount").trim();
								else
									value="";
								
								if(jo.has("description"))
									details=jo.getString("description").trim();
								else
									details="";
								
								// A description that mentions "Full Talktime" overrides the name,
								// so that plan goes to the Full Talktime tab; plantypelist gets
								// that label only once.
								if(details.contains("Full Talktime"))
								{
									if(!plantypelist.contains("Full Talktime"))
									{
										plantypelist.add("Full Talktime");
										plan3darray[i][0]="Full Talktime";
									}
									else plan3darray[i][0]="Full Talktime";
								}
								else plan3darray[i][0]=type;
								
								plan3darray[i][1]=talktime;
								plan3darray[i][2]=validity;
								plan3darray[i][3]=value;
								plan3darray[i][4]=details;
							}
							
						} 
						catch (JSONException e) 
						{
							// A parse failure discards every partly filled row and shows the "not
							// available" toast.
							plan3darray = new String[0][5];	
							
							e.printStackTrace();
						}
						catch (Exception e) 
						{
							plan3darray = new String[0][5];	
							
							e.printStackTrace();
						}
						
						System.out.println("plantypelist==="+plantypelist);
						
						// At least one parsed row opens the plan dialog; none gives the toast.
						if(plan3darray.length > 0)
						{
							final Dialog viewDialog112 = new Dialog(contfrggrech);
							viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
							viewDialog112.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							LayoutInflater lin1 = (LayoutInflater) contfrggrech.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View dialogView112 = lin1.inflate(R.layout.planlist, null);
							viewDialog112.setContentView(dialogView112);
							// Sizes the dialog to 95% of the width and 93% of the height of the
							// activity's decor view. This needs contfrggrech to be an Activity
							// whose decor view already has a size.
							viewDialog112.getWindow().setLayout((int) (((Activity) contfrggrech).getWindow().peekDecorView().getWidth() * .95),
									(int) (((Activity) contfrggrech).getWindow().peekDecorView().getHeight() * .93));
							viewDialog112.show();
							
							final ListView ListViewplan = (ListView)dialogView112.findViewById(R.id.ListViewplan);
							final TextView textopcir = (TextView)dialogView112.findViewById(R.id.textopcir);
							final TextView texttop = (TextView)dialogView112.findViewById(R.id.texttop);
							final TextView texttopup = (TextView)dialogView112.findViewById(R.id.texttopup);
							final TextView text2g = (TextView)dialogView112.findViewById(R.id.text2g);
							final TextView text3g = (TextView)dialogView112.findViewById(R.id.text3g);
							final TextView textmpp = (TextView)dialogView112.findViewById(R.id.textmpp);
							
							textopcir.setText(circlename+" - "+oper);
							
							// Shows the header for each of the five known categories that occurs.
							// Plans whose category is not one of those five get no header and
							// appear in no tab.
							for(int tyi=0;tyi<plantypelist.size();tyi++)
							{
								String typ = plantypelist.get(tyi);
								
								if(typ.equals("Topup")) {texttop.setVisibility(View.VISIBLE);}
								else if(typ.equals("Full Talktime")) {texttopup.setVisibility(View.VISIBLE);}
								else if(typ.equals("2G")) {text2g.setVisibility(View.VISIBLE);}
								else if(typ.equals("3G")) {text3g.setVisibility(View.VISIBLE);}
								else if(typ.equals("Other")) {textmpp.setVisibility(View.VISIBLE);}
							}
							
							// A counting pass records only how many rows each category has, so
							// each category array can be sized exactly. For example, 3 Topup rows
							// and 2 2G rows give a 3x5 and a 2x5 array.
							List<String> top = new ArrayList<String>();
							List<String> topup = new ArrayList<String>();
							List<String> g2 = new ArrayList<String>();
							List<String> g3 = new ArrayList<String>();
							List<String> mpplan = new ArrayList<String>();
							
							String tp;
							for(int i=0;i<plan3darray.length;i++)
							{
								tp = plan3darray[i][0];
								if(tp.equals("Topup")) {top.add(tp);}
								else if(tp.equals("Full Talktime")) {topup.add(tp);}
								else if(tp.equals("2G")) {g2.add(tp);}
								else if(tp.equals("3G")) {g3.add(tp);}
								else if(tp.equals("Other")) {mpplan.add(tp);}
							}
							
							final String[][] top3darray = new String[top.size()][5];
							final String[][] topup3darray = new String[topup.size()][5];
							final String[][] g2darray = new String[g2.size()][5];
							final String[][] g3darray = new String[g3.size()][5];
							final String[][] mpplandarray = new String[mpplan.size()][5];
							
							// Copies the matching rows in their parsed order; k0 ends equal to
							// top.size(), and the loops below do the same for their own
							// categories.
							int k0=0;
							for(int j=0;j<plan3darray.length;j++)
							{
								if(plan3darray[j][0].equals("Topup"))
								{
									top3darray[k0][0]=plan3darray[j][0];
									top3darray[k0][1]=plan3darray[j][1];
									top3darray[k0][2]=plan3darray[j][2];
									top3darray[k0][3]=plan3darray[j][3];
									top3darray[k0][4]=plan3darray[j][4];
									k0++;
								}
							}
							int k1=0;
							for(int j=0;j<plan3darray.length;j++)
							{
								if(plan3darray[j][0].equals("Full Talktime"))
								{
									topup3darray[k1][0]=plan3darray[j][0];
									topup3darray[k1][1]=plan3darray[j][1];
									topup3darray[k1][2]=plan3darray[j][2];
									topup3darray[k1][3]=plan3darray[j][3];
									topup3darray[k1][4]=plan3darray[j][4];
									k1++;
								}
							}
							int k4=0;
							for(int j=0;j<plan3darray.length;j++)
							{
								if(plan3darray[j][0].equals("2G"))
								{
									g2darray[k4][0]=plan3darray[j][0];
									g2darray[k4][1]=plan3darray[j][1];
									g2darray[k4][2]=plan3darray[j][2];
									g2darray[k4][3]=plan3darray[j][3];
									g2darray[k4][4]=plan3darray[j][4];
									k4++;
								}
							}
							int k5=0;
							for(int j=0;j<plan3darray.length;j++)
							{
								if(plan3darray[j][0].equals("3G"))
								{
									g3darray[k5][0]=plan3darray[j][0];
									g3darray[k5][1]=plan3darray[j][1];
									g3darray[k5][2]=plan3darray[j][2];
									g3darray[k5][3]=plan3darray[j][3];
									g3darray[k5][4]=plan3darray[j][4]; 
									k5++;
								}
							}
							int k6=0;
							for(int j=0;j<plan3darray.length;j++)
							{
								// Other rows are copied only when their description lacks "Full
								// Talktime". Such rows were already labelled Full Talktime during
								// parsing, so this count still matches mpplan.size().
								if(plan3darray[j][0].equals("Other") && !plan3darray[j][4].contains("Full Talktime"))
								{
									mpplandarray[k6][0]=plan3darray[j][0];
									mpplandarray[k6][1]=plan3darray[j][1];
									mpplandarray[k6][2]=plan3darray[j][2];
									mpplandarray[k6][3]=plan3darray[j][3];
									mpplandarray[k6][4]=plan3darray[j][4];
									k6++;
								}
							}
							
							
							// The first non-empty category, in the order Topup, Full Talktime, 2G,
							// 3G, Other, opens highlighted with its list shown.
							if(top3darray.length > 0)
							{
								texttop.setBackgroundColor(Color.LTGRAY);	
								PlanAdapter adapterplan = new PlanAdapter(contfrggrech,top3darray,viewDialog112);
								ListViewplan.setAdapter(adapterplan);
								adapterplan.notifyDataSetChanged();
							}
							else if(topup3darray.length > 0)
							{
								texttopup.setBackgroundColor(Color.LTGRAY);
								PlanAdapter adapterplan = new PlanAdapter(contfrggrech,topup3darray,viewDialog112);
								ListViewplan.setAdapter(adapterplan);
								adapterplan.notifyDataSetChanged();
							}
							else if(g2darray.length > 0)
							{
								text2g.setBackgroundColor(Color.LTGRAY);
								PlanAdapter adapterplan = new PlanAdapter(contfrggrech,g2darray,viewDialog112);
								ListViewplan.setAdapter(adapterplan);
								adapterplan.notifyDataSetChanged();
							}
							else if(g3darray.length > 0)
							{
								text3g.setBackgroundColor(Color.LTGRAY);
								PlanAdapter adapterplan = new PlanAdapter(contfrggrech,g3darray,viewDialog112);
								ListViewplan.setAdapter(adapterplan);
								adapterplan.notifyDataSetChanged();
							}
							else if(mpplandarray.length > 0)
							{
								textmpp.setBackgroundColor(Color.LTGRAY);
								PlanAdapter adapterplan = new PlanAdapter(contfrggrech,mpplandarray,viewDialog112);
								ListViewplan.setAdapter(adapterplan);
								adapterplan.notifyDataSetChanged();
							}
							
							
							// Each header click highlights that header in light grey, turns the
							// other four white and sets a new adapter over that category's array.
							texttop.setOnClickListener(new OnClickListener(){
								public void onClick(View v) 
								{
									texttop.setBackgroundColor(Color.LTGRAY);
									texttopup.setBackgroundColor(Color.WHITE);
									text2g.setBackgroundColor(Color.WHITE);
									text3g.setBackgroundColor(Color.WHITE);
									textmpp.setBackgroundColor(Color.WHITE);
									
									PlanAdapter adapterplan = new PlanAdapter(contfrggrech,top3darray,viewDialog112);
									ListViewplan.setAdapter(adapterplan);
									adapterplan.notifyDataSetChanged();
								}
							});
							
							texttopup.setOnClickListener(new OnClickListener(){
								public void onClick(View v) 
								{
									texttop.setBackgroundColor(Color.WHITE);
									texttopup.setBackgroundColor(Color.LTGRAY);
									text2g.setBackgroundColor(Color.WHITE);
									text3g.setBackgroundColor(Color.WHITE);
									textmpp.setBackgroundColor(Color.WHITE);
									
									PlanAdapter adapterplan = new PlanAdapter(contfrggrech,topup3darray,viewDialog112);
									ListViewplan.setAdapter(adapterplan);
									adapterplan.notifyDataSetChanged();
								}
							});
							
							text2g.setOnClickListener(new OnClickListener(){
								public void onClick(View v) 
								{
									texttop.setBackgroundColor(Color.WHITE);
									texttopup.setBackgroundColor(Color.WHITE);
									text2g.setBackgroundColor(Color.LTGRAY);
									text3g.setBackgroundColor(Color.WHITE);
									textmpp.setBackgroundColor(Color.WHITE);
									
									PlanAdapter adapterplan = new PlanAdapter(contfrggrech,g2darray,viewDialog112);
									ListViewplan.setAdapter(adapterplan);
									adapterplan.notifyDataSetChanged();
								}
							});
							
							text3g.setOnClickListener(new OnClickListener(){
								public void onClick(View v) 
								{
									texttop.setBackgroundColor(Color.WHITE);
									texttopup.setBackgroundColor(Color.WHITE);
									text2g.setBackgroundColor(Color.WHITE);
									text3g.setBackgroundColor(Color.LTGRAY);
									textmpp.setBackgroundColor(Color.WHITE);
									
									PlanAdapter adapterplan = new PlanAdapter(contfrggrech,g3darray,viewDialog112);
									ListViewplan.setAdapter(adapterplan);
									adapterplan.notifyDataSetChanged();
								}
							});
							
							textmpp.setOnClickListener(new OnClickListener(){
								public void onClick(View v) 
								{
									texttop.setBackgroundColor(Color.WHITE);
									texttopup.setBackgroundColor(Color.WHITE);
									text2g.setBackgroundColor(Color.WHITE);
									text3g.setBackgroundColor(Color.WHITE);
									textmpp.setBackgroundColor(Color.LTGRAY);
									
									PlanAdapter adapterplan = new PlanAdapter(contfrggrech,mpplandarray,viewDialog112);
									ListViewplan.setAdapter(adapterplan);
									adapterplan.notifyDataSetChanged();
								}
							});
							
						}
						else
						{
							// Shown when an operator was found but no plan rows could be parsed.
							Toast.makeText(contfrggrech, "Sorry!!!\nTariff Plans not available for this Operator.", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						// Shown when the lookup produced no operator ID.
						Toast.makeText(contfrggrech, "Sorry!!!\nTariff Plans not available for this Operator.", Toast.LENGTH_LONG).show();
					}
					
					// Dismissed on both branches of the what=2 case, after the plan dialog or the
					// toast.
					progressDialog.dismiss();
					
					break;
				}
			}
		};

		};
		itemthread.start();
	}

	/**
	 * List adapter that shows one row per plan in the array it is given; the plan dialog sets a
	 * new instance each time a category tab is chosen.
	 */
	public class PlanAdapter extends BaseAdapter {
		private String[][] plan3darray;
		private Context activity;
		private LayoutInflater inflater = null;
		private Dialog dialog;
		
		public PlanAdapter(Context a,String[][] d,Dialog dlg ) {
			activity = a;
			plan3darray=d;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog=dlg;
		}

		public int getCount() {
			return plan3darray.length;
		}

		/**
		 * Returns the position itself rather than the row data.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through its DataHolder tag, so the findViewById lookups run only when
		 * a row view is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi=convertView;
			DataHolder holder;
			
			if(convertView==null){
				
				vi = inflater.inflate(R.layout.planlistrow, null);
				holder=new DataHolder();
				
				holder.ttalktime=(TextView)vi.findViewById(R.id.ttalktime);
				holder.tvalidity=(TextView)vi.findViewById(R.id.tvalidity);
				holder.tvalue=(TextView)vi.findViewById(R.id.tvalue);
				holder.tdiscription=(TextView)vi.findViewById(R.id.tdiscription);
				vi.setTag(holder);
			}
			else
				holder=(DataHolder)vi.getTag();

			// Concatenation with "" turns each cell into text. Cells missing from the JSON were
			// stored as empty strings, so they show blank.
			holder.ttalktime.setText(""+plan3darray[position][1]);
			holder.tvalidity.setText(""+plan3darray[position][2]);
			holder.tvalue.setText(""+plan3darray[position][3]);
			holder.tdiscription.setText(""+plan3darray[position][4]);
			
			return vi;
		}
		
		/**
		 * Holds a row's four text views in the view's tag for reuse by getView.
		 */
		public class DataHolder {
			TextView ttalktime,tvalidity,tvalue,tdiscription;
		}

	}
}
