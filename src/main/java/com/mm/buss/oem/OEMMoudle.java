package com.mm.buss.oem;

import com.mm.android.direct.gdmssphone.OEMConfig;

/**
 * The edition settings that the business layer reads, taken from OEMConfig.
 */
public class OEMMoudle {
	private static OEMMoudle mInstance;

	public static synchronized OEMMoudle instance() {
		if (mInstance == null) {
			mInstance = new OEMMoudle();
		}
		return mInstance;
	}

	/**
	 * The edition's tag, e.g. "KL" or "DH".
	 */
	public String getIdentifier() {
		return OEMConfig.instance().getIdentifier();
	}

	/**
	 * "true" when only devices carrying the edition's tag may be used.
	 */
	public String getIsIdentifier() {
		return OEMConfig.instance().getIsIdentifier();
	}

	/**
	 * The name given to new channels, before their number.
	 */
	public String getDefaultChnName() {
		return OEMConfig.instance().getDefaultChnName();
	}
}
