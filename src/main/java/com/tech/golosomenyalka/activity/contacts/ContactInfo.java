package com.tech.golosomenyalka.activity.contacts;

/**
 * One phone number of a contact, as ContactsLoadHelper reads it: the contact id, its display name,
 * the number as stored and the label of the number's type.
 */
public class ContactInfo {

	private long id;
	private String name;
	private String phone;
	private String type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name in lower case for searching; empty when the contact has no name.
	 */
	public String getLowerCaseName() {
		return name == null ? "" : name.toLowerCase();
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The number's digits only: "+7 (912) 345" gives "7912345".
	 */
	public String getClearPhone() {
		return phone == null ? "" : phone.replaceAll("[^\\d]", "");
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
