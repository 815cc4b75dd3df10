package com.mm.android.direct.gdmssphone;

/**
 * What this build of the app is set up for (the OEM edition's settings). The flags are the text
 * "true" or "false".
 */
public class OEMConfig {
	private static OEMConfig mInstance;

	/** door stations (VTO) are offered */
	private final String mEnableVTO = "true";
	/** "true" hides the DDNS account entry */
	private final String mIsOSVersion = "false";
	/** "true" makes the push registration be replaced once */
	private final String mReplace = "false";
	/** sender id of the push registration */
	private final String mSenderID = "SENDER_ID_PLACEHOLDER";
	/** tag of the edition, looked for in the devices' software version when mIsIdentifier is "true" */
	private final String mIdentifier = "general";
	private final String mIsIdentifier = "false";
	/** name of a device's channels, followed by their number */
	private final String mDefaultChnName = "Channel";

	public static synchronized OEMConfig instance() {
		if (mInstance == null) {
			mInstance = new OEMConfig();
		}
		return mInstance;
	}

	public String getEnableVTO() {
		return mEnableVTO;
	}

	public String getIsOSVersion() {
		return mIsOSVersion;
	}

	public String getReplace() {
		return mReplace;
	}

	public String getSender_ID() {
		return mSenderID;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getIsIdentifier() {
		return mIsIdentifier;
	}

	public String getDefaultChnName() {
		return mDefaultChnName;
	}
}
