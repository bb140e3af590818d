package com.tech.golosomenyalka.utils;

import android.content.Context;
import android.text.TextUtils;

import com.gallanex.gcm.notifications.PrefsSettingsHelper;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The app's requests, made by com.gallanex.gcm.notifications.async.HttpManager. That class posts to
 * the server saved in the gcm PrefsSettingsHelper, which GcmHelper.registerInGcm saves from
 * Presets; until then the data server of CountrySimDataHelper.getServerUrl is saved there, so
 * requests made before (such as VCActivity's SMS text) reach it too.
 */
public class HttpManager {

    /**
     * Posts the pairs as json={...} to the data server; returns the body, or null on failure.
     */
    public static String jsonPostRequestString(List<NameValuePair> query) {
        Context context = VoicechangerApplication.getContext();
        if (TextUtils.isEmpty(PrefsSettingsHelper.getPrefSettingsServer(context))) {
            PrefsSettingsHelper.savePrefSettingsServer(CountrySimDataHelper.getServerUrl(context), context);
        }
        return com.gallanex.gcm.notifications.async.HttpManager.jsonPostRequestString(query, context);
    }

    /**
     * Posts "json=" and the body to the given address; returns null on failure.
     */
    public static HttpResponse simplePostRequest(String url, String body) {
        HttpResponse response = com.gallanex.gcm.notifications.async.HttpManager.simplePostRequest(url, body);
        // Callers read only the status: the body is read off here, so the shared client's
        // connection goes back to its pool (two per server) instead of staying leased.
        try {
            if (response != null) EntityUtils.consume(response.getEntity());
        } catch (IOException e) {
        }
        return response;
    }
}
