package com.gallanex.gcm.notifications.async;

/**
 * status stays false unless the producer sets it after success. For GCM registration, responseBody
 * holds the id.
 */
public class Response {
	
	public boolean status = false;
	
	/** error type if something was wrong*/
	public ResponseMessageType errorType = null;
	
	/** exception if something was wrong*/
	public Exception exception = null;
	
	/** data body*/
	public String responseBody;
	
	public String text;
	
    public int responseCode;

}
