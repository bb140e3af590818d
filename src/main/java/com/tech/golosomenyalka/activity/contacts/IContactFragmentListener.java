/*
 * Receives the picked contact, or null when search clears the selection.
 */
package com.tech.golosomenyalka.activity.contacts;

public interface IContactFragmentListener {

	public void contactSelected(ContactInfo contactInfo);
}
