package com.mm.logic.utility;

import com.mm.db.Device;
import com.mm.db.DoorDevice;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Conversions between the SDK's fixed buffers and strings, and the device JSON of the QR code.
 */
public class StringUtility {
	// keys of a device in the QR code's JSON
	private static final String KEY_NAME = "name";
	private static final String KEY_IP = "ip";
	private static final String KEY_PORT = "port";
	private static final String KEY_USER = "user";
	private static final String KEY_PWD = "pwd";
	private static final String KEY_DEVICE_TYPE = "devType";
	private static final String KEY_TYPE = "type";
	private static final String KEY_CHANNEL = "chn";
	private static final String KEY_PREVIEW = "preview";
	private static final String KEY_PLAYBACK = "playback";
	private static final String KEY_UID = "uid";

	/**
	 * The text of a NUL-terminated UTF-8 buffer.
	 */
	public static String byteArray2String(byte[] data) {
		if (data == null) {
			return "";
		}
		int len = 0;
		while (len < data.length && data[len] != 0) {
			len++;
		}
		return new String(data, 0, len, StandardCharsets.UTF_8);
	}

	/**
	 * The bytes of str in the charset, one char each, as the SDK's char buffers take them.
	 */
	public static char[] StringToCharArray(String str, String charset) {
		byte[] bytes = getBytes(str, charset);
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return chars;
	}

	/**
	 * A NUL-padded buffer of the given length holding str in the charset (cut to length - 1
	 * bytes, so it stays NUL-terminated).
	 */
	public static byte[] StringToByteArray(String str, String charset, int length) {
		byte[] buffer = new byte[length];
		byte[] bytes = getBytes(str, charset);
		System.arraycopy(bytes, 0, buffer, 0, Math.min(bytes.length, length - 1));
		return buffer;
	}

	private static byte[] getBytes(String str, String charset) {
		if (str == null) {
			return new byte[0];
		}
		try {
			return str.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return str.getBytes(StandardCharsets.UTF_8);
		}
	}

	public static JSONObject deviceToJsonObject(Device device) throws JSONException {
		if (device == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.put(KEY_NAME, device.getDeviceName());
		json.put(KEY_IP, device.getIp());
		json.put(KEY_PORT, device.getPort());
		json.put(KEY_USER, device.getUserName());
		json.put(KEY_PWD, device.getPassWord());
		json.put(KEY_DEVICE_TYPE, device.getDeviceType());
		json.put(KEY_TYPE, device.getType());
		json.put(KEY_CHANNEL, device.getChannelCount());
		json.put(KEY_PREVIEW, device.getPreviewType());
		json.put(KEY_PLAYBACK, device.getPlaybackType());
		if (device.getUid() != null) {
			json.put(KEY_UID, device.getUid());
		}
		return json;
	}

	/**
	 * The device written by deviceToJsonObject, of the kind named in the JSON; null when the JSON
	 * names no address.
	 */
	public static Device jsonToDevice(JSONObject json) throws JSONException {
		return jsonToDevice(json, json.optInt(KEY_TYPE, 0));
	}

	/**
	 * As jsonToDevice(JSONObject), made a device of the given kind (1: door station).
	 */
	public static Device jsonToDevice(JSONObject json, int type) throws JSONException {
		if (!json.has(KEY_IP)) {
			return null;
		}
		Device device = type == 1 ? new DoorDevice() : new Device();
		device.setDeviceName(json.optString(KEY_NAME));
		device.setIp(json.getString(KEY_IP));
		device.setPort(json.optString(KEY_PORT));
		device.setUserName(json.optString(KEY_USER));
		device.setPassWord(json.optString(KEY_PWD));
		device.setDeviceType(json.optInt(KEY_DEVICE_TYPE));
		device.setChannelCount(json.optInt(KEY_CHANNEL, 1));
		device.setPreviewType(json.optInt(KEY_PREVIEW));
		device.setPlaybackType(json.optInt(KEY_PLAYBACK, 1));
		if (json.has(KEY_UID)) {
			device.setUid(json.getString(KEY_UID));
		}
		return device;
	}

	/**
	 * zlib compression.
	 */
	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			int n = deflater.deflate(buffer);
			out.write(buffer, 0, n);
		}
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * Undoes compress; data that is not zlib throws DataFormatException.
	 */
	public static byte[] decompress(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buffer = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("incomplete zlib data");
				}
				out.write(buffer, 0, n);
			}
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
