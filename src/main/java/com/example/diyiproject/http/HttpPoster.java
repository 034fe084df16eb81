/*
 * Sends a multipart POST and returns the response body as text. postForm builds the full address
 * from ApiUrls.loginUrl and the given path. It adds each non-blank form value as a UTF-8 text
 * part, plus an optional file part, and reads the body only on status 200. Exceptions are logged
 * and become the string "error".
 */
package com.example.diyiproject.http;

import android.util.Log;

import com.example.diyiproject.util.ApiUrls;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpPoster {
	public static String postForm(String url, Map<String, String> datas,
			File image, String fileFieldName) {
		InputStream inputStream = null;
		BufferedReader breader = null;
		// url is a relative path appended to the base held in ApiUrls.loginUrl.
		String urlPath = ApiUrls.loginUrl + url;
		String result = null;
		try {
			HttpPost httpPost = new HttpPost(urlPath);
			httpPost.setHeader("user-agent", "DemoAppClient");

			BasicHttpParams params = new BasicHttpParams();
			// Connecting and waiting for data are each limited to 60000 ms, one minute.
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			HttpClient httpClient = new DefaultHttpClient(params);
			MultipartEntity multipartEntity = new MultipartEntity();
			if (datas != null && !datas.isEmpty()) {
				Iterator<Entry<String, String>> it = datas.entrySet()
						.iterator();
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
					// Null or whitespace-only values are skipped, so a value of "  " sends no part
					// for that key.
					if (entry.getValue() != null
							&& entry.getValue().trim().length() > 0) {
						multipartEntity.addPart(entry.getKey(), new StringBody(entry
								.getValue(), Charset.forName("UTF-8")));
					}
				}
			}
			// A null or nonexistent file is skipped silently; fileFieldName matters only when a
			// file is sent.
			if (image != null && image.exists()) {
				FileBody bin = new FileBody(image);
				multipartEntity.addPart(fileFieldName, bin);
			}
			httpPost.setEntity(multipartEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			StringBuffer sb = new StringBuffer();
			if (code == 200) { // 成功
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					inputStream = entity.getContent();
					breader = new BufferedReader(new InputStreamReader(
							inputStream));
					String line = null;
					// Lines are appended with no separator, so line breaks in the body are
					// dropped.
					while ((line = breader.readLine()) != null) {
						sb.append(line);
					}
				}
			}
			// 非200或无响应体时返回空字符串
			httpPost.abort();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("", e.getMessage());
			// Any exception, including a timeout, is turned into this return value instead of
			// being thrown.
			result = "error";
		} finally {
			// Closing here releases the streams on both the success path and the exception path.
			if (breader != null) {
				try {
					breader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
