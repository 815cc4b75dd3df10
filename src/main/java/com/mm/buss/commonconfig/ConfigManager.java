package com.mm.buss.commonconfig;

import com.mm.params.IN_GetDevConfig;
import com.mm.params.OUT_GetDevConfig;

/**
 * Config access used by the login module; the SDK work is done by CommonConfigServer.
 */
public class ConfigManager {
	private static ConfigManager mManager = null;

	public synchronized static ConfigManager instance() {
		if (null == mManager) {
			mManager = new ConfigManager();
		}
		return mManager;
	}

	public boolean getDevConfig(long mHandle, IN_GetDevConfig in, OUT_GetDevConfig out) {
		return CommonConfigServer.instance().getDevConfig(mHandle, in, out);
	}
}
