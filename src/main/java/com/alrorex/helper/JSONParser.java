package com.alrorex.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends form fields to a URL and reads the reply as one JSON object.
 */
public class JSONParser {

	/**
	 * The pairs are form-encoded: the body of a POST, the query of any other method. Network or
	 * parse failures reach the caller as exceptions.
	 */
	public JSONObject makeHttpRequest(String tag, String url, String method, List<NameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		boolean isPost = "POST".equalsIgnoreCase(method);
		if (!isPost && form.length() > 0)
			url += (url.contains("?") ? "&" : "?") + form;

		Util.getInstance().printLog(tag, url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(isPost ? "POST" : method);
			if (isPost) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				reply.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(reply.toString());
		} finally {
			connection.disconnect();
		}
	}
}
