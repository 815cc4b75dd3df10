package com.mm.android.direct.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.c2dm.C2DMService;

/**
 * Registration with the push service. The id and the time it was given are kept in the
 * "com.google.android.c2dm" preferences ("dm_registration", "time"), where the push screens read
 * them.
 */
public class C2DMessaging {
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PREKEY = "dm_registration";
	private static final String PRETIME = "time";

	/**
	 * Returns at once; the service is asked on a thread of its own, and the listener is told when
	 * it has answered, also when it gave no id.
	 */
	public static void register(final Context context, final String senderId,
			final C2DMRegisterListenter listener) {
		new Thread("C2DMRegister") {
			@Override
			public void run() {
				String id = C2DMService.register(context.getPackageName(), senderId);
				if (id != null) {
					context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
							.putString(PREKEY, id).putLong(PRETIME, System.currentTimeMillis()).commit();
				}
				listener.getRegisiterId(id);
			}
		}.start();
	}

	/**
	 * The stored id, "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString(PREKEY, "");
	}
}
