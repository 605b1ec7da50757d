/*
 * Stand-in for the backend of the share/CPA task wall (com.dalrozo.vj, client com.dalrozo.vj.net.ApiClient): plain
 * form POSTs under "vj/" on this server, replies {"result":"1", ...} (decisions/vj-wire.md). In memory, per user
 * ("userid", the main app's user id): share tasks that pay their share reward once when a friend opens the user's
 * short link of the task, app tasks approved on the check calls and paid on the first, experience and level, the
 * withdrawable income, withdrawals with their records, the profile. Seed: the "vj" section of seed.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VjRoutes implements Routes {

	/** One user of the wall. */
	private static final class User {
		BigDecimal balance = BigDecimal.ZERO; // withdrawable ("cyber_rev")
		int exp;
		final Map<String, Integer> shared = new HashMap<String, Integer>(); // share task → times shared
		final Map<String, Integer> checks = new HashMap<String, Integer>(); // app task → check calls
		final Map<String, Integer> steps = new HashMap<String, Integer>(); // app task → reward steps paid ("overtime")
		final List<JsonObject> shareRecords = new ArrayList<JsonObject>(); // task_data
		final List<JsonObject> appRecords = new ArrayList<JsonObject>(); // iw_data
		final List<JsonObject> withdrawals = new ArrayList<JsonObject>();
		final List<JsonObject> earnedToday = new ArrayList<JsonObject>(); // {day, money}
		JsonObject profile;
	}

	private JsonObject seed;
	private final List<JsonObject> shareTasks = new ArrayList<JsonObject>();
	private final List<JsonObject> appTasks = new ArrayList<JsonObject>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final List<String[]> shortUrls = new ArrayList<String[]>(); // {long url, the user who asked for it}
	private final Map<String, Integer> shown = new HashMap<String, Integer>();
	private long nextRid = 1;

	@Override
	public void addTo(Backend s) {
		seed = s.seedObject("vj");
		seed.getAsJsonArray("share").forEach(e -> shareTasks.add(e.getAsJsonObject()));
		seed.getAsJsonArray("apps").forEach(e -> appTasks.add(e.getAsJsonObject()));
		s.plain("vj/tasklist", this::taskList);
		s.plain("vj/shareurl", this::shareUrl);
		s.plain("vj/shorturl", req -> ok(J.o("data", J.o("shortUrl", shorten(req, req.param("url"))))));
		s.plain("vj/reportshow", req -> {
			shown.merge(String.valueOf(req.param("ad")), 1, Integer::sum);
			return ok(J.o());
		});
		s.plain("vj/checktask", this::checkTask);
		s.plain("vj/withdrawrecords", this::withdrawRecords);
		s.plain("vj/levelexplain", req -> ok(J.o("data", levels())));
		s.plain("vj/income", this::income);
		s.plain("vj/amounts", req -> ok(J.o("data", amounts(req.param("type")))));
		s.plain("vj/withdraw", this::withdraw);
		s.plain("vj/userinfo", req -> {
			JsonObject p = new JsonObject();
			for (String k : new String[] { "sex", "page", "num", "wx", "interests" }) {
				p.addProperty(k, String.valueOf(req.param(k)));
			}
			user(req).profile = p;
			return ok(J.o());
		});
		s.plain("vj/s/*", req -> {
			int i = Integer.parseInt(req.path.substring("vj/s/".length()));
			if (i >= shortUrls.size()) {
				return Backend.Reply.status(404, "no such link");
			}
			String url = shortUrls.get(i)[0];
			if (url.contains("vj/page/")) { // a friend opens a shared task: the sharer's share is paid
				String ad = url.substring(url.indexOf("vj/page/") + "vj/page/".length()).split("\\?")[0];
				shared(users.computeIfAbsent(shortUrls.get(i)[1], k -> new User()), ad);
			}
			return Backend.Reply.redirect(url);
		});
		s.plain("vj/apk/*", req -> appTask(req.path.substring("vj/apk/".length())) == null
				? Backend.Reply.status(404, "no apk for this task") : Backend.Reply.apk(req.path));
		s.plain("vj/page/*", req -> {
			JsonObject t = shareTask(req.path.substring("vj/page/".length()));
			return t == null ? Backend.Reply.status(404, "no such task")
					: Backend.Reply.html("<html><body><h3>" + t.get("title").getAsString() + "</h3><p>" + t.get("content").getAsString()
							+ "</p></body></html>");
		});
	}

	private static Backend.Reply ok(JsonObject o) {
		o.addProperty("result", "1");
		return Backend.Reply.json(o);
	}

	private static Backend.Reply refuse(String msg) {
		return Backend.Reply.json(J.o("result", "0", "msg", msg));
	}

	private User user(Request req) {
		return users.computeIfAbsent(String.valueOf(req.param("userid")), k -> new User());
	}

	private static String money(BigDecimal m) {
		return m.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private String shorten(Request req, String url) {
		shortUrls.add(new String[] { url, String.valueOf(req.param("userid")) });
		return req.selfUrl() + "vj/s/" + (shortUrls.size() - 1);
	}

	private JsonObject appTask(String ad) {
		for (JsonObject t : appTasks) {
			if (t.get("ad").getAsString().equals(ad)) {
				return t;
			}
		}
		return null;
	}

	private JsonObject shareTask(String ad) {
		for (JsonObject t : shareTasks) {
			if (t.get("ad").getAsString().equals(ad)) {
				return t;
			}
		}
		return null;
	}

	// ---- levels --------------------------------------------------------------------------------------------------

	private JsonArray levels() {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("levels")) {
			JsonObject l = e.getAsJsonObject();
			out.add(J.o("lv", l.get("lv").getAsString(), "exp", l.get("exp").getAsString(), "exp_str", "经验值达到" + l.get("exp").getAsString(),
					"exp_reward_percent", l.get("percent").getAsString() + "%", "exp_reward_percent_str",
					"分享收益加成" + l.get("percent").getAsString() + "%"));
		}
		return out;
	}

	/** The user's level entry (the highest whose exp is reached) and the next one's exp (or -1). */
	private JsonObject level(User u) {
		JsonObject cur = null;
		int next = -1;
		for (JsonElement e : seed.getAsJsonArray("levels")) {
			JsonObject l = e.getAsJsonObject();
			if (u.exp >= l.get("exp").getAsInt()) {
				cur = l;
			} else if (next < 0) {
				next = l.get("exp").getAsInt();
			}
		}
		JsonObject out = cur.deepCopy();
		out.addProperty("next", next);
		return out;
	}

	// ---- task list, shares, app-task checks ------------------------------------------------------------------------

	/** tasklist: page (from 1), loadtype "1" app tasks, "2" share tasks, else both from page 1. */
	private Backend.Reply taskList(Request req) {
		User u = user(req);
		String type = String.valueOf(req.param("loadtype"));
		int size = seed.get("pageSize").getAsInt();
		int page = type.equals("1") || type.equals("2") ? Math.max(1, Integer.parseInt(req.param("page"))) : 1;
		int from = (page - 1) * size;
		JsonArray data = new JsonArray();
		JsonArray aliad = new JsonArray();
		String pct = level(u).get("percent").getAsString();
		if (!type.equals("1")) {
			for (int i = from; i < Math.min(shareTasks.size(), from + size); i++) {
				JsonObject t = shareTasks.get(i).deepCopy();
				String ad = t.get("ad").getAsString();
				int times = sharedTimes(ad);
				t.addProperty("task_type", u.shared.containsKey(ad) ? "1" : "0");
				t.addProperty("ad_shared_times", String.valueOf(times));
				t.addProperty("left_times", String.valueOf(Math.max(0, t.get("left_times").getAsInt() - times)));
				t.addProperty("browser_times", "0");
				t.addProperty("exp_lv_percent", pct);
				t.addProperty("shareLink", req.selfUrl() + "vj/page/" + ad);
				t.addProperty("share_link_url", req.selfUrl() + "vj/page/" + ad);
				data.add(t);
			}
		}
		if (!type.equals("2")) {
			for (int i = from; i < Math.min(appTasks.size(), from + size); i++) {
				JsonObject t = appTasks.get(i).deepCopy();
				String ad = t.get("ad").getAsString();
				t.addProperty("appclickurl", "checktask?ad=" + ad);
				t.addProperty("overtime", String.valueOf(u.steps.getOrDefault(ad, 0)));
				t.addProperty("iscurdoingtask", u.checks.containsKey(ad) ? "1" : "0");
				aliad.add(t);
			}
		}
		JsonObject o = J.o("unit", seed.get("unit"), "rid", String.valueOf(nextRid++),
				"optional_resp", J.o("isNextPage", from + size < shareTasks.size() ? "1" : "0", "is_register", u.profile != null ? "1" : "0",
						"user_finished_tasks", String.valueOf(u.shared.size() + u.steps.size()), "limitupderno", seed.get("limitupderno")),
				"option", J.o("isdownloadadnextpage", from + size < appTasks.size() ? 1 : 0), "data", data, "aliad", aliad);
		return ok(o);
	}

	private int sharedTimes(String ad) {
		int n = 0;
		for (User u : users.values()) {
			n += u.shared.getOrDefault(ad, 0);
		}
		return n;
	}

	/** shareurl: ad → a short link of the task's page (paid when a friend opens it, see shared). */
	private Backend.Reply shareUrl(Request req) {
		String ad = String.valueOf(req.param("ad"));
		JsonObject t = shareTask(ad);
		if (t == null || !t.get("task_status").getAsString().equals("0")) {
			return refuse("任务不存在或已锁定");
		}
		if (!user(req).shared.containsKey(ad) && sharedTimes(ad) >= t.get("left_times").getAsInt()) {
			return refuse("任务已抢完");
		}
		return ok(J.o("data", J.o("shortUrl", shorten(req, req.selfUrl() + "vj/page/" + ad))));
	}

	/**
	 * A friend opened u's link of share task ad: the first time, while the task is open and has shares left, a paid
	 * task (job_type "1") pays its share reward with the level bonus into the withdrawable income, and gives experience.
	 */
	private void shared(User u, String ad) {
		JsonObject t = shareTask(ad);
		if (t == null || !t.get("task_status").getAsString().equals("0") || u.shared.containsKey(ad)
				|| sharedTimes(ad) >= t.get("left_times").getAsInt()) {
			return;
		}
		BigDecimal pay = BigDecimal.ZERO;
		String pct = level(u).get("percent").getAsString();
		if (t.get("job_type").getAsString().equals("1")) {
			pay = new BigDecimal(t.get("share_reveune").getAsString()).multiply(new BigDecimal(100).add(new BigDecimal(pct)))
					.divide(new BigDecimal(100));
		}
		earn(u, pay);
		u.exp += seed.get("shareExp").getAsInt();
		u.shareRecords.add(0, J.o("title", t.get("title"), "exp_percent", pct, "money", money(pay), "state", "1", "reward",
				t.get("browser_reward"), "browse_count", "0", "time", Account.now()));
		u.shared.put(ad, 1);
	}

	private static void earn(User u, BigDecimal pay) {
		u.balance = u.balance.add(pay);
		u.earnedToday.add(J.o("day", LocalDate.now().toString(), "money", money(pay)));
	}

	/**
	 * checktask?ad=: approves an app task's step (CpaTaskInfoActivity checks before the download, the install and the
	 * open). The user's first check starts the task and pays its reward, every step of taskrewardlevelinfo, once.
	 */
	private Backend.Reply checkTask(Request req) {
		User u = user(req);
		String ad = String.valueOf(req.query("ad"));
		JsonObject t = appTask(ad);
		if (t == null) {
			return refuse("任务不存在");
		}
		if (u.checks.merge(ad, 1, Integer::sum) == 1) {
			BigDecimal pay = BigDecimal.ZERO;
			for (JsonElement step : t.getAsJsonArray("taskrewardlevelinfo")) {
				pay = pay.add(new BigDecimal(step.getAsString()));
			}
			earn(u, pay);
			u.steps.put(ad, t.getAsJsonArray("taskrewardlevelinfo").size());
			u.appRecords.add(0, J.o("task_name", t.get("title").getAsString(), "rev", money(pay), "time", Account.now()));
		}
		return ok(J.o());
	}

	// ---- income, withdrawals -------------------------------------------------------------------------------------

	private BigDecimal pending(User u) {
		BigDecimal m = BigDecimal.ZERO;
		for (JsonObject w : u.withdrawals) {
			if (w.get("status").getAsString().equals("0")) {
				m = m.add(new BigDecimal(w.get("wit_money").getAsString()));
			}
		}
		return m;
	}

	/** income: rev_data.cyber_rev = withdrawable, normal_rev = withdrawals in progress; today's shares and earnings. */
	private Backend.Reply income(Request req) {
		User u = user(req);
		String today = LocalDate.now().toString();
		BigDecimal earned = BigDecimal.ZERO;
		for (JsonObject e : u.earnedToday) {
			if (e.get("day").getAsString().equals(today)) {
				earned = earned.add(new BigDecimal(e.get("money").getAsString()));
			}
		}
		int sharesToday = 0;
		for (JsonObject r : u.shareRecords) {
			sharesToday += r.get("time").getAsString().startsWith(today) ? 1 : 0;
		}
		JsonObject lv = level(u);
		int next = lv.get("next").getAsInt();
		return ok(J.o("userid", req.param("userid"), "msg", "", "code", "",
				"rev_data", J.o("cyber_rev", money(u.balance), "normal_rev", money(pending(u))),
				"current_day_task", J.o("share_total", String.valueOf(sharesToday), "browse_total", "0", "normal_rev", money(earned),
						"freeze_rev", money(pending(u))),
				"exp_data", J.o("lv", lv.get("lv").getAsString(), "exp", String.valueOf(u.exp), "exp_reward_percent",
						lv.get("percent").getAsString() + "%", "next_lv_exp", String.valueOf(next < 0 ? 0 : next - u.exp)),
				"task_data", J.a(u.shareRecords), "iw_data", J.a(u.appRecords)));
	}

	private JsonArray amounts(String type) {
		JsonElement list = seed.getAsJsonObject("amounts").get(String.valueOf(type));
		return list == null ? new JsonArray() : list.getAsJsonArray();
	}

	/** withdraw: type (1 QQ coins, 2 Alipay, 3 phone credit), price (fen, one of the amounts), phone / qq / account + name. */
	private Backend.Reply withdraw(Request req) {
		User u = user(req);
		String type = String.valueOf(req.param("type"));
		String price = String.valueOf(req.param("price"));
		boolean offered = false;
		for (JsonElement e : amounts(type)) {
			offered |= e.getAsJsonObject().get("price").getAsString().equals(price);
		}
		if (!offered) {
			return refuse("金额不可选");
		}
		String account = type.equals("1") ? req.param("qq") : type.equals("3") ? req.param("phone") : req.param("account");
		if (account == null || account.trim().isEmpty() || (type.equals("2") && String.valueOf(req.param("name")).trim().isEmpty())) {
			return refuse("请填写账号");
		}
		BigDecimal m = new BigDecimal(price).divide(new BigDecimal(100));
		if (u.balance.compareTo(m) < 0) {
			return refuse("余额不足");
		}
		u.balance = u.balance.subtract(m);
		u.withdrawals.add(0, J.o("wit_type", type, "wit_money", money(m), "account", account.trim(), "time", Account.now(), "status", "0"));
		return ok(J.o());
	}

	/** withdrawrecords: page (from 1) → data, newest first. */
	private Backend.Reply withdrawRecords(Request req) {
		List<JsonObject> all = user(req).withdrawals;
		int size = seed.get("pageSize").getAsInt();
		int from = (Math.max(1, Integer.parseInt(String.valueOf(req.param("page")))) - 1) * size;
		return ok(J.o("data", J.a(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)))));
	}
}
