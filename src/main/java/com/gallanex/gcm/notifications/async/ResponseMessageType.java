/*
 * Lists the error kinds a Response can carry in its errorType field.
 */
package com.gallanex.gcm.notifications.async;

public enum ResponseMessageType {
	NO_ACCAUNT,
	VERIFICATION_ERROR,
	GET_NONCE_ERROR,
	CHECK_INTERNET_CONNECTION
}
