/*
 * Turns the server's JSON envelope, a Message code plus a Result payload, into the app's result
 * objects. Each method takes the raw body and returns null when the text is empty or is not valid
 * JSON. A Message of "OK" marks success throughout.
 */
package com.example.diyiproject.util;

import com.example.diyiproject.bean.StationBean;
import com.example.diyiproject.entity.ApiResult;
import com.example.diyiproject.model.ApiResponse;
import com.example.diyiproject.model.ParsedResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
	/**
	 * <p>与服务器通信后,对服务器返回的数据进行解析,并返回成果或者失败信息
	 * 
	 * @param jsonStr
	 * @return 解析失败时返回null
	 */
	public static ApiResponse parseResult(String jsonStr) {

		ApiResponse apiResponse = null;
		// jsonStr must be non-null because equals is called on it. optString returns "" for a
		// missing field and the JSON text for an object or array Result, so result is always a
		// string.
		if (!jsonStr.equals("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);
				String message = jsonObject.optString("Message");
				String result = jsonObject.optString("Result");
				// The error field is "" on success and repeats the Message otherwise. For example,
				// {"Message":"Denied"} gives message "Denied", error "Denied" and result "".
				apiResponse = new ApiResponse(message, "OK".equals(message) ? "" : message, result);
			} catch (JSONException e) {
				e.printStackTrace();
				apiResponse = null;
			}
		}
		return apiResponse;
	}

	/**
	 * 解析服务器返回的json，适用于只有Message和Result字段的json
	 * 
	 * @param jsonStr
	 * @return 解析Message和Result的数据，封装到ParsedResponse中并返回
	 */
	public static ParsedResponse parseMessage(String jsonStr) {
		ParsedResponse parsedResponse = null;
		if (!jsonStr.equals("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);
				String message = jsonObject.optString("Message");
				String result = jsonObject.optString("Result");
				parsedResponse = new ParsedResponse(message, result);
			} catch (JSONException e) {
				e.printStackTrace();
				parsedResponse = null;
			}
		}
		return parsedResponse;
	}

	/**
	 * 解析服务器返回的json，Message为code，Result为message
	 * 
	 * @param jsonStr
	 * @return 解析失败时返回null
	 */
	public static ApiResult parse(String jsonStr) {
		ApiResult apiResult = null;
		if (!jsonStr.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Message is passed as the code and Result as the message text. Missing fields
				// become "".
				apiResult = new ApiResult(jsonObject.optString("Message"),
						jsonObject.optString("Result"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return apiResult;
	}

	public static StationBean parseStation(String jsonStr) {
		StationBean stationBean = null;
		if (jsonStr != null && !"".equals(jsonStr)) {
			try {
				JSONObject jsonObject;
				jsonObject = new JSONObject(jsonStr);
				String message = jsonObject.optString("Message");
				// Result is read as an array before Message is checked, so a reply whose Result is
				// not an array throws and ends as null. An empty array also throws at index 0.
				// Only the first station is used, and the third StationBean argument is always "".
				JSONArray array = jsonObject.getJSONArray("Result");
				if ("OK".equals(message)) {
					JSONObject jsonObject2 = array.getJSONObject(0);
					String name = jsonObject2.optString("Name");
					String account = jsonObject2.optString("Account");
					String id = jsonObject2.optString("Id");
					String province = jsonObject2.optString("Province");
					String city = jsonObject2.optString("City");
					stationBean = new StationBean(account, city, "",
							id, name, province);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				stationBean = null;
			}

		}
		return stationBean;
	}
}
