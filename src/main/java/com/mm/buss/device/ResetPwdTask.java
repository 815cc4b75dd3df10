/*
 * A background task that sends the given code to Easy4IpComponentApi.ResetSecurityCode and maps
 * the JSON reply to 1 for success, -1 for failure or an unreadable reply, or
 * ParseUtil.REQUEST_FAILED passed through. onPostExecute then gives the listener that result
 * together with the reply's "Data" string.
 */
package com.mm.buss.device;

import android.os.AsyncTask;
import android.util.Log;

import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.utility.ParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdTask extends AsyncTask<String, Integer, Integer>{
private ResetPwdListener mListener;
private String mResultData;
private String mCode;


public ResetPwdTask(ResetPwdListener listener, String code){
	mListener = listener;
	mCode = code;
}
	
	@Override
	protected Integer doInBackground(String... params) {

		String key = "RESET_KEY_PLACEHOLDER";
        // The execute() arguments are not used; only the code given to the constructor is sent.
        String result = Easy4IpComponentApi.instance().ResetSecurityCode(mCode, key, 1, 2);
        return onParseResult(result);
	}
	
	private int onParseResult(String result) {
		int iResult = 0;
		try {
			int errorCode = ParseUtil.parseJSONToResult(result);
			// A failed request is returned as is, and "Data" is not read.
			if (errorCode == ParseUtil.REQUEST_FAILED) {
				iResult = errorCode;
			} else {
				JSONObject resJob = new JSONObject(result);
				// A missing "Success" throws before "Data" is read, so the result is -1 and the
				// data stays null.
				boolean success = resJob.getBoolean("Success");
				// A reply without "Data" leaves mResultData null.
				mResultData = resJob.optString("Data", null);
				Log.i("ResetPwd", " Success=" + success);
				if (success) {
					iResult = 1;
				} else {
					iResult = -1;
				}
	
					
			}
		} catch (JSONException e) {
			e.printStackTrace();
			iResult = -1;
		}
		return iResult;
}

	@Override
	protected void onPostExecute(Integer result) {
		
		if(mListener != null){
			// data is null when the result is 30002, parsing failed or the reply had no "Data".
			mListener.onResetPwdResult(result, mResultData);
		}
		
	}
	
	public interface ResetPwdListener{
		
		public void onResetPwdResult(int result, String data);
	}
}
