/*
 * Wraps a FriendsData record with accessors and records the dates on which a notification was
 * already shown for this friend. Those dates live in one semicolon-separated string of
 * day.month.year entries: addShown appends to it and wasShown scans it. Every accessor goes
 * through getData, which substitutes an empty record if the field is null. The server and parent
 * ids always read 0, and their setters ignore their argument.
 */
package com.gallanex.social.datasource.dataobjects;

import android.text.TextUtils;

import com.gallanex.social.datasource.data.FriendsData;

public class Friends extends BaseDataObject {
	private FriendsData data = new FriendsData();

	@Override
	public long getId() {
		return getData().id;
	}

    @Override
    public long getServerId() {
        return 0;
    }

    @Override
    public void setServerId(long id) {
    }

    @Override
	public long getParentId() {
		return 0;
	}

	@Override
	public void setParentId(long id) {
	}

	@Override
	public void setId(long id) {
		getData().id = id;
	}

	public String getCity() {
		return getData().city;
	}

	public String getUid() {
		return getData().uid;
	}

	public String getFirst_name() {
		return getData().first_name;
	}

	public String getLast_name() {
		return getData().last_name;
	}

	public String getNickname() {
		return getData().nickname;
	}

	public String getSex() {
		return getData().sex;
	}

	public String getCountry() {
		return getData().country;
	}

	public void setCity(String map_city) {
		getData().city = map_city;
	}

	public void setUid(String map_uid) {
		getData().uid = map_uid;
	}

	public void setFirst_name(String map_first_name) {
		getData().first_name = map_first_name;
	}

	public void setLast_name(String map_last_name) {
		getData().last_name = map_last_name;
	}

	public void setNickname(String map_nickname) {
		getData().nickname = map_nickname;
	}

	public void setSex(String map_sex) {
		getData().sex = map_sex;
	}

	public void setCountry(String map_country) {
		getData().country = map_country;
	}

	public int getDay() {
		return getData().day;
	}

	public void setDay(int day) {
		getData().day = day;
	}

	public int getMonth() {
		return getData().month;
	}

	public void setMonth(int month) {
		getData().month = month;
	}

	public String getNotificationShownDates() {
		return getData().notificationShownDates;
	}

	public void setNotificationShownDates(String notificationShownDates) {
		getData().notificationShownDates = notificationShownDates;
	}

	/**
	 * Matches the whole formatted string exactly, so month is compared as passed with no zero- or
	 * one-based adjustment. An empty or null list returns false without splitting.
	 */
	public boolean wasShown(int year, int month, int dayOfMonth) {
		String dateString = getStringFromDate(year, month, dayOfMonth);
		if (!TextUtils.isEmpty(getData().notificationShownDates)) {
			String[] shownArray = getData().notificationShownDates.split(";");
			for (String shownDate : shownArray) {
				if (dateString.equals(shownDate)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Appends without checking for duplicates, so two calls for the same day store the entry
	 * twice; wasShown returns true either way.
	 */
	public void addShown(int year, int month, int dayOfMonth) {
		String dateString = getStringFromDate(year, month, dayOfMonth);
		if (TextUtils.isEmpty(getData().notificationShownDates)) {
			getData().notificationShownDates = dateString;
		} else {
			getData().notificationShownDates += ";" + dateString;
		}
	}

	/**
	 * %s gives no zero padding: year 7, month 3, day 5 yields "5.3.7".
	 */
	private String getStringFromDate(int year, int month, int dayOfMonth) {
		return String.format("%s.%s.%s", dayOfMonth, month, year);
	}

	/**
	 * Overloads rather than overrides the base setData(BaseData). A null argument is tolerated
	 * because getData then replaces it with an empty record.
	 */
	public void setData(FriendsData data) {
		this.data = data;
	}

	/**
	 * Returns FriendsData through a covariant return type and creates an empty record lazily, so
	 * callers never receive null.
	 */
	@Override
	public FriendsData getData() {
		if (data == null)
			data = new FriendsData();
		return data;
	}
}
