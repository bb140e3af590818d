/*
 * Stand-in for the VK SDK's error (com.vk.sdk.api.VKError), which no registry serves: an SDK error code
 * or, for an error the API answered, its error_code and error_msg.
 */
package com.vk.sdk.api;

public class VKError
{
    public static final int VK_API_ERROR = -101;
    public static final int VK_API_CANCELED = -102;
    public static final int VK_API_REQUEST_HTTP_FAILED = -105;

    public int errorCode;
    public String errorMessage;
    public VKRequest request;

    public VKError(int errorCode)
    {
        this.errorCode = errorCode;
    }

    @Override
    public String toString()
    {
        return "VKError " + errorCode + ": " + errorMessage;
    }
}
