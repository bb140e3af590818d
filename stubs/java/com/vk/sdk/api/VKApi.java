/*
 * Stand-in for the VK SDK's method groups (com.vk.sdk.api.VKApi), which no registry serves; only the
 * friends group is called.
 */
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiFriends;

public class VKApi
{
    public static VKApiFriends friends()
    {
        return new VKApiFriends();
    }
}
