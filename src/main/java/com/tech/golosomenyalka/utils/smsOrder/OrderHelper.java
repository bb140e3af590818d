/*
 * Runs RemoteService's order request on an AsyncTask background thread and hands the result to the
 * listener from onPostExecute, which AsyncTask runs on the main thread.
 */
package com.tech.golosomenyalka.utils.smsOrder;

import android.os.AsyncTask;

import com.tech.golosomenyalka.data.RemoteService;
import com.tech.golosomenyalka.model.SmsOrderInfo;

public class OrderHelper {
    public static void requestOrder(final IOrderListener listener) {
        AsyncTask<Void, Void, SmsOrderInfo> task = new AsyncTask<Void, Void, SmsOrderInfo>() {
            @Override
            protected SmsOrderInfo doInBackground(Void... voids) {
                return RemoteService.getInstance().requestOrder();
            }
            protected void onPostExecute(SmsOrderInfo response) {
                listener.result(response);
            }
        };
        task.execute();
    }
}
