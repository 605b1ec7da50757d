/*
 * Stand-in for the app's backend server: the accounts in memory, found by the login the client sends in every
 * body (usns + pwds, or platform + openId for a third-party login).
 */
package backend;

import java.util.ArrayList;
import java.util.List;

public final class Accounts {
	private final List<Account> all = new ArrayList<Account>();
	private long nextId = 10001;

	/** A new account, or null when the name is taken. */
	public synchronized Account register(String name, String password) {
		if (byName(name) != null) {
			return null;
		}
		Account a = new Account(nextId++, name, password);
		all.add(a);
		return a;
	}

	/** The account of a third-party login, made on its first use. */
	public synchronized Account thirdParty(String platform, String openId) {
		for (Account a : all) {
			if (platform.equals(a.platform) && openId.equals(a.openId)) {
				return a;
			}
		}
		Account a = new Account(nextId++, null, null);
		a.platform = platform;
		a.openId = openId;
		all.add(a);
		return a;
	}

	public synchronized Account byName(String name) {
		for (Account a : all) {
			if (name != null && name.equals(a.name)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Account byId(long id) {
		for (Account a : all) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** The account whose name and md5 password match, else the one of platform + openId, else null. */
	public synchronized Account find(String name, String password, String platform, String openId) {
		if (!name.isEmpty()) {
			Account a = byName(name);
			return a != null && a.password.equalsIgnoreCase(password) ? a : null;
		}
		if (!platform.isEmpty() && !openId.isEmpty()) {
			for (Account a : all) {
				if (platform.equals(a.platform) && openId.equals(a.openId)) {
					return a;
				}
			}
		}
		return null;
	}

	public synchronized List<Account> all() {
		return new ArrayList<Account>(all);
	}
}
