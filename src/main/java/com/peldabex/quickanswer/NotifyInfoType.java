/*
 * Kinds of event a NotifyInfo describes; NotifyInfo defaults to SMS_INCOMING.
 */
package com.peldabex.quickanswer;

public enum NotifyInfoType {
	SMS_INCOMING,
	SMS_OUTGOING,
	CALL_INCOMING,
	APP_INSTALLED
}
