/*
 * Keeps a static registry of at most four quick-answer popups, one per phone number, held both in
 * a map keyed by phone and in a list whose order gives each popup's position. showPopup reuses the
 * popup already shown for a number, or builds a new one after evicting the oldest (list index 0)
 * when four exist, then repositions the others depending on whether any popup was open before. A
 * shared listener minimizes the other popups when one opens and removes a deleted popup from both
 * collections. Contact names and photos come from the contacts provider when permission is
 * granted, and photos are cut to the mask shape at a size cached from the mask drawable.
 */
package com.peldabex.quickanswer;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.peldabex.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickAnswerPopupFactory {

	/**
	 * When the list already holds this many popups, showPopup evicts the one at index 0 before
	 * adding a new one.
	 */
	public static final int MAX_NUMBER_OF_POPUPS = 4;
	/**
	 * Keyed by the contact's phone; must hold exactly the same popups as the list, so every add
	 * and remove touches both.
	 */
	private static Map<String, QuickAnswerPopup> quickAnswerPopupsMap = new HashMap<String, QuickAnswerPopup>();
	/**
	 * Kept in insertion order, so index 0 is the oldest popup and the index is the position
	 * reported to callers.
	 */
	private static List<QuickAnswerPopup> quickAnswerPopupsList = new ArrayList<QuickAnswerPopup>();
	/**
	 * Built once by getContactDefaultImage and shared by every popup without a contact photo.
	 */
	private static Bitmap contactDefaultImage = null;
	
	/**
	 * Returns -1 when the popup is not in the list, for example after it was deleted.
	 */
	public static int getQuickAnswerPopupPosition(QuickAnswerPopup popup)
	{
		return quickAnswerPopupsList.indexOf(popup);
	}
	
	/**
	 * Intrinsic width of the mask drawable, read on the first getImageSize call; used as both
	 * width and height of round images.
	 */
	private static Integer imageSize = null;

	/**
	 * Attached to every popup that showPopup creates.
	 */
	private static IQuickAnswerPopupListener quickAnswerPopupListener =
			new IQuickAnswerPopupListener() {
				@Override
				public void opened(QuickAnswerPopup popup) {
						for (String key : quickAnswerPopupsMap.keySet()) {
							QuickAnswerPopup p = quickAnswerPopupsMap.get(key);
							// isOpened scans all popups, including the one that just opened, so
							// while any counts as open the others are forced to MINIMIZED;
							// otherwise each decides for itself.
							if (isOpened()) {
								if (popup != p)
									p.setState(QuickAnswerPopupStates.MINIMIZED);
							} else {
								if (popup != p)
									p.minimizeIfNessessary();
							}
						}
				}
				@Override
				public void closed(QuickAnswerPopup popup) {

				}

				@Override
				public void deleted(QuickAnswerPopup popup) {
					closed(popup);
					// Delete from collection
					quickAnswerPopupsList.remove(popup);
					// Removal uses the current phone, so the contact's phone must not change after
					// the popup is registered or the map entry is left behind.
					quickAnswerPopupsMap.remove(popup.getContactInfo().getPhone());
					if (isOpened())
					{
						// Remaining popups move back to their default slots only while some popup
						// is still open.
						flyToDefaultPosition();
					}
				}
			};
	
	public static void showPopup(Context context, NotifyInfo notifyInfo) {

        Map<String, String> map = new HashMap<>();
        String type = null;

        // Only SMS and call notifications are logged; popups_were is the count before this popup
        // is added, and other types, such as APP_INSTALLED, skip logging.
        switch(notifyInfo.type) {
            case SMS_INCOMING:
                type = "sms";
                break;
            case CALL_INCOMING:
                type = "call";
                break;

        }

        if (type != null) {
            map.put("type", type);
            map.put("popups_were", String.valueOf(quickAnswerPopupsList.size()));
            AnalyticsLogger.logEventAndPush("tango", map, context);
        }

		ContactInfo contactInfo;
		// Install notifications skip the contact lookup: the phone field serves as map key and
		// display name, with the default image.
		if (notifyInfo.type == NotifyInfoType.APP_INSTALLED) {
			contactInfo = new ContactInfo();
			contactInfo.setPhone(notifyInfo.phone);
			contactInfo.setName(notifyInfo.phone);
			Bitmap defaultImage = QuickAnswerPopupFactory
					.getContactDefaultImage(context);
			contactInfo.setPhoto(defaultImage);
		} else {
			contactInfo = getContact(context, notifyInfo.phone);
		}
    	
		QuickAnswerPopup popup;
		
		// A second notification from the same number goes to its existing popup instead of
		// creating another.
		if (quickAnswerPopupsMap.containsKey(contactInfo.getPhone()))
		{
			// old popup
			popup = quickAnswerPopupsMap.get(contactInfo.getPhone());
			popup.showPopup(notifyInfo);
		}
		else
		{
			// Captured before eviction, because deleting an open popup changes which popups count
			// as open.
			boolean wasOpened = isOpened();
			boolean wasDeleted = false;
			// Example: with four popups on screen, a fifth number evicts index 0, the others shift
			// to indices 0 to 2 and the new popup takes index 3.
			if (quickAnswerPopupsList.size() >= MAX_NUMBER_OF_POPUPS)
			{

                AnalyticsLogger.logEventAndPush("tango_overfill_4", context);

				deleteByPosition(0);
				wasDeleted = true;
			}
			// new popup
			popup = new QuickAnswerPopup(context);
			popup.setContactInfo(contactInfo);
			quickAnswerPopupsMap.put(contactInfo.getPhone(), popup);
			quickAnswerPopupsList.add(popup);
			popup.showPopup(notifyInfo);
			popup.addListener(quickAnswerPopupListener);
			// Repositioning happens only after an eviction: if a popup was open, all fly to
			// default slots and any still OPENED reopens its answer view; otherwise all fly back
			// to their current positions.
			if (wasDeleted) {
				if (wasOpened) {
					flyToDefaultPosition();
					for (QuickAnswerPopup p : quickAnswerPopupsList) {
						if (p.getState().equals(QuickAnswerPopupStates.OPENED)){
							p.openPopupAnswer();
						}
					}
				} else {
					flyToCurrentPosition();
				}
			}
		}
	}

	/**
	 * Performs the opened click on each popup currently in the OPENED state.
	 */
	public static void callIncoming () {
		for (QuickAnswerPopup p : quickAnswerPopupsList) {
			if (p.getState().equals(QuickAnswerPopupStates.OPENED)) {
				p.performOpenedClick();
			}
		}
	}
	
	/**
	 * Both collections are cleared right after the delete animations are requested, so the popups
	 * are gone from the registry while still animating.
	 */
	public static void deleteAll() {
		for (QuickAnswerPopup popup : quickAnswerPopupsList)
		{
			popup.deletePopupWithAnimation();
		}
		quickAnswerPopupsList.clear();
		quickAnswerPopupsMap.clear();
	}
	
	/**
	 * The map entry is found by identity because the popup's key is not stored alongside it.
	 */
	private static void deleteByPosition(int position)
	{
		QuickAnswerPopup popupToDelete = quickAnswerPopupsList.get(position);
		for (String key : quickAnswerPopupsMap.keySet()) {
			QuickAnswerPopup p = quickAnswerPopupsMap.get(key);
			if (p == popupToDelete)
			{
				// Delete
				quickAnswerPopupsMap.remove(key);
				// Leaving the loop right after removing from the map avoids continuing to iterate
				// a key set that was just modified.
				break;
			}
		}
		quickAnswerPopupsList.remove(position);
		popupToDelete.deletePopupWithAnimation();
		// If the evicted popup was open or opening, the new first popup is set to OPENED so that
		// one popup stays open.
		if (popupToDelete.getState().equals(QuickAnswerPopupStates.OPENED) ||
				popupToDelete.getState().equals(QuickAnswerPopupStates.FLYING_TO_OPEN)) {
			// Open the first remaining popup
			if (quickAnswerPopupsList.size() > 0) {
				quickAnswerPopupsList.get(0).setState(QuickAnswerPopupStates.OPENED);
			}
		}
	}

	/**
	 * Starts from a fallback with id -1 and the number as name; the photo field is set only when
	 * contacts permission is granted, otherwise it is left unset.
	 */
	public static ContactInfo getContact(Context context, String phone) {
		ContactInfo result = new ContactInfo();
		result.setId(-1L);
	    result.setPhone(phone);
	    result.setName(phone);
	    Bitmap defaultImage = QuickAnswerPopupFactory
				.getContactDefaultImage(context);
		
		// Check permission for read contacts
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			
			// PhoneLookup matches the number against stored contact numbers, so formatting
			// differences can still find the contact.
			Uri uri = Uri.withAppendedPath(
			        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phone));
			String[] projection = new String[]{
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup._ID};
	
			// Query
			String sortOrder = ContactsContract.PhoneLookup.DISPLAY_NAME +
					" COLLATE LOCALIZED ASC";
			Cursor cursor = context.getContentResolver().query(
					uri, projection, null, null, sortOrder);
			// Only the first row is used, which is the match whose name sorts first in the
			// localized order.
			if (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(
						cursor.getColumnIndex(
								ContactsContract.PhoneLookup.DISPLAY_NAME));
				long id = cursor.getLong(
						cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
				result.setId(id);
				result.setPhone(phone);
				result.setName(name);
				ContentResolver cr = context.getContentResolver();
				Bitmap photo = QuickAnswerPopupFactory.getPhoto(cr, result.getId());
				// A contact without a photo keeps the default image.
				if (photo != null) {
					defaultImage = VoicechangerLibMaskedImage.getRoundedBitmap(
			        photo, context, getImageSize(context), getImageSize(context));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			result.setPhoto(defaultImage);
		}
	    return result;
	}
	
	/**
	 * openContactPhotoInputStream returns null when the contact has no photo, and the method then
	 * returns null.
	 */
	public static Bitmap getPhoto(ContentResolver contentResolver, Long contactId) {

		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
				contentResolver, contactUri);

		Bitmap photo = BitmapFactory.decodeStream(input);
		// A failure while closing the stream is ignored, because the bitmap has already been
		// decoded.
		try {
			if (input != null)
				input.close();
		} catch (IOException e) {
		}

	    return photo;
	}

	 public static Integer getImageSize(Context context)
	 {
		 // Computed once; every popup and image shares this size for the rest of the process.
		 if (imageSize == null)
		 {
			 Drawable maskDrawble = context.getResources().getDrawable(R.drawable.popup_mask);
			 imageSize = maskDrawble.getIntrinsicWidth();
		 }
		 return imageSize;
	 }

	public static Bitmap getContactDefaultImage(Context context) {
		 // The rounded default is built only on the first call and reused afterwards.
		 if (contactDefaultImage == null) {
			 contactDefaultImage = VoicechangerLibMaskedImage
					 .getRoundedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_default),
					   	context, getImageSize(context), getImageSize(context));
		 }
		 return contactDefaultImage;
	}

	/**
	 * Returns the registry's own map, so changes made by a caller alter the registry.
	 */
	public static Map<String, QuickAnswerPopup> getQuickAnswerPopupsMap() {
		return quickAnswerPopupsMap;
	}
	
	/**
	 * Moves every popup to its default slot except exceptPopup; passing null moves all of them.
	 */
	public static void flyToDefaultPosition(QuickAnswerPopup exceptPopup)
	{
		for (String key : quickAnswerPopupsMap.keySet()) {
			QuickAnswerPopup p = quickAnswerPopupsMap.get(key);
			if (exceptPopup != p)
			{
				p.flyToDefaultPosition();
			}
		}		
	}
	
	public static void flyToCurrentPosition(QuickAnswerPopup exceptPopup)
	{
		for (String key : quickAnswerPopupsMap.keySet()) {
			QuickAnswerPopup p = quickAnswerPopupsMap.get(key);
			if (exceptPopup != p)
			{
				// State is set to FLYING_TO_MINIMIZE before the move, so isOpened no longer counts
				// these popups as open.
				p.setState(QuickAnswerPopupStates.FLYING_TO_MINIMIZE);
				p.flyToCurrentPosition();
			}
		}		
	}
	
	public static void flyToDefaultPosition()
	{
		flyToDefaultPosition(null);
	}
	
	public static void flyToCurrentPosition()
	{
		flyToCurrentPosition(null);
	}
	
	/**
	 * True if any popup is OPENED or FLYING_TO_OPEN; false when there are no popups.
	 */
	public static boolean isOpened() {
		for (String key : quickAnswerPopupsMap.keySet()) {
			QuickAnswerPopup p = quickAnswerPopupsMap.get(key);
			if (p.getState().equals(QuickAnswerPopupStates.OPENED) ||
				p.getState().equals(QuickAnswerPopupStates.FLYING_TO_OPEN)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the first install popup whose first notification carries this download id,
	 * repositions the rest the same way showPopup does after an eviction, and stops.
	 */
	public static void deleteByDownloadApkId(long downloadApkId) {
		try {
			boolean wasOpened = isOpened();
			for (int i = 0; i < quickAnswerPopupsList.size(); i++) {
				QuickAnswerPopup p = quickAnswerPopupsList.get(i);
				// Only the first notification of each popup is checked; an empty list throws here,
				// and the catch below ends the search silently.
				NotifyInfo notifyInfo = p.getNotifyInfoList().get(0);
				if (notifyInfo.type == NotifyInfoType.APP_INSTALLED) {
					if (notifyInfo.downloadApk.getId() == downloadApkId) {
						deleteByPosition(i);
						if (wasOpened) {
							flyToDefaultPosition();
							for (QuickAnswerPopup remainingPopup : quickAnswerPopupsList) {
								if (remainingPopup.getState().equals(QuickAnswerPopupStates.OPENED)){
									remainingPopup.openPopupAnswer();
								}
							}
						} else {
							flyToCurrentPosition();
						}
						return;
					}
				}
			}
		} catch (Exception ex) {

		}
	}
}
