package com.mm.buss.pwdspecifiaction;

import com.company.NetSDK.NET_OUT_PWD_SPECI;

/**
 * Answer of GetPwdSpecificationMacTask, on the UI thread: resultID is 20000 with the device's
 * rules filled in, 0x8000004F when the device does not report rules, or another SDK error code.
 */
public interface GetPwdSpecificationMacListener {
	void onGetPwdSpecificationMacResult(int resultID, NET_OUT_PWD_SPECI pwdSept);
}
