package com.mm.Component.Login;

/**
 * Listener of the login component (LoginManager.attachListener).
 */
public interface ILoginListener {
	/**
	 * Called after a device really logged in (not when a kept login is reused). Returning false
	 * refuses the device: the login is ended and handed out as failed with its errorCode.
	 */
	public boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle handle, String pvInfo);

	public void onBeforeLogout(String loginId);

	public void onDisConnect(String loginId, int requestID, String errorCode);
}
