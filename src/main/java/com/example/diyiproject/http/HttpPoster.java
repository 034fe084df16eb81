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

import org.apache.a.b.c.j;
import org.apache.a.g.a.a.d;
import org.apache.a.g.a.a.e;
import org.apache.a.h.b.k;
import org.apache.a.k.b_2;
import org.apache.a.k.c;
import org.apache.a.k_2;
import org.apache.a.s;

public class HttpPoster {
	/**
	 * Sends the map entries and an optional file as one multipart POST. Returns the body on status
	 * 200, an empty string otherwise, and "error" on an exception.
	 */
	public static String postForm(String url, Map<String, String> datas,
			File image, String fileFieldName) {
		InputStream inputStream = null;
		BufferedReader breader = null;
		// The url is appended directly to the base, so it must carry any separator it needs.
		String urlPath = ApiUrls.loginUrl + url;
		String result = null;
		try {
			j httpPost = new j(urlPath);
			httpPost.b("user-agent", "DemoAppClient");

			b_2 params = new b_2();
			c.c(params, 60000);
			c.a(params, 60000);
			org.apache.a.b.j httpClient = new k(params);
			org.apache.a.g.a.j multipartEntity = new org.apache.a.g.a.j();
			if (datas != null && !datas.isEmpty()) {
				Iterator<Entry<String, String>> it = datas.entrySet()
						.iterator();
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
					// Null or whitespace-only values are left out of the form entirely.
					if (entry.getValue() != null
							&& entry.getValue().trim().length() > 0) {
						multipartEntity.a(entry.getKey(), new e(entry
								.getValue(), Charset.forName("UTF-8")));
					}
				}
			}
			// The file part is added only when a file is given and exists on disk.
			if (image != null && image.exists()) {
				d bin = new d(image);
				multipartEntity.a(fileFieldName, bin);
			}
			httpPost.a(multipartEntity);
			s httpResponse = httpClient.execute(httpPost);
			int code = httpResponse.a().b();
			StringBuffer sb = new StringBuffer();
			if (code == 200) { // 成功
				k_2 entity = httpResponse.b();
				if (entity != null) {
					inputStream = entity.f();
					breader = new BufferedReader(new InputStreamReader(
							inputStream));
					String line = null;
					// readLine drops line breaks, so a multi-line body comes back joined on one
					// line.
					while ((line = breader.readLine()) != null) {
						sb.append(line);
					}
				}
			}
			// 非200或无响应体时返回空字符串
			httpPost.h();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("", e.getMessage());
			// A failure returns the literal "error", which cannot be told apart from a response
			// body that is exactly "error".
			result = "error";
		} finally {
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
