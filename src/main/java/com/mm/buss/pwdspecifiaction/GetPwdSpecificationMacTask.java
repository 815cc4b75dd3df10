package com.mm.buss.pwdspecifiaction;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_PWD_SPECI;
import com.company.NetSDK.NET_OUT_PWD_SPECI;

/**
 * Asks a device on the LAN, found by its MAC address, for its password rules (length limits and
 * allowed character classes). No login is needed: the device is not initialised yet.
 */
public class GetPwdSpecificationMacTask extends AsyncTask<String, Integer, Integer> {
	private static final int SUCCESS = 20000;
	private static final int WAIT_TIME = 5000;

	private String mMac;
	private GetPwdSpecificationMacListener mListener;
	private NET_OUT_PWD_SPECI mPwdSpeci = new NET_OUT_PWD_SPECI();

	public GetPwdSpecificationMacTask(String mac, GetPwdSpecificationMacListener listener) {
		mMac = mac;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		NET_IN_PWD_SPECI in = new NET_IN_PWD_SPECI();
		byte[] mac = mMac.getBytes();
		System.arraycopy(mac, 0, in.szMac, 0, Math.min(mac.length, in.szMac.length - 1));
		if (INetSDK.GetPwdSpecification(in, mPwdSpeci, WAIT_TIME, null)) {
			return SUCCESS;
		}
		return INetSDK.GetLastError();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onGetPwdSpecificationMacResult(result, mPwdSpeci);
		}
	}
}
