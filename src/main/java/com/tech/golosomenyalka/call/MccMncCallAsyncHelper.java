package com.tech.golosomenyalka.call;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tech.golosomenyalka.data.RemoteService;
import com.peldabex.notification.CountrySimData;
import com.tech.golosomenyalka.utils.CountrySimDataHelper;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.gallanex.gcm.notifications.async.IResponseListener;
import com.gallanex.gcm.notifications.async.Response;

import org.json.JSONObject;

/**
 * Fetches the call number and price for the current network operator off the main thread, then
 * caches them under that operator's key.
 */
public class MccMncCallAsyncHelper {
    public static void loadMccMncData(final Context context, final IResponseListener listener) {
        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            // Written in doInBackground and read in onPostExecute, so the save uses the same
            // operator key as the request.
            String mccMnc = "";

            @Override
            protected Response doInBackground(Void... voids) {
                try {
                    TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tel != null) {
                        mccMnc = tel.getNetworkOperator();
                    }
                    // Without an operator code no request is sent, and the listener gets an empty
                    // Response.
                    if (!TextUtils.isEmpty(mccMnc)) {
                        CountrySimData countrySimData = CountrySimDataHelper.getCountrySimData(context);
                        return RemoteService.getInstance().mccMncCallData(ParamsHelper.getBranch(context), countrySimData.countryID.toLowerCase(), mccMnc);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reached on any failure as well, so onPostExecute never gets null from here.
                return new Response();
            }

            @Override
            protected void onPostExecute(Response response) {
                try {
                    if (response != null && response.responseBody != null) {
                        JSONObject jsonObject = new JSONObject(response.responseBody);

                        // Missing fields fall back to DEFAULT_NUMBER and 15000, so a partial body
                        // still saves a complete entry.
                        String number = jsonObject.optString("smsNumber", MccMncCallDataHelper.DEFAULT_NUMBER);
                        int price = jsonObject.optInt("price", 15000);

                        MccMncCallDataHelper.saveMccMncCallData(new MccMncCallData(number, price), mccMnc, context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called even when parsing or saving failed, so the caller always gets a reply.
                listener.result(response);
            }
        };
        // executeOnExecutor exists only from HONEYCOMB on; after that, plain execute() would queue
        // this behind other tasks on one serial thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
