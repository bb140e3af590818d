/*
 * Stand-in for the Odnoklassniki SDK's login listener (ru.ok.android.sdk.OkTokenRequestListener), which
 * no registry serves. Odnoklassniki calls it on the main thread with the outcome of a login.
 */
package ru.ok.android.sdk;

public interface OkTokenRequestListener
{
    void onSuccess(String accessToken);

    void onError();

    void onCancel();
}
