/*
 * Callback interface through which AsyncHelper hands back a finished Response.
 */
package com.gallanex.gcm.notifications.async;

public interface IResponseListener {

    public void result(Response response);
}
