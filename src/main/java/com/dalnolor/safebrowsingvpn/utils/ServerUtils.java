package com.dalnolor.safebrowsingvpn.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalnolor.safebrowsingvpn.R;

import java.io.IOException;

import org.json.simple.JSONObject;

/**
 * Token and device registration with the app's server.
 */
public class ServerUtils {

	/** The server's base address: the server_url setting, or the address the app ships with. */
	public static String getServerUrl(Context context) {
		// A server_url preference overrides the built-in address. Endpoints are appended with no
		// separator, as in base plus token.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("server_url", context.getString(R.string.server_url));
	}

	/** Asks for a new token for this device and account and keeps it. */
	@SuppressWarnings("unchecked")
	public static String getNewToken(Context context) throws IOException {
		JSONObject body = new JSONObject();
		body.put("device_id", Utility.getDeviceId(context));
		body.put("email", Utility.getUserEmail(context));
		Object token = new WebHelper().postJson(getServerUrl(context) + "token", body).get("token");
		// A missing token becomes an IOException, so callers handle it like a network failure and
		// nothing is stored.
		if (token == null) {
			throw new IOException("no token in the answer");
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_token", token.toString()).apply();
		return token.toString();
	}

	/** Registers this device's id with the token that getNewToken kept. */
	@SuppressWarnings("unchecked")
	public static void registerDeviceId(Context context) throws IOException {
		JSONObject body = new JSONObject();
		// This is null until getNewToken has run.
		body.put("token", PreferenceManager.getDefaultSharedPreferences(context).getString("server_token", null));
		body.put("device_id", Utility.getDeviceId(context));
		new WebHelper().postJson(getServerUrl(context) + "device", body);
	}
}
