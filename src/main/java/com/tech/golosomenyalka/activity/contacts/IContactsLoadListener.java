/*
 * Receives the loaded contact list on the UI thread once the background load finishes.
 */
package com.tech.golosomenyalka.activity.contacts;

import java.util.ArrayList;

public interface IContactsLoadListener {

	public void contactsLoaded(ArrayList<ContactInfo> contacts);
}
