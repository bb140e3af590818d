/*
 * A singleton client that sends each server action as form parameters. Every call names its action
 * in the "request" parameter, posts through HttpManager.jsonPostRequestString, and passes the raw
 * body to a matching ObjectFactory parser. getNumberInfo, checkServiceAvailable, registerNumber,
 * confirmNumber and sendCallRequest first check a "blocked" preference and skip the network when
 * it is set, returning null or false. Calls that send a "cookie" read it from RegistrationHelper,
 * which getCookie fills. getCookie must therefore succeed before those calls can send a cookie.
 * Context comes from VoicechangerApplication throughout.
 */
package com.tech.golosomenyalka.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.analytics.PhoneIdHelper;
import com.tech.golosomenyalka.model.AgreementInfo;
import com.tech.golosomenyalka.model.BalanceInfo;
import com.tech.golosomenyalka.model.NumberInfo;
import com.tech.golosomenyalka.model.SmsOrderInfo;
import com.tech.golosomenyalka.model.UpdateStatus;
import com.tech.golosomenyalka.utils.AppManager;
import com.tech.golosomenyalka.utils.HttpManager;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.tech.golosomenyalka.utils.RegistrationHelper;
import com.tech.golosomenyalka.utils.VoicechangerApplication;
import com.gallanex.gcm.notifications.async.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemoteService
{
	/**
	 * Private, so the holder class below creates the only instance.
	 */
	private RemoteService()
	{
	}
	
	/**
	 * The holder class is initialised on the first call here. JVM class initialisation then
	 * creates the instance once, even when several threads call at the same time.
	 */
	public static RemoteService getInstance()
	{
		return RemoteServiceHolder.instance;
	}
	
	public String getClientID()
	{
		return null;
	}
	
	/**
	 * Goes through getDefaultInfo, so a null body from HttpManager comes back as
	 * CHECK_INTERNET_CONNECTION, and success means statusCode 0.
	 */
	public Response register(String accountId, String password, String deviceId)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "userFortumoRegister"));
		params.add(new BasicNameValuePair("accountId", accountId));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("device_id", deviceId));
		String jsonResponse = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.getDefaultInfo(jsonResponse);
	}
	
	/**
	 * The mccMnc argument is sent under the parameter name "operator".
	 */
	public Response mccMncCallData(String branch, String country, String mccMnc)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "smsNumberUpdate"));
		params.add(new BasicNameValuePair("branch", branch));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("operator", mccMnc));
		String jsonResponse = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.getDefaultInfo(jsonResponse);
	}
	
	/**
	 * Differs from transactionRequest only in the request name; both send accountId and
	 * payment_code.
	 */
	public Response verification(String accountId, String paymentCode)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "fortumoPaymentVerification"));
		params.add(new BasicNameValuePair("accountId", accountId));
		params.add(new BasicNameValuePair("payment_code", paymentCode));
		String jsonResponse = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.getDefaultInfo(jsonResponse);
	}
	
	public Response transactionRequest(String accountId, String paymentCode)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "fortumoTransactionRequest"));
		params.add(new BasicNameValuePair("accountId", accountId));
		params.add(new BasicNameValuePair("payment_code", paymentCode));
		String jsonResponse = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.getDefaultInfo(jsonResponse);
	}
	
	/**
	 * Passes the parsed value to saveCookie even when it is null, which happens when the body
	 * lacks a cookie or fails to parse. The cookie-bearing calls below read from the same store.
	 */
	public String getCookie()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "clientID"));
		params.add(new BasicNameValuePair("branch", ParamsHelper.getBranch(VoicechangerApplication.getContext())));
		String jsonResponse = HttpManager.jsonPostRequestString(params);
		String cookie = ObjectFactory.getCookie(jsonResponse);
		RegistrationHelper.getInstance().saveCookie(cookie);
		return cookie;
	}
	
	public UpdateStatus getUpdateStatus()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "appUpdate"));
		params.add(new BasicNameValuePair("branch", ParamsHelper.getBranch(VoicechangerApplication.getContext())));
		String jsonResponse = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.getUpdateStatus(jsonResponse);
	}
	
	/**
	 * Returns null when blocked, and also when ObjectFactory.getNumberInfo fails to parse. The
	 * country is the SIM's ISO code taken from TelephonyManager at call time.
	 */
	public NumberInfo getNumberInfo()
	{
		NumberInfo numberInfo = null;
		if (!isBlocked())
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("request", "numberUpdate"));
			params.add(new BasicNameValuePair("branch", ParamsHelper.getBranch(VoicechangerApplication.getContext())));
			TelephonyManager telMgr = (TelephonyManager) VoicechangerApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			params.add(new BasicNameValuePair("country", telMgr.getSimCountryIso()));
			String jsonResponse = HttpManager.jsonPostRequestString(params);
			numberInfo = ObjectFactory.getNumberInfo(jsonResponse);
		}
		return numberInfo;
	}
	
	public BalanceInfo getBalance()
	{
		return null;
	}
	
	/**
	 * A blocked flag gives false without any request, so callers cannot tell a blocked client from
	 * an unavailable service.
	 */
	public boolean checkServiceAvailable()
	{
		boolean result = false;
		if (!isBlocked())
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("request", "serviceState"));
			params.add(new BasicNameValuePair("branch", ParamsHelper.getBranch(VoicechangerApplication.getContext())));
			String jsonResponse = HttpManager.jsonPostRequestString(params);
			result = ObjectFactory.checkServiceAvailable(jsonResponse);
		}
		
		return result;
	}
	
	/**
	 * Read from SharedPreferences on every call, so a change takes effect on the next request. A
	 * missing key counts as not blocked.
	 */
	private boolean isBlocked()
	{
		return VoicechangerApplication.getContext().getSharedPreferences("voicechanger", Context.MODE_PRIVATE).getBoolean("blocked", false);
	}
	
	/**
	 * The msisdn is tied to the stored cookie, so getCookie needs to have saved one first. The
	 * result is true only for statusCode 0.
	 */
	public boolean registerNumber(String number)
	{
		boolean result = false;
		if (!isBlocked())
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("request", "clientMsisdn"));
			params.add(new BasicNameValuePair("cookie", RegistrationHelper.getInstance().getCookie()));
			params.add(new BasicNameValuePair("msisdn", number));
			String jsonResponse = HttpManager.jsonPostRequestString(params);
			result = ObjectFactory.checkNumberStatus(jsonResponse);
		}
		return result;
	}
	
	/**
	 * Sends the code with the same stored cookie used by registerNumber. The result is true only
	 * when the server reports the state "confirmed".
	 */
	public boolean confirmNumber(String confirmationCode)
	{
		boolean result = false;
		if (!isBlocked())
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("request", "clientMsisdnConfirm"));
			params.add(new BasicNameValuePair("cookie", RegistrationHelper.getInstance().getCookie()));
			params.add(new BasicNameValuePair("code", confirmationCode));
			String jsonResponse = HttpManager.jsonPostRequestString(params);
			result = ObjectFactory.checkConfirmationStatus(jsonResponse);
		}
		return result;
	}
	
	/**
	 * The schema is fixed to directPaidCall, and the target number travels as "abonent". The
	 * result is true only for statusCode 0.
	 */
	public boolean sendCallRequest(String phoneNumber, String presetCode)
	{
		boolean result = false;
		if (!isBlocked())
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("request", "performCall"));
			params.add(new BasicNameValuePair("cookie", RegistrationHelper.getInstance().getCookie()));
			params.add(new BasicNameValuePair("schema", "directPaidCall"));
			params.add(new BasicNameValuePair("abonent", phoneNumber));
			params.add(new BasicNameValuePair("preset", presetCode));
			String jsonResponse = HttpManager.jsonPostRequestString(params);
			result = ObjectFactory.checkCallStatus(jsonResponse);
		}
		return result;
	}
	
	/**
	 * Makes no request to the server; it only asks AppManager and shows a long Toast on failure.
	 * Toast needs a thread with a Looper, typically the main thread.
	 */
	public boolean checkInternet(Context context, String errorMessage)
	{
		boolean result = true;
		if (!AppManager.checkInternetConnection(context))
		{
			Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}
	
	/**
	 * The language is read from the R.string.lang resource, so the device's localized resources
	 * choose it. This call does not check the blocked flag.
	 */
	public String getSmsText()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "linkSms"));
		params.add(new BasicNameValuePair("cookie", RegistrationHelper.getInstance().getCookie()));
		params.add(new BasicNameValuePair("language", VoicechangerApplication.getContext().getString(R.string.lang)));
		String jsonResponse = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.parseSmsText(jsonResponse);
	}
	
	/**
	 * Sends cookie, resource language and SIM country together. A parse failure gives null rather
	 * than an empty AgreementInfo.
	 */
	public AgreementInfo getTerms()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "terms"));
		params.add(new BasicNameValuePair("cookie", RegistrationHelper.getInstance().getCookie()));
		params.add(new BasicNameValuePair("language", VoicechangerApplication.getContext().getString(R.string.lang)));
		TelephonyManager telMgr = (TelephonyManager) VoicechangerApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		params.add(new BasicNameValuePair("country", telMgr.getSimCountryIso()));
		String jsonResponse = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.parseTerms(jsonResponse);
	}
	
	/**
	 * Sends only the device ID from PhoneIdHelper, with no cookie or branch. It does not check the
	 * blocked flag.
	 */
	public SmsOrderInfo requestOrder()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Context context = VoicechangerApplication.getContext();
		params.add(new BasicNameValuePair("request", "orderRequest"));
		params.add(new BasicNameValuePair("deviceID", PhoneIdHelper.getDeviceId(context)));
		String jsonResponse = HttpManager.jsonPostRequestString(params);
		return ObjectFactory.getSmsOrderInfo(jsonResponse);
	}
	
	/**
	 * Holds the single instance, created on first access to this nested class.
	 */
	private static class RemoteServiceHolder
	{
		private static RemoteService instance = new RemoteService();
	}
}
