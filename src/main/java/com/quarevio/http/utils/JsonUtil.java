/*
 * Static helpers that read one typed value from a JSONObject by key and return a default instead
 * of throwing. A null object, a missing key, a JSON null value or a JSONException all give the
 * default, and the exception's stack trace is printed. Each value found is logged through SLog.
 */
package com.quarevio.http.utils;

import com.mirenia.sitepack.workdiary.SLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * As a regular expression this matches the literal text ^^|^^, since every ^ and | is escaped.
	 */
	public static final String PARSE_TOKEN = "\\^\\^\\|\\^\\^";

	private static boolean isNull(String str) {
		// getString returns "null" for a JSON null, so both cases count as absent; a real string
		// "null" does too.
		return str == null || "null".equals(str);
	}

	// JSONArray
	public static JSONArray getJsonArray(JSONObject json, String key) {
		// The default is an empty array, not null, so callers can iterate the result without a
		// check.
		JSONArray jsonArray = new JSONArray();

		if (json != null) {
			try {
				if (json.has(key) && !isNull(json.getString(key))) {
					jsonArray = json.getJSONArray(key);
					SLog.LogD("JSON Array : " + key + "-" + jsonArray.toString());
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jsonArray;
	}

	// JSONString
	public static String getJsonString(JSONObject json, String key) {
		String jsonStr = "";

		if (json != null) {
			try {
				if (json.has(key) && !isNull(json.getString(key))) {
					jsonStr = json.getString(key);
					SLog.LogD("JSON String : " + key + "-" + jsonStr);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jsonStr;
	}

	// JSONObject
	public static JSONObject getJsonObject(JSONObject json, String key) {
		// Returns null when the key is absent; a JSON null value makes getJSONObject throw, which
		// is caught, so null is returned then too.
		JSONObject jsonObject = null;

		if (json != null) {
			try {
				if (json.has(key)) {
					jsonObject = json.getJSONObject(key);
					SLog.LogD("JSON Object : " + key + "-" + jsonObject);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jsonObject;
	}

	// JSONInt
	public static int getJsonInt(JSONObject json, String key, int initValue) {
		int jsonInt = initValue;

		if (json != null) {
			try {
				// A numeric string such as "12" gives 12, while "abc" makes getInt throw and
				// initValue is kept.
				if (json.has(key) && !isNull(json.getString(key))) {
					jsonInt = json.getInt(key);
					SLog.LogD("JSON int : " + key + "-" + jsonInt);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jsonInt;
	}

	// JSONFloat
	public static float getJsonFloat(JSONObject json, String key, double initValue) {
		double jsonDouble = initValue;

		if (json != null) {
			try {
				if (json.has(key) && !isNull(json.getString(key))) {
					jsonDouble = json.getDouble(key);
					SLog.LogD("JSON float : " + key + "-" + jsonDouble);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		// The value is read as a double and narrowed to float only on return.
		return (float) jsonDouble;
	}

	// JSONBoolean
	public static boolean getJsonBoolean(JSONObject json, String key) {
		boolean jsonbool = false;

		if (json != null) {
			try {
				if (json.has(key) && !isNull(json.getString(key))) {
					jsonbool = json.getBoolean(key);
					SLog.LogD("JSON boolean : " + key + "-" + jsonbool);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jsonbool;
	}

	// ImageUrl
	public static String getJsonUrl(JSONObject json, String key) {
		String returnUrl = "Return_Not_URL";

		if (json != null) {
			try {
				if (json.has(key) && !isNull(json.getString(key))) {
					returnUrl = json.getString(key);
					SLog.LogD("JSON Image Url : " + key + "-" + returnUrl);
					if (!returnUrl.contains("http://") && !returnUrl.contains("https://")) {
						returnUrl = "Return_Not_URL";
					}
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}

		return returnUrl;
	}

}
