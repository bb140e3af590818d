/*
 * Adapts a list of contacts to a ListView and adds one extra row at the end, drawn from its own
 * layout, that cannot be clicked. search() filters into a second list by lowercase name or
 * digits-only phone. Until cancelSearch(), every position lookup goes to that filtered list.
 * getView highlights the matched part of the name, or else the matched digits inside the formatted
 * phone. One selected position gets a highlight background, and it is reset whenever the adapter
 * switches between the full and the filtered list.
 */
package com.tech.golosomenyalka.activity.contacts;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tech.golosomenyalka.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

	private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	private List<ContactInfo> searchResult = new ArrayList<ContactInfo>();
	private String searchString;
	private LayoutInflater mInflater;
	int imageSize;
	private boolean searching = false;
	private Context context;
	private int selectedPosition = -1;
	
	public ContactAdapter(Context context, List<ContactInfo> contacts) {
		this.contacts = contacts;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		imageSize = Integer.parseInt(context.getString(R.string.contact_image_size));
	}
	
	@Override
	public int getCount() {
		if (searching) {
			// The count is the list size plus one for the trailing row; for example, 3 matches
			// give 4 rows, and position 3 is the last.
			return searchResult.size() + 1;
		} else {
			return contacts.size() + 1;
		}
	}

	@Override
	public ContactInfo getItem(int position) {
		// The trailing row has no contact behind it, so null comes back; isEnabled keeps that row
		// from being clicked.
		if (isLast(position)) {
			return null;
		}
		if (searching) {
			return searchResult.get(position);
		} else {
			return contacts.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isLast(position);
	}
	
	private boolean isLast(int position) {
		// Uses getCount, so the last position follows whichever list is active.
		return position + 1 == getCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (isLast(position)) {
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.last_empty_contact, parent, false);
			}
		} else {
			ContactViewHolder holder;
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.contact, parent, false);
				holder = new ContactViewHolder(rowView);
				rowView.setTag(holder);
			} else {
				holder = (ContactViewHolder)rowView.getTag();
			}
			if (selectedPosition == position) {
				rowView.setBackgroundColor(context.getResources().getColor(R.color.list_selector));
			} else {
				rowView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			ContactInfo contactInfo = getItem(position);
			SpannableString nameString = new SpannableString(contactInfo.getName());
			SpannableString phoneString = new SpannableString(contactInfo.getPhone());
			if (searching) {
				// searchString was lowercased in search(), so matching against the lowercase name
				// ignores case.
				int index = contactInfo.getLowerCaseName().indexOf(searchString);
				if (index == -1 ) {
					
					// Collects the index of each phone character that matches the next search
					// character, so separators between the matched digits stay unhighlighted.
					// Example: phone "+7 (912) 345" and search "912". The digit '7' mismatches and
					// resets, then '9', '1' and '2' match at indices 4, 5 and 6, and those three
					// are highlighted.
					ArrayList<Integer> spans = new ArrayList<Integer>();
					int k = 0;
					for (int j = 0; j < contactInfo.getPhone().length(); j++) {
						char c = contactInfo.getPhone().charAt(j);
						if (c == searchString.charAt(k)) {
							k++;
							spans.add(j);
						} else if (c >= '0' && c <= '9' && k < searchString.length()) {
							// only a mismatching digit restarts the match, one place after where
							// it began; separators are skipped
							if (!spans.isEmpty()) {
								j = spans.get(0);
							}
							spans.clear();
							k = 0;
						}
						// Stops at the first full match, so only one occurrence is highlighted.
						if (k == searchString.length()) {
							break;
						}
					}
					for (int span : spans) {
						phoneString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.search_select)), span, span+1, 0);
					}
					
				} else {
					// A name match wins over a phone match and highlights the range [index, index
					// + search length).
					nameString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.search_select)), index, searchString.length() + index, 0);
				}
			}
			holder.name.setText(nameString);
			holder.type.setText(contactInfo.getType());
			holder.number.setText(phoneString);
			long id = contactInfo.getId();
			holder.loadImage(id, context);
		}
		return rowView;	
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types make the ListView recycle footer rows and contact rows separately. So a
		// recycled contact row always carries a ContactViewHolder tag, and the cast when reading
		// the tag holds.
		return isLast(position) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public void search(String search) {
		// Positions now refer to the filtered list, so the old selection is dropped.
		selectedPosition = -1;
		searchString = search.toLowerCase();
		searching = true;
		searchResult.clear();
		for (ContactInfo ci : contacts) {
			// The phone is compared in its digits-only form, so "912345" finds "+7 (912) 345";
			// search text that contains non-digits can only match names.
			if (ci.getLowerCaseName().contains(searchString) || ci.getClearPhone().contains(searchString)){
				searchResult.add(ci);
			}
		}
		notifyDataSetChanged();
	}
	
	public void cancelSearch() {
		// searchResult is left as it is. Positions change back to the full list, so the old
		// selection is dropped.
		selectedPosition = -1;
		searching = false;
		notifyDataSetChanged();
	}
	
	public void setSelected(int selected) {
		this.selectedPosition = selected;
		notifyDataSetChanged();
	}

}
