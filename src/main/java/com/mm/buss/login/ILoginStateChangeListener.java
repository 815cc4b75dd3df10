package com.mm.buss.login;

/**
 * Told by LoginModule when a device session is about to be logged out or has been lost.
 */
public interface ILoginStateChangeListener {
	public void onBeforeLogout(String loginId);

	public void onDisconnect(String loginId, int requestID, String errorCode);
}
