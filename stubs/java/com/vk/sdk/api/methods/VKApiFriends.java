/*
 * Stand-in for the VK SDK's friends methods (com.vk.sdk.api.methods.VKApiFriends), which no registry
 * serves: builds the friends.get request.
 */
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiFriends
{
    public VKRequest get(VKParameters params)
    {
        return new VKRequest("friends.get", params);
    }
}
