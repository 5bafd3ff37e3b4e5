package com.quarevio.http.utils;

import com.mirenia.sitepack.workdiary.SLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Regex form of the literal separator "^^|^^": each ^ and the | are escaped, so split()
	 * matches the text, not anchors or alternation.
	 */
	public static final String PARSE_TOKEN = "\\^\\^\\|\\^\\^";

	/**
	 * Treats both Java null and the text "null" as absent.
	 */
	private static boolean isNull(String str) {
		return str == null || "null".equals(str);
	}

	// JSONArray
	public static JSONArray getJsonArray(JSONObject json, String value) {
		// Getters below never throw: a null object, missing key, "null" value or JSONException all
		// return the fallback.
		JSONArray jsonArray = new JSONArray();

		if (json != null) {
			try {
				if (json.has(value) && !isNull(json.getString(value))) {
					jsonArray = json.getJSONArray(value);
					SLog.LogD("JSON Array : " + value + "-" + jsonArray.toString());
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jsonArray;
	}

	// JSONString
	public static String getJsonString(JSONObject json, String value) {
		String jsonStr = "";

		if (json != null) {
			try {
				if (json.has(value) && !isNull(json.getString(value))) {
					jsonStr = json.getString(value);
					SLog.LogD("JSON String : " + value + "-" + jsonStr);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jsonStr;
	}

	// JSONObject
	public static JSONObject getJsonObject(JSONObject json, String value) {
		// Unlike the other getters, the fallback here is null, not an empty object, so callers
		// must check.
		JSONObject jsonObject = null;

		if (json != null) {
			try {
				if (json.has(value)) {
					jsonObject = json.getJSONObject(value);
					SLog.LogD("JSON Object : " + value + "-" + jsonObject);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jsonObject;
	}

	// JSONInt
	public static int getJsonInt(JSONObject json, String value, int initValue) {
		int jsonInt = initValue;

		if (json != null) {
			try {
				if (json.has(value) && !isNull(json.getString(value))) {
					jsonInt = json.getInt(value);
					SLog.LogD("JSON int : " + value + "-" + jsonInt);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jsonInt;
	}

	// JSONFloat
	public static float getJsonFloat(JSONObject json, String value, double initValue) {
		// Read as double and narrowed to float on return, so precision beyond float is dropped.
		double jsonDouble = 0;
		jsonDouble = initValue;

		if (json != null) {
			try {
				if (json.has(value) && !isNull(json.getString(value))) {
					jsonDouble = json.getDouble(value);
					SLog.LogD("JSON float : " + value + "-" + jsonDouble);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return (float) jsonDouble;
	}

	// JSONBoolean
	public static boolean getJsonFloat(JSONObject json, String value) {
		boolean jsonbool = false;

		if (json != null) {
			try {
				if (json.has(value) && !isNull(json.getString(value))) {
					jsonbool = json.getBoolean(value);
					SLog.LogD("JSON boolean : " + value + "-" + jsonbool);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jsonbool;
	}

	// ImageUrl
	public static String getJsonUrl(JSONObject json, String value) {
		String returnUrl = "Return_Not_URL";

		if (json != null) {
			try {
				if (json.has(value) && !isNull(json.getString(value))) {
					returnUrl = json.getString(value);
					SLog.LogD("JSON Image Url : " + value + "-" + returnUrl);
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
