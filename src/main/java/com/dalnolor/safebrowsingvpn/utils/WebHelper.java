package com.dalnolor.safebrowsingvpn.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Posts JSON to the app's server and reads its JSON answer.
 */
public class WebHelper {
	/**
	 * Sent as the Content-Type of every request body.
	 */
	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
	private final OkHttpClient client = new OkHttpClient();

	/** Throws when the server cannot be reached or does not answer with success. */
	public JSONObject postJson(String url, JSONObject body) throws IOException {
		Request request = new Request.Builder().url(url).post(RequestBody.create(body.toJSONString(), JSON)).build();
		try (Response response = client.newCall(request).execute()) {
			// The body is read before the status check so that a failure message carries the
			// server's own answer text.
			String answer = response.body().string();
			if (!response.isSuccessful()) {
				throw new IOException(url + " answered " + response.code() + " " + answer);
			}
			// A JSON answer that is not an object fails this cast with ClassCastException instead
			// of IOException.
			return (JSONObject) JSONValue.parse(answer);
		}
	}
}
