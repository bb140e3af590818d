/*
 * Turns JSON response bodies from the remote service into model objects, flags and strings. Each
 * static method parses the whole body with org.json, copies only the keys that are present, and
 * catches every exception, so callers never see a parse error. On failure, getNumberInfo,
 * getSmsOrderInfo and parseTerms return null. The other methods return a default object, a partly
 * filled map, false or null. The only shared state is the NULL_TEXT constant, and RemoteService
 * calls one of these methods after each POST.
 */
package com.tech.golosomenyalka.data;

import com.tech.golosomenyalka.model.AgreementInfo;
import com.tech.golosomenyalka.model.BalanceInfo;
import com.tech.golosomenyalka.model.NumberInfo;
import com.tech.golosomenyalka.model.SmsOrderInfo;
import com.tech.golosomenyalka.model.TariffInfo;
import com.tech.golosomenyalka.model.UpdateStatus;
import com.gallanex.gcm.notifications.async.Response;
import com.gallanex.gcm.notifications.async.ResponseMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectFactory
{
	/**
	 * Builds the generic result used by several RemoteService calls. A null body is reported as
	 * CHECK_INTERNET_CONNECTION without parsing. Otherwise status becomes true only when
	 * statusCode is exactly 0. For example, {"statusCode":3} gives responseCode 3 and leaves
	 * status untouched. Malformed JSON keeps only responseBody, so callers can still inspect the
	 * raw text.
	 */
	public static Response getDefaultInfo(String responseBody)
	{
		Response result = new Response();
		result.responseBody = responseBody;
		if (responseBody == null)
		{
			result.errorType = ResponseMessageType.CHECK_INTERNET_CONNECTION;
		}
		else
		{
			try
			{
				JSONObject jsonObject = new JSONObject(responseBody);
				if (jsonObject.has("statusCode"))
				{
					result.responseCode = jsonObject.getInt("statusCode");
					if (result.responseCode == 0)
					{
						result.status = true;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
	
	/**
	 * Missing keys, or a body that fails to parse, leave the matching fields of the returned
	 * UpdateStatus unset; the result is never null.
	 */
	public static UpdateStatus getUpdateStatus(String responseBody)
	{
		UpdateStatus result = new UpdateStatus();
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("version"))
			{
				result.setVersion(jsonObject.getString("version"));
			}
			if (jsonObject.has("href"))
			{
				result.setLink(jsonObject.getString("href"));
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Any exception turns the whole result into null, so a caller gets either a fully parsed
	 * object or nothing. optLong yields 0 for a pricePerMinute that is not numeric rather than
	 * throwing. The literal text "null" in any letter case becomes a Java null, so
	 * {"number":"NULL"} sets number to null.
	 */
	public static NumberInfo getNumberInfo(String responseBody)
	{
		NumberInfo result = new NumberInfo();
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("pricePerMinute"))
			{
				result.setPricePerMinute(jsonObject.optLong("pricePerMinute"));
			}
			if (jsonObject.has("currency"))
			{
				String currency = jsonObject.getString("currency");
				if (NULL_TEXT.equalsIgnoreCase(currency))
				{
					currency = null;
				}
				result.setCurrency(currency);
			}
			if (jsonObject.has("number"))
			{
				String number = jsonObject.getString("number");
				if (NULL_TEXT.equalsIgnoreCase(number))
				{
					number = null;
				}
				result.setNumber(number);
			}
			if (jsonObject.has("dtmf"))
			{
				String dtmf = jsonObject.getString("dtmf");
				if (NULL_TEXT.equalsIgnoreCase(dtmf))
				{
					dtmf = null;
				}
				result.setDtmf(dtmf);
			}
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}
	
	/**
	 * This is compared with the string value, not with JSON null. It is used for currency, number
	 * and dtmf.
	 */
	private static final String NULL_TEXT = "null";
	
	/**
	 * optString and optInt do not throw on a wrong type, so the null result comes mainly from a
	 * body that is not a JSON object. A non-numeric statusCode becomes 0, the same value that
	 * other parsers here treat as success.
	 */
	public static SmsOrderInfo getSmsOrderInfo(String responseBody)
	{
		SmsOrderInfo result = new SmsOrderInfo();
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			
			if (jsonObject.has("request"))
			{
				result.setRequest(jsonObject.optString("request"));
			}
			if (jsonObject.has("statusCode"))
			{
				result.setStatusCode(jsonObject.optInt("statusCode"));
			}
			if (jsonObject.has("source"))
			{
				result.setSource(jsonObject.optString("source"));
			}
			if (jsonObject.has("destination"))
			{
				result.setDestination(jsonObject.optString("destination"));
			}
			if (jsonObject.has("channel"))
			{
				result.setChannel(jsonObject.optString("channel"));
			}
			if (jsonObject.has("preset"))
			{
				result.setPreset(jsonObject.optString("preset"));
			}
			if (jsonObject.has("background"))
			{
				result.setBackground(jsonObject.optString("background"));
			}
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}
	
	/**
	 * Despite its name, this returns a BalanceInfo holding the tariff list and the minute count.
	 * The list is attached only after every element parses. For example, if the second element is
	 * not an object, getJSONObject throws and no tariffs are set. The top-level minutes is then
	 * skipped too, and the object still comes back with its defaults.
	 */
	public static BalanceInfo getTariffInfo(String responseBody)
	{
		BalanceInfo result = new BalanceInfo();
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("tariff"))
			{
				List<TariffInfo> tariffs = new ArrayList<TariffInfo>();
				JSONArray jsonArray = jsonObject.getJSONArray("tariff");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject tariffObject = jsonArray.getJSONObject(i);
					TariffInfo tariffInfo = new TariffInfo();
					if (tariffObject.has("name"))
					{
						tariffInfo.setName(tariffObject.getString("name"));
					}
					if (tariffObject.has("minutes"))
					{
						tariffInfo.setMinutes(tariffObject.getInt("minutes"));
					}
					if (tariffObject.has("bonusMinutes"))
					{
						tariffInfo.setBonus(tariffObject.getInt("bonusMinutes"));
					}
					if (tariffObject.has("price"))
					{
						tariffInfo.setPrice(tariffObject.getInt("price"));
					}
					if (tariffObject.has("currency"))
					{
						tariffInfo.setCurrency(tariffObject.getString("currency"));
					}
					if (tariffObject.has("appProductID"))
					{
						tariffInfo.setProdId(tariffObject.getString("appProductID"));
					}
					tariffs.add(tariffInfo);
				}
				result.setTariffs(tariffs);
			}
			if (jsonObject.has("minutes"))
			{
				result.setMinutes(jsonObject.getInt("minutes"));
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Returns false when the key is absent, the value is not a boolean, or the body fails to
	 * parse.
	 */
	public static boolean checkServiceAvailable(String responseBody)
	{
		boolean result = false;
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("serviceAvailable"))
			{
				result = jsonObject.getBoolean("serviceAvailable");
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	/**
	 * The server key clientID is stored under client_id. If the cookie lookup throws, clientID is
	 * never read, and an empty map comes back.
	 */
	public static Map<String, String> getClientID(String responseBody)
	{
		Map<String, String> result = new HashMap<String, String>();
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("cookie"))
			{
				result.put("cookie", jsonObject.getString("cookie"));
			}
			if (jsonObject.has("clientID"))
			{
				result.put("client_id", jsonObject.getString("clientID"));
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Success means statusCode exactly 0; a missing code or a bad body both give false.
	 */
	public static boolean checkNumberStatus(String responseBody)
	{
		boolean result = false;
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("statusCode"))
			{
				int statusCode = jsonObject.getInt("statusCode");
				if (statusCode == 0)
				{
					result = true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	/**
	 * True only when clientMsisdnState equals "confirmed", ignoring case; any other state or a
	 * parse failure gives false.
	 */
	public static boolean checkConfirmationStatus(String responseBody)
	{
		boolean result = false;
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("clientMsisdnState"))
			{
				String confirmationStatus = jsonObject.getString("clientMsisdnState");
				result = "confirmed".equalsIgnoreCase(confirmationStatus);
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Null means the cookie key was missing or the body could not be parsed; callers cannot tell
	 * these apart.
	 */
	public static String getCookie(String responseBody)
	{
		String result = null;
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("cookie"))
			{
				result = jsonObject.getString("cookie");
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	/**
	 * The logic matches checkNumberStatus: true only for statusCode 0.
	 */
	public static boolean checkCallStatus(String responseBody)
	{
		boolean result = false;
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("statusCode"))
			{
				int statusCode = jsonObject.getInt("statusCode");
				result = statusCode == 0;
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Null when text is absent or the body fails to parse.
	 */
	public static String parseSmsText(String responseBody)
	{
		String result = null;
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("text"))
			{
				result = jsonObject.getString("text");
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	/**
	 * The object is created before parsing, and the catch resets it to null. This means a partly
	 * filled AgreementInfo never reaches the caller.
	 */
	public static AgreementInfo parseTerms(String responseBody)
	{
		AgreementInfo result = null;
		try
		{
			result = new AgreementInfo();
			JSONObject jsonObject = new JSONObject(responseBody);
			if (jsonObject.has("fullTerms"))
			{
				result.setFullInfo(jsonObject.getString("fullTerms"));
			}
			if (jsonObject.has("shortTerms"))
			{
				result.setShortInfo(jsonObject.getString("shortTerms"));
			}
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}
}
