/*
 * Adapts a raw string response listener into a JSON callback. A body is parsed, and only when its
 * Message field equals "OK" is the Result object passed to the JsonResultCallback; any other
 * Message is shown through ErrorToast.
 */
package com.example.diyiproject.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.volley.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler implements StringRequestListener {
	private JsonResultCallback listener;
	private Context context;

	public JsonResponseHandler(Context context, JsonResultCallback listener) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void requestError(VolleyError error) {
		// Every Volley error shows this same fixed toast, whatever its cause, and the callback is
		// not invoked.
		Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void requestSuccess(String response) {
		try {
			Log.d("debug", "服务器返回的数据" + response);
			JSONObject jsonObject = new JSONObject(response);
			String message = jsonObject.getString("Message");
			if ("OK".equals(message)) {
				listener.onResult(jsonObject.getJSONObject("Result"));
			} else {
				ErrorToast.showErrorToast(message, context);
			}
		} catch (JSONException e) {
			// A body that is not JSON, has no Message, or has a non-object Result ends here, with
			// neither the callback nor a toast.
			e.printStackTrace();
		}
	}

}
