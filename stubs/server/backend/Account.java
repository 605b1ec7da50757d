/*
 * Stand-in for the app's backend server: one user account in memory: login, profile, the coin
 * balance with its history, the daily check-in, finished tasks, addresses, exchange orders and feedback.
 */
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Account {
	public final long id;
	public final String name;
	public String password; // md5 of the password, as the client keeps it ("pwds")
	public String platform, openId;
	public String nick = "", phone = "", qq = "", pay = "", head = "", bindMobile = "";
	public boolean male;
	public int birthYear;
	/** Coins ("as"), the balance before the last change ("las"), all coins earned ("ts"), shop coins ("dbb"). */
	public float coins, lastCoins, earned, dbb;
	/** Consecutive check-in days ("day") and the day of the last check-in. */
	public int day;
	public LocalDate lastCheckin;
	public final Set<String> done = new HashSet<String>();
	/** Coin history: RankEntry {n: what, m: coins, t: time} (+ "k": the kind, StatsInfo's key it adds to), newest first. */
	public final List<JsonObject> ledger = new ArrayList<JsonObject>();
	public final List<JsonObject> addresses = new ArrayList<JsonObject>();
	public final List<JsonObject> orders = new ArrayList<JsonObject>();
	public final List<JsonObject> feedback = new ArrayList<JsonObject>();
	/** The id of the account whose invite code ("up") this one registered with (0 = none); Invites/Recommend list by it. */
	public long invitedBy;

	Account(long id, String name, String password) {
		this.id = id;
		this.name = name;
		this.password = password;
		this.nick = name == null ? "" : name;
	}

	public String uid() {
		return String.valueOf(id);
	}

	/** Adds (or with a negative amount takes) coins and records it in the history under a kind (e.g. "tks" tasks). */
	public void credit(float amount, String what, String kind) {
		lastCoins = coins;
		coins += amount;
		if (amount > 0) {
			earned += amount;
		}
		JsonObject e = new JsonObject();
		e.addProperty("n", what);
		e.addProperty("m", (int) amount);
		e.addProperty("t", now());
		e.addProperty("k", kind);
		ledger.add(0, e);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}
}
