/*
 * Schedules and shows a single banner notification. updateNotificationCallsWaitTimer sets an alarm
 * aimed at this receiver. When the alarm fires, onReceive checks the notification switch and picks
 * the banner for the SIM's country from the asset file saved at init. A new thread then loads the
 * banner image and posts the notification with a click action and, when a number is known, a
 * recall action. The alarm and both pending intents use fixed request codes, so each new one
 * replaces the one before.
 */
package com.peldabex.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.peldabex.R;
import com.peldabex.VoicechangerBackgroundService;
import com.peldabex.VoicechangerSdkHelper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shows one banner notification a while after the last call has ended. It is also the receiver
 * of its own alarm.
 */
public class SdkNotificationHelper extends BroadcastReceiver {

	/**
	 * How long after the last call the banner is shown; each ended call starts it again.
	 */
	public static final long NOTIFICATION_CALLS_WAIT_TIME = 10 * 60 * 1000;
	/**
	 * Serves as the notification id, so a new banner replaces the one shown, and as the click
	 * intent's request code; the recall intent uses the next value.
	 */
	public static final int NOTIFICATION_ID = 0x5d4b;

	public static void updateNotificationCallsWaitTimer(Context context)
	{
		// Example: a call ending at time T sets the alarm for T + 10 minutes; another ending at T
		// + 5 minutes moves it to T + 15 minutes.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SdkNotificationHelper.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// the same PendingIntent replaces the alarm set before
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NOTIFICATION_CALLS_WAIT_TIME, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!VoicechangerBackgroundService.isNotificationTurnedOn(context))
			return;
		// A missing or empty SIM country makes loadBanner return null, so nothing is shown.
		final BannerData banner = loadBanner(context, getCountrySimData(context).countryID);
		if (banner == null)
			return;
		final Context appContext = context.getApplicationContext();
		// goAsync keeps the broadcast alive while the thread runs; finish sits in a finally so it
		// is released even if loading or posting throws.
		final PendingResult result = goAsync();
		// the banner image comes from the network
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					showNotification(appContext, banner, loadImage(appContext, banner));
				} finally {
					if (result != null)
						result.finish();
				}
			}
		}).start();
	}

	private static CountrySimData getCountrySimData(Context context)
	{
		CountrySimData data = new CountrySimData();
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// equals in loadBanner is case-sensitive, so a SIM code such as "us" is upper-cased to
		// "US" before it is compared with the banners' country values.
		String country = telephonyManager.getSimCountryIso();
		if (country != null)
			data.countryID = country.toUpperCase();
		return data;
	}

	/**
	 * The first banner of the country in the banner file, or null.
	 */
	private static BannerData loadBanner(Context context, String countryID)
	{
		String fileName = VoicechangerSdkHelper.getBannerFileName(context);
		// No file name saved through VoicechangerSdkHelper.init, or no country, means no banner.
		if (fileName == null || TextUtils.isEmpty(countryID))
			return null;
		try {
			// The whole asset is read into memory and parsed as a JSON array; any read or parse
			// failure is printed and gives null, as does a file with no banner for the country.
			InputStream is = context.getAssets().open(fileName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) != -1)
				bytes.write(buffer, 0, length);
			is.close();
			JSONArray banners = new JSONArray(bytes.toString("UTF-8"));
			// Banners are checked in file order, so with two entries for "US" the first one wins.
			for (int i = 0; i < banners.length(); i++) {
				BannerData banner = new BannerData();
				banner.parceFromJson(banners.getJSONObject(i));
				if (countryID.equals(banner.country))
					return banner;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The banner image for this screen, loaded with FileLoader into the cache; null when it has
	 * none or it cannot be loaded.
	 */
	private static String loadImage(Context context, BannerData banner)
	{
		if (banner.imagesData == null)
			return null;
		String url = banner.imagesData.getCurDpiImageUrl(context);
		if (TextUtils.isEmpty(url))
			return null;
		try {
			// The cache name is "banner_" plus the id, e.g. banner_7 for id 7, so each banner
			// keeps one file name.
			return new FileLoader().DownloadFromUrl(url, "banner_" + banner.bannerId, context, true, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void showNotification(Context context, BannerData banner, String imagePath)
	{
		// The context here is the application context, not an activity, so the activity must start
		// in a new task.
		Intent clickIntent = new Intent(context, BannerClickActivity.class);
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		clickIntent.putExtra("bannerId", banner.bannerId);
		// BannerClickActionHelper takes the download branch whenever the key is there
		if (banner.link != null)
			clickIntent.putExtra("link", banner.link);
		if (banner.packageName != null)
			clickIntent.putExtra("packageName", banner.packageName);
		if (banner.downloadData != null)
			clickIntent.putExtra("downloadData", banner.downloadData);
		if (imagePath != null)
			clickIntent.putExtra("imagePath", imagePath);
		// FLAG_UPDATE_CURRENT with a fixed request code replaces the extras of the previous
		// banner's click intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(banner.text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(banner.text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The image is decoded from the downloaded file; when loading failed the notification
		// simply has no large icon.
		if (imagePath != null)
			builder.setLargeIcon(BitmapFactory.decodeFile(imagePath));

		// the banner's own number, else the service number kept at init
		String number = TextUtils.isEmpty(banner.phoneNumber) ? VoicechangerSdkHelper.getPhone(context) : banner.phoneNumber;
		// With neither the banner's nor the saved number, the notification has no recall action.
		if (!TextUtils.isEmpty(number)) {
			Intent recallIntent = new Intent(context, RecallActivity.class);
			recallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			recallIntent.putExtra("number", number);
			PendingIntent recallPendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID + 1, recallIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.addAction(0, context.getString(R.string.sdk_recall), recallPendingIntent);
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
