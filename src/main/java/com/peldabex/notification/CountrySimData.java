package com.peldabex.notification;

/**
 * Simple class do provide info about current sim card:
 * countryID - country code from sim network.
 * countryZipCode - current zip country code.
 */
public class CountrySimData {

	/**
	 * Country code from sim network.
	 */
	public String countryID = "";
	/**
	 * Zip country code from sim network.
	 */
	public String countryZipCode = "";	
}
