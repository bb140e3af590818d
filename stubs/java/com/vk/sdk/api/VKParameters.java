/*
 * Stand-in for the VK SDK's request parameters (com.vk.sdk.api.VKParameters), which no registry serves:
 * a map built from name, value pairs.
 */
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object>
{
    public static VKParameters from(Object... args)
    {
        VKParameters parameters = new VKParameters();
        if (args.length % 2 != 0)
        {
            throw new IllegalArgumentException("VKParameters.from takes name, value pairs");
        }
        for (int i = 0; i < args.length; i += 2)
        {
            parameters.put(String.valueOf(args[i]), args[i + 1]);
        }
        return parameters;
    }
}
