// Stand-in for the cloud component (a native library in the original).
package com.mm.easy4IpApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the cloud component (a native library in the original). No network: it
 * answers from the simulated devices in the file named by the system property "netsdk.devices"
 * (default stubs/devices.json), where a device may carry the "resetCode" its QR label shows.
 */
public class Easy4IpComponentApi {
	private static Easy4IpComponentApi mInstance;

	private JSONArray mDevices;

	public static synchronized Easy4IpComponentApi instance() {
		if (mInstance == null) {
			mInstance = new Easy4IpComponentApi();
		}
		return mInstance;
	}

	private synchronized JSONArray devices() {
		if (mDevices == null) {
			String path = System.getProperty("netsdk.devices", "stubs/devices.json");
			try {
				mDevices = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
						.getJSONArray("devices");
			} catch (Exception e) {
				throw new IllegalStateException("cannot read simulated devices from " + path, e);
			}
		}
		return mDevices;
	}

	/**
	 * Asks the cloud to send the password reset of the device whose security code was scanned.
	 * Answer: {"Success":true,"Data":"<device name>"} for a known code, else
	 * {"Success":false,"Data":"","Message":"..."}.
	 */
	public String ResetSecurityCode(String code, String key, int clientType, int language) {
		try {
			JSONArray devices = devices();
			String scanned = code == null ? "" : code.trim();
			for (int i = 0; i < devices.length(); i++) {
				JSONObject d = devices.getJSONObject(i);
				if (scanned.length() > 0 && scanned.equals(d.optString("resetCode"))) {
					return new JSONObject().put("Success", true).put("Data", d.optString("name")).toString();
				}
			}
			return new JSONObject().put("Success", false).put("Data", "")
					.put("Message", "unknown security code").toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
