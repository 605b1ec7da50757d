package cn.eltelio.zqb;

import unnamed.LockTaskItem;

/**
 * Implemented by the splash screen: gives the lock task item its promo page shows, or null.
 */
public interface SplashInfoProvider {

	public LockTaskItem getData();
}
