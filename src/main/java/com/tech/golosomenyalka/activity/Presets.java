/*
 * Runs the main preset screen: PresetController shows the voice presets and calls back
 * onPresetSelected to play a preview and onPresetCall to place a call. onCreate starts background
 * and notification services, then, only when a SIM country is reported, fetches the user's number
 * off the UI thread, runs first-start permission checks, the update check, social and SIP setup
 * and the banner; without a SIM it offers only an exit dialog. onResume feeds the current intent
 * through onNewIntent, which fills phoneFromIntent, callType and callFromType; onPresetCall reads
 * these to call directly or to open Dialer. One MediaPlayer plays previews and is released on
 * pause, stop, destroy, completion and any phone-state broadcast, whose receiver is registered in
 * onStart and removed in onStop.
 */
package com.tech.golosomenyalka.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.tech.golosomenyalka.BannerHelper;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.presets.IPresetWrapperListener;
import com.tech.golosomenyalka.activity.presets.PresetController;
import com.tech.golosomenyalka.activity.presets.PresetWrapper;
import com.tech.golosomenyalka.data.RemoteService;
import com.tech.golosomenyalka.model.NumberInfo;
import com.tech.golosomenyalka.sip.SipUtiles;
import com.tech.golosomenyalka.utils.AppManager;
import com.tech.golosomenyalka.utils.CountrySimDataHelper;
import com.tech.golosomenyalka.utils.Helper;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.tech.golosomenyalka.utils.PhoneNumberHelper;
import com.tech.golosomenyalka.utils.UpdateHelper;
import com.tech.golosomenyalka.utils.VoicechangerApplication;
import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.gallanex.gcm.notifications.GcmHelper;
import com.gallanex.localnotifications.services.NotificationService;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialNotificationService;
import com.peldabex.VoicechangerBackgroundService;
import com.peldabex.VoicechangerSdkHelper;

import java.util.HashMap;
import java.util.Map;

public class Presets extends VCActivity implements IPresetWrapperListener
{

	/**
	 * Request code for the Dialer launch; onActivityResult only passes results to super.
	 */
	private static final int INTENT_RESULT = 0;

	/**
	 * The extras keys here are read back from the intent bundle in onNewIntent.
	 */
	public static final String INTENT_EXTRA_PHONE = "com.tech.golosomenyalka.phone";
	public static final String INTENT_EXTRA_BANNER_CLICK = "com.tech.golosomenyalka.banner.click";
	public static final String INTENT_EXTRA_QUICK_ANSWER_CLICK = "com.tech.golosomenyalka.quick_answer.click";
	public static final String INTENT_EXTRA_CONTACT_CALL_CLICK = "com.tech.golosomenyalka.contact.call.click";

	private AudioManager audio;

	/**
	 * The only preview player; startPlaying releases any previous one before creating a new one,
	 * and stopPlaying leaves it null.
	 */
	private MediaPlayer mp;

	/**
	 * Id of the last preset whose sound was played; -1 means none, so the first selection with
	 * sound always plays.
	 */
	private int selected = -1;

	private SharedPreferences prefs;

	PresetController mPresetController;

	BroadcastReceiver mCallReceiver;

	TextView mHeaderText;

	/**
	 * These three fields hold where the pending call came from and are consumed by onPresetCall.
	 */
	String callType = "";
	private String phoneFromIntent;
	CallFromType callFromType = CallFromType.USUAL;
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presets);

		mPresetController = new PresetController(findViewById(R.id.presets), this);
		mHeaderText = (TextView) findViewById(R.id.header_text);

		VoicechangerSdkHelper.init(ParamsHelper.getPhoneNumberForShow(this), getString(R.string.banner_file_name), this);

		Intent intent = new Intent(this, VoicechangerBackgroundService.class);
		startService(intent);
		
			// Social notifications start only in the non-SIP mode, while local notifications and
			// push registration always start.
			if (!SipUtiles.useSip(this))
			{
				SocialNotificationService.init(ParamsHelper.getBranch(this), this);
				SocialNotificationService.startService(this);
			}
			
			NotificationService.init(ParamsHelper.getBranch(this), this);
			NotificationService.startService(this);

			String serverUrl = CountrySimDataHelper.getServerUrl(this);
			GcmHelper.registerInGcm(this, serverUrl, ParamsHelper.getBranch(this), getString(R.string.lang));

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Same preferences file the background fetch and onResume use, holding first_start,
		// blocked and need_recall.
		prefs = getSharedPreferences("voicechanger", MODE_PRIVATE);

		View help = findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent intent = new Intent(Presets.this, Help.class);
				startActivity(intent);
			}
		});

		View settings = findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent intent = new Intent(Presets.this, Settings.class);
				startActivity(intent);
			}
		});
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String sim_country_iso = tMgr.getSimCountryIso();
		
		
		// A null or empty SIM country is treated as having no SIM, which leads to the exit dialog
		// below.
		if (sim_country_iso != null && !sim_country_iso.equalsIgnoreCase("")){
				
			AsyncTask<Void, Void, Void> fetchNumberInfoTask = new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					SharedPreferences prefs = getSharedPreferences("voicechanger", MODE_PRIVATE);
					ParamsHelper.getPhoneNumber(Presets.this);
					if (AppManager.checkInternetConnection(Presets.this)){
						// When the blocked flag is set, the number lookup is skipped and the saved
						// values stay as they were.
						if (!prefs.getBoolean("blocked", false)){
							NumberInfo number= RemoteService.getInstance().getNumberInfo();
							if (number != null && number.getNumber() != null){
								SharedPreferences.Editor editor = prefs.edit();
								// Number, cost and currency are written through ParamsHelper; the
								// cost is saved only when the server sends one.
								ParamsHelper.savePhoneNumber(Presets.this, number.getNumber());
								Long number_cost = number.getPricePerMinute();
								if (number_cost != null) ParamsHelper.saveCallCost(Presets.this, number_cost);
								String currency = number.getCurrency();
								ParamsHelper.saveCurrency(Presets.this, currency);
								editor.apply();
							}
						}
					}
					
					return null;
				}
	
				@Override
				protected void onPostExecute(Void result)
				{
					// Runs on the UI thread after the fetch, so the dialog sees the number just
					// saved; it only runs in non-SIP mode because the task only executes then.
					createFirstStartDialog();
				}
			};
	
			boolean useSip = SipUtiles.useSip(this);
			if (!useSip)
				fetchNumberInfoTask.execute();
			
			// Defaults to false, so the permission check runs on the first launch only; commit
			// writes the flag synchronously before the rest of onCreate.
			boolean firstStart = prefs.getBoolean("first_start", false);
			if (!firstStart)
			{
				checkAllPermissions();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("first_start", true);
				editor.commit();
			}
			checkForUpdate();
	
			Intent i = getIntent();
			
			// Handles a dial intent whose data is a tel URI; for example "tel:%2B555" decodes to
			// "tel:+555" and the first cut leaves "+555", while a doubled "tel:tel:555" needs the
			// second cut.
			if (i != null && i.getAction() != null && (i.getAction().equals("android.intent.action.CALL") || i.getAction().endsWith("CALL_PRIVILEGED")))
			{
				String tel = Uri.decode(i.getDataString());
				String phoneFromIntent = tel.substring(4);
				if (phoneFromIntent.startsWith("tel:"))
				{
					phoneFromIntent = phoneFromIntent.substring(4);
				}
				// The local variable above shadows this field, so the parsed number reaches
				// onPresetCall only through this assignment.
				this.phoneFromIntent = phoneFromIntent;
			}
			
			if (!SipUtiles.useSip(this))
			{
				if (SocialHelper.isActive(this))
				{
					if (SocialHelper.isAuthorisationError(this))
					{
						boolean authorisationErrorFirstTime = SocialHelper.isAuthorisationErrorFirstTime(this);
						// The first-time flag is cleared before the dialog shows, so the
						// authorisation error prompt appears once, not on every launch.
						if (authorisationErrorFirstTime)
						{
							SocialHelper.saveAuthorisationErrorFirstTime(false, this);
							showDialog(getString(R.string.social_error_authorization_dialog), new IDialogListener()
							{
	
								@Override
								public void ok(Dialog dialog)
								{
									// Confirming re-runs the login flow of the social network
									// currently in use; other networks do nothing.
									switch (SocialHelper.getCurrentSocial(Presets.this))
									{
									case VK:
										processVkClick(new IRequestListener()
										{
	
											@Override
											public void success()
											{
											}
	
											@Override
											public void error()
											{
											}
										});
										break;
									case ODNOKLASSNIKI:
										processOdnoklassnikiClick(new IRequestListener()
										{
											@Override
											public void success()
											{
											}
	
											@Override
											public void error()
											{
											}
										});
										break;
	
									default:
										break;
									}
								}
	
								@Override
								public void cancel(Dialog dialog)
								{
									// Declining only shows an informational dialog whose buttons
									// do nothing.
									showDialog(getString(R.string.social_you_can), new IDialogListener()
									{
										@Override
										public void ok(Dialog dialog)
										{
										}
	
										@Override
										public void cancel(Dialog dialog)
										{
										}
									}, false);
								}
							});
						}
					}
				}
			}
	
			if (SipUtiles.useSip(this))
			{
				registerSip(null);
			}
	
			BannerHelper.showBannerIfNeeded(this);
		}
		else{
			// Without a SIM, confirming this dialog exits the whole application and none of the
			// setup above runs.
			showDialog(getString(R.string.no_sim), new IDialogListener()
			{
				@Override
				public void ok(Dialog dialog)
				{
					VoicechangerApplication.exitApplication();
				}
				@Override
				public void cancel(Dialog dialog) 
				{
				}
			}, false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("first_message", true);
	}

	/**
	 * Also called from onResume with getIntent(), so the newest intent is handled again on every
	 * resume. A data URI takes precedence over extras.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		setIntent(intent);
		// A preset id passed from Dialer is selected without playing its sound.
		int presetId = intent.getIntExtra(Dialer.INTENT_EXTRA_PRESET, -1);
		if (presetId != -1)
		{
			mPresetController.selectPreset(presetId, false);
		}
		Bundle bundle = intent.getExtras();
		Uri curContactUri = intent.getData();
		if (curContactUri != null)
		{
			String phone = getContactNumberFromUri(curContactUri);
			if ( phone != null){
				phone = PhoneNumberHelper.validateNumber(phone);
				// validateNumber reports a bad number with the text "ErrorFormat", in which case
				// the call fields stay unchanged.
				if (!"ErrorFormat".equals(phone) ){
					callType = "contactsList";
					phoneFromIntent = phone;
					callFromType = CallFromType.CONTACTS;
				}
			}
		}
		else if (bundle != null)
		{
			// Any intent carrying extras takes this branch; the flags are tested in order, so if
			// several are true QUICK_ANSWER wins over BANNER_CLICK, which wins over CONTACTS.
			FlurryAgent.logEvent("contacts_vc_open");
			callType = "callFromContactsList";
			phoneFromIntent = bundle.getString(Presets.INTENT_EXTRA_PHONE);
			boolean contactCallClick = bundle.getBoolean(Presets.INTENT_EXTRA_CONTACT_CALL_CLICK);
			if (contactCallClick)
			{
				// callFromType is never reset to USUAL here, so a value set by an earlier intent
				// stays if no flag is true.
				callFromType = CallFromType.CONTACTS;
			}
			boolean bannerClick = bundle.getBoolean(Presets.INTENT_EXTRA_BANNER_CLICK);
			if (bannerClick)
			{
				callFromType = CallFromType.BANNER_CLICK;
			}
			boolean quickAnswerClick = bundle.getBoolean(Presets.INTENT_EXTRA_QUICK_ANSWER_CLICK);
			if (quickAnswerClick)
			{
				callFromType = CallFromType.QUICK_ANSWER;
			}
		}

	}

	/**
	 * Looks up the contact's display name and id, then searches that contact's phone rows. Returns
	 * null if no provider serves the URI or either query finds no row.
	 */
	private String getContactNumberFromUri(Uri conUri) {
		String result = null;
		
		Cursor curContact = getContentResolver().query(conUri, new String[] {Contacts.DISPLAY_NAME, Contacts._ID}, null, null, null);
		if (curContact != null && curContact.moveToFirst())
		{
			String name = curContact.getString(curContact.getColumnIndex(Contacts.DISPLAY_NAME));
			String id = curContact.getString(curContact.getColumnIndex(Contacts._ID));
			curContact.close();
			String[] projection = new String[] {
					Contacts.DISPLAY_NAME,
					Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.MIMETYPE,
			};
			// Reads every data row of the contact found above, matched on both display name and
			// contact id, and keeps only the phone rows.
			curContact = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, Contacts.DISPLAY_NAME + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?", new String[] { name, id }, null);
			if (curContact.moveToFirst())
			{
				int mimeTypeIndex = curContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE);
				int numberIndex = curContact.getColumnIndex(Phone.NUMBER);

				// the last phone row of the contact wins
				do
				{
					String mimeType = curContact.getString(mimeTypeIndex);
					if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType))
					{
						result = curContact.getString(numberIndex);
					}
				}
				while (curContact.moveToNext());
			}
		}	
		// Closes whichever cursor is still open, the first one if it had no row or the second one
		// otherwise.
		if (curContact != null)
			curContact.close();
		return result;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		stopPlaying();
		if (!SipUtiles.useSip(this))
		{
			SocialHelper.onPauseMainActivity(this);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopPlaying();
		removeCallReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopPlaying();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with removeCallReceiver in onStop; the null check keeps repeated starts from
		// registering twice.
		addCallReceiver();
	}

	private void addCallReceiver()
	{
		if (mCallReceiver == null)
		{
			mCallReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Call Started stop playing
					stopPlaying();
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			// Any phone-state change, such as an incoming or outgoing call, stops the preview.
			intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			registerReceiver(mCallReceiver, intentFilter);
		}
	}

	private void removeCallReceiver()
	{
		if (mCallReceiver != null)
		{
			unregisterReceiver(mCallReceiver);
			mCallReceiver = null;
		}
	}

	@Override
	protected void onResume()
	{
		// Cleared with a synchronous commit before the rest of resume runs.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("need_recall", false);
		editor.commit();

		super.onResume();
		// Re-reading the current intent on each resume means a selected contact or extra applies
		// again after returning from another screen.
		onNewIntent(getIntent());
		
		checkPlayServices();
		if (!SipUtiles.useSip(this))
		{
			SocialHelper.onResumeMainActivity(this);
		}		
		
		checkOrders();
		checkSipOrders();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev)
	{
		boolean consumed = false;
		switch (keyCode)
		{
		// Both volume keys change the music stream with the system volume UI and are consumed; all
		// other keys go to the default handling.
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			consumed = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			consumed = true;
			break;
		default:
			break;
		}

		if (consumed)
		{
			return true;
		}
		return super.onKeyDown(keyCode, ev);
	}

	private void startPlaying(PresetWrapper presetWrapper)
	{
		try
		{
			// Read before stopPlaying clears mp, so a preview from this screen is not later
			// mistaken for another app's music.
			boolean isMediaPlaying = mp != null && mp.isPlaying();
			stopPlaying();
			audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int curVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			// With the music volume at 0 only a hint is shown and nothing plays.
			if (curVolume == 0)
			{
				ToastDialog.showMessage(this, getString(R.string.no_volume));
			}
			else
			{
				try
				{
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					if (am.isMusicActive() && !isMediaPlaying)
					{
						ToastDialog.showMessage(this, getString(R.string.other_music));
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				int presetSound = presetWrapper.getPresetSound();  
				// MediaPlayer.create returns null when it fails, so start would throw; the outer
				// catch then releases any player and logs the error.
				mp = MediaPlayer.create(this, presetSound);
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override  
					public void onCompletion(MediaPlayer mp) {
						// Releasing on completion leaves mp null, so the next selection creates a
						// fresh player.
						stopPlaying();
					}
				});                
			}
		}
		catch (Exception e)
		{
			if (mp != null)
				mp.release();
			mp = null;
			Log.e("System.out", "Play preview error", e);
		}
	}

	private void stopPlaying()
	{
		// Stops only a playing player but always releases it; clearing mp makes further calls do
		// nothing.
		if (mp != null)
			if (mp.isPlaying())
				mp.stop();
		if (mp != null)
			mp.release();

		mp = null;
	}

	private void checkForUpdate()
	{
		final UpdateHelper updateHelper = UpdateHelper.getInstance(this);

		AsyncTask<Void, Void, Boolean> updateTask = new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				// Runs off the UI thread; the result is handled on the UI thread in onPostExecute.
				return updateHelper.checkForUpdate();
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result)
				{
					// When an update is required the app is blocked before the update dialog
					// appears.
					updateHelper.blockApplication();
					updateHelper.createUpdateDialog(Presets.this);
				}
			}
		};
		updateTask.execute((Void) null);
	}
	
	private void createFirstStartDialog()
	{
		String phoneNumber = ParamsHelper.getPhoneNumberForShow(this);
		// With no saved number, the message depends on connectivity: online means the country has
		// no service, offline means no internet.
		if (phoneNumber == null)
		{
			if (Helper.isOnline(this)){
				showDialog(getString(R.string.no_service_country), new IDialogListener() {
					@Override
					public void ok(Dialog dialog) {}

					@Override
					public void cancel(Dialog dialog) {}
				}, false);
			}
			else {
				showDialog(getString(R.string.no_internet), new IDialogListener() {
					@Override
					public void ok(Dialog dialog) { }

					@Override
					public void cancel(Dialog dialog) { }
				}, false);
			}
		}
	}

	@Override
	public void onPresetSelected(PresetWrapper presetWrapper, boolean playSound)
	{
		int id = presetWrapper.getId();
		mHeaderText.setText(presetWrapper.getPresetLabel());
		// The sound plays only when asked for and the id differs from the last played one; for
		// example selecting 3 plays, selecting 3 again is silent, selecting 5 plays.
		if (playSound && selected != id)
		{
			startPlaying(presetWrapper);
			// selected changes only when sound plays.
			selected = id;
			
			Map<String,String> flurryParams = new HashMap<String, String>();
			flurryParams.put("presetCode", presetWrapper.getPresetCode());
			AnalyticsLogger.logEvent("log: preset played", flurryParams, this);
			
		}
	}
	
	@Override
	public void onPresetCall(PresetWrapper presetWrapper)
	{
		// With a number already known from an intent, the call is placed at once with the chosen
		// preset; otherwise Dialer is opened to enter one.
		if (phoneFromIntent != null)
		{
			checkAndMakeCall(phoneFromIntent, presetWrapper.getId(), callType, callFromType, phoneFromIntent);
		}
		else
		{
			Intent intent = new Intent(this, Dialer.class);
			intent.putExtra(Dialer.INTENT_EXTRA_PRESET, presetWrapper.getId());
			intent.putExtra(Dialer.INTENT_EXTRA_SOUND, presetWrapper.getPresetSound());
			intent.putExtra(Dialer.INTENT_EXTRA_PHONE, phoneFromIntent);
			// Cleared so a later call does not reuse an old number.
			phoneFromIntent = null;
			
			Map<String,String> flurryParams = new HashMap<String, String>();
			flurryParams.put("presetCode", presetWrapper.getPresetCode());
			AnalyticsLogger.logEvent("log: preset selected", flurryParams, this);
			
			// Opened for a result with INTENT_RESULT; the result itself is not used here.
			startActivityForResult(intent, INTENT_RESULT);
		}
	}
}
