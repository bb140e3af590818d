/*
 * Stand-in for the Google Analytics hit builders (com.google.android.gms.analytics.HitBuilders), which
 * no registry serves. Each builder collects the hit's fields under the Measurement Protocol keys the
 * real builders use ("&t" hit type, "&ec" category, "&el" label).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
    protected static class HitBuilder<T extends HitBuilder>
    {
        private final Map<String, String> map = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        public final T set(String paramName, String paramValue)
        {
            if (paramName != null)
            {
                map.put(paramName, paramValue);
            }
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public final T setAll(Map<String, String> params)
        {
            if (params != null)
            {
                map.putAll(params);
            }
            return (T) this;
        }

        public Map<String, String> build()
        {
            return new HashMap<String, String>(map);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder>
    {
        public AppViewBuilder()
        {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder>
    {
        public EventBuilder()
        {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category)
        {
            return set("&ec", category);
        }

        public EventBuilder setLabel(String label)
        {
            return set("&el", label);
        }
    }
}
