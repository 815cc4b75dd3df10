package com.mm;

import java.security.Permission;

/** Runs an action that may call System.exit, which is turned into an exception and reported. */
public class ExitTrap {
	private static class Exited extends SecurityException {
	}

	/** True when the action called System.exit. */
	@SuppressWarnings("removal")
	public static boolean exits(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		final boolean[] exited = { false };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				throw new Exited();
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			if (!exited[0]) {
				throw e;
			}
		} finally {
			System.setSecurityManager(old);
		}
		return exited[0];
	}
}
