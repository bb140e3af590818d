/*
 * Sends analytics events to a configured server as JSON posts, keeping a database copy of each
 * event until the server accepts it. onStartSession must run first: it stores the static context
 * used by both tasks, initializes the database helper and tries to resend stored events. logEvent
 * builds and stores the event, posts it on a background AsyncTask, and deletes the stored copy on
 * HTTP 200. After such a success, tryToSendNotSend retries up to 1000 stored entries in order,
 * stopping at the first failure.
 */
package com.tech.golosomenyalka.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.analytics.datasource.SqlHelper;
import com.tech.golosomenyalka.analytics.datasource.dataobjects.Send;
import com.tech.golosomenyalka.analytics.datasource.sqlworkers.SendSqlWorker;
import com.google.gson.stream.JsonWriter;
import com.tech.golosomenyalka.utils.HttpManager;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class VoipAnalytics {

    /**
     * Set only by onStartSession; both background tasks read it for the server URL, and logEvent
     * also reads it for the device id.
     */
    private static Context context;

    public static void onStartSession( Context context ) {

        VoipAnalytics.context = context;

        SqlHelper.initialize(context);
        tryToSendNotSend();
    }

    private static void tryToSendNotSend() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                try {
                    SendSqlWorker sendSqlWorker = new SendSqlWorker();
                    // Offset 0 and limit 1000 cap one pass, so any unsent rows beyond the first
                    // 1000 wait for a later pass.
                    List<Send> listSend = sendSqlWorker.loadListNotSendOffsetLimit(0L, 1000L);

                    for (Send send : listSend) {
                        HttpResponse response = HttpManager.simplePostRequest(
                                context.getString(R.string.url_analytics_data_server),
                                send.getValue());

                        // Only status 200 counts as delivered; any other code ends the pass with
                        // false, so the remaining rows stay stored.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                            sendSqlWorker.removeFromDb(send);
                        } else {
                            return false;
                        }
                    }

                    return true;
                }
                catch (Exception e)
                {
                    // Any exception, such as a network failure, ends the pass; rows already
                    // removed in this pass stay removed.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        };
        task.execute((Void[]) null);

    }

    public static void logEvent( final String eventName, final Map<String, String> map ) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                // формируем post запрос и отправляем запрос

                boolean result = false;
                StringWriter stringWriter = new StringWriter();
                JsonWriter jsonWriter = new JsonWriter(stringWriter);
                jsonWriter.setHtmlSafe(true);
                try {
                    jsonWriter.beginObject();
                    jsonWriter.name("request");
                    jsonWriter.value("logger");
                    jsonWriter.name("hash");
                    jsonWriter.value(PhoneIdHelper.getDeviceId(context));
                    jsonWriter.name("parameters");
                    // Parameters become one flat string of key-value pairs: event "call" with the
                    // map {preset=2} gives "event_name-call;preset-2;" before the time fields are
                    // added.
                    String value = "event_name-" + eventName + ";";
                    for (String key : map.keySet()) {
                        value += key + "-" + map.get(key) + ";";
                    }
                    // локальное время и таймстамп
                    Calendar calendar = Calendar.getInstance();
                    int seconds = calendar.get(Calendar.SECOND);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // Calendar months are zero-based, hence the +1.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int hours = calendar.get(Calendar.HOUR_OF_DAY);
                    int minutes = calendar.get(Calendar.MINUTE);
                    int year = calendar.get(Calendar.YEAR);

                    // The numbers are not zero-padded, so 9 hours 7 minutes 3 seconds appear as
                    // 9:7:3.
                    value += "local_time-" + String.format("%s.%s.%s %s:%s:%s", day, month, year, hours, minutes, seconds) + ";";

                    // Integer division of milliseconds by 1000 gives whole Unix seconds.
                    value += "local_timestamp-" + System.currentTimeMillis() / 1000 + ";";

                    jsonWriter.value(value);
                    jsonWriter.endObject();

                    String json = stringWriter.toString();

                    Send send = new Send();
                    send.setValue(json);

                    SendSqlWorker sendSqlWorker = new SendSqlWorker();
                    // Saved before posting, so a failed or interrupted post leaves the event
                    // stored for tryToSendNotSend.
                    sendSqlWorker.saveToDB(send);

                    HttpResponse response = HttpManager.simplePostRequest(
                            context.getString(R.string.url_analytics_data_server),
                            json);

                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                        send.setSend(true);
                        sendSqlWorker.removeFromDb(send);
                        result = true;
                    }

                } catch (Exception e){
                    result = false;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                // Stored events are retried only after a live post has just succeeded, that is,
                // when the server has answered with 200.
                if (result){
                    tryToSendNotSend();
                }

            }
        };
        task.execute((Void[]) null);

    }
}
