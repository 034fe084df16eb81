/*
 * Receives the Result object once the server's Message equals OK.
 */
package com.example.diyiproject.util;

import org.json.JSONObject;

public interface JsonResultCallback {
	void onResult(JSONObject result);
}
