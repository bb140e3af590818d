/*
 * Serializable record of one friend's profile whose fields match the friends table columns; month
 * and day hold birthday numbers and stay 0 when unset.
 */
package com.gallanex.social.datasource.data;

public class FriendsData extends BaseData {
	public long id;
	public String uid;
	public String first_name;
	public String last_name;
	public String nickname;
	public String sex;
	public String country;
	public String city;
	public int month;
	public int day;
	public String notificationShownDates;
}
