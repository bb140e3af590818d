/*
 * Loads phone entries from the contacts provider in an AsyncTask and hands the result to a
 * listener on the UI thread. getInstance returns one lazily created shared instance.
 * setupContactList runs in the background. It queries phone rows sorted by display name and builds
 * one ContactInfo per distinct digits-only number within each run of rows with the same name. It
 * stores the list in a static field, which onPostExecute then passes to the listener.
 */
package com.tech.golosomenyalka.activity.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.tech.golosomenyalka.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ContactsLoadHelper {

	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	
	private static ContactsLoadHelper instance = null;
	private final BlockingQueue<Runnable> mBlockingQueue = new LinkedBlockingQueue<Runnable>();
	private final ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mBlockingQueue);
	
	/**
	 * Replaced at the end of every load, once its list is complete. The listener receives this
	 * same list object.
	 */
	private static ArrayList<ContactInfo> mContacts = null;
	
	public static ContactsLoadHelper getInstance() {
		if (instance == null) {
			instance = new ContactsLoadHelper();
		}
		return instance;
	}
	
	private ContactsLoadHelper(){}
	
	public void loadContacts(final Context context, final IContactsLoadListener listener) {
		AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... args) {
				setupContactList(context);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Reads the list that setupContactList stored during doInBackground of this task.
				listener.contactsLoaded(mContacts);
			}
		};
		// From Honeycomb on, execute() runs tasks one at a time on a serial executor, so the
		// parallel pool is chosen explicitly there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadTask.execute();
		} else {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}

	private void setupContactList(Context context) {
		ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
		ContentResolver cr = context.getContentResolver();
		// Sorting by name places rows of the same name next to each other, which the per-name
		// duplicate check below relies on; LOCALIZED collates by the device locale.
		String sortOrder = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		Cursor cur = cr.query(Phone.CONTENT_URI, null, null, null, sortOrder);
		
		List<String> phonesForContact = new LinkedList<String>();
		String lastName = null;

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					String phone = cur.getString(cur.getColumnIndex(Phone.NUMBER));
					// Keeps only the digits, for example "+7 (912) 345-67-89" becomes
					// "79123456789". It is used to detect duplicates, while the list shows the
					// original format.
					String clearPhone = phone.trim().replaceAll("[^\\d]", "");
					
					String name = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
					// A new name starts a new group of seen numbers; a null name does not, so such
					// rows are checked against the previous name's numbers.
					if (name != null && !name.equals(lastName)) {
						phonesForContact.clear();
						lastName = name;
					}
					// The same number stored in two formats under one name, say "8 912" and
					// "8-912", is listed once, with the format of the first row.
					if (!phonesForContact.contains(clearPhone)) {
						phonesForContact.add(clearPhone);
						ContactInfo ci = new ContactInfo();
						ci.setId(cur.getLong(cur.getColumnIndex(Phone.CONTACT_ID)));
						ci.setPhone(phone);
						ci.setName(name);
						ci.setType(getType(cur.getInt(cur.getColumnIndex(Phone.TYPE)), context));
						contacts.add(ci);
					}
				}while (cur.moveToNext());
			}
			cur.close();
		}
		mContacts = contacts;
	}
	
	
	private static String getType(int type, Context context) {
		// -1 marks a type with no label.
		int typeLabelId = -1;
		switch (type) {
            case Phone.TYPE_HOME:
            	typeLabelId = R.string.phone_home;
            	break;
            case Phone.TYPE_MOBILE:
            	typeLabelId = R.string.phone_mobile;
            	break;
            case Phone.TYPE_WORK:
            	typeLabelId = R.string.phone_work;
            	break;
            case Phone.TYPE_PAGER:
            	typeLabelId = R.string.phone_pager;
                break;
            case Phone.TYPE_OTHER:
            	typeLabelId = R.string.phone_other;
                break;
            case Phone.TYPE_WORK_MOBILE:
            	typeLabelId = R.string.phone_work;
                break;
            case Phone.TYPE_WORK_PAGER:
            	typeLabelId = R.string.phone_pager;
                break;
            default:
            	break;
         }
		// Unmapped types, such as custom ones, give an empty string; work mobile shares the work
		// label and work pager shares the pager label.
		return typeLabelId != -1 ? context.getResources().getString(typeLabelId) : "";
	 }

}
