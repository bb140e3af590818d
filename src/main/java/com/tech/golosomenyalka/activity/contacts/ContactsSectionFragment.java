/*
 * Shows the contact list with a search field and tells registered listeners which contact was
 * picked. The view starts with the list hidden, a progress view shown and search disabled. onStart
 * checks READ_CONTACTS and requests it if missing; once it is granted, contacts load through
 * ContactsLoadHelper. The list then appears, and if any contacts came back, search is enabled and
 * any text already typed is applied. Typing filters the adapter and clearing the text ends the
 * search; both report a null selection. Tapping a row marks it, hides the keyboard and reports its
 * contact. A denial shows an explanation view and a dialog.
 */
package com.tech.golosomenyalka.activity.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.IDialogListener;
import com.tech.golosomenyalka.activity.VCActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ContactsSectionFragment extends Fragment {
	
	private static final int REQUEST_PERMISSION_READ_CONTACTS = 0;

	private View rootView;
	ListView contactsListView;
	
	EditText searchEditText;
	
	private ContactAdapter mContactAdapter;

	View contactsProgress;
	View mExplanationAccess;
	
	/**
	 * A set, so a listener added twice is notified only once.
	 */
	private Set<IContactFragmentListener> listeners = new HashSet<IContactFragmentListener>();
	
	public void addListener(IContactFragmentListener contactFragmentListener) {
		listeners.add(contactFragmentListener);
	}
	
	public void removeListener(IContactFragmentListener contactFragmentListener) {
		listeners.remove(contactFragmentListener);
	}
	
	private void notifyContactSelected (ContactInfo contactInfo) {
		for (IContactFragmentListener contactFragmentListener : listeners) {
			contactFragmentListener.contactSelected(contactInfo);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.contacts, container, false);
		
		searchEditText = (EditText) rootView.findViewById(R.id.contacts_search_edit_text);
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// No adapter exists before contacts load; text present then is applied in
				// contactsLoaded.
				if (mContactAdapter != null) {
					String searchString = s.toString();
					if (searchString.length() > 0) {
						mContactAdapter.search(searchString);
					} else {
						mContactAdapter.cancelSearch();
					}
					// Any text change alters the row positions, so listeners are told that nothing
					// is selected.
					notifyContactSelected(null);
				}
			}
		});
		
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    if(event.getAction() == MotionEvent.ACTION_UP) {
			        // a tap on the right-side drawable clears the search text
			        Drawable rightSideDrawable = searchEditText.getCompoundDrawables()[2];
			        if (rightSideDrawable != null) {  
			        	Rect rectangleBounds = rightSideDrawable.getBounds();
			        	int x = (int) event.getX();
			        	int y = (int) event.getY();
			        	// Hit test for the drawable area. Example: width 400, right padding 16 and
			        	// a drawable 48 wide accept x from 336 to 384, with y limited to the space
			        	// between top and bottom padding.
			        	if ((x >= searchEditText.getWidth() - rectangleBounds.width() - searchEditText.getPaddingRight())
			        			&& (x <= searchEditText.getWidth() - searchEditText.getPaddingRight())
			        			&& (y >= searchEditText.getPaddingTop())
			        			&& (y <= (searchEditText.getHeight() - searchEditText.getPaddingBottom())) ) {
			        		searchEditText.setText("");
			        	}
			        }
			    }
			    // Returns false so the EditText still handles the touch itself, such as placing
			    // the cursor.
			    return false;
			}
		});
		
		contactsListView = (ListView)rootView.findViewById(R.id.contacts_header_list);
		contactsProgress = rootView.findViewById(R.id.contacts_progress_loading);
		mExplanationAccess = rootView.findViewById(R.id.explanation_access);
		// Until a load finishes, only the progress view is visible and search cannot be typed
		// into.
		contactsListView.setVisibility(View.GONE);
		contactsProgress.setVisibility(View.VISIBLE);
		mExplanationAccess.setVisibility(View.GONE);
		searchEditText.setEnabled(false);
		
		contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hideKeyboard();
				// The position refers to the list that is currently shown, which may be the
				// filtered one; setSelected redraws the rows to highlight it.
				mContactAdapter.setSelected(position);
				notifyContactSelected(mContactAdapter.getItem(position));
			}
		});
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the contacts are reloaded each time the fragment becomes
		// visible.
		tryToLoadContacts();
	}
	
	private void tryToLoadContacts() {
		Activity activity = getActivity();
		if (activity != null) {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				// The system dialog is requested whether or not a rationale is due. After "don't ask
				// again" it is denied at once, and the result shows the explanation.
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_READ_CONTACTS);
			} else {
				loadContacts();
			}
		}
	}
	
	private void loadContacts() {
		// Checked again because this method is also reached from the permission result.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			ContactsLoadHelper.getInstance().loadContacts(getActivity(), new IContactsLoadListener() {

				@Override
				public void contactsLoaded(ArrayList<ContactInfo> contacts) {
					// Contacts that arrive after the fragment left its activity are dropped.
					if (getActivity() == null) {
						return;
					}
					contactsListView.setVisibility(View.VISIBLE);
					contactsProgress.setVisibility(View.GONE);
					mExplanationAccess.setVisibility(View.GONE);
					// With no contacts, no adapter is set and search stays disabled, so the list
					// appears empty.
					if (contacts.size() > 0) {
						searchEditText.setEnabled(true);
						// A fresh adapter replaces any previous one, so the selection and search
						// state start over.
						mContactAdapter = new ContactAdapter(getActivity(), contacts);
						contactsListView.setAdapter(mContactAdapter);
						String search = String.valueOf(searchEditText.getText());
						if (search.length() > 0) {
							mContactAdapter.search(search);
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
	        case REQUEST_PERMISSION_READ_CONTACTS: {
	            // An empty result, as happens when the request is interrupted, is treated as a
	            // denial.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	loadContacts();
	            } else {
	            	showExplanationGetContacts();
	            }
	            return;
	        }
	    }
	}
	
	private void showExplanationGetContacts() {
		contactsListView.setVisibility(View.GONE);
		contactsProgress.setVisibility(View.GONE);
		mExplanationAccess.setVisibility(View.VISIBLE);
		 ((VCActivity)getActivity()).showDialog(getString(R.string.explanation_access_contacts), new IDialogListener() {

			 @Override
			 public void ok(Dialog dlg) {
			 }

			 @Override
			 public void cancel(Dialog dlg) {
			 }
		 }, false);
	}

	public void hideKeyboard() {
		Context context = getActivity();
		// The fragment may be detached, or its view not yet created, when this is called.
		if ((context != null) && (searchEditText != null)) {
			// Hide the keyboard.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

}
