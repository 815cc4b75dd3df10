package com.mm.buss.base;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**
 * A device job run off the UI thread: it logs in to mLoginDevice first and hands the login to
 * doTask. A failed login ends the task with the login's error code, without calling doTask.
 */
public abstract class BaseTask extends AsyncTask<String, Integer, Integer> {
	protected Device mLoginDevice;

	protected abstract Integer doTask(LoginHandle loginHandle, String... params);

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		if (loginHandle.handle == 0) {
			return loginHandle.errorCode;
		}
		return doTask(loginHandle, params);
	}
}
